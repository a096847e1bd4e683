package statusbar;

import android.app.Activity;

/**
 * Stand-in for the status-bar library the app calls as statusbar.ImmersiveHelper: the same
 * transparent status bar and icon mode as immersive.ImmersiveHelper, under this library's names.
 */
public class ImmersiveHelper {

    public static void applyTranslucentStatusBar(Activity activity) {
        immersive.ImmersiveHelper.init(activity);
    }

    /** light = light status bar, so dark icons (API 23+). */
    public static void setStatusBarLightMode(Activity activity, boolean light) {
        immersive.ImmersiveHelper.setStatusBarDarkMode(activity, light);
    }
}
