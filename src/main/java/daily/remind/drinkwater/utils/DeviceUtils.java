/*
 * Static Android helpers: the external storage root path, read once when the class loads; the
 * device's secure Android ID; and showing or hiding the soft keyboard for a view through the input
 * method service.
 */
package daily.remind.drinkwater.utils;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.regex.Pattern;

public class DeviceUtils {

    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

    static {
        Pattern.compile("/");
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Uses the view's window token to hide the keyboard, and does nothing if the input method
     * service is unavailable.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view first so the keyboard opens for it.
     */
    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }
}
