package font.icon;

/**
 * Stand-in for the icon-font library's icon type (Android-Iconics IIcon): one glyph of an icon
 * font. Only the members the app uses.
 */
public interface IconValue {

    char getCharacter();

    IconFontDescriptor getTypeface();
}
