/*
 * Shows a result page whose header is one of two animated banners, picked by an "isFinish" intent
 * extra, and fills an ad container with a native ad taken from a chain of sources. The chain tries
 * DrinkResultAdLoader first, then AdmobAdLoader, then the Facebook NativeAdManager, and finally
 * waits on a load callback. Every ad source is a singleton reached through getInstance, so this
 * activity registers listeners on them while it lives and clears them in onDestroy. onCreate may
 * also open an interstitial and a review dialog, and it forwards an EventHome extra over EventBus.
 * On each resume after the first, the native ad is swapped for the next cached one.
 */
package daily.remind.drinkwater.core.drink;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.PinkiePie;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.analytics.AnalyticsEvents;
import app.util.StringUtil;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.base.BaseActivity;
import daily.remind.drinkwater.core.more.ReviewDialogActivity;
import daily.remind.drinkwater.core.remind.RemindCalculator;
import daily.remind.drinkwater.core.subscription.PrefsHelper;
import daily.remind.drinkwater.entity.EventHome;
import daily.remind.drinkwater.utils.ShareUtils;
import daily.remind.drinkwater.utils.UnitConverter;
import daily.remind.drinkwater.widget.animation.ContainerAnimator;
import daily.remind.drinkwater.widget.animation.ShakeAnimator;
import daily.remind.luckad.AdUtils;
import daily.remind.luckad.admob.AdmobAdLoader;
import daily.remind.luckad.admob.DrinkResultAdLoader;
import daily.remind.luckad.admob.InterstitialAdListener2;
import daily.remind.luckad.admob.InterstitialAdManager;
import daily.remind.luckad.admob.NativeAdItem;
import daily.remind.luckad.admob.NativeAdListener2;
import daily.remind.luckad.admob.UnifiedAdCallback;
import daily.remind.luckad.facebook.NativeAdManager;
import daily.remind.luckad.facebook.InterstitialListener;
import daily.remind.luckad.facebook.NativeAdCallback;
import org.greenrobot.eventbus.EventBus;

public class DrinkReultActivity extends BaseActivity {
    /**
     * Read from the "isFinish" extra in onCreate before setupLayouts runs, because it decides
     * which banner is built.
     */
    private boolean fromFinish;
    /**
     * Exactly one of the two banner animators is created, so the other stays null; onDestroy
     * checks both for null before cancelling.
     */
    private ContainerAnimator dialogBanner;
    private ShakeAnimator bottomBanner;
    private LinearLayout adContainer;
    /**
     * The first onResume follows onCreate, which has already placed an ad, so the refresh is
     * skipped only that once.
     */
    private boolean firstResume = true;
    /**
     * Kept so that onDestroy can detach the listener from the Facebook interstitial that was
     * fetched.
     */
    private InterstitialAd fbInterstitial;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;

