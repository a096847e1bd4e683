/*
 * Keeps a pool of AdMob unified native ads and serves them in rotation, adding one more through an
 * SDK request whenever the pool is below limit. loadAds checks the refresh interval with the same
 * preference keys as AdmobAdLoader, then either calls requestAd or moves currentAd on through the
 * cached list. requestAd registers callbacks on a builder made once in the constructor. Those
 * callbacks add unseen ads, set the loaded and loadFailed flags inherited from BaseNativeAdPool,
 * and pass events to the ad and load listeners.
 */
package daily.remind.luckad.admob;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import daily.remind.luckad.AdFrequencyUtils;

import java.util.ArrayList;

public class NativeAdLoader extends BaseNativeAdPool {

    private static final String TAG = "NativeAdLoader";
    private static NativeAdLoader instance;

    /**
     * Replaced by a newly built loader on each requestAd call.
     */
    com.google.android.gms.ads.AdLoader adLoader;
    private com.google.android.gms.ads.AdLoader.Builder adLoaderBuilder;
    private NativeAdListener2 adListener;
    private UnifiedAdCallback loadListener;

    private Context context;
    private String adUnitId = "";

    /**
     * Keeps the application context since the instance is held statically, and prepares the pool
     * and the reusable builder.
     */
    private NativeAdLoader(Context context) {
        this.context = context.getApplicationContext();
        this.ads = new ArrayList<>();
        adLoaderBuilder = new com.google.android.gms.ads.AdLoader.Builder(this.context, adUnitId);
    }

    /**
     * Creates the instance on the first call; later context arguments are ignored.
     */
    public static NativeAdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new NativeAdLoader(context);
        }
        return instance;
    }

    public void setAdListener(NativeAdListener2 adListener) {
        this.adListener = adListener;
    }

    public void setLoadListener(UnifiedAdCallback loadListener) {
        this.loadListener = loadListener;
    }

    public NativeAdListener2 getAdListener() {
        return adListener;
    }

    public UnifiedAdCallback getLoadListener() {
        return loadListener;
    }

    /**
     * loaded is cleared first and set again only by the cached branch below or by the SDK's loaded
     * callback.
     */
    public void loadAds() {
        try {

            Log.i(TAG, "::load ads");
            loaded = false;
            if (ads == null) {
                ads = new ArrayList<>();
            }
            // Uses the same key pair as AdmobAdLoader. When the interval has elapsed, the pool and
            // index are reset, so the size check then sends a request.
            if (AdFrequencyUtils.isHourIntervalElapsed(context, refreshInterval, "ADMOBAD_AUTO_BOOST_TIME_VALUE", "ADMOBAD_AUTO_BOOST_TIME_KEY")) {
                Log.i(TAG, "Admob::refesh the adList");
                ads = new ArrayList<>();
                index = 0;
                loaded = false;
            }

            // A pool below limit triggers a request. A full pool serves the ad at index instead,
            // falling back to ads[0] and index 0 when index is past the end.
            if (ads.size() < limit) {
                Log.i(TAG, "loadAdmobAds(Activity activity)-- sending request!!!");
                requestAd();
            } else {
                Log.i(TAG, "Load from list->" + index);
                currentAd = ads.get(index);
                try {
                    currentAd = ads.get(index);
                } catch (Exception ex) {
                    currentAd = ads.get(0);
                    index = 0;
                    ex.printStackTrace();
                }
                loaded = true;
                index++;
                // Wraps against limit; with limit 4 and index 3, ads[3] is served and index goes
                // back to 0.
                if (index >= limit) {
                    index = 0;
                }
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    public void requestAd() {
        Log.i("LuckadAdNew", " Ad::loadAdmobAds");
        if (adLoaderBuilder == null) {
            adLoaderBuilder = new com.google.android.gms.ads.AdLoader.Builder(context, adUnitId);
        }
        // New listeners are registered on the reused builder each time before it is built.
        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                if (ads == null) {
                    ads = new ArrayList<>();
                }
                String adTitle = ad.getHeadline();
                currentAd = new NativeAdItem(ad, adTitle);
                if (!containsAd(adTitle)) {
                    ads.add(currentAd);
                    Log.i(TAG, "::SAVE UnifiedNative ads!--" + ads.size());
                }

                loaded = true;
                loadFailed = false;
                try {
                    if (getLoadListener() != null) {
                        Log.i(TAG, "::reload unified ads!");
                        // Reports readiness for every delivered ad, added to the pool or not.
                        getLoadListener().onAdReady();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        adLoaderBuilder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("LuckAdNew", "::Failed to load native ad-" + errorCode);
                // Records the failure and notifies the load listener right away.
                loadFailed = true;
                loaded = false;
                try {
                    if (getLoadListener() != null) {
                        getLoadListener().onLoadFailed();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("LuckAdNew", "::onAdLeftApplication-click!!!");
                super.onAdLeftApplication();
                try {
                    if (getAdListener() != null) {
                        getAdListener().onAdClicked();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                try {
                    if (getAdListener() != null) {
                        getAdListener().onAdLoaded();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                try {
                    if (getAdListener() != null) {
                        getAdListener().onAdDisplayed();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        adLoader = adLoaderBuilder.build();
        // Uses the multi-ad call with a count of one, so each request asks for a single ad.
        adLoader.loadAds(new com.google.android.gms.ads.AdRequest.Builder()
                .build(), 1);
    }
}
