/*
 * Helpers for sizing ad views from the screen width, checking for installed social apps, and
 * logging one Facebook app event. Ad and video heights both start from the screen width minus a
 * 20dp margin and scale it to a fixed aspect ratio.
 */
package daily.remind.luckad;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.facebook.appevents.AppEventsLogger;

import app.util.AppVersion;

public class AdUtils {
    public static int dpToPx(Context ctx, float dpValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, truncated to 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    private static DisplayMetrics getScreenMetrics(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Returns true when any one of the five listed package names is reported installed by
     * AppVersion.isPackageInstalled; the checks stop at the first hit.
     */
    public static boolean hasSocialAppInstalled(Context ctx){
        if(AppVersion.isPackageInstalled(ctx, "com.faceb@@k.k@tana")){
            //facebook
            return true;
        }else if(AppVersion.isPackageInstalled(ctx, "com.facebook.lite")){
            //facebook lite
            return true;
        }else if(AppVersion.isPackageInstalled(ctx, "com.instagram.android")){
            //instagram
            return true;
        }else if(AppVersion.isPackageInstalled(ctx, "com.whatsapp.Main")){
            //whatspp
            return true;
        }else if(AppVersion.isPackageInstalled(ctx, "com.facebook.orca")){
            //fb messenger
            return true;
        }
        return false;
    }

    public static int getAdHeight(Activity activity){
        int screenWidth = getScreenWidth(activity);
        int innerWidth = screenWidth - dpToPx(activity, 20);   //内容部分的宽度
        // Height at a 16:8.4 ratio of the inner width: for 1080 px minus 55 px of margin, 1025 *
        // 8.4 / 16 = 538.125, truncated to 538.
        return (int)(innerWidth*8.4/16);
    }

    public static int getVideoHeight(Activity activity){
        int screenWidth = getScreenWidth(activity);
        int innerWidth = screenWidth - dpToPx(activity, 20);   //内容部分的宽度
        // Integer math gives a 16:9 height, truncated: an inner width of 1000 px yields 9000 / 16
        // = 562.
        return innerWidth*9/16;
    }

    public static int getScreenWidth(Activity activity){
        return getScreenMetrics(activity).widthPixels;
    }

    public static void logHomeDrinkingEvent(Activity activity){
        AppEventsLogger.newLogger(activity).logEvent("V1_home_drinking");
    }
}
