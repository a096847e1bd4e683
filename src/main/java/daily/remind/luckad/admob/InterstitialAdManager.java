/*
 * Manages full-screen interstitial ads through static state behind a singleton: the ad object
 * currently in use, a list of ads that reported loaded, and a rotation index bounded by adLimit.
 * getInstance must run before loadInterstitialAd because it sets the context used to create ads.
 * loadInterstitialAd creates and loads an ad when none exists. Otherwise it serves from the list
 * once that holds adLimit ads, or reloads the current ad. The listener registered on each load
 * appends the ad when it loads, empties the list on failure, and drops the ad and loads a new one
 * when it is closed.
 */
package daily.remind.luckad.admob;

import android.annotation.SuppressLint;
import android.content.Context;

import app.util.TraceLog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import daily.remind.luckad.AdFrequencyUtils;

import java.util.ArrayList;

public class InterstitialAdManager {

    /**
     * Static, so it is shared across calls and replaced by each getInstance.
     */
    private static Context appContext;
    private static InterstitialAd interstitialAd;
    private static ArrayList<InterstitialAd> interstitialAds = new ArrayList<>();
    private static int index;
    /**
     * Number of loaded ads needed before loadInterstitialAd serves from the list instead of
     * reloading; it also bounds the rotation index.
     */
    public static int adLimit = 1;
    private static InterstitialAdManager instance;
    private InterstitialAdListener2 listener;
    /**
     * Minutes passed to the elapsed-time check that empties the list in loadInterstitialAd.
     */
    private static int refreshTime = 60;

    public static InterstitialAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        // The context is replaced on every call, even after the instance exists, so the most
        // recent caller's application context is used for new ads.
        appContext = context.getApplicationContext();

        return instance;
    }

    /**
     * Attaches a listener to the current interstitialAd, which must be non-null, replacing any
     * listener set by an earlier call.
     */
    private void registerAdListener() {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                TraceLog.logWithTag(getClass().getSimpleName(), "onInterstitialDismissed: adList.size()=" + interstitialAds.size());

                // Dropping the closed ad and the list makes the following loadInterstitialAd take
                // the branch that creates a new InterstitialAd.
                if (interstitialAd != null)
                    interstitialAd = null;

                interstitialAds.clear();
                if (interstitialAds.size() == 0)
                    loadInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                TraceLog.logWithTag(getClass().getSimpleName(), "AdmobInterstitialResultAd::onAdError -err-"+errorCode);
                try {
                    if(getListener() != null) {
                        getListener().onAdFailed();
                    }

                    if(interstitialAds.size() > 0){
                        interstitialAds.clear();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                try {
                    TraceLog.logWithTag(getClass().getSimpleName(), "AdmobInterstitialResultAd::onAdsLoaded**");

                    if(getListener() != null) {
                        getListener().onAdLoaded();
                    }

                    if(interstitialAds == null)
                        interstitialAds = new ArrayList<>();

                    // Stores the current ad object, so the list holds references to ads that have
                    // finished loading.
                    interstitialAds.add(interstitialAd);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                TraceLog.logWithTag(getClass().getSimpleName(), "onInterstitialDisplayed:adList.size()=" + interstitialAds.size());
                try {
                    if(getListener() != null) {
                        getListener().onAdDisplayed();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                TraceLog.logWithTag(getClass().getSimpleName(), "onAdClicked");
                try {
                    if(getListener() != null) {
                        getListener().onAdClicked();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Example with adLimit 1 and one cached ad: index 0 returns it, and the incremented index 1
     * wraps to 0. With an empty list the current interstitialAd, which may be null, is returned
     * unchanged.
     */
    public InterstitialAd getNextAd() {
        if (interstitialAds != null && interstitialAds.size() > 0) {
            try {
                interstitialAd = interstitialAds.get(index);
            } catch (Exception e) {
                interstitialAd = interstitialAds.get(0);
                e.printStackTrace();
            }

            index++;

            if (index >= adLimit || index >= interstitialAds.size())
                index = 0;

        }
        return interstitialAd;
    }

    public void setListener(InterstitialAdListener2 listener) {
        this.listener = listener;
    }

    public InterstitialAdListener2 getListener() {
        return listener;
    }

    @SuppressLint("MissingPermission")
    public void loadInterstitialAd() {

        try {
            TraceLog.logWithTag("AdmobInterstitialResultAd", ": loadInterstitialAds");

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            // Runs on the first load or after the ad was closed: a new ad is created, given its
            // listener and loaded.
            if (interstitialAd == null) {
                interstitialAd = new InterstitialAd(appContext);
                interstitialAd.setAdUnitId("");
                registerAdListener();

                interstitialAd.loadAd(adRequestBuilder.build());
            } else {
                if (interstitialAds == null)
                    interstitialAds = new ArrayList<>();


                // Once the interval has elapsed the list is emptied, so this call falls through to
                // the reload branch.
                if (AdFrequencyUtils.isMinuteIntervalElapsed(appContext, refreshTime, "FBAD_INTERSTITIAL_TIME_VALUE", "FBAD_INTERSTITIAL_TIME_KEY")) {
                    interstitialAds = new ArrayList<>();
                    index = 0;
                }


                // With enough loaded ads, the next one becomes the current ad and no request is
                // made.
                if (interstitialAds.size() >= adLimit) {

                    try {
                        interstitialAd = interstitialAds.get(index);
                    } catch (Exception e) {
                        TraceLog.logWithTag(getClass().getSimpleName(), "e ="+e);
                        if (interstitialAds != null && interstitialAds.size() > 0)
                            interstitialAd = interstitialAds.get(0);
                        else {
                            // if no loaded ad, load a new one.
                            if (interstitialAd == null) {
                                interstitialAd = new InterstitialAd(appContext);
                                interstitialAd.setAdUnitId("");
                            }

                            registerAdListener();
                            interstitialAd.loadAd(adRequestBuilder.build());
                        }
                        e.printStackTrace();
                    }

                    index++;

                    if (index >= adLimit || index >= interstitialAds.size())
                        index = 0;
                } else {
                    // With too few loaded ads, the existing ad object is reloaded with a fresh
                    // listener.
                    registerAdListener();
                    interstitialAd.loadAd(adRequestBuilder.build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            TraceLog.logWithTag("AdmobInterstitialResultAd", ": loadInterstitialAds e ="+e.toString());

        }
    }
}
