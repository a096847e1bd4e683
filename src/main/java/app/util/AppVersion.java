/*
 * Reads package-manager data for this app or another package: whether a package is installed, this
 * app's version code, and a version name. Every lookup failure is caught, passed to
 * DebugLog.logError under TAG, and turned into a fallback value (false, -1 or null) instead of an
 * exception.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersion {
    public static final String TAG = "f";

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        try {
            if (!isEmpty(packageName)) {
                // The returned info is discarded; getting past this call without an exception is
                // what marks the package installed, and a null or empty name skips the call and
                // yields false.
                context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
                isInstalled = true;
            }
        } catch (Exception e) {
            DebugLog.logError(TAG, e);
        }
        return isInstalled;
    }


    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            DebugLog.logError(TAG, e);
            return -1;
        }
    }

    private static boolean isEmpty(String packageName) {
        return packageName == null || "".equals(packageName);
    }

    public static String getAppVersionName(Context context){
        return getVersionName(context, context.getPackageName());
    }

    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName,
                    0).versionName;
        } catch (Exception e) {
            DebugLog.logError(TAG, e);
            return null;
        }
    }
}
