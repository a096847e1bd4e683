/*
 * Keeps a separate pool of AdMob unified native ads, with its own refresh keys, and serves the ads
 * one after another. While the pool is below limit, loadAds sends a single-ad request through
 * requestAd; otherwise it moves currentAd through the cached ads. The SDK callbacks set up in
 * requestAd add new ads, set the inherited loaded and loadFailed flags, and pass readiness,
 * failure, click, open and close events to the listeners. The builder is made once in the
 * constructor and reused by every request.
 */
package daily.remind.luckad.admob;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import daily.remind.luckad.AdFrequencyUtils;

import java.util.ArrayList;

public class DrinkResultAdLoader extends BaseNativeAdPool {
    private static final String TAG = "DrinkResultAdLoader";
    private static DrinkResultAdLoader instance;

    /**
     * Rebuilt from the shared builder on each requestAd call.
     */
    com.google.android.gms.ads.AdLoader adLoader;
    private com.google.android.gms.ads.AdLoader.Builder adLoaderBuilder;
    private NativeAdListener2 adListener;
    private UnifiedAdCallback loadListener;

    private Context context;
    private String adUnitId = "";

    /**
     * Keeps the application context because the instance lives in a static field, and starts with
     * an empty pool and a ready builder.
     */
    private DrinkResultAdLoader(Context context) {
        this.context = context.getApplicationContext();
        this.ads = new ArrayList<>();
        adLoaderBuilder = new com.google.android.gms.ads.AdLoader.Builder(this.context, adUnitId);
    }

    /**
     * Creates the instance on the first call; any later context argument is ignored.
     */
    public static DrinkResultAdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new DrinkResultAdLoader(context);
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
     * Clears loaded at the start; it becomes true again only when a cached ad is picked here or an
     * SDK callback delivers one.
     */
    public void loadAds() {
        try {
            Log.i(TAG, "::load ads");
            loaded = false;
            if (ads == null) {
                ads = new ArrayList<>();
            }
            // Uses its own key pair for the refresh check, unlike AdmobAdLoader and
            // NativeAdLoader, which pass the same pair. When the check succeeds the list is
            // replaced by an empty one, so a request follows.
            if (AdFrequencyUtils.isHourIntervalElapsed(context, refreshInterval, "ADMOBAD_DRINK_RESULT_VALUE", "ADMOBAD_DRINK_RESULT_KEY")) {
                Log.i(TAG, "::refesh the adList");
                ads = new ArrayList<>();
                index = 0;
                loaded = false;
            }

            // Below limit a request is sent; otherwise the ad at index is served from the cache,
            // falling back to ads[0] and resetting index if index is out of range.
            if (ads.size() < limit) {
                Log.i(TAG, "loadAdmobAds(Activity activity)-- sending request!!!");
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
                // Wraps against limit, not the list size; with limit 2 and index 1, ads[1] is
                // served and index returns to 0.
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
        // Each call registers new listeners on the same builder before building the loader.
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
                        // Fires for each delivered ad, whether or not it was added to the pool.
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
                // The failure is recorded and reported at once, without checking whether the
                // loader is still loading.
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
        // Requests a single ad per call.
        adLoader.loadAd(new com.google.android.gms.ads.AdRequest.Builder()
                .build());
    }

}
