/*
 * Holds a global debug switch and builds a plain-text device report. logError prints the stack
 * trace and writes a warning with the exception's toString only while debugEnabled is true, and
 * App.onCreate sets it to false. buildDeviceInfo combines Build fields with this app's package and
 * version from AppVersion, whose failures come back through logError.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public final class DebugLog {
    public static boolean debugEnabled = false;

    public static String buildDeviceInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\n-----------------------------\n");
        sb.append("Manufacturer: " + Build.MANUFACTURER + "\n");
        sb.append("Model: " + Build.MODEL + "\n");
        sb.append("OS Version: " + Build.VERSION.RELEASE + "\n");
        sb.append("ROM: " + Build.DISPLAY + "\n");
        // These labels are written with no value after them.
        sb.append("Screen: " + "\n");
        sb.append("Root: " + "\n");
        sb.append("Theme: " + "\n");
        sb.append("Application Name: " + "\n");
        sb.append("Package Name: " + context.getPackageName() + "\n");
        sb.append("Version Name: " + AppVersion.getAppVersionName(context) + "(" + AppVersion.getVersionCode(context) + ")\n");
        sb.append("Language: " + "\n");
        sb.append("\n");
        sb.append("-----------------------------\n");
        sb.append("\n");

        return sb.toString();
    }

    public static final void logError(String tag, Exception exception) {
        if (debugEnabled) {
            exception.printStackTrace();
            Log.w(tag, exception.toString());
        }
    }
}
