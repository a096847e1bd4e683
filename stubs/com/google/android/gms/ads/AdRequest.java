package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK class AdRequest: an empty request built by AdRequest.Builder.
 */
public final class AdRequest {
    /** AdMob's error code for "no ad to show", reported by the stand-in loaders. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
