/*
 * Pairs a loaded unified native ad with a string key; the native loader uses the headline as this
 * key to detect duplicates.
 */
package daily.remind.luckad.admob;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class NativeAdItem {
    private UnifiedNativeAd nativeAd;
    private String adId = "";

    public NativeAdItem(UnifiedNativeAd nativeAd, String adId) {
        this.nativeAd = nativeAd;
        this.adId = adId;
    }


    public UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }

    public String getAdId() {
        return adId;
    }

}
