/*
 * Starts activities and opens URLs from any Context, logging exceptions through DebugLog instead
 * of letting them propagate. Every activity path runs through launchActivityWithFlags, which
 * builds an explicit Intent and hands it to startActivitySafely; openUrl fires an ACTION_VIEW
 * Intent.
 */
package daily.remind.drinkwater.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.util.DebugLog;

public class ActivityLauncher {
    private static final String TAG = "c";

    public static void openUrlFromResource(Context context, int resid) {
        openUrl(context, context.getString(resid));
    }

    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            DebugLog.logError(TAG, e);
        }
    }

    public static void launchActivityWithFlags(Context context, Class cls, int flags, Bundle extras) {
        try {
            Intent i = new Intent(context, cls);
            // -1 tells this method to skip setFlags and keep the Intent's default flags; setFlags
            // replaces any existing flags rather than adding to them.
            if (flags != -1) {
                i.setFlags(flags);
            }
            if (extras != null) {
                i.putExtras(extras);
            }
            startActivitySafely(context, i);
        } catch (Exception e) {
            DebugLog.logError(TAG, e);
        }
    }

    public static void launchActivity(Context context, Class cls) {
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
        launchActivityWithFlags(context, cls, Intent.FLAG_ACTIVITY_NEW_TASK, null);
    }

    public static void launchActivityWithBundle(Context context, Class cls, Bundle extras) {
        launchActivityWithFlags(context, cls, Intent.FLAG_ACTIVITY_NEW_TASK, extras);
    }

    /**
     * If no app can handle the URI, startActivity throws ActivityNotFoundException, which is
     * caught and logged, so nothing opens and the caller is not told.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse(url));
            context.startActivity(i);
        } catch (Exception e) {
            DebugLog.logError(TAG, e);
        }
    }
}
