package daily.remind.drinkwater.utils;

import java.util.Calendar;

/**
 * Default wake and sleep times, today at 07:00 and 23:00, the same fallback RemindCalculator
 * uses in getWakeHour and getSleepHour.
 */
public class TimeUtils {
    public static long getDefaultWakeTime() {
        return todayAt(7, 0);
    }

    public static long getDefaultSleepTime() {
        return todayAt(23, 0);
    }

    /**
     * Uses the device's current date and default time zone. Seconds and milliseconds are zeroed,
     * so two calls on the same day return the same value.
     */
    private static long todayAt(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
