/*
 * Keeps a single, process-wide pool of up to two unified native ads on top of BaseNativeAdPool's
 * list, index and flags. loadAds is the entry point. It empties the pool once the hour interval
 * tracked by AdFrequencyUtils has elapsed. It then requests another ad while fewer than the limit
 * are cached, and otherwise rotates currentAd through the cached ones. requestAds attaches
 * listeners to a reused AdLoader.Builder and loads one ad. The loaded callback stores the ad
 * unless its headline is already cached and signals the UnifiedAdCallback, while close, open and
 * click events go to the NativeAdListener2.
 */
package daily.remind.luckad.admob;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import daily.remind.luckad.AdFrequencyUtils;

import java.util.ArrayList;

public class AdmobNativeAdLoader extends BaseNativeAdPool{
    private static final String TAG = "AdmobNativeAdLoader";
    private String adUnitId = "";
    AdLoader adLoader;
    private NativeAdListener2 listener;
    private UnifiedAdCallback callback;
    private Context context;
    private AdLoader.Builder loaderBuilder;


    /**
     * Private, so instances come only from getInstance. The limit is lowered to 2 before anything
     * is cached, and the application context is kept rather than the caller's. The builder is
     * created once here and reused by every requestAds call.
     */
    private AdmobNativeAdLoader(Context context) {
        setLimit(2);
        this.context = context.getApplicationContext();
        ads = new ArrayList<>();

        loaderBuilder = new AdLoader.Builder(this.context, adUnitId);
    }


    private static AdmobNativeAdLoader instance;

    /**
     * Lazily creates the singleton; the context passed on the first call is the one kept, and
     * contexts passed later are ignored.
     */
    public static AdmobNativeAdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdmobNativeAdLoader(context);
        }
        return instance;
    }

    public void setListener(NativeAdListener2 listener) {
        this.listener = listener;
    }

    public void setCallback(UnifiedAdCallback callback) {
        this.callback = callback;
    }


    public NativeAdListener2 getListener() {
        return listener;
    }

    public UnifiedAdCallback getCallback() {
        return callback;
    }


    /**
     * Each call either requests a new ad or serves a cached one, never both. Example with limit 2
     * and two cached ads: at index 0 it serves ads[0] and moves to 1, then serves ads[1], and
     * index 2 wraps to 0. A network request leaves loaded false until the loaded callback sets it.
     */
    public void loadAds() {
        try {
            Log.i(TAG, "::load ads");

            loaded = false;
            if(ads == null)
                ads = new ArrayList<>();

            // Replacing the list empties the pool, so the size check below falls under the limit
            // and a fresh request is made.
            if (AdFrequencyUtils.isHourIntervalElapsed(context, refreshInterval, "ADMOBAD_AUTO_BOOST_TIME_VALUE", "ADMOBAD_AUTO_BOOST_TIME_KEY")) {
                Log.i(TAG, "Admob::refesh the adList");
                ads = new ArrayList<>();
                index = 0;
                loaded = false;
            }

            if (ads.size() < limit) {
                Log.i(TAG, "loadAdmobAds(Activity activity)-- sending request!!!");
                requestAds();
            } else {
                // enough ads cached: serve the next one from the list
                Log.i(TAG, "Load from list->" + index);
                currentAd = ads.get(index);

                try {
                    currentAd = ads.get(index);
                } catch (Exception e) {
                    currentAd = ads.get(0);
                    index = 0;
                    e.printStackTrace();
                }

                loaded = true;
                index++;
                if (index >= limit)
                    index = 0;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call re-attaches both listeners to the shared builder, builds a new AdLoader and asks
     * it for one ad.
     */
    @SuppressLint("MissingPermission")
    public void requestAds() {
        Log.i("LuckadAdNew", " Ad::loadAdmobAds");

        if(loaderBuilder == null) {
            loaderBuilder = new AdLoader.Builder(context, adUnitId);
        }

        loaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                if(ads == null)
                    ads = new ArrayList<>();

                // The headline serves as the ad's identity. An ad whose headline is already cached
                // still becomes currentAd but is not added, so the pool never holds two ads with
                // the same headline.
                String adId = unifiedNativeAd.getHeadline();
                currentAd = new NativeAdItem(unifiedNativeAd, adId);
                if(!containsAd(adId)) {
                    ads.add(currentAd);
                    Log.i(TAG, "::SAVE UnifiedNative ads!--" + ads.size());
                }

                loaded = true;
                loadFailed = false;

                try{
                    if(getCallback() != null){
                        Log.i(TAG, "::reload unified ads!");
                        getCallback().onAdReady();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Events are forwarded to the NativeAdListener2: close is reported as onAdLoaded, leaving
        // the application as onAdClicked and opening as onAdDisplayed.
        loaderBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                try {
                    if(getListener()!= null) {
                        getListener().onAdLoaded();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("LuckAdNew", "::Failed to load native ad-" + errorCode);
                // A failure clears loaded but leaves the cached list as it is.
                loadFailed = true;
                loaded = false;

                try{
                    if(getCallback() != null)
                        getCallback().onLoadFailed();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("LuckAdNew", "::onAdLeftApplication-click!!!");
                super.onAdLeftApplication();

                try {
                    if(getListener()!= null) {
                        getListener().onAdClicked();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                try {
                    if(getListener()!= null) {
                        getListener().onAdDisplayed();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        adLoader = loaderBuilder.build();
        adLoader.loadAds(new AdRequest.Builder().build(), 1);
    }

}
