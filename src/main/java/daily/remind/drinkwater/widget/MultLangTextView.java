/*
 * TextView that sets its text from attribute 0 of the multlang styleable when inflated from XML;
 * the one-argument constructor skips this.
 */
package daily.remind.drinkwater.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import daily.remind.drinkwater.R;

@SuppressLint("AppCompatCustomView")
public class MultLangTextView extends TextView{
    public MultLangTextView(Context context) {
        super(context);
    }

    public MultLangTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(context, attrs);
    }

    public MultLangTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyAttributes(context, attrs);
    }

    /**
     * A resource reference wins and is applied with setText(resId). Otherwise a literal string is
     * applied if it is non-empty, else the text is left as is. recycle() returns the TypedArray
     * once it has been read.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.multlang);
        int resId = typedArray.getResourceId(0, -1);

        if (resId == -1) {
            String text = typedArray.getString(0);
            if (!TextUtils.isEmpty(text)) {
                super.setText(text);
            }
        } else {
            super.setText(resId);
        }

        typedArray.recycle();
    }
}
