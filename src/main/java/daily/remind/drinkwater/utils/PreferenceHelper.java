package daily.remind.drinkwater.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every accessor returns the default, or does nothing, when the context or key is null. Writes use
 * commit(), which blocks until the value is on disk.
 */
public class PreferenceHelper {
    public static float getFloat2(Context context, String str, float f) {
        if (context == null || str == null) {
            return f;
        }
        return getPrefs(context).getFloat(str, f);
    }

    public static int getInt2(Context context, String str, int i) {
        if (context == null || str == null) {
            return i;
        }
        return getPrefs(context).getInt(str, i);
    }

    public static long getLong2(Context context, String str, long j) {
        if (context == null || str == null) {
            return j;
        }
        return getPrefs(context).getLong(str, j);
    }

    public static SharedPreferences getPrefs(Context context) {
        // MODE_MULTI_PROCESS makes the file reread on access so other processes' writes are
        // visible.
        return context.getSharedPreferences("param_extsdcard_input", Context.MODE_MULTI_PROCESS);
    }

    public static String getString2(Context context, String str, String str2) {
        if (context == null || str == null) {
            return str2;
        }
        return getPrefs(context).getString(str, str2);
    }

    public static void removeValue(Context context, String str) {
        if (context != null && str != null) {
            getPrefs(context).edit().remove(str).commit();
        }
    }

    public static boolean getBoolean2(Context context, String str, boolean z) {
        if (context == null || str == null) {
            return z;
        }
        return getPrefs(context).getBoolean(str, z);
    }

    public static void putFloat2(Context context, String str, float f) {
        if (context != null && str != null) {
            getPrefs(context).edit().putFloat(str, f).commit();
        }
    }

    public static void putInt2(Context context, String str, int i) {
        if (context != null && str != null) {
            getPrefs(context).edit().putInt(str, i).commit();
        }
    }

    public static void putLong2(Context context, String str, long j) {
        if (context != null && str != null) {
            getPrefs(context).edit().putLong(str, j).commit();
        }
    }

    public static void putString2(Context context, String str, String str2) {
        if (context != null && str != null) {
            getPrefs(context).edit().putString(str, str2).commit();
        }
    }

    public static void putBoolean2(Context context, String str, boolean z) {
        if (context != null && str != null) {
            getPrefs(context).edit().putBoolean(str, z).commit();
        }
    }
}
