package app.util;

import android.content.Context;

/**
 * Screen metrics read from the framework resources.
 */
public class DensityUtils {
    /**
     * Height of the status bar in px, from the framework "status_bar_height" dimen; 0 if absent.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the dimen is missing, so getDimensionPixelSize is never
        // called with 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
