package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Facebook Audience Network view AdChoicesView: the empty "AdChoices" badge of a
 * native ad.
 */
public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
        super(context);
    }
}
