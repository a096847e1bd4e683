package daily.remind.drinkwater.utils;

import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtils {
    public static String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    static {
        // This array is local and discarded after initialization.
        String[] telephonyPermissions = new String[1];
        telephonyPermissions[0] = "android.permission.READ_PHONE_STATE";
    }

    /**
     * Requests only the permissions not yet granted (status -1 means denied). Nothing is requested
     * when all are granted, or when the activity is null or finishing.
     */
    public static void requestMissingPermissions(Activity activity, String[] strArr) {
        if (activity != null && !activity.isFinishing()) {
            ArrayList arrayList = new ArrayList();
            for (String str : strArr) {
                if (ContextCompat.checkSelfPermission(activity, str) == -1) {
                    arrayList.add(str);
                }
            }
            String[] strArr2 = new String[arrayList.size()];
            arrayList.toArray(strArr2);
            if (strArr2.length > 0) {
                doRequestPermissions(activity, strArr2);
            }
        }
    }

    public static boolean hasPermission(Activity activity, String str) {
        return ContextCompat.checkSelfPermission(activity, str) == 0;
    }

    /**
     * Filters for missing permissions and then calls requestMissingPermissions, which checks them
     * all again.
     */
    public static void requestPermissions(Activity activity, String[] strArr) {
        if (activity != null && !activity.isFinishing()) {
            ArrayList arrayList = new ArrayList();
            for (String str : strArr) {
                if (ContextCompat.checkSelfPermission(activity, str) == -1) {
                    arrayList.add(str);
                }
            }
            if (arrayList.size() > 0) {
                String[] strArr2 = new String[arrayList.size()];
                arrayList.toArray(strArr2);
                requestMissingPermissions(activity, strArr2);
            }
        }
    }

    public static void doRequestPermissions(Activity activity, String[] strArr) {
        // Request code 1 is shared by every request, so the result callback cannot tell different
        // calls apart.
        ActivityCompat.requestPermissions(activity, strArr, 1);
    }
}
