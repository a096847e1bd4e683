/*
 * A launch screen that sets up local data, may show a native ad, and then moves on to the home or
 * profile screen. onCreate starts the ad loads unless PrefsHelper.isBillingSupported returns true,
 * then posts stepRunnable, which ticks every 500 ms through runStep. Step 0 seeds the database,
 * step 1 loads more ads, and later ticks decide where to go. If the show_dialog preference is off,
 * step 2 (about 1 s in) opens ProfileActivity; if it is on, from step 10 (about 5 s in) the first
 * available ad from three sources is shown, or the user goes home. showSplashAd binds the view
 * fields that showNativeAdView and showAdmobNativeView then fill, and the close, CTA and
 * post-click routes all end in goToHome.
 */
package daily.remind.drinkwater.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.analytics.AnalyticsEvents;
import app.util.DateUtil;
import app.util.TraceLog;

import daily.remind.drinkwater.App;
import daily.remind.drinkwater.HomeActivity;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.base.BaseApplication;
import daily.remind.drinkwater.base.BlackStatusBaseActivity;
import daily.remind.drinkwater.core.remind.RemindCalculator;
import daily.remind.drinkwater.core.subscription.PrefsHelper;
import daily.remind.drinkwater.db.DrinkRecords;
import daily.remind.drinkwater.utils.DeviceUtils;
import daily.remind.drinkwater.utils.NetworkUtils;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.luckad.AdUtils;
import daily.remind.luckad.admob.AdmobAdLoader;
import daily.remind.luckad.admob.NativeAdItem;
import daily.remind.luckad.admob.NativeAdListener2;
import daily.remind.luckad.admob.NativeAdLoader;
import daily.remind.luckad.admob.SplashAdLoader;
import daily.remind.luckad.facebook.NativeAdManager;
import daily.remind.luckad.facebook.NativeAdCallback;
import daily.remind.luckad.facebook.NativeBannerManager;

import org.greenrobot.greendao.AbstractDao;

