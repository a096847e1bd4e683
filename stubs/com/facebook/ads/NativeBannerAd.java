package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network class NativeBannerAd (see NativeAdBase): never loads.
 */
public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }
}
