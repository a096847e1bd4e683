package iconics.utils;

import android.content.Context;

/**
 * Stand-in for the icon-font library's utilities (Android-Iconics Utils.convertDpToPx), under the
 * shrunk name the app calls: dp to px.
 */
public class e_2 {

    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
