package daily.remind.luckad.admob;

import android.annotation.SuppressLint;
import android.content.Context;

import app.util.TraceLog;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.h_2;

import daily.remind.luckad.AdFrequencyUtils;

import java.util.ArrayList;

/**
 * Static interstitial state shared by all callers. The single instance only carries the listener.
 */
public class InterstitialAdManager {

    private static Context appContext;
    private static h_2 interstitialAd;
    private static ArrayList<h_2> interstitialAds = new ArrayList<>();
    private static int index;
    public static int adLimit = 1;
    private static InterstitialAdManager instance;
    private InterstitialAdListener2 listener;
    private static int refreshTime = 60;

    public static InterstitialAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        // The context is replaced on every call, even after the instance exists, so the most
        // recent caller's context is used for new ads.
        appContext = context;

        return instance;
    }

    private void registerAdListener() {
        interstitialAd.a(new b_2() {
            @Override
            public void a() {
                super.a();
                TraceLog.logWithTag(getClass().getSimpleName(), "onInterstitialDismissed: adList.size()=" + interstitialAds.size());

                // Dropping the shown ad and clearing the list makes the next load build a fresh
                // ad, because an interstitial is shown only once.
                if (interstitialAd != null)
                    interstitialAd = null;

                interstitialAds.clear();
                if (interstitialAds.size() == 0)
                    loadInterstitialAd();
            }

            @Override
            public void a(int errorCode) {
                super.a(errorCode);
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
            public void d() {
                super.d();

                try {
                    TraceLog.logWithTag(getClass().getSimpleName(), "AdmobInterstitialResultAd::onAdsLoaded**");

                    if(getListener() != null) {
                        getListener().onAdLoaded();
                    }

                    if(interstitialAds == null)
                        interstitialAds = new ArrayList<>();

                    // The loaded ad joins the list, so loadInterstitialAd serves it instead of
                    // requesting again while the list holds at least adLimit ads.
                    interstitialAds.add(interstitialAd);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void e() {
                super.e();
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
            public void l() {
                super.l();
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
     * Returns the last served ad, which may be null, when the list is empty.
     */
    public h_2 getNextAd() {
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

            d_2.a_2 adRequestBuilder = new d_2.a_2();

            // First use: create the ad, attach listeners, and request it; later calls reuse or
            // reload the existing ad.
            if (interstitialAd == null) {
                interstitialAd = new h_2(appContext);
                interstitialAd.a("");
                registerAdListener();

                interstitialAd.a(adRequestBuilder.a());
            } else {
                if (interstitialAds == null)
                    interstitialAds = new ArrayList<>();


                // Once refreshTime minutes (60 by default) have elapsed, cached ads are dropped
                // and a reload is forced.
                if (AdFrequencyUtils.isMinuteIntervalElapsed(appContext, refreshTime, "FBAD_INTERSTITIAL_TIME_VALUE", "FBAD_INTERSTITIAL_TIME_KEY")) {
                    interstitialAds = new ArrayList<>();
                    index = 0;
                }


                // Serves a cached ad only when the list is full, rotating through it the same way
                // getNextAd does.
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
                                interstitialAd = new h_2(appContext);
                                interstitialAd.a("");
                            }

                            registerAdListener();
                            interstitialAd.a(adRequestBuilder.a());
                        }
                        e.printStackTrace();
                    }

                    index++;

                    if (index >= adLimit || index >= interstitialAds.size())
                        index = 0;
                } else {
                    // The listener is registered again before each reload of the existing ad.
                    registerAdListener();
                    interstitialAd.a(adRequestBuilder.a());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            TraceLog.logWithTag("AdmobInterstitialResultAd", ": loadInterstitialAds e ="+e.toString());

        }
    }
}
