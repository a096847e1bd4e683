/*
 * Supplies native ads for a splash screen from its own rotating pool and loads more when needed.
 * getNextAd hands out cached ads in order. It calls loadAd when the index wraps, or when the pool
 * is empty and no request is in flight. loadAd either sends a single-ad request through requestAd
 * or moves currentAd to the next cached ad. The SDK callbacks built in requestAd fill the pool and
 * pass click, open and close events to the ad listener.
 */
package daily.remind.luckad.admob;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import daily.remind.luckad.AdFrequencyUtils;

import java.util.ArrayList;

public class SplashAdLoader extends BaseNativeAdPool {

    private static final String TAG = "SplashAdLoader";
    private static SplashAdLoader instance;

    /**
     * Loader built by the latest requestAd call; isAdLoaded and the failure callback read its
     * loading state.
     */
    com.google.android.gms.ads.AdLoader adLoader;
    private com.google.android.gms.ads.AdLoader.Builder adLoaderBuilder;
    private NativeAdListener2 adListener;
    private UnifiedAdCallback loadListener;

    private Context context;
    private String adUnitId = "";


    /**
     * Holds the application context because the instance is kept statically; a list is created
     * only if the base class has not set one.
     */
    private SplashAdLoader(Context context) {
        this.context = context.getApplicationContext();
        if (ads == null) {
            ads = new ArrayList<>();
        }
    }

    /**
     * Creates the instance on the first call; the context of later calls is ignored.
     */
    public static SplashAdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new SplashAdLoader(context);
        }
        return instance;
    }

    @Override
    public NativeAdItem getNextAd() {
        NativeAdItem ad = null;
        if (ads != null && ads.size() > 0) {
            Log.i(TAG, "AdmobAdSplash::adList is size-->" + ads.size() + "--index--" + index);
            try {
                ad = ads.get(index);
            } catch (Exception ex) {
                ad = ads.get(0);
                ex.printStackTrace();
            }
            index += 1;
            if (index >= ads.size()) {
                index = 0;
                loadAd();
            }
        } else {
            if (!isAdLoaded()) {
                loadAd();
            }
            ad = null;
        }
        return ad;
    }

    public void setAdListener(NativeAdListener2 adListener) {
        this.adListener = adListener;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setLoadFailed(boolean isLoadFailed) {
        // Load failures are not recorded by this loader.
    }

    public NativeAdListener2 getAdListener() {
        return adListener;
    }

    public UnifiedAdCallback getLoadListener() {
        return loadListener;
    }

    /**
     * Returns true only while the current SDK loader is still fetching, and false before any
     * request has been made.
     */
    public boolean isAdLoaded() {
        if (adLoader != null) {
            return adLoader.isLoading();
        } else {
            return false;
        }

    }

    /**
     * loaded is cleared first and set again by the cached branch or by the SDK's loaded callback.
     */
    public void loadAd() {
        try {

            loaded = false;
            if (ads == null) {
                ads = new ArrayList<>();
            }
            // Splash keys are separate from the other loaders'. When the interval has elapsed, the
            // pool and index are reset, so a request follows.
            if (AdFrequencyUtils.isHourIntervalElapsed(context, refreshInterval, "ADMOBAD_SPLASH_VALUE", "ADMOBAD_SPLASH_KEY")) {
                Log.i(TAG, "Admob::refesh the adList");
                ads = new ArrayList<>();
                index = 0;
                loaded = false;
            }

            if (ads.size() < limit) {
                requestAd();
            } else {
                Log.i(TAG, "Load from list->" + index);
                try {
                    currentAd = ads.get(index);
                } catch (Exception ex) {
                    currentAd = ads.get(0);
                    index = 0;
                    ex.printStackTrace();
                }
                loaded = true;
                index++;
                // Wraps against limit; with limit 3 and index 2, ads[2] is served and index
                // returns to 0.
                if (index >= limit) {
                    index = 0;
                }
            }

        } catch (Throwable ex) {
            // Any throw is swallowed here, and loadFailed keeps its value because setLoadFailed
            // records nothing.
            setLoadFailed(true);
            ex.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    public void requestAd() {
        Log.i(TAG, "load::start");
        // A fresh builder per request, so no listeners carry over from an earlier call.
        adLoaderBuilder = new com.google.android.gms.ads.AdLoader.Builder(context, adUnitId);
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
                    Log.i(TAG, "::SAVE ads!--" + ads.size());
                }

                loaded = true;
                loadFailed = false;
                try {
                    if (getLoadListener() != null) {
                        Log.i(TAG, "::reload unified ads!");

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
                Log.i("AdmobAdSplash", "::Failed to load native ad-" + errorCode);
                setLoadFailed(true);
                SplashAdLoader.this.setLoaded(false);
                try {
                    // onLoadFailed is reported only once the loader has stopped loading.
                    if (getLoadListener() != null && !adLoader.isLoading()) {
                        getLoadListener().onLoadFailed();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("AdmobAdSplash", "::onAdLeftApplication-click!!!");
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
        // Requests one ad per call.
        adLoader.loadAd((new com.google.android.gms.ads.AdRequest.Builder()).build());
    }
}