    /**
     * Must run after setContentView, since it assigns adContainer and showAdView writes into that
     * container.
     */
    private void setupLayouts() {
        adContainer = findViewById(R.id.llAdContainer);


        LinearLayout middle = findViewById(R.id.middle);
        middle.setVisibility(View.VISIBLE);

        LinearLayout top2 = findViewById(R.id.top_l);
        top2.setVisibility(View.VISIBLE);

        // From a finish the dialog-style banner gets title and message strings; otherwise the
        // bottom banner uses the shake animation with no text.
        if (fromFinish) {
            RelativeLayout bannerLayout = findViewById(R.id.banner2);
            bannerLayout.setVisibility(View.VISIBLE);
            dialogBanner = new ContainerAnimator(this, bannerLayout);
            dialogBanner.start(this, getResources().getString(R.string.its_time), getResources().getString(R.string.remind_time_to_drink_stay_hydrated));
        } else {
            RelativeLayout layout2 = findViewById(R.id.flAds);
            layout2.setVisibility(View.VISIBLE);
            bottomBanner = new ShakeAnimator(this, layout2);
            bottomBanner.start();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result2);
        setTitle(getResources().getString(R.string.daily_info));
        AnalyticsEvents.sendEvent(getContext(), "AD_V1_Drinking_Result_Pageshow");

        // Defaults to false when the extra is absent, which selects the bottom banner.
        fromFinish = getIntent().getBooleanExtra("isFinish", false);

        setupLayouts();


        // Ads are loaded only when isBillingSupported returns false; the social-app check decides
        // whether the Facebook native step may join the chain.
        if (!PrefsHelper.isBillingSupported(getContext())) {
            if (AdUtils.hasSocialAppInstalled(getContext())) {
                showNativeAd();
            } else {
                showNativeAdFallback();
            }
            // Runs after the native ad path so that both banner and interstitial requests start in
            // the same onCreate.
            loadInterstitialChannel();
        }

        // The review dialog is started as a separate activity on top of this page and does not
        // block the rest of onCreate.
        if (UnitConverter.shouldShowReview(getContext())) {
            Intent intent = new Intent();
            intent.setClass(this, ReviewDialogActivity.class);
            startActivity(intent);
        }

        // Nothing is posted when the intent carries no EventHome.
        EventHome eventHome = getIntent().getParcelableExtra("eventHome");
        if (eventHome != null) {
            EventBus.getDefault().post(eventHome);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loaders are shared singletons holding listeners that capture this activity, so the
        // listeners are nulled here to stop callbacks from reaching a destroyed page.
        NativeAdManager.getInstance(getContext()).setListener(null);
        DrinkResultAdLoader.getInstance(getContext()).setAdListener(null);
        DrinkResultAdLoader.getInstance(getContext()).setLoadListener(null);
        AdmobAdLoader.getInstance(getContext()).setAdListener(null);
        InterstitialAdManager.getInstance(getContext()).setListener(null);
        // Each animator is cancelled only if it exists and is still running.
        if (dialogBanner != null && dialogBanner.isRunning()) {
            dialogBanner.cancel();
        }
        if (bottomBanner != null && bottomBanner.isRunning()) {
            bottomBanner.cancel();
        }

        if (fbInterstitial != null) {
            fbInterstitial.setAdListener(null);
        }

    }

    // Puts the given ad view into the container and logs the event unless it is empty
    private void showAdView(View adView, String event) {
        // Ad callbacks can arrive after finish() has been called, so nothing is added then.
        if (!isFinishing()) {
            adContainer.setVisibility(View.VISIBLE);
            // A view that already has a parent would make addView throw, so it is detached first.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
            // Clearing the container first keeps at most one ad shown at a time.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            // An empty event name lets refreshAd swap ads without logging a new show.
            if (!StringUtil.isEmpty(event)) {
                AnalyticsEvents.sendEvent(getContext(), event);
            }
        }
    }

    /**
     * Tries the sources in order: a cached DrinkResultAdLoader ad, a cached AdmobAdLoader ad, then
     * a loaded Facebook ad, and otherwise arms loadNativeAdWithFallback.
     */
    private void showNativeAd() {
        NativeAdItem nextAd = DrinkResultAdLoader.getInstance(getContext()).getNextAd();
        if (nextAd != null) {
            UnifiedNativeAd nativeAd = nextAd.getNativeAd();
            UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(getContext()).inflate(R.layout.unified_exit_admob, null);
            DrinkResultAdLoader.getInstance(getContext()).inflateUnifiedAd(nativeAd, adView);
            // The tag sends the click listener to DrinkResultAdLoader, the loader that supplied
            // this ad.
            setupAdListener("AdmobAdDrinkResult");
            showAdView(adView, "AD_V1_Drinking_Result_adshow");
        } else {
            NativeAdItem nextAdAdmob = AdmobAdLoader.getInstance(getContext()).getNextAd();
            if (nextAdAdmob == null) {
                NativeAd currentAd = NativeAdManager.getInstance(getContext()).getNextAd();
                if (currentAd == null || !currentAd.isAdLoaded()) {
                    loadNativeAdWithFallback();
                } else {
                    View adView = LayoutInflater.from(getContext()).inflate(R.layout.exit_ad_view, null);
                    NativeAdManager.getInstance(getContext()).inflateAd(currentAd, adView, getContext());
                    showAdView(adView, "AD_V1_Drinking_Result_fbshow");
                    // Passing false registers a Facebook listener that only logs clicks, so a
                    // later Facebook load does not replace the ad already shown.
                    loadFacebookAd(false);
                }
            } else {
                UnifiedNativeAd nativeAd = nextAdAdmob.getNativeAd();
                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(getContext()).inflate(R.layout.unified_exit_admob, null);
                AdmobAdLoader.getInstance(getContext()).inflateUnifiedAd(nativeAd, adView);
                // This tag sends the click listener to AdmobAdLoader, because the ad came from
                // that loader.
                setupAdListener("AdmobAdHome");
                showAdView(adView, "AD_V1_Drinking_Result_adshow");
            }
        }
        // Runs on every branch to refill the loader, and the load callback from
        // loadNativeAdWithFallback, when armed, is already registered before this request.
        DrinkResultAdLoader.getInstance(getContext()).loadAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For example, a resume after returning from the share sheet or the review dialog reaches
        // refreshAd, while the resume that follows onCreate does not.
        if (firstResume) {
            firstResume = false;
        } else {
            refreshAd();
        }
    }

    /**
     * Uses the same source order as showNativeAd but starts no new loads, logs no show event, and
     * keeps the current view when no source has a ad ready.
     */
    private void refreshAd() {
        if (PrefsHelper.isBillingSupported(getContext())) {
            return;
        }

        NativeAdItem nextAd = DrinkResultAdLoader.getInstance(getContext()).getNextAd();
        if (nextAd != null) {
            UnifiedNativeAd nativeAd = nextAd.getNativeAd();
            UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(getContext()).inflate(R.layout.unified_exit_admob, null);
            DrinkResultAdLoader.getInstance(getContext()).inflateUnifiedAd(nativeAd, adView);
            showAdView(adView, "");
            // This listener only logs clicks, matching what setupAdListener would register for
            // this loader.
            NativeAdListener2 nativeAdListener2 = new NativeAdListener2() {
                @Override
                public void onAdLoaded() {

                }


                @Override
                public void onAdDisplayed() {

                }

                @Override
                public void onAdClicked() {
                    AnalyticsEvents.sendEvent(getContext(), "AD_V1_Drinking_Result_adclick");
                }
            };
            DrinkResultAdLoader.getInstance(getContext()).setAdListener(nativeAdListener2);
        } else {
            NativeAdItem nextAdAdmob = AdmobAdLoader.getInstance(getContext()).getNextAd();
            if (nextAdAdmob != null) {
                UnifiedNativeAd nativeAd = nextAdAdmob.getNativeAd();
                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(getContext()).inflate(R.layout.unified_exit_admob, null);
                AdmobAdLoader.getInstance(getContext()).inflateUnifiedAd(nativeAd, adView);
                showAdView(adView, "");
                NativeAdListener2 nativeAdListener2 = new NativeAdListener2() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdDisplayed() {

                    }

                    @Override
                    public void onAdClicked() {
                        AnalyticsEvents.sendEvent(getContext(), "AD_V1_Drinking_Result_adclick");
                    }
                };
                AdmobAdLoader.getInstance(getContext()).setAdListener(nativeAdListener2);

            } else if (AdUtils.hasSocialAppInstalled(getContext())) {
                NativeAd currentAd = NativeAdManager.getInstance(getContext()).getNextAd();
                if (currentAd != null && currentAd.isAdLoaded()) {
                    View adView = LayoutInflater.from(getContext()).inflate(R.layout.exit_ad_view, null);
                    NativeAdManager.getInstance(getContext()).inflateAd(currentAd, adView, getContext());
                    showAdView(adView, "");
                    // After the swap, a click-only Facebook listener is registered so that clicks
                    // on the new view are logged.
                    loadFacebookAd(false);
                }
            }
        }
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);

