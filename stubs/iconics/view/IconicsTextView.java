package iconics.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import font.icon.IconFontDescriptor;
import font.icon.IconValue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import startup.StartupLibrary;

/**
 * Stand-in for the icon-font library's text view (Android-Iconics IconicsTextView): a TextView
 * that shows each "{PREFIX_NAME}" token as the glyph of the font registered for PREFIX through
 * startup.StartupLibrary. Tokens without a registered font or icon stay as they are.
 */
public class IconicsTextView extends TextView {

    private static final Pattern TOKEN = Pattern.compile("\\{([A-Za-z0-9]+)_[A-Za-z0-9_]+\\}");

    public IconicsTextView(Context context) {
        super(context);
    }

    public IconicsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconicsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text == null ? null : styleIcons(text), type);
    }

    private CharSequence styleIcons(CharSequence text) {
        Matcher m = TOKEN.matcher(text);
        SpannableStringBuilder out = null;
        int shift = 0;
        while (m.find()) {
            IconFontDescriptor font = StartupLibrary.findFont(m.group(1));
            if (font == null) {
                continue;
            }
            String name = m.group().substring(1, m.group().length() - 1);
            IconValue icon;
            Typeface typeface;
            try {
                icon = font.icon(name);
                typeface = font.typeface(getContext());
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (out == null) {
                out = new SpannableStringBuilder(text);
            }
            int start = m.start() - shift;
            out.replace(start, m.end() - shift, String.valueOf(icon.getCharacter()));
            if (typeface != null) {
                out.setSpan(new IconSpan(typeface), start, start + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            shift += m.end() - m.start() - 1;
        }
        return out == null ? text : out;
    }

    private static class IconSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        IconSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            apply(paint);
        }

        private void apply(Paint paint) {
            paint.setTypeface(typeface);
        }
    }
}
