package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network class AudienceNetworkAds: there is no SDK to start
 * and no separate ads process.
 */
public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }

    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