        // analytics
        AnalyticsEvents.sendEvent(getContext(), "v1_Drinking_Result_share");

        // share
        ShareUtils.shareApp(this);
    }


    /**
     * Does nothing unless toggleAlternateFlag returns true; when it does, a loaded AdMob
     * interstitial is shown, otherwise the Facebook one is considered and a new AdMob load is
     * requested.
     */
    private void loadInterstitialChannel() {
        if (RemindCalculator.toggleAlternateFlag(getContext())) {
            InterstitialAdListener2 interstitialAdListener2 = new InterstitialAdListener2() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailed() {

                }

                @Override
                public void onAdClicked() {
                    AnalyticsEvents.sendEvent(getContext(), "AD_V1_Drinking_Result_ADCHclick");
                }

                @Override
                public void onAdDisplayed() {
                    AnalyticsEvents.sendEvent(getContext(), "AD_V1_Drinking_Result_ADCHshow");
                }
            };

            // Set before getNextAd so that the show and click events of the ad fetched next are
            // logged.
            InterstitialAdManager.getInstance(getContext()).setListener(interstitialAdListener2);

            admobInterstitial = InterstitialAdManager.getInstance(getContext()).getNextAd();
            // A null or not-yet-loaded AdMob interstitial leads down the Facebook path.
            if (admobInterstitial == null || !admobInterstitial.isLoaded()) {
                if (AdUtils.hasSocialAppInstalled(getContext())) {
                    fbInterstitial = daily.remind.luckad.facebook.InterstitialAdManager.getInstance(getContext()).getNextAd();
                    // For a Facebook interstitial that has already loaded, its click and show
                    // events are wired through trackAdEvents.
                    if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                        PinkiePie.DianePieNull();
                        String eventClick = "AD_V1_Drinking_Result_FBCHclick";
                        String eventShow = "AD_V1_Drinking_Result_FBCHshow";
                        trackAdEvents(getContext(), eventClick, eventShow);
                    }

                }
                // Requested whether or not Facebook had an ad, so an AdMob interstitial can be
                // ready for a later visit.
                InterstitialAdManager.getInstance(getContext()).loadInterstitialAd();
            } else {
                admobInterstitial.show();
            }
        }
    }

    /**
     * Registers a listener on the Facebook interstitial singleton that logs the two given event
     * names; each analytics call is wrapped so that an exception never escapes into the ad
     * callback.
     */
    public static void trackAdEvents(final Context context, final String clickEvent, final String showEvent) {
        try {
            InterstitialListener listener = new InterstitialListener() {

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    try {
                        AnalyticsEvents.sendEvent(context, clickEvent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdDisplayed(Ad ad) {
                    try {
                        AnalyticsEvents.sendEvent(context, showEvent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdError() {
                }
            };

            daily.remind.luckad.facebook.InterstitialAdManager
                    .getInstance(context)
                    .setListener(listener);

        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Requests no ad itself; it arms DrinkResultAdLoader so that the next load either shows its ad
     * or, on failure, falls through to Facebook.
     */
    public void loadNativeAdWithFallback() {
        try {
            UnifiedAdCallback loadCallback = new UnifiedAdCallback() {
                @Override
                public void onAdReady() {
                    try {
                        // Any failure while reading or inflating the current ad is caught below,
                        // so the page stays without an ad rather than crashing.
                        UnifiedNativeAd currentAd = DrinkResultAdLoader.getInstance(getContext()).getCurrentAd().getNativeAd();
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(getContext()).inflate(R.layout.unified_exit_admob, null);
                        DrinkResultAdLoader.getInstance(getContext()).inflateUnifiedAd(currentAd, adView);
                        showAdView(adView, "AD_V1_Drinking_Result_ad_no_yes");
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

                @Override
                public void onLoadFailed() {
                    // Without the social app installed, a failed load leaves the container empty.
                    if (AdUtils.hasSocialAppInstalled(getContext())) {
                        // Registered before loadAd with show set to true, so the Facebook ad that
                        // arrives is put into the container.
                        loadFacebookAd(true);
                        NativeAdManager.getInstance(getContext()).loadAd();
                    }
                }
            };
            DrinkResultAdLoader.getInstance(getContext()).setLoadListener(loadCallback);

            // Logs clicks on whichever ad the load callback shows.
            NativeAdListener2 nativeAdListener = new NativeAdListener2() {

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdDisplayed() {
                }

                @Override
                public void onAdClicked() {
                    try {
                        AnalyticsEvents.sendEvent(getContext(), "AD_V1_Drinking_Result_adclick");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

            };
            DrinkResultAdLoader.getInstance(getContext()).setAdListener(nativeAdListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // show fallback
    private void showNativeAdFallback() {
        NativeAdItem nextAd = DrinkResultAdLoader.getInstance(getContext()).getNextAd();
        if (nextAd != null) {
            UnifiedNativeAd nativeAd = nextAd.getNativeAd();
            UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(getContext()).inflate(R.layout.unified_exit_admob, null);
            DrinkResultAdLoader.getInstance(getContext()).inflateUnifiedAd(nativeAd, adView);
            setupAdListener("AdmobAdDrinkResult");
            showAdView(adView, "AD_V1_Drinking_Result_adshow");
        } else {
            NativeAdItem nextAdAdmob = AdmobAdLoader.getInstance(getContext()).getNextAd();
            if (nextAdAdmob == null) {
                loadNativeAdWithFallback();
            } else {
                UnifiedNativeAd nativeAd = nextAdAdmob.getNativeAd();
                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(getContext()).inflate(R.layout.unified_exit_admob, null);
                AdmobAdLoader.getInstance(getContext()).inflateUnifiedAd(nativeAd, adView);
                setupAdListener("AdmobAdHome");
                showAdView(adView, "AD_V1_Drinking_Result_adshow");
            }
        }
        // Runs on every branch, as in showNativeAd, so the request can feed the armed load
        // callback.
        DrinkResultAdLoader.getInstance(getContext()).loadAds();
    }

    /**
     * With show true, the next loaded Facebook ad is inflated and shown; with false, the listener
     * only logs clicks.
     */
    public void loadFacebookAd(boolean show) {
        try {
            NativeAdCallback nativeAdCallback = new NativeAdCallback() {
                @Override
                public void onAdLoaded(Ad ad) {
                    if (show) {
                        View adView = LayoutInflater.from(getContext()).inflate(R.layout.exit_ad_view, null);
                        NativeAd nativeAd = NativeAdManager.getInstance(getContext()).getCurrentAd();
                        // getCurrentAd is checked for null and for its loaded state, so a callback
                        // with no usable ad changes nothing.
                        if (nativeAd!=null && nativeAd.isAdLoaded()) {
                            NativeAdManager.getInstance(getContext()).inflateAd(nativeAd, adView, getContext());
                            showAdView(adView, "AD_V1_Drinking_Result_fb_no_yes");
                        }
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    AnalyticsEvents.sendEvent(getContext(), "AD_V1_Drinking_Result_fbclick");
                }

                @Override
                public void onAdError() {
                }
            };
            NativeAdManager.getInstance(getContext()).setListener(nativeAdCallback);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * "AdmobAdHome" targets AdmobAdLoader and "AdmobAdDrinkResult" targets DrinkResultAdLoader;
     * any other tag builds the listener but registers it nowhere.
     */
    public void setupAdListener(String exitAdType) {
        try {
            NativeAdListener2 nativeAdListener = new NativeAdListener2() {

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdDisplayed() {
                }

                @Override
                public void onAdClicked() {
                    AnalyticsEvents.sendEvent(getContext(), "AD_V1_Drinking_Result_adclick");
                }

            };
            if (exitAdType.equals("AdmobAdHome")) {
                AdmobAdLoader.getInstance(getContext()).setAdListener(nativeAdListener);
            } else if (exitAdType.equals("AdmobAdDrinkResult")) {
                DrinkResultAdLoader.getInstance(getContext()).setAdListener(nativeAdListener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
