/*
 * Shows Android toasts through one lazily created instance; showToast acts only while the private
 * enabled flag is true, and that flag starts false.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static boolean enabled = false;

    private static ToastUtil instance;

    public static ToastUtil getInstance() {
        if (instance == null) {
            instance = new ToastUtil();
        }
        return instance;
    }
    public static void showToast(Context context, String text, int duration) {
        if (enabled) {
            getInstance().show(context, text, duration);
        }
    }

    public void show(Context context, String text, int duration) {
        try {
            // Exceptions from creating or showing the toast are swallowed so callers never see
            // them.
            Toast.makeText(context, text, duration).show();
        } catch (Exception e) {
            //surpress
        }
    }

}
