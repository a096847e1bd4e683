/*
 * Static typed wrappers over one SharedPreferences file, param_extsdcard_input, opened in
 * multi-process mode. Getters return the caller's default when the context or key is null, and
 * setters then do nothing. Each write uses commit, which blocks the calling thread until the file
 * is written; its boolean result is dropped.
 */
package daily.remind.drinkwater.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    /**
     * A value of another type stored under this key makes SharedPreferences throw
     * ClassCastException; the same holds for each typed getter.
     */
    public static float getFloat(Context context, String key, float defaultValue) {
        if (context == null || key == null) {
            return defaultValue;
        }
        return getPrefs(context).getFloat(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        if (context == null || key == null) {
            return defaultValue;
        }
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        if (context == null || key == null) {
            return defaultValue;
        }
        return getPrefs(context).getLong(key, defaultValue);
    }

    /**
     * Has no null guard of its own; each wrapper here checks the context first.
     */
    public static SharedPreferences getPrefs(Context context) {
        // MODE_MULTI_PROCESS makes the file reread on access so other processes' writes are
        // visible.
        return context.getSharedPreferences("param_extsdcard_input", Context.MODE_MULTI_PROCESS);
    }

    public static String getString(Context context, String key, String defaultValue) {
        if (context == null || key == null) {
            return defaultValue;
        }
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void removeValue(Context context, String key) {
        if (context != null && key != null) {
            // Removing an absent key still commits and leaves the file unchanged.
            getPrefs(context).edit().remove(key).commit();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null || key == null) {
            return defaultValue;
        }
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        if (context != null && key != null) {
            getPrefs(context).edit().putFloat(key, value).commit();
        }
    }

    public static void putInt(Context context, String key, int value) {
        if (context != null && key != null) {
            getPrefs(context).edit().putInt(key, value).commit();
        }
    }

    public static void putLong(Context context, String key, long value) {
        if (context != null && key != null) {
            getPrefs(context).edit().putLong(key, value).commit();
        }
    }

    public static void putString(Context context, String key, String value) {
        if (context != null && key != null) {
            getPrefs(context).edit().putString(key, value).commit();
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context != null && key != null) {
            // The exit dialogs rely on this commit finishing before they call finish on the
            // activity.
            getPrefs(context).edit().putBoolean(key, value).commit();
        }
    }
}
