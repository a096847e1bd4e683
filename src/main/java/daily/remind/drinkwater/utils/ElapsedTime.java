package daily.remind.drinkwater.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Time checks on stamps kept in the PrefKeys.sharedPrefsName file.
 */
public class ElapsedTime {
    /**
     * True when more than ms have passed since the stamp stored under key; a missing stamp counts
     * as 0, so it is always elapsed.
     */
    public static boolean isElapsed(Context context, String key, long ms) {
        SharedPreferences sp = context.getSharedPreferences(PrefKeys.sharedPrefsName, Context.MODE_PRIVATE);
        // Strictly greater, so exactly ms counts as not elapsed; a stamp in the future gives
        // false.
        return System.currentTimeMillis() - sp.getLong(key, 0) > ms;
    }
}
