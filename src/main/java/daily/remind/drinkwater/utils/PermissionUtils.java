/*
 * Requests runtime permissions, leaving out any that ContextCompat reports as already granted,
 * through ActivityCompat with request code 1. requestPermissions filters the list and hands the
 * missing names to requestMissingPermissions, which filters again and calls doRequestPermissions.
 * The outcome is delivered to the activity's onRequestPermissionsResult under code 1.
 */
package daily.remind.drinkwater.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtils {
    public static String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    static {
        String[] telephonyPermissions = new String[1];
        telephonyPermissions[0] = "android.permission.READ_PHONE_STATE";
    }

    /**
     * Requests only the permissions not yet granted. Nothing is requested when all are granted, or
     * when the activity is null or finishing.
     */
    public static void requestMissingPermissions(Activity activity, String[] permissions) {
        if (activity != null && !activity.isFinishing()) {
            ArrayList missingList = new ArrayList();
            for (String permission : permissions) {
                // Only PERMISSION_DENIED entries are collected; a name repeated in the input is
                // collected as often as it appears.
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                    missingList.add(permission);
                }
            }
            String[] missing = new String[missingList.size()];
            missingList.toArray(missing);
            if (missing.length > 0) {
                doRequestPermissions(activity, missing);
            }
        }
    }

    public static boolean hasPermission(Activity activity, String permission) {
        // Needs a non-null activity, because there is no null guard here.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty array, or one whose entries are all granted, requests nothing. Otherwise the
     * missing names are passed on, and the second check in requestMissingPermissions sees the same
     * grant state.
     */
    public static void requestPermissions(Activity activity, String[] permissions) {
        if (activity != null && !activity.isFinishing()) {
            ArrayList missingList = new ArrayList();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                    missingList.add(permission);
                }
            }
            if (missingList.size() > 0) {
                String[] missing = new String[missingList.size()];
                missingList.toArray(missing);
                requestMissingPermissions(activity, missing);
            }
        }
    }

    public static void doRequestPermissions(Activity activity, String[] permissions) {
        // Callers match the result by request code 1.
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }
}
