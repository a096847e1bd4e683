package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK class AdListener: ad lifecycle callbacks, all empty by default so
 * subclasses override only what they need.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }
}
