// Stands in for the SuperCalendar library (com.ldf.calendar, JitPack only): a date with months counted from 1.
package com.ldf.calendar.model;

import java.util.Calendar;

public class CalendarDate {
    private int year;
    private int month;
    public int day;

    /** Today. */
    public CalendarDate() {
        Calendar c = Calendar.getInstance();
        this.year = c.get(Calendar.YEAR);
        this.month = c.get(Calendar.MONTH) + 1;
        this.day = c.get(Calendar.DAY_OF_MONTH);
    }

    public CalendarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** The first day of the month offset months from this date's month. */
    public CalendarDate modifyMonth(int offset) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        c.add(Calendar.MONTH, offset);
        return new CalendarDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDate)) return false;
        CalendarDate other = (CalendarDate) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    /** "y-M-d", the key of the mark data. */
    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
