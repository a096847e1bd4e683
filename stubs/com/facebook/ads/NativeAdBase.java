package com.facebook.ads;

import android.view.View;

import java.util.List;

/**
 * Stand-in for the Facebook Audience Network class NativeAdBase: the SDK is not in the build, so
 * a native ad never loads (isAdLoaded() stays false), has no texts and binds to no view.
 */
public abstract class NativeAdBase implements Ad {
    private NativeAdListener adListener;

    public NativeAdBase(android.content.Context context, String placementId) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void setAdListener(NativeAdListener listener) {
        this.adListener = listener;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public void registerViewForInteraction(View view, AdIconView adIconView, List<View> clickableViews) {
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
    }

    public void unregisterView() {
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
