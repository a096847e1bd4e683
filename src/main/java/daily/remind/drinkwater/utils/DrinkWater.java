/*
 * Describes an icon font to the Iconics library: the font file in assets, the name prefix and an
 * enum of glyphs. A text token such as {WD_ICON_PLUS} is matched to this font by its prefix,
 * resolved through getIcon to an enum constant and drawn with that constant's character in the
 * Typeface from getTypeface. The Typeface is loaded once and kept in a static field shared by all
 * instances.
 */
package daily.remind.drinkwater.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Icon font descriptor; icons are referenced in text by names with the "WD_" prefix.
 */
public class DrinkWater implements ITypeface {
    private static Typeface typeface;

    @Override
    public Typeface getTypeface(Context context) {
        // Only a successful load is cached; a failure returns null without caching, so the next
        // call tries the asset again.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
            } catch (Exception e) {
                return null;
            }
        }
        return typeface;
    }

    @Override
    public IIcon getIcon(String name) {
        // valueOf throws IllegalArgumentException for a name with no matching constant, so the
        // name must match a constant exactly, prefix included.
        return Icon.valueOf(name);
    }

    @Override
    public String getMappingPrefix() {
        return "WD_";
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        return new HashMap<>();
    }

    @Override
    public String getFontName() {
        return "DrinkWater";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public int getIconCount() {
        // Counts the enum constants, 19 here.
        return Icon.values().length;
    }

    @Override
    public Collection<String> getIcons() {
        return new ArrayList<>();
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    /**
     * Each constant names one glyph by its Unicode Private Use Area code point in the font file.
     */
    public static enum Icon implements IIcon {
        WD_ICON_CHECK_OFF('\uE900'),
        WD_ICON_CHECK_ON('\uE901'),
        WD_ICON_HOME_ADD('\uE902'),
        WD_ICON_HOME_MORE('\uE903'),
        WD_ICON_EMAIL('\uE905'),
        WD_ICON_TXT('\uE906'),
        WD_ICON_NOTIFY('\uE907'),
        WD_ICON_MINUS('\uE908'),
        WD_ICON_PLUS('\uE909'),
        WD_ICON_RIGHT('\uE910'),
        WD_ICON_BACK('\uE911'),
        WD_ICON_NEXT('\uE912'),
        WD_ICON_BACK_ARROWS('\uE913'),
        WD_ICON_MORE('\uE915'),
        WD_ICON_MORE_RTL('\uE916'),
        WD_ICON_BACK_RTL('\uE917'),
        WD_ICON_HOME_RECORD('\uE918'),
        WD_ICON_SHARE('\uE919'),
        WD_ICON_SUB('\uE920');


        private static ITypeface typeface;
        char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public char getCharacter() {
            return this.character;
        }

        public String getFormattedName() {
            // Wraps the name in braces, such as "{WD_ICON_PLUS}", the token form used inside text.
            return "{" + name() + "}";
        }

        public String getName() {
            return name();
        }

        @Override
        public ITypeface getTypeface() {
            // Lazily creates one DrinkWater shared by all constants; the Typeface itself is cached
            // separately inside DrinkWater.
            if (typeface == null) {
                typeface = new DrinkWater();
            }

            return typeface;
        }
    }
}