import jp.wasabeef.blurry.Blurry;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BlackStatusBaseActivity {
    public static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * The five view fields here are bound only inside showSplashAd, after
     * setContentView(R.layout.splash2). Before that they are null, which is why both show methods
     * check adLayout first.
     */
    private RelativeLayout adContainer;
    private ImageView closeButton;
    private LinearLayout adLayout;
    private ImageView adImage;
    private View splashBackground;

    /**
     * Number of the next tick for stepRunnable. It advances once per tick, so step n runs about n
     * × 500 ms after onCreate posts the first tick.
     */
    private int step;
    /**
     * Main-thread handler that drives the tick loop. finish() sets it to null, and every place
     * that posts to it checks for that first.
     */
    private Handler handler = new Handler();
    /**
     * Limits the blur in showAdmobNativeView to one run per activity, even if the layout callback
     * or the method fires again.
     */
    private boolean shouldLoadImage = true;
    /**
     * Set by the click listeners in trackFacebookAd and trackAdmobAd. onResume reads it to go home
     * when the activity resumes after an ad click.
     */
    private boolean adClicked = false;
    /**
     * Copy of the show_dialog preference, read in onCreate. runStep uses it to choose between the
     * ad path and the ProfileActivity path.
     */
    private boolean showAdDialog = false;
    /**
     * Becomes true once showSplashAd has put an ad on screen. It stops the tick loop and skips the
     * step-10 fallback.
     */
    private boolean adShown = false;

    /**
     * Each tick runs the current step, then reschedules itself. Once an ad is on screen the loop
     * stops rescheduling, after the one-time steps 0 and 1 have run. The handler is nulled in
     * finish(), so a tick that runs after finishing does not repost.
     */
    private Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            if (adShown && step > 1) {
                return;
            }
            // Post-increment: runStep gets this tick's number, while the field already holds the
            // next one.
            runStep(step++);
            if (handler != null) {
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Runs one tick. Steps 0 and 1 do setup, and every tick then checks again where to send the
     * user. The parameter hides the field, so all comparisons use this tick's number. Example:
     * with show_dialog off, ticks 0 and 1 only do setup, and tick 2 starts ProfileActivity.
     */
    private void runStep(int step) {
        TraceLog.logWithTag(TAG, "INIT::case " + step);
        switch (step) {
            case 0:
                initDatabase();
                break;
            case 1:
                preloadAds();
                break;

        }

        if (showAdDialog) {
            // When isBillingSupported returns true, the ad path is skipped. The user goes home on
            // the first tick, right after step 0's database setup.
            if (!PrefsHelper.isBillingSupported(getContext())) {
                // From step 10 on (about 5 s), show a loaded ad or continue to home
                if (step >= 10) {
                    // An ad is already showing (for example one shown from onCreate), so only the
                    // loop needs to stop.
                    if (adShown) {
                        handler.removeCallbacks(stepRunnable);
                    } else {
                        // Sources are checked in the same order showSplashAd uses: SplashAdLoader,
                        // then NativeAdLoader, then NativeAdManager. The first non-null one leads
                        // to showSplashAd and stops the loop.
                        NativeAdItem item = SplashAdLoader.getInstance(getContext()).getNextAd();
                        if (item != null) {
                            showSplashAd();
                            handler.removeCallbacks(stepRunnable);
                        } else {
                            NativeAdItem item2 = NativeAdLoader.getInstance(getContext()).getNextAd();
                            if (item2 != null) {
                                showSplashAd();
                                handler.removeCallbacks(stepRunnable);
                            } else {
                                NativeAd ad2 = NativeAdManager.getInstance(getContext()).getNextAd();
                                if (ad2 != null) {
                                    showSplashAd();
                                    handler.removeCallbacks(stepRunnable);
                                } else {
                                    // No source has an ad by this point, so waiting ends. goToHome
                                    // calls finish(), which nulls the handler, so stepRunnable
                                    // does not repost.
                                    goToHome();
                                }
                            }
                        }

                    }
                }

            } else {
                goToHome();
            }

        } else {
            // Without the dialog preference, the splash waits until setup steps 0 and 1 have run,
            // then opens ProfileActivity instead of HomeActivity.
            if (step >= 2) {
                Intent profile = new Intent(this, ProfileActivity.class);
                profile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(profile);
                finish();
            }

        }

    }


    /**
     * Leaves the splash for HomeActivity. finish() runs before the blur cleanup, so the tick loop
     * has already stopped. Blurry.delete removes the blur overlay from the ad layout, and a
     * failure there is only printed because the activity is closing anyway.
     */
    private void goToHome() {
        Intent home = new Intent(this, HomeActivity.class);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        finish();

        try {
            if (adLayout != null) {
                Blurry.delete(adLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Seeds first-run data on the main thread. It saves a default drink record when the drink
     * table is empty or its DAO is null, and saves the preset reminder times when the reminder
     * table has no rows.
     */
    private void initDatabase() {
        App app = (App) BaseApplication.getInstance();
        AbstractDao dao = app.getDaoSession().getDrinkRecordsDao();
        if (dao != null) {
            // Loads every drink row only to test whether the table is empty; one or more rows
            // means no default record is saved.
            ArrayList waterList = (ArrayList) dao.queryBuilder().list();
            if (waterList != null && waterList.size() == 0) {
                saveDefaultRecord();
            }
        } else {
            saveDefaultRecord();
        }

        AbstractDao reminderDao = app.getDaoSession().getReminderTimeDao();
        if (reminderDao != null) {
            long count = reminderDao.queryBuilder().count();
            Log.i(TAG, "initDB: count=" + count);
            if (count == 0) {
                // insertInTx writes the whole preset list inside one transaction rather than one
                // transaction per row.
                reminderDao.insertInTx(RemindCalculator.createPresetRemindList(getContext()));
            }
        }
    }

    /**
     * Step 1 loads more ads, but only when a network is available and isBillingSupported returns
     * false. AdmobAdLoader is asked to load only if it reports nothing loaded, and the banner
     * loads only when AdUtils.hasSocialAppInstalled is true.
     */
    private void preloadAds() {

        if (NetworkUtils.isNetworkAvailable(getContext()) && !PrefsHelper.isBillingSupported(getContext())) {
            if (!AdmobAdLoader.getInstance(getContext()).isLoaded()) {
                AdmobAdLoader.getInstance(getContext()).loadAds();
            }
            if (AdUtils.hasSocialAppInstalled(getContext())) {
                NativeBannerManager.getInstance(getContext()).loadAd();
            }
        }
    }

    /**
     * Tries the ad sources in priority order and shows the first usable one: SplashAdLoader, then
     * NativeAdLoader, then NativeAdManager. The last source is used only when a social app is
     * installed and the advertiser name is not blank. If no source qualifies, the screen is left
     * as it is and adShown stays false.
     */
    private void showSplashAd() {
        NativeAdItem item = SplashAdLoader.getInstance(getContext()).getNextAd();
        if (item != null && item.getNativeAd() != null) {
            // setContentView must come before the findViewById calls, because these ids are looked
            // up in splash2, and the show methods depend on the fields set here.
            setContentView(R.layout.splash2);
            adShown = true;
            adImage = findViewById(R.id.adImage);
            splashBackground = findViewById(R.id.splashBackground);
            adContainer = (RelativeLayout) findViewById(R.id.ad_container);
            closeButton = (ImageView) findViewById(R.id.ad_close);
            adLayout = (LinearLayout) findViewById(R.id.advertisement_layout);

            // Inflated with a null parent; showAdmobNativeView later attaches it to adContainer at
            // full size. Its CTA text goes home when tapped.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(getContext())
                    .inflate(R.layout.google_ad_splash_ctabutton_layout, null);
            TextView appCTA = adView.findViewById(R.id.tv_open_drink_drinkless);
            appCTA.setText(R.string.open_driking_without_alc);
            appCTA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToHome();
                }
            });

            SplashAdLoader.getInstance(getContext()).inflateUnifiedAd(item.getNativeAd(), adView);

            // This string decides which loader receives the click listener inside trackAdmobAd.
            trackAdmobAd(getContext(), "AdmobAdSplash");
            showAdmobNativeView(item.getNativeAd(), adView, true);
        } else {
            // Falls back to the second AdMob source when the splash loader has no ad ready.
            item = NativeAdLoader.getInstance(getContext()).getNextAd();
            if (item != null && item.getNativeAd() != null) {
                setContentView(R.layout.splash2);
                adShown = true;
                adImage = findViewById(R.id.adImage);
                splashBackground = findViewById(R.id.splashBackground);
                adContainer = (RelativeLayout) findViewById(R.id.ad_container);
                closeButton = (ImageView) findViewById(R.id.ad_close);
                adLayout = (LinearLayout) findViewById(R.id.advertisement_layout);

                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(getContext())
                        .inflate(R.layout.google_ad_splash_ctabutton_layout, null);
                TextView appCTA = adView.findViewById(R.id.tv_open_drink_drinkless);
                appCTA.setText(R.string.open_driking_without_alc);
                appCTA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToHome();
                    }
                });

                NativeAdLoader.getInstance(getContext()).inflateUnifiedAd(item.getNativeAd(), adView);
                trackAdmobAd(getContext(), "AdmobAdDrink");
                showAdmobNativeView(item.getNativeAd(), adView, true);
            } else {
                if (AdUtils.hasSocialAppInstalled(getContext())) {
                    NativeAd ad = NativeAdManager.getInstance(getContext()).getNextAd();
                    // An ad whose advertiser name is only whitespace is skipped, and nothing is
                    // shown for it.
                    if (ad != null && !ad.getAdvertiserName().trim().equals("")) {
                        setContentView(R.layout.splash2);
                        adShown = true;
                        adImage = findViewById(R.id.adImage);
                        splashBackground = findViewById(R.id.splashBackground);
                        adContainer = (RelativeLayout) findViewById(R.id.ad_container);
                        closeButton = (ImageView) findViewById(R.id.ad_close);
                        adLayout = (LinearLayout) findViewById(R.id.advertisement_layout);

                        View nativeAd2 = LayoutInflater.from(getContext()).inflate(R.layout.facebook_ad_splash_layout, null);
                        TextView appCTA = nativeAd2.findViewById(R.id.tv_open_drink_drinkless);
                        appCTA.setText(R.string.open_driking_without_alc);
                        appCTA.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToHome();
                            }
                        });

                        NativeAdManager.getInstance(getContext()).inflateAd(ad, nativeAd2, getContext());
                        trackFacebookAd(getContext(), ad);
                        showNativeAdView(nativeAd2, true);

                    }
                }
            }
        }
    }


    /**
     * Stores one starting drink record using the default cup size kept in preferences. Nothing is
     * written when that size is 0 or unset. Example: a stored capacity of 250 gives a record of
     * 250 with today's yyyy-MM-dd date and the current time, and both goals are read from
     * preferences with 2000 as the fallback.
     */
    private void saveDefaultRecord() {
        int capacity = PreferenceHelper.getInt(getContext(), getContext().getResources().getString(R.string.capacity_default), 0);
        int capacityFloz = PreferenceHelper.getInt(getContext(), getContext().getResources().getString(R.string.capacity_default_floz), 0);

        if (capacity > 0) {
            DrinkRecords record = new DrinkRecords();
            record.setAndroidId(DeviceUtils.getAndroidId(getContext()));
            record.setCapacity(capacity);
            record.setCapacityFloz(capacityFloz);
            String dateStr = DateUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
            record.setDateStr(dateStr);
            record.setDrinkTime(System.currentTimeMillis());
            record.setGoal(PreferenceHelper.getInt(getContext(), getContext().getResources().getString(R.string.water_goal),
                    2000));
            record.setGoalFloz(PreferenceHelper.getInt(getContext(), getContext().getResources().getString(R.string.water_goal_floz),
                    2000));
            record.setWaterType(10);
            RemindCalculator.insertRecordWithLimit(record);
        }
    }

    /**
     * Registers a listener on NativeAdManager whose only active callback sets adClicked and sends
     * a click event, then sends a show event. Any Throwable is printed and swallowed, so tracking
     * does not interrupt the splash.
     */
    public void trackFacebookAd(final Context context, NativeAd ad) {

        try {
            NativeAdCallback listener = new NativeAdCallback() {
                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdError() {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    try {
                        adClicked = true;
                        AnalyticsEvents.sendEvent(context, "AD_V1_Open_FBclick");
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            };
            NativeAdManager.getInstance(context).setListener(listener);
            AnalyticsEvents.sendEvent(context, "AD_V1_Open_FBshow");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * AdMob version of trackFacebookAd. The listener goes to SplashAdLoader when type is exactly
     * AdmobAdSplash, and to NativeAdLoader for any other string.
     */
    public void trackAdmobAd(final Context context, String type) {

        try {
            NativeAdListener2 listener = new NativeAdListener2() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdDisplayed() {

                }

                @Override
                public void onAdClicked() {
                    try {
                        adClicked = true;
                        AnalyticsEvents.sendEvent(context, "AD_V1_Open_adclick");
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            };
            if (type.equals("AdmobAdSplash")) {
                SplashAdLoader.getInstance(context).setAdListener(listener);
            } else {
                NativeAdLoader.getInstance(context).setAdListener(listener);
            }
            AnalyticsEvents.sendEvent(context, "AD_V1_Open_adshow");
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Places a Facebook ad view in adContainer over a black backdrop and makes the close button go
     * home. It acts only when adLayout and adView are non-null; the other view fields are bound
     * together with adLayout in showSplashAd.
     */
    public void showNativeAdView(View adView, boolean showAdLayout) {
        if (adLayout != null && adView != null) {
            // A view can have only one parent, and addView throws if adView is still attached
            // elsewhere, so it is detached first.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }

            if (showAdLayout) {
                adLayout.setVisibility(View.VISIBLE);
            } else {
                adLayout.setVisibility(View.GONE);
            }

            adContainer.removeAllViews();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            adContainer.addView(adView, layoutParams);

            // Only AdMob ads get the blurred image; here it is hidden and a plain black backdrop
            // is shown instead.
            adImage.setVisibility(View.GONE);
            splashBackground.setVisibility(View.VISIBLE);
            splashBackground.setBackgroundColor(getContext().getResources().getColor(R.color.black));

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToHome();
                }
            });

        }
    }

    /**
     * AdMob version of showNativeAdView. Behind the ad it shows the ad's first image, blurred,
     * when that image's drawable has a constant state. Otherwise it uses the same black backdrop.
     */
    public void showAdmobNativeView(UnifiedNativeAd nativeAd, View adView, boolean showAdLayout) {
        if (adLayout != null && adView != null) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }

            if (showAdLayout) {
                adLayout.setVisibility(View.VISIBLE);
            } else {
                adLayout.setVisibility(View.GONE);
            }

            adContainer.removeAllViews();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            adContainer.addView(adView, layoutParams);
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
            if (images != null && images.size() > 0 && images.get(0).getDrawable().getConstantState() != null) {
                final Drawable drawable = images.get(0).getDrawable();
                // newDrawable gives adImage its own Drawable instance built from the shared
                // constant state, because one Drawable instance reports to a single host view
                // through its callback.
                adImage.setImageDrawable(drawable.getConstantState().newDrawable());
                // Once laid out, replace the ad image with a blurred copy
                adImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener is removed first so the blur does not repeat on every later
                        // layout pass.
                        adImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (shouldLoadImage) {
                            shouldLoadImage = false;
                            try {
                                Blurry.Composer builder = Blurry.with(getContext());
                                // Radius 10 with sampling 8 blurs a copy scaled down to one
                                // eighth. async() keeps that work off the main thread, and into()
                                // writes the result back into the same ImageView.
                                builder.radius(10);
                                builder.sampling(8);
                                builder.async();
                                builder.capture(adImage).into(adImage);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            } else {
                // With no usable image, the black backdrop is used, as for Facebook ads.
                splashBackground.setVisibility(View.VISIBLE);
                splashBackground.setBackgroundColor(getResources().getColor(R.color.black));
            }

            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToHome();
                }
            });
        }
    }


    /**
     * Stops the tick loop for good: pending ticks are removed and the handler is set to null,
     * which stepRunnable and onCreate check before posting. goToHome and the ProfileActivity path
     * both call finish(), so the loop ends whichever way the user leaves.
     */
    @Override
    public void finish() {
        super.finish();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Order matters here: ad loads start before the first showSplashAd attempt. The tick loop is
     * posted last, so step 0 runs only after this method returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Activity was brought to front and not created,
            // Thus finishing this will get us to the last viewed activity
            finish();
            return;
        }
        // This value sets, for the whole session, whether runStep follows the ad path or the
        // ProfileActivity path.
        showAdDialog = PreferenceHelper.getBoolean(getContext(), getResources().getString(R.string.show_dialog), false);
        if (showAdDialog) {
            AnalyticsEvents.sendEvent(getContext(), "AD_V1_Open_Dialogshow");
        }

        if (!PrefsHelper.isBillingSupported(getContext())) {
            // Starts up to four loaders, two of them only when a social app is installed. Step 1
            // later loads AdmobAdLoader and asks NativeBannerManager to load again.
            SplashAdLoader.getInstance(getContext()).loadAd();
            NativeAdLoader.getInstance(getContext()).loadAds();
            if (AdUtils.hasSocialAppInstalled(getContext())) {
                NativeAdManager.getInstance(getContext()).loadAd();
                NativeBannerManager.getInstance(getContext()).loadAd();
            }

            showAdDialog = PreferenceHelper.getBoolean(getContext(), getResources().getString(R.string.show_dialog), false);
            if (showAdDialog) {
                // Shows an ad at once if a loader already has one ready; otherwise runStep tries
                // again from step 10.
                showSplashAd();
            }
        }

        if (handler != null) {
            handler.post(stepRunnable);
        }
    }

    /**
     * Returns true only for the back key, which consumes it so back does not close the splash.
     * Every other key reports unhandled without reaching the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * An ad click set adClicked, so returning to this activity goes straight on to HomeActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adClicked) {
            goToHome();
        }
    }


}
