/*
 * Static calendar helpers working in the default time zone and locale: day counts, week, month and
 * year boundaries as epoch milliseconds, checks against the current clock, and date parsing and
 * formatting. Weeks start on Sunday. Most methods take zero-based months as Calendar.MONTH does,
 * while isToday and isSameDay use one-based months. Each call builds its own Calendar or
 * SimpleDateFormat, and the class has no fields, so calls share no state.
 */
package app.util;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.ldf.calendar.model.CalendarDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Whole days are the millisecond gap divided by 86,400,000 and truncated, so 47 hours gives 1.
     * A gap under a day still counts as 1 when the two times fall on different days of the month,
     * e.g. 23:00 to 01:00 the next day.
     */
    public static int daysBetween(long beginTime, long endTime) {
        long s = endTime - beginTime;
        int day = (int) (s / (1000 * 60 * 60 * 24));
        if (day == 0) {
            Calendar cal_begin = Calendar.getInstance();
            cal_begin.setTimeInMillis(beginTime);
            Calendar cal_end = Calendar.getInstance();
            cal_end.setTimeInMillis(endTime);
            if (cal_begin.get(Calendar.DAY_OF_MONTH) != cal_end.get(Calendar.DAY_OF_MONTH)) {
                return 1;
            }
        }
        return day;
    }

    /**
     * Parses a date in yyyy-MM-dd format and returns its day of week, or -1 if it cannot be parsed.
     */
    public static int weekdayOf(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = format.parse(date);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
            return c.get(Calendar.DAY_OF_WEEK);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The week starts on its Sunday; a Sunday is its own week's start.
     */
    public static long startOfWeek(Date time) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        int weekday = c.get(Calendar.DAY_OF_WEEK);

        // Monday through Saturday move back: with Sunday forced as first day of the week, setting
        // DAY_OF_WEEK to Sunday resolves within the current week, e.g. Wednesday the 10th becomes
        // Sunday the 7th; under a Monday-first locale it would land on the following Sunday
        // instead.
        if (weekday > Calendar.SUNDAY)
        {
            c.setFirstDayOfWeek(Calendar.SUNDAY);
            c.setTime(time);
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        } else {
            c.setTime(time);
        }
        // Clearing the time fields makes the result midnight at the start of that Sunday.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTimeInMillis();
    }

    public static long endOfWeek(Date time) {
        Calendar c = Calendar.getInstance();
        try {
            c.setFirstDayOfWeek(Calendar.SUNDAY);
            c.setTime(time);
            int weekday = c.get(Calendar.DAY_OF_WEEK);
            if (weekday > Calendar.SUNDAY)
            {
                // Going to Sunday first anchors the week; its Saturday then ends it, as
                // startOfWeek begins it on the Sunday.
                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            } else {
                // A Sunday is its own week's start, so its Saturday is six days later; the lenient
                // calendar carries overflow into the next month, e.g. the 28th of a 30-day month
                // becomes the 4th.
                c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 6);
            }
            // The week ends at 23:59:59.999 on Saturday, one millisecond before the next Sunday's
            // startOfWeek.
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return c.getTimeInMillis();
    }

    public static long startOfMonth(Date time) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        // Setting year, month and day 1 keeps the time of day, which the next lines clear.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTimeInMillis();
    }

    public static long endOfMonth(Date time) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
        // Rolling day 1 back by one wraps within the same month to its last day, e.g. February
        // 2024 gives the 29th.
        c.roll(Calendar.DAY_OF_MONTH, -1);

        // HOUR_OF_DAY 24 is carried over leniently to 00:00 of the next day, so the result is the
        // first instant of the following month rather than the last millisecond of this one.
        c.set(Calendar.HOUR_OF_DAY, 24);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTimeInMillis();
    }

    public static long startOfYear(Date time) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        c.set(Calendar.MONTH, Calendar.JANUARY);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTimeInMillis();
    }

    public static long endOfYear(Date time) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        c.set(Calendar.MONTH, Calendar.DECEMBER);
        c.set(Calendar.DAY_OF_MONTH, 31);
        // As in endOfMonth, hour 24 on December 31 resolves to midnight on January 1 of the next
        // year.
        c.set(Calendar.HOUR_OF_DAY, 24);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTimeInMillis();
    }

    public static String formatDateWithPattern(Date date, String pattern) {
        // A fresh formatter per call, using the default locale and time zone, means no
        // SimpleDateFormat instance is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);

    }

    /**
     * month is zero-based; the result is the last second of the month's last day.
     */
    public static Date lastDayOfMonthDate(Integer year, Integer month) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, 1);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        // roll on day 1 with -1 wraps within the same month to its last day.
        cal.roll(Calendar.DAY_OF_MONTH, -1);
        return cal.getTime();
    }

    public static Date parseDate(String date, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Any failure, including a bad pattern, unparseable text or null input, is printed and
            // gives null.
            return sdf.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * month is zero-based; e.g. year 2023, month 1 sets February 1, the roll gives February 28,
     * and 28 is returned.
     */
    public static int daysInMonth(Integer year, Integer month) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, 1);
        cal.roll(Calendar.DAY_OF_MONTH, -1);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isInMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        if (year == cal.get(Calendar.YEAR) && month == cal.get(Calendar.MONTH)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isToday(CalendarDate date) {
        if (date == null) return true;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        // CalendarDate months are one-based, hence the +1; a null date counts as today.
        if (date.getYear() == cal.get(Calendar.YEAR)
                && date.getMonth() == cal.get(Calendar.MONTH) + 1
                && date.getDay() == cal.get(Calendar.DAY_OF_MONTH))
            return true;

        return false;
    }

    public static boolean isSameDate(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(System.currentTimeMillis());

        if (cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH))
            return true;

        return false;
    }

    public static String formatMillis(long millis, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);

            // Only the yyyy-MM-dd pattern has the right-to-left path; formatDate builds it from
            // integers, so its digit order and separators don't follow the locale's formatting.
            if (format.equals("yyyy-MM-dd")) {
                // right-to-left locales get the date built manually
                int layoutDirection = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault());
                if (layoutDirection == ViewCompat.LAYOUT_DIRECTION_RTL) {
                    return formatDate(millis);
                }
                return sdf.format(new Date(millis));
            } else {
                return sdf.format(new Date(millis));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception was printed, e.g. for an invalid or null pattern.
        return "";
    }

    public static boolean isSameYear(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(System.currentTimeMillis());

        if (cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) {
            return true;
        }

        return false;
    }

    public static boolean isSameDay(long timestamp, int year, int month, int day)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        // month is one-based here, so 3 means March and is compared with Calendar.MONTH 2.
        if (cal.get(Calendar.YEAR) == year
            && cal.get(Calendar.MONTH) == (month - 1)
            && cal.get(Calendar.DAY_OF_MONTH) == day)
        {
            return true;
        }

        return false;
    }

    public static String formatDate (long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        int month = c.get(Calendar.MONTH) + 1;
        String m;
        // Month and day are padded to two digits, e.g. March 5, 2024 gives 2024-03-05; the year is
        // not padded.
        if (month < 10) {
            m = "0" + month;
        } else {
            m = month + "";
        }
        int day = c.get(Calendar.DAY_OF_MONTH);
        String d;
        if (day < 10) {
            d = "0" + day;
        } else {
            d = day + "";
        }

        return c.get(Calendar.YEAR) + "-" + m + "-" + d;
    }
}
