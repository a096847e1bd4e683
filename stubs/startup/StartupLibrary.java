package startup;

import android.content.Context;

import font.icon.IconFontDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the icon-font library's entry point (Android-Iconics Iconics.init/registerFont):
 * keeps the registered icon fonts by mapping prefix for iconics.view.IconicsTextView.
 */
public class StartupLibrary {

    private static final Map<String, IconFontDescriptor> FONTS = new HashMap<>();
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean register(IconFontDescriptor font) {
        FONTS.put(font.mappingPrefix(), font);
        return true;
    }

    /** The registered font for a prefix such as "WD", or null. */
    public static IconFontDescriptor findFont(String prefix) {
        return FONTS.get(prefix);
    }
}
