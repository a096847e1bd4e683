package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network class InterstitialAd: the SDK is not in the build,
 * so the ad never loads (isAdLoaded() stays false) and is never shown.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.adListener = listener;
    }

    public boolean isAdLoaded() {
        return false;
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
