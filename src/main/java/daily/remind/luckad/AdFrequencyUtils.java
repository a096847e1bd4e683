/*
 * Throttles an action by storing, in SharedPreferences, the last time it was allowed, and
 * answering whether an interval measured in hours or in minutes has passed since then. Both checks
 * read the stored millis with a default of 0, so the first call for a key passes. On success they
 * write the current time back, so a true result also restarts the interval. Any exception yields
 * false and leaves the stored time unchanged.
 */
package daily.remind.luckad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 广告频率
 */
public class AdFrequencyUtils {

    public static final String TAG = "AdFrequencyUtils";

    public static boolean isHourIntervalElapsed(Context context, int time, String timeMillsKey, String sharedName) {
        try {
            long currentMills = System.currentTimeMillis();
            SharedPreferences preferences = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
            long oldMills = preferences.getLong(timeMillsKey, 0);

            long betweenMills = currentMills - oldMills;
            Log.i(TAG, "DATA-recmd:: " + currentMills + " - " + oldMills + " = " + betweenMills);

            // The cast makes the product long arithmetic, so a large hour count cannot overflow
            // int; time 2 gives a limit of 7,200,000 ms, and a gap must be strictly greater to
            // pass.
            if (betweenMills > (long) time * 60 * 60 * 1000) {
                Log.i(TAG, "DATA-recmd : api ads: time is up");
                // commit writes synchronously, so a call that follows at once sees the new
                // timestamp and returns false.
                preferences.edit().putLong(timeMillsKey, currentMills).commit();
                return true;
            } else {
                Log.i(TAG, "DATA-recmd:api ads: time isn't up");
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isMinuteIntervalElapsed(Context context, int time, String timeMillsKey ,String sharedName) {
        try {
            long currentMills = System.currentTimeMillis();
            SharedPreferences preferences = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
            long oldMills = preferences.getLong(timeMillsKey, 0);

            long betweenMills = currentMills - oldMills;

            // With time 30, the gap must exceed 1,800,000 ms.
            if (betweenMills > (long) time * 60 * 1000) {
                preferences.edit().putLong(timeMillsKey, currentMills).commit();
                return true;
            }
        } catch (Throwable t) {
        }
        return false;
    }

}
