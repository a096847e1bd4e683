// Stands in for the SuperCalendar library (com.ldf.calendar, JitPack only): calendar options.
package com.ldf.calendar.component;

public class CalendarAttr {
    public enum WeekArrayType {
        Sunday, Monday
    }

    public enum CalendarType {
        WEEK, MONTH
    }
}
