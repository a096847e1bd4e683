/*
 * Keeps one process-wide pool of AdMob unified native ads and hands the ads out in turn. loadAds
 * either sends a new SDK request through requestAd, when the pool holds fewer than limit ads, or
 * moves currentAd on to the next cached ad. The callbacks that requestAd registers add ads the
 * pool does not already hold, and they pass readiness, failure, clicks and openings to the two
 * listeners. getNextAd returns the ad at the shared index and calls loadAds each time that index
 * wraps. The pool, index and loaded flags come from BaseNativeAdPool, and both these methods and
 * the SDK callbacks change them.
 */
package daily.remind.luckad.admob;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import daily.remind.luckad.AdFrequencyUtils;

import java.util.ArrayList;

public class AdmobAdLoader extends BaseNativeAdPool {

    private static final String TAG = "AdmobAdLoader";
    private static AdmobAdLoader instance;

    /**
     * The SDK loader built by the latest requestAd call; the failure callback asks it whether the
     * request is still delivering ads.
     */
    com.google.android.gms.ads.AdLoader adLoader;
    private com.google.android.gms.ads.AdLoader.Builder adLoaderBuilder;
    private NativeAdListener2 adListener;
    private UnifiedAdCallback loadListener;

    private Context context;
    private String adUnitId = "";


    /**
     * Only the application context is kept, because the instance is held statically and would
     * otherwise keep an Activity alive. A list is created only when the base class has not already
     * supplied one.
     */
    private AdmobAdLoader(Context context) {
        this.context = context.getApplicationContext();
        if (ads == null) {
            ads = new ArrayList<>();
        }
    }

    /**
     * Creates the instance on the first call; later calls ignore their context argument.
     */
    public static AdmobAdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdmobAdLoader(context);
        }
        return instance;
    }

    @Override
    public NativeAdItem getNextAd() {
        NativeAdItem ad = null;
        Log.i(TAG, "::adList is null-->" + (ads == null));
        if (ads != null && ads.size() > 0) {
            Log.i(TAG, "::adList is size-->" + ads.size() + "--index--" + index);
            try {
                ad = ads.get(index);
            } catch (Exception ex) {
                ad = ads.get(0);
                ex.printStackTrace();
            }
            index += 1;
            if (index >= ads.size()) {
                index = 0;
                loadAds();
            }
        } else {
            ad = null;
        }
        return ad;
    }

    public void setAdListener(NativeAdListener2 adListener) {
        this.adListener = adListener;
    }

    public void setLoadListener(UnifiedAdCallback loadListener) {
        this.loadListener = loadListener;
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
     * When the refresh interval has elapsed the pool is discarded first, so the size check below
     * then sends a request.
     */
    public void loadAds() {
        try {

            Log.i(TAG, "::load ads");
            loaded = false;
            if (ads == null) {
                ads = new ArrayList<>();
            }
            if (AdFrequencyUtils.isHourIntervalElapsed(context, refreshInterval, "ADMOBAD_AUTO_BOOST_TIME_VALUE", "ADMOBAD_AUTO_BOOST_TIME_KEY")) {
                Log.i(TAG, "::refesh the adList");
                ads = new ArrayList<>();
                index = 0;
                loaded = false;
            }

            // Below limit a request goes out, and loaded stays false until an SDK callback
            // arrives. Otherwise the next cached ad becomes currentAd at once.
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
                // Wraps against limit rather than the list size; with limit 3 and index 2, ads[2]
                // is served and index goes back to 0.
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

        // A fresh builder on each call, so listeners from earlier requests are not carried over.
        adLoaderBuilder = new com.google.android.gms.ads.AdLoader.Builder(context, adUnitId);
        Log.i(TAG, "::start to load ads...");
        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                if (ads == null) {
                    ads = new ArrayList<>();
                }
                String adTitle = ad.getHeadline();
                currentAd = new NativeAdItem(ad, adTitle);
                if (!containsAd(adTitle)) {
                    Log.i(TAG, "::SAVE ads!--" + ads.size());
                    ads.add(currentAd);
                }

                loaded = true;
                loadFailed = false;
                try {
                    if (getLoadListener() != null) {
                        Log.i(TAG, "::reload unified ads!");
                        // Fires for every delivered ad, repeats included, so a two-ad request may
                        // produce two onAdReady calls.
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
                Log.i(TAG, "::Failed to load native ad-" + errorCode);
                setLoadFailed(true);
                AdmobAdLoader.this.setLoaded(false);
                try {
                    // onLoadFailed is reported only once the loader has stopped loading, so a
                    // failure while the other ad of the request is still pending stays silent.
                    if (getLoadListener() != null && !adLoader.isLoading()) {
                        getLoadListener().onLoadFailed();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAdLeftApplication() {
                Log.i(TAG, "::onAdLeftApplication-click!!!");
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
        try {
            // Asks the SDK for up to two ads in one request. If the call throws, it is issued once
            // more, and a second throw reaches loadAds, which swallows it.
            adLoader.loadAds((new com.google.android.gms.ads.AdRequest.Builder()).build(), 2);
        } catch (Throwable ignored) {
            adLoader.loadAds((new com.google.android.gms.ads.AdRequest.Builder()).build(), 2);
        }
    }
}
