package daily.remind.luckad.admob;

import com.google.android.gms.ads.formats.g_2;

/**
 * Pairs a native ad with the id used to deduplicate the pool.
 */
public class NativeAdItem {
    private g_2 nativeAd;
    private String adId = "";

    public NativeAdItem(g_2 nativeAd, String adId) {
        this.nativeAd = nativeAd;
        this.adId = adId;
    }


    public g_2 getNativeAd() {
        return nativeAd;
    }

    public String getAdId() {
        return adId;
    }

}
