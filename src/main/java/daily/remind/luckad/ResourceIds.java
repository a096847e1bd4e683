/*
 * Each constant copies one id from the app's generated R class into this package, so code here can
 * refer to ResourceIds instead of importing the app's R; each value equals the R id it copies.
 */
package daily.remind.luckad;

import daily.remind.drinkwater.R;

/**
 * Holds the int view ids the ad classes look up, as aliases of the app's R ids.
 */
public final class ResourceIds {
    /**
     * Each right-hand side must name an id that exists in the app's layouts; renaming an id there
     * breaks the build here until the matching line is changed.
     */
    public static final int nativeAdIcon = R.id.nativeAdIcon;
    public static final int nativeAdTitle = R.id.nativeAdTitle;
    public static final int nativeAdBody = R.id.nativeAdBody;
    public static final int adunit_button_tv = R.id.adunit_button_tv;
    public static final int ad_adchoiceLayer = R.id.ad_adchoiceLayer;
    public static final int ad_media = R.id.ad_media;
    public static final int nativeAdCover_admob = R.id.nativeAdCover_admob;
    public static final int nativeAdTitle_admob = R.id.nativeAdTitle_admob;
    public static final int nativeAdBody_admob = R.id.nativeAdBody_admob;
    public static final int ad_layout_admob = R.id.ad_layout_admob;
    public static final int nativeAdIcon_admob = R.id.nativeAdIcon_admob;
    public static final int adunit_button_tv_admob = R.id.adunit_button_tv_admob;
    public static final int fb_media = R.id.fb_media;
    public static final int closeIcon = R.id.closeIcon;
    public static final int gift_refresh_fl = R.id.gift_refresh_fl;
}
