package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Facebook Audience Network banner view AdView: an empty FrameLayout that never
 * shows an ad.
 */
public class AdView extends FrameLayout implements Ad {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void destroy() {
    }
}
