package font.icon;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Stand-in for the icon-font library's font descriptor (Android-Iconics ITypeface): a font whose
 * glyphs are named in text as "{PREFIX_NAME}". Only the members the app uses.
 */
public interface IconFontDescriptor {

    Typeface typeface(Context context);

    IconValue icon(String name);

    String mappingPrefix();
}
