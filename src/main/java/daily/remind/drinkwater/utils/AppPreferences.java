/*
 * Reads two settings from the shared preference file behind PreferenceHelper, each under a key
 * taken from a string resource.
 */
package daily.remind.drinkwater.utils;

import android.content.Context;

public class AppPreferences extends PreferenceHelper {
    public static String getStringSetting(Context context) {
        // An unset key returns DeviceUtils.externalStoragePath.
        return getString(context, context.getString(2131689808), DeviceUtils.externalStoragePath);
    }

    public static boolean isFlagEnabled(Context context) {
        if (context != null) {
            // An unset key gives false.
            return getBoolean(context, context.getString(2131689806), false);
        }
        return false;
    }
}
