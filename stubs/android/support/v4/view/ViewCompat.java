/*
 * Stand-in for the Android Support Library's ViewCompat, which hellocharts-library 1.5.8 was built against and
 * which no registry reachable here serves. Only the member that hellocharts calls; it hands on to androidx.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static void postInvalidateOnAnimation(View view) {
        androidx.core.view.ViewCompat.postInvalidateOnAnimation(view);
    }
}
