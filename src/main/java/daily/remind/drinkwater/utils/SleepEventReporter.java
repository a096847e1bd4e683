/*
 * Maps the hour of a Calendar to a fixed analytics event name and sends it through
 * AnalyticsEvents. Wake-up hours 3 to 20 each get their own bucket, and hours 21 through 2 share
 * one bucket. Sleep hours each get their own bucket except 10 through 15, which share one. A null
 * calendar sends nothing.
 */
package daily.remind.drinkwater.utils;

import android.content.Context;

import app.analytics.AnalyticsEvents;

import java.util.Calendar;

public class SleepEventReporter {
    public static void logWakeUpEvent(Context context, Calendar calendar) {
        String str;
        if (calendar != null) {
            // HOUR_OF_DAY runs from 0 to 23 in the calendar's time zone.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Each name gives the hour and the next one; for example 07:45 gives hour 7 and sends
            // v1_WakeUp_7_8.
            if (hour == 3) {
                str = "v1_WakeUp_3_4";
            } else if (hour == 4) {
                str = "v1_WakeUp_4_5";
            } else if (hour == 5) {
                str = "v1_WakeUp_5_6";
            } else if (hour == 6) {
                str = "v1_WakeUp_6_7";
            } else if (hour == 7) {
                str = "v1_WakeUp_7_8";
            } else if (hour == 8) {
                str = "v1_WakeUp_8_9";
            } else if (hour == 9) {
                str = "v1_WakeUp_9_10";
            } else if (hour == 10) {
                str = "v1_WakeUp_10_11";
            } else if (hour == 11) {
                str = "v1_WakeUp_11_12";
            } else if (hour == 12) {
                str = "v1_WakeUp_12_13";
            } else if (hour == 13) {
                str = "v1_WakeUp_13_14";
            } else if (hour == 14) {
                str = "v1_WakeUp_14_15";
            } else if (hour == 15) {
                str = "v1_WakeUp_15_16";
            } else if (hour == 16) {
                str = "v1_WakeUp_16_17";
            } else if (hour == 17) {
                str = "v1_WakeUp_17_18";
            } else if (hour == 18) {
                str = "v1_WakeUp_18_19";
            } else if (hour == 19) {
                str = "v1_WakeUp_19_20";
            } else {
                // Hour 20 gets its own name, while 21, 22, 23, 0, 1 and 2 all send v1_WakeUp_21_3.
                str = hour == 20 ? "v1_WakeUp_20_21" : "v1_WakeUp_21_3";
            }
            AnalyticsEvents.sendEvent(context, str);
        }
    }

    public static void logSleepEvent(Context context, Calendar calendar) {
        String str;
        if (calendar != null) {
            // Same hour source as the wake-up mapping.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour == 0) {
                str = "v1_Sleep_00_1";
            } else if (hour == 1) {
                str = "v1_Sleep_1_2";
            } else if (hour == 2) {
                str = "v1_Sleep_2_3";
            } else if (hour == 3) {
                str = "v1_Sleep_3_4";
            } else if (hour == 4) {
                str = "v1_Sleep_4_5";
            } else if (hour == 5) {
                str = "v1_Sleep_5_6";
            } else if (hour == 6) {
                str = "v1_Sleep_6_7";
            } else if (hour == 7) {
                str = "v1_Sleep_7_8";
            } else if (hour == 8) {
                str = "v1_Sleep_8_9";
            } else if (hour == 9) {
                str = "v1_Sleep_9_10";
            } else if (hour >= 10 && hour < 16) {
                str = "v1_Sleep_10_16";
            } else if (hour == 16) {
                str = "v1_Sleep_16_17";
            } else if (hour == 17) {
                str = "v1_Sleep_17_18";
            } else if (hour == 18) {
                str = "v1_Sleep_18_19";
            } else if (hour == 19) {
                str = "v1_Sleep_19_20";
            } else if (hour == 20) {
                str = "v1_Sleep_20_21";
            } else if (hour == 21) {
                str = "v1_Sleep_21_22";
            } else if (hour == 22) {
                str = "v1_Sleep_22_23";
            } else if (hour != 23) {
                return;
            } else {
                str = "v1_Sleep_23_00";
            }
            // Exactly one event per call with a non-null calendar and an hour from 0 to 23.
            AnalyticsEvents.sendEvent(context, str);
        }
    }
}
