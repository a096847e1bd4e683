/*
 * Drives the home screen of a water-drinking reminder: it loads today's drink records, works out
 * intake and goal in both ml and floz, and draws them as a wave, a percentage and a card for the
 * latest drink, alongside the next reminder time and a side drawer. onCreate binds views and reads
 * records through initViews, starts ad loads, reads the reminder settings and may open a first-run
 * guide. onResume redraws the time, reloads goals, rotates in a native banner and may show
 * subscription dialogs. Later changes arrive as EventBus events and a list-refresh broadcast,
 * which update the shared fields (drankAmount/drankFloz, goalAmount/goalFloz, lastRecord,
 * reminderList, unitType) before redrawing. Ads go through shared loader singletons, and most ad
 * paths skip or hide ads when PrefsHelper.isBillingSupported is true.
 */
package daily.remind.drinkwater;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.analytics.AnalyticsEvents;
import app.util.DateUtil;
import app.util.StringUtil;

import com.android.billingclient.api.Purchase;
import com.facebook.ads.Ad;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmetra.WaveView;

import daily.remind.drinkwater.base.BaseApplication;
import daily.remind.drinkwater.base.BlackStatusBaseActivity;
import daily.remind.drinkwater.core.UpdateChecker;
import daily.remind.drinkwater.core.drink.DrinkActivity;
import daily.remind.drinkwater.core.record.ChartDataHelper;
import daily.remind.drinkwater.core.record.ReporterActivity;
import daily.remind.drinkwater.core.record.StaticReportActivity;
import daily.remind.drinkwater.core.remind.ReminderActivity;
import daily.remind.drinkwater.core.remind.RemindCalculator;
import daily.remind.drinkwater.core.remind.rwservice.DrinkAlarmScheduler;
import daily.remind.drinkwater.core.remind.rwservice.DrinkNotifier;
import daily.remind.drinkwater.core.remind.rwservice.ReminderAlarmScheduler;
import daily.remind.drinkwater.core.subscription.BillingManager;
import daily.remind.drinkwater.core.subscription.HalfSubDialog;
import daily.remind.drinkwater.core.subscription.PrefsHelper;
import daily.remind.drinkwater.core.subscription.SubActivity;
import daily.remind.drinkwater.core.subscription.SubscriptionEvent;
import daily.remind.drinkwater.core.subscription.TimedSubDialog;
import daily.remind.drinkwater.db.DrinkRecord;
import daily.remind.drinkwater.db.DrinkRecords;
import daily.remind.drinkwater.db.DrinkRecordsDao;
import daily.remind.drinkwater.db.EveryDayGoal;
import daily.remind.drinkwater.entity.DrinkCount;
import daily.remind.drinkwater.entity.EventHome;
import daily.remind.drinkwater.entity.ReminderTime;
import daily.remind.drinkwater.utils.DrinkTypePicker;
import daily.remind.drinkwater.utils.ExitDialogUtils;
import daily.remind.drinkwater.utils.NetworkUtils;
import daily.remind.drinkwater.utils.PermissionUtils;
import daily.remind.drinkwater.utils.PrefKeys;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.drinkwater.utils.UnitConverter;
import daily.remind.drinkwater.widget.DWLeftLayout;
import daily.remind.luckad.AdDismissEvent;
import daily.remind.luckad.AdEventCallback;
import daily.remind.luckad.AdUtils;
import daily.remind.luckad.GiftBoxAdManager;
import daily.remind.luckad.admob.AdmobAdLoader;
import daily.remind.luckad.admob.AdmobNativeAdLoader;
import daily.remind.luckad.admob.DrinkResultAdLoader;
import daily.remind.luckad.admob.InterstitialAdListener2;
import daily.remind.luckad.admob.InterstitialAdManager;
import daily.remind.luckad.admob.NativeAdItem;
import daily.remind.luckad.admob.NativeAdListener2;
import daily.remind.luckad.admob.UnifiedAdCallback;
import daily.remind.luckad.facebook.NativeAdManager;
import daily.remind.luckad.facebook.NativeAdCallback;
import daily.remind.luckad.facebook.NativeBannerManager;

import com.mikepenz.iconics.view.IconicsTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Home screen: wave view, today's drink status, reminder info, side menu.
 */
public class HomeActivity extends BlackStatusBaseActivity implements View.OnClickListener {

    // -- Views (initialized in initViews / initAdsAndViews) --
    private IconicsTextView        drinkButton, moreIcon;
    private LinearLayout           dateButton, emptyStateLayout, adContainer, tipLayout;
    private LinearLayout           reminderLayout, recordLayout, reportLayout, reminderButton;
    private LinearLayout           waveContainer, adLayout;
    private FrameLayout            drawerFrame;
    private TextView               goalValueText, goalLabelText, statusText, tipText, timeText;
    private TextView               dateText, drankText, goalText, unitText, legacyText;
    private TextView               amountText, unitLabelText, recordTimeText;
    private ImageView              vipIcon, bellIcon;
    private WaveView               waveView;
    private DrawerLayout           drawerLayout;
    private DWLeftLayout           leftLayout;

    // -- State --
    private boolean   firstResume = true;
    /**
     * Set once the first AdMob load callback in loadAdmobAd has placed a banner; later onAdReady
     * calls return at once, so that path places at most one ad per activity instance.
     */
    private boolean   adLoadedFlag = false;
    /**
     * Becomes true when a banner is placed in adContainer, either by addAdView or by the
     * loadFbBanner callback. openOperationGuide passes it on under the "ad" key, and nothing here
     * resets it to false.
     */
    private boolean   adDisplayed  = false;
    /**
     * Read from the timing-switch preference in initViews only to choose the first visibility of
     * the tip and time views; refreshHomeTime reads the same preference again on each resume.
     */
    private boolean   timingEnabled;
    /**
     * Today's intake in ml. loadTodayRecords derives it from the records, loadDailyGoals may
     * restore it from preferences, and an EventHome with amount 2 overwrites it.
     */
    private int       drankAmount   = 0;
    /**
     * Today's goal in ml. It comes from the first record of the day, the stored day goal, the
     * cached preference (default 2000) or a ReminderTime goal event, whichever path ran last.
     */
    private int       goalAmount;
    /**
     * Floz counterpart of drankAmount, kept in step by the same methods, so a unit switch only
     * changes which field is displayed.
     */
    private int       drankFloz     = 0;
    private int       goalFloz;
    /**
     * Reminder spacing in minutes, default 60, passed to getNextRemindTimeText when the next
     * interval reminder is shown.
     */
    private int       remindInterval = 60;
    /**
     * Selects the display unit: 1 shows the ml fields and strings, and any other value shows the
     * floz ones. Loaded in initViews and again on a unit-change ReminderTime event.
     */
    private int       unitType       = 1;
    /**
     * Last wave percentage from RemindCalculator.getPercent; updateProgressView sets it and feeds
     * it to the wave view, whose maximum is 100.
     */
    private long      progress       = 0;
    /**
     * Reminder mode string from preferences; "timing" and "interval" are the values the code tests
     * for, and "interval" is the default.
     */
    private String    remindMode;
    /**
     * Names the loader that supplied the banner now on screen: "AdmobAdDrinkResult" routes click
     * listeners to DrinkResultAdLoader and any other value routes them to AdmobAdLoader. It stays
     * null until an AdMob banner is placed, and onResume skips listener setup while it is empty.
     */
    private String    adPlacement;
    /**
     * Receiver for the list-refresh broadcast, registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver refreshReceiver;

    // -- Data --
    private ArrayList<DrinkRecord> reminderList;
    /**
     * Most recent drink of today, a detached copy built by findLatestRecord, or null when there is
     * none. Null switches the record area to the empty card, which shows the goal instead.
     */
    private DrinkRecords           lastRecord;

    // -- Dialogs --
    private TimedSubDialog     subDialog;
    /**
     * Half-screen promotion dialog, kept so onDestroy and subscription events can dismiss it while
     * it is still showing.
     */
    private HalfSubDialog      promoDialog;

    // -- Gift box ad --
    private AdEventCallback adCallback = new AdEventCallback() {
        // Gift-box callback. The view binding is posted with runOnUiThread, so it runs on the main
        // thread whichever thread delivers the event; binding errors are printed and ignored.
        // initAdsAndViews also calls it once directly so the box is bound at start.
        @Override
        public void onEvent() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GiftBoxAdManager.getInstance(getContext())
                                .bindGiftBoxView(HomeActivity.this, adLayout, R.drawable.ic_gift_box);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    // ================================================================
    //  Lifecycle
    // ================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order: billing and update checks first, then bus and receiver registration, then
        // initViews, which loads today's records and goals, then ad loads, reminder settings, and
        // the permission step that can open the first-run guide. reminderList is only filled by
        // loadReminderSettings here, and the first refreshHomeTime in onResume reads its size.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drinko_activity_home);
        AnalyticsEvents.sendEvent(getContext(), "AD_V1_Home_Pageshow");

        // Update and billing checks run only with a network. With a ready billing client the
        // purchases are checked now; otherwise a connection is started, and subConnection re-runs
        // checkSubscription when a type 3 SubscriptionEvent arrives.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            new UpdateChecker().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, HomeActivity.this);
            if (BillingManager.getInstance(getContext()).billingClient != null) {
                if (BillingManager.getInstance(getContext()).billingReady) {
                    // At this point initViews has not run, so vipIcon and leftLayout are still
                    // null; checkSubscription null-checks both and skips their refresh.
                    checkSubscription();
                } else {
                    BillingManager.getInstance(getContext()).connectBilling();
                }
            } else {
                BillingManager.getInstance(getContext()).connectBilling();
            }
        }

        // Paired with the unregister in onDestroy; the four @Subscribe methods below receive
        // events from here on.
        EventBus.getDefault().register(this);
        registerRefreshReceiver();

        initViews();
        // initViews has already run showHomeAd through initAdsAndViews against whatever ads were
        // ready; the loads started here serve the load listeners and later resumes.
        initAds();
        loadReminderSettings();
        checkStoragePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The day-of-month label is redrawn on each resume so it rolls over when the screen
        // returns on a new day. refreshHomeTime runs before sp_hasshowhomepage is rewritten below,
        // so its same-day check sees the previous visit's time.
        dateText.setText(DateUtil.formatMillis(System.currentTimeMillis(), "d"));
        refreshHomeTime();

        // firstResume skips the banner rotation and goal reload on the first resume, because
        // initViews has just done both during onCreate; later resumes rotate in a fresh banner and
        // reread today's totals.
        if (!firstResume) {
            showNativeAd();
            loadDailyGoals();
        } else {
            firstResume = false;
        }

        // The gift-box area is shown, with a bell shake one second later, only when some native ad
        // is ready and isBillingSupported is false.
        if (hasAdReady() && !PrefsHelper.isBillingSupported(getContext())) {
            adLayout.setVisibility(View.VISIBLE);
            scheduleShake();
        } else {
            adLayout.setVisibility(View.GONE);
        }

        // Re-attach the gift-box ad listener while its dialog is showing
        if (GiftBoxAdManager.isDialogShowing()) {
            if (!StringUtil.isEmpty(GiftBoxAdManager.getAdSource())) {
                GiftBoxAdManager.registerAdListener(getContext(), GiftBoxAdManager.getAdSource());
            }
        } else if (!StringUtil.isEmpty(adPlacement)) {
            // With no gift-box dialog showing, the click-logging listener for the current
            // placement is attached again. The loaders are shared singletons and onDestroy sets
            // their listeners to null, so the listener is restored on each resume.
            try {
                NativeAdListener2 adListener = new NativeAdListener2() {
                    @Override public void onAdLoaded() {}
                    @Override public void onAdDisplayed() {}
                    @Override public void onAdClicked() {
                        AnalyticsEvents.sendEvent(getContext(), "AD_V1_Home_ADclick");
                    }
                };
                if (adPlacement.equals("AdmobAdDrinkResult")) {
                    DrinkResultAdLoader.getInstance(getContext()).setAdListener(adListener);
                } else {
                    AdmobAdLoader.getInstance(getContext()).setAdListener(adListener);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // Records this visit's time. loadDailyGoals and refreshHomeTime compare against it to tell
        // whether cached totals and the reminder list belong to today.
        PreferenceHelper.putLong(getContext(), getContext().getResources().getString(R.string.sp_hasshowhomepage), System.currentTimeMillis());

        // With the drink-reminder preference on (default 1), any current reminder notification is
        // cancelled while the home screen is visible. On releases above Android O a
        // "com.start.notify" broadcast is also sent.
        int reminderOn = PreferenceHelper.getInt(getContext(), getContext().getResources().getString(R.string.sp_drink_reminder_onoff), 1);
        if (reminderOn == 1) {
            DrinkNotifier.getInstance().cancel(getContext());
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                sendBroadcast(new Intent("com.start.notify"));
            }
        }

        // The timed subscription dialog opens on its own when TimedSubDialog allows it. It is kept
        // in subDialog so onDestroy or a subscription event can close it.
        if (TimedSubDialog.shouldStartTimedSub(getContext())) {
            subDialog = new TimedSubDialog();
            subDialog.showDialog(getSupportFragmentManager(), true);
            AnalyticsEvents.sendEvent(getContext(), "v1_sub_timed_pageshow_auto");
        }

        showPromoDialog();

        // When isBillingSupported is true the banner container is hidden on every resume, whatever
        // ad code placed there.
        if (PrefsHelper.isBillingSupported(getContext())) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Stops a running bell shake and closes the side drawer, so the drawer is shut when the
        // screen is shown again.
        super.onPause();
        cancelShake();
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Opens the first-run guide for any request code and whatever the user answered;
        // openOperationGuide checks its own flag before showing anything.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        openOperationGuide();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // DrawerLayout restores an open drawer from saved state, so the drawer is closed again
        // after restoration.
        super.onRestoreInstanceState(savedInstanceState);
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the report screen, which onClick launches with request code 1001, is handled here,
        // and nothing happens when isBillingSupported is true.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1001) return;
        if (PrefsHelper.isBillingSupported(getContext())) return;

        // Show an interstitial on every third return from the report screen
        int count;
        // A report counter in preferences, default 1, decides when an interstitial shows: the ad
        // fires when the counter is a multiple of 3, and the counter is then incremented. Starting
        // from 1, returns see 1, 2, 3, so the third return shows the ad and stores 4, and the
        // sixth shows it again.
        if (AdUtils.hasSocialAppInstalled(getContext())) {
            count = PreferenceHelper.getInt(getContext(), getContext().getResources().getString(R.string.sp_report_export_times), 1);
            if (count % 3 == 0) {
                InterstitialAdManager.getInstance(getContext()).setListener(new InterstitialAdListener2() {
                    @Override public void onAdFailed() {}
                    @Override public void onAdLoaded() {}
                    @Override public void onAdDisplayed() {
                        AnalyticsEvents.sendEvent(getContext(), "AD_V1_Report_Result_adCHshow");
                    }
                    @Override public void onAdClicked() {
                        AnalyticsEvents.sendEvent(getContext(), "AD_V1_Report_Result_adCHclick");
                    }
                });
                // The ad shows only if the manager already holds one that has finished loading;
                // otherwise this return passes without an ad.
                InterstitialAd ad = InterstitialAdManager.getInstance(getContext()).getNextAd();
                if (ad != null && ad.isLoaded()) ad.show();
            }
        } else {
            count = PreferenceHelper.getInt(getContext(), getContext().getResources().getString(R.string.sp_report_export_times), 1);
            if (count % 3 == 0) {
                InterstitialAdManager.getInstance(getContext()).setListener(new InterstitialAdListener2() {
                    @Override public void onAdFailed() {}
                    @Override public void onAdLoaded() {}
                    @Override public void onAdDisplayed() {
                        AnalyticsEvents.sendEvent(getContext(), "AD_V1_Report_Result_adCHshow");
                    }
                    @Override public void onAdClicked() {
                        AnalyticsEvents.sendEvent(getContext(), "AD_V1_Report_Result_adCHclick");
                    }
                });
                InterstitialAd ad = InterstitialAdManager.getInstance(getContext()).getNextAd();
                if (ad != null && ad.isLoaded()) ad.show();
            }
        }
        // The counter is written even when no ad was shown, so the every-third cadence counts
        // returns, not displays.
        PreferenceHelper.putInt(getContext(), getContext().getResources().getString(R.string.sp_report_export_times), count + 1);
    }

    @Override
    protected void onDestroy() {
        // The ad loaders are shared singletons that outlive this activity, and the listeners set
        // on them here are anonymous classes holding this instance, so they are cleared. This step
        // is skipped when isBillingSupported is true.
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (!PrefsHelper.isBillingSupported(getContext())) {
            InterstitialAdManager.getInstance(getContext()).setListener(null);
            AdmobAdLoader.getInstance(getContext()).setAdListener(null);
            AdmobAdLoader.getInstance(getContext()).setLoadListener(null);
            // The Facebook interstitial is destroyed and its listener cleared only when it
            // currently holds an ad.
            if (daily.remind.luckad.facebook.InterstitialAdManager.getInstance(getContext()).getCurrentAd() != null) {
                daily.remind.luckad.facebook.InterstitialAdManager.getInstance(getContext()).destroyAd();
                daily.remind.luckad.facebook.InterstitialAdManager.getInstance(getContext()).setListener(null);
            }
            NativeBannerManager.getInstance(getContext()).setListener(null);
            DrinkResultAdLoader.getInstance(getContext()).setAdListener(null);
        }

        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }

        // Closes the billing connection and drops the client, so the next onCreate finds a null
        // client and reconnects through connectBilling.
        if (BillingManager.billingReady && BillingManager.getInstance(getContext()).billingClient != null) {
            BillingManager.getInstance(getContext()).billingReady = false;
            BillingManager.getInstance(getContext()).billingClient.endConnection();
            BillingManager.getInstance(getContext()).billingClient = null;
        }

        // Open subscription dialogs are dismissed with the activity.
        if (subDialog != null && subDialog.isDialogShowing()) {
            subDialog.dismiss();
        }
        if (promoDialog != null && promoDialog.isDialogShowing()) {
            promoDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Back is consumed and handed to ExitDialogUtils.showExitAd instead of closing the
        // activity directly. Other keys return false and are not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExitDialogUtils.showExitAd(this);
            return true;
        }
        return false;
    }

    // ================================================================
    //  Init
    // ================================================================

    private void initViews() {
        // Binds every view and click target, sizes the drawer, and picks the icon and tip
        // visibility. It then loads today's data and shows it: loadTodayRecords fills the totals
        // and lastRecord, refreshRecordView and loadDailyGoals draw them, and initAdsAndViews
        // binds the ad area. unitType is read before those calls because each one chooses ml or
        // floz by it.
        moreIcon           = findViewById(R.id.home_more_iconic);
        drinkButton        = (IconicsTextView) findViewById(R.id.tv_drink_button);
        dateButton         = (LinearLayout) findViewById(R.id.date_button);
        emptyStateLayout   = (LinearLayout) findViewById(R.id.empty_state_layout);
        goalValueText      = (TextView) findViewById(R.id.tv_goal_show);
        goalLabelText      = (TextView) findViewById(R.id.tv_goal_text_show);
        reminderLayout     = (LinearLayout) findViewById(R.id.reminder_layout);
        adContainer        = (LinearLayout) findViewById(R.id.ad_container);
        tipLayout          = (LinearLayout) findViewById(R.id.tip_layout);
        timeText           = (TextView) findViewById(R.id.reminder_time);
        dateText           = (TextView) findViewById(R.id.show_date);
        vipIcon            = (ImageView) findViewById(R.id.more_vip_image);
        drankText          = (TextView) findViewById(R.id.today_drank);
        statusText         = (TextView) findViewById(R.id.today_status);
        reportLayout       = (LinearLayout) findViewById(R.id.layout_home_report);
        tipText            = (TextView) findViewById(R.id.reminder_time_tip);
        waveView           = (WaveView) findViewById(R.id.waveview);
        waveContainer      = (LinearLayout) findViewById(R.id.wave_linear);
        legacyText         = (TextView) findViewById(R.id.legacy_text);
        reminderButton     = (LinearLayout) findViewById(R.id.layout_bottom_reminder);
        unitText           = (TextView) findViewById(R.id.up_unit_text);
        drawerFrame        = (FrameLayout) findViewById(R.id.leftLayout_frame);
        drawerLayout       = (DrawerLayout) findViewById(R.id.drawLayout);
        goalText           = (TextView) findViewById(R.id.today_goal);
        leftLayout         = (DWLeftLayout) findViewById(R.id.view_leftLayer);
        recordLayout       = (LinearLayout) findViewById(R.id.record_layout);
        amountText         = (TextView) findViewById(R.id.tv_record_show);
        unitLabelText      = (TextView) findViewById(R.id.tv_unit_text);
        recordTimeText     = (TextView) findViewById(R.id.tv_record_time);

        // The empty card starts visible; refreshRecordView swaps it for the record card once a
        // drink from today exists.
        emptyStateLayout.setVisibility(View.VISIBLE);
        drinkButton.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        dateButton.setOnClickListener(this);
        emptyStateLayout.setOnClickListener(this);
        reminderLayout.setOnClickListener(this);
        reminderButton.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        vipIcon.setImageResource(R.drawable.ic_vip_linear_new);

        // Left drawer takes 80% of screen width
        int screenWidth = UnitConverter.getScreenWidth(this);
        // Example: on a screen 1080 px wide the drawer frame gets a minimum width of (int) (1080 ×
        // 0.8) = 864 px.
        drawerFrame.setMinimumWidth((int) (screenWidth * 0.8));

        // Below Lollipop an extra legacy text view is made visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            legacyText.setVisibility(View.VISIBLE);
        }

        // Only the drawer opening is reported to analytics; the other drawer callbacks do nothing.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {}
            @Override
            public void onDrawerSlide(View view, float slideOffset) {}
            @Override
            public void onDrawerClosed(View view) {}
            @Override
            public void onDrawerOpened(View view) {
                AnalyticsEvents.sendEvent(getContext(), "v1_more_page");
            }
        });

        // The timing switch defaults to true, so with no stored value the reminder time shows and
        // the tip is hidden.
        timingEnabled = PreferenceHelper.getBoolean(getContext(),
                getResources().getString(R.string.sp_remind_timing_switch), true);

        if (timingEnabled) {
            tipLayout.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
        } else {
            tipLayout.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
        }

        // Right-to-left locales use the mirrored more icon.
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            // The braces mark an icon name that IconicsTextView renders as a glyph, not literal
            // text.
            moreIcon.setText("{WD_ICON_MORE_RTL}");
        } else {
            moreIcon.setText("{WD_ICON_MORE}");
        }

        // The unit preference defaults to 1, the ml display.
        unitType = PreferenceHelper.getInt(getContext(),
                getContext().getResources().getString(R.string.sp_drink_total_unit_type), 1);

        loadTodayRecords();
        refreshRecordView();
        loadDailyGoals();
        initAdsAndViews();
    }

    /**
     * Looks up the gift-box and bell views and sets the status bar style. Unless
     * isBillingSupported is true, it also binds the gift box and fills the banner through
     * showHomeAd. checkSubscription calls this again when no purchases are found, which restores
     * the ad area.
     */
    private void initAdsAndViews() {
        adLayout  = (LinearLayout) findViewById(R.id.linear_ad_gift_box);
        bellIcon  = (ImageView) findViewById(R.id.bell_image_view);

        setStatusBarStyle(0);

        if (!PrefsHelper.isBillingSupported(getContext())) {
            GiftBoxAdManager.getInstance(getContext()).setCallback(adCallback);
            if (adCallback != null) {
                adCallback.onEvent();
            }
            showHomeAd();
        }
    }

    // ================================================================
    //  Ad helpers
    // ================================================================

    private void initAds() {
        // Starts loading every ad source the screen may use, so later getNextAd and getCurrentAd
        // calls can find something. The drink-result loader is asked only when it holds nothing
        // loaded, and the Facebook loaders only when AdUtils reports the social app installed.
        if (PrefsHelper.isBillingSupported(getContext())) return;

        InterstitialAdManager.getInstance(getContext()).loadInterstitialAd();
        AdmobNativeAdLoader.getInstance(getContext()).loadAds();

        if (!DrinkResultAdLoader.getInstance(getContext()).isLoaded()) {
            DrinkResultAdLoader.getInstance(getContext()).loadAds();
        }

        if (AdUtils.hasSocialAppInstalled(getContext())) {
            daily.remind.luckad.facebook.InterstitialAdManager.getInstance(getContext()).loadAds();
            NativeBannerManager.getInstance(getContext()).loadAd();
            NativeAdManager.getInstance(getContext()).loadAd();
        }
    }

    /**
     * Tries sources in a fixed order and stops at the first ad found: the AdMob loader's current
     * ad, its next ad, then the drink-result loader's next ad. Each hit inflates the banner
     * layout, places it, records the placement key, attaches the click listener and asks
     * AdmobAdLoader to load more. With none ready it falls to Facebook when the social app is
     * installed, or else waits for an AdMob load through loadAdmobAd. Any exception is only
     * printed.
     */
    public void showHomeAd() {
        try {
            Context appCtx = getContext().getApplicationContext();

            NativeAdItem item = AdmobAdLoader.getInstance(appCtx).getCurrentAd();
            if (item != null) {
                UnifiedNativeAdView nav = (UnifiedNativeAdView) LayoutInflater
                        .from(getContext()).inflate(R.layout.drinko_admob_native_ad_banner, null);
                UnifiedNativeAd nd = item.getNativeAd();
                AdmobAdLoader.getInstance(appCtx).inflateBannerAd(nd, nav);
                addAdView(nav, "AD_V1_Home_ADshow");
                adPlacement = "AdmobAdHome";
                loadAdForKey(appCtx, adPlacement);
                AdmobAdLoader.getInstance(appCtx).loadAds();
                return;
            }

            item = AdmobAdLoader.getInstance(appCtx).getNextAd();
            if (item != null) {
                UnifiedNativeAdView nav = (UnifiedNativeAdView) LayoutInflater
                        .from(getContext()).inflate(R.layout.drinko_admob_native_ad_banner, null);
                UnifiedNativeAd nd = item.getNativeAd();
                AdmobAdLoader.getInstance(appCtx).inflateBannerAd(nd, nav);
                addAdView(nav, "AD_V1_Home_ADshow");
                adPlacement = "AdmobAdHome";
                loadAdForKey(appCtx, adPlacement);
                AdmobAdLoader.getInstance(appCtx).loadAds();
                return;
            }

            item = DrinkResultAdLoader.getInstance(appCtx).getNextAd();
            if (item != null) {
                UnifiedNativeAdView nav = (UnifiedNativeAdView) LayoutInflater
                        .from(getContext()).inflate(R.layout.drinko_admob_native_ad_banner, null);
                UnifiedNativeAd nd = item.getNativeAd();
                DrinkResultAdLoader.getInstance(appCtx).inflateBannerAd(nd, nav);
                addAdView(nav, "AD_V1_Home_ADshow");
                // Drink-result ads get their own placement key so later click listeners go to
                // DrinkResultAdLoader.
                adPlacement = "AdmobAdDrinkResult";
                loadAdForKey(appCtx, adPlacement);
                AdmobAdLoader.getInstance(appCtx).loadAds();
                return;
            }

            // Fallback chain: Facebook → AdMob
            if (AdUtils.hasSocialAppInstalled(getContext())) {
                showFbAd();
            } else {
                loadAdmobAd();
                AdmobAdLoader.getInstance(appCtx).loadAds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the Facebook banner manager's current ad, or else its next ad, requiring isAdLoaded in
     * both cases; a shown ad gets a click-only listener through loadFbBanner with loadFirst false.
     * With neither loaded it hands over to loadAdmobAd. AdmobAdLoader is asked to load in every
     * case.
     */
    private void showFbAd() {
        NativeBannerAd fbAd = NativeBannerManager.getInstance(getContext()).getCurrentAd();
        if (fbAd != null && fbAd.isAdLoaded()) {
            View fbView = LayoutInflater.from(getContext()).inflate(R.layout.drinko_layout_facebook_custom_native_banner_ad, null);
            NativeBannerManager.getInstance(getContext()).inflateAd(fbAd, fbView, getContext());
            addAdView(fbView, "AD_V1_Home_FBshow");
            loadFbBanner(getHostActivity(), false);
        } else {
            fbAd = NativeBannerManager.getInstance(getContext()).getNextAd();
            if (fbAd != null && fbAd.isAdLoaded()) {
                View fbView = LayoutInflater.from(getContext()).inflate(R.layout.drinko_layout_facebook_custom_native_banner_ad, null);
                NativeBannerManager.getInstance(getContext()).inflateAd(fbAd, fbView, getContext());
                addAdView(fbView, "AD_V1_Home_FBshow");
                loadFbBanner(getHostActivity(), false);
            } else {
                loadAdmobAd();
            }
        }
        AdmobAdLoader.getInstance(getContext()).loadAds();
    }

    /**
     * Shows nothing itself: it installs a load listener and a click listener on AdmobAdLoader and
     * waits. On the first onAdReady the loader's current ad is inflated and placed. On a failed
     * load the Facebook listener is set with loadFirst true and a Facebook load starts, so a
     * Facebook banner that arrives is displayed instead.
     */
    public void loadAdmobAd() {
        try {
            adPlacement = "AdmobAdHome";
            UnifiedAdCallback adCallback = new UnifiedAdCallback() {
                @Override public void onLoadFailed() {
                    loadFbBanner(getHostActivity(), true);
                    NativeBannerManager.getInstance(getContext()).loadAd();
                }
                @Override public void onAdReady() {
                    // adLoadedFlag keeps repeated load callbacks from replacing a banner this path
                    // has already shown.
                    if (adLoadedFlag) return;
                    adLoadedFlag = true;
                    try {
                        UnifiedNativeAdView nav = (UnifiedNativeAdView) LayoutInflater.from(getContext())
                                .inflate(R.layout.drinko_admob_native_ad_banner, null);
                        // If getCurrentAd returns null here, the call throws and the catch leaves
                        // the container as it was.
                        UnifiedNativeAd nd = AdmobAdLoader.getInstance(getContext()).getCurrentAd().getNativeAd();
                        AdmobAdLoader.getInstance(getContext()).inflateBannerAd(nd, nav);
                        addAdView(nav, "AD_V1_Home_ad_no_yes");
                    } catch (Throwable t) { t.printStackTrace(); }
                }
            };
            AdmobAdLoader.getInstance(getContext()).setLoadListener(adCallback);

            NativeAdListener2 adListener = new NativeAdListener2() {
                @Override public void onAdLoaded() {}
                @Override public void onAdDisplayed() {}
                @Override public void onAdClicked() {
                    try {
                        AnalyticsEvents.sendEvent(getContext(), "AD_V1_Home_ADclick");
                    } catch (Throwable t) { t.printStackTrace(); }
                }
            };
            AdmobAdLoader.getInstance(getContext()).setAdListener(adListener);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Installs the Facebook banner listener. Clicks are always logged. With loadFirst false a load
     * event is ignored, because the caller has already placed an ad; with loadFirst true the
     * loaded ad is inflated and placed in adContainer the same way addAdView does it.
     */
    public void loadFbBanner(Context context, boolean loadFirst) {
        try {
            NativeAdCallback fbCallback = new NativeAdCallback() {
                @Override public void onAdError() {}
                @Override public void onAdClicked(Ad ad) {
                    try {
                        AnalyticsEvents.sendEvent(context, "AD_V1_Home_FBclick");
                    } catch (Throwable t) { t.printStackTrace(); }
                }
                @Override public void onAdLoaded(Ad ad) {
                    if (!loadFirst) return;
                    try {
                        View fbView = LayoutInflater.from(context)
                                .inflate(R.layout.drinko_layout_facebook_custom_native_banner_ad, null);
                        NativeBannerAd fbAd = NativeBannerManager.getInstance(context).getCurrentAd();
                        if (fbAd != null) {
                            NativeBannerManager.getInstance(context).inflateAd(fbAd, fbView, context);
                            if (adContainer != null && fbView != null) {
                                // fbView was inflated with a null parent, so this removal normally
                                // finds nothing; addView throws if the child still has a parent,
                                // and this check prevents that.
                                ViewGroup parent = (ViewGroup) fbView.getParent();
                                if (parent != null) parent.removeView(fbView);
                                adContainer.setVisibility(View.VISIBLE);
                                adContainer.removeAllViews();
                                adContainer.addView(fbView);
                                AnalyticsEvents.sendEvent(getContext(), "AD_V1_Home_fb_no_yes");
                                adDisplayed = true;
                                EventBus.getDefault().post(new DrinkCount(0));
                            }
                        }
                    } catch (Throwable t) { t.printStackTrace(); }
                }
            };
            NativeBannerManager.getInstance(context).setListener(fbCallback);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Common placing step: replaces whatever is in adContainer with adView, logs eventName unless
     * it is empty, marks adDisplayed and posts DrinkCount(0) on the default bus. Returns without
     * change if the activity is finishing or isBillingSupported is true. The parent check matters
     * because addView throws when the view is still attached elsewhere.
     */
    private void addAdView(View adView, String eventName) {
        if (isFinishing() || PrefsHelper.isBillingSupported(getContext())) return;
        adContainer.setVisibility(View.VISIBLE);
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) parent.removeView(adView);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        if (!StringUtil.isEmpty(eventName)) {
            AnalyticsEvents.sendEvent(getContext(), eventName);
        }
        adDisplayed = true;
        EventBus.getDefault().post(new DrinkCount(0));
    }

    /**
     * Rotates the banner on later resumes. Unlike showHomeAd, it tries Facebook's next ad first,
     * then AdMob's next, then the drink-result loader. It passes empty event names so no show
     * event is logged, and it starts no new loads; when nothing is ready the current banner stays.
     */
    private void showNativeAd() {
        if (PrefsHelper.isBillingSupported(getContext())) return;
        try {
            NativeBannerAd fbAd = NativeBannerManager.getInstance(getContext()).getNextAd();
            if (fbAd != null && fbAd.isAdLoaded()) {
                View fbView = LayoutInflater.from(getContext())
                        .inflate(R.layout.drinko_layout_facebook_custom_native_banner_ad, null);
                NativeBannerManager.getInstance(getContext()).inflateAd(fbAd, fbView, getContext());
                addAdView(fbView, "");
                loadFbBanner(getHostActivity(), false);
                return;
            }

            Context appCtx = getContext().getApplicationContext();

            NativeAdItem item = AdmobAdLoader.getInstance(appCtx).getNextAd();
            if (item != null) {
                UnifiedNativeAdView nav = (UnifiedNativeAdView) LayoutInflater
                        .from(getContext()).inflate(R.layout.drinko_admob_native_ad_banner, null);
                UnifiedNativeAd nd = item.getNativeAd();
                AdmobAdLoader.getInstance(appCtx).inflateBannerAd(nd, nav);
                addAdView(nav, "");
                adPlacement = "AdmobAdHome";
                loadAdForKey(appCtx, adPlacement);
                return;
            }

            item = DrinkResultAdLoader.getInstance(appCtx).getNextAd();
            if (item != null) {
                UnifiedNativeAdView nav = (UnifiedNativeAdView) LayoutInflater
                        .from(getContext()).inflate(R.layout.drinko_admob_native_ad_banner, null);
                UnifiedNativeAd nd = item.getNativeAd();
                DrinkResultAdLoader.getInstance(appCtx).inflateBannerAd(nd, nav);
                addAdView(nav, "");
                adPlacement = "AdmobAdDrinkResult";
                loadAdForKey(appCtx, adPlacement);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches a click-logging listener to the loader that owns adKey: "AdmobAdDrinkResult" picks
     * DrinkResultAdLoader and any other key picks AdmobAdLoader. A null key throws on equals, and
     * the catch absorbs it.
     */
    public void loadAdForKey(Context context, String adKey) {
        try {
            NativeAdListener2 adListener = new NativeAdListener2() {
                @Override public void onAdLoaded() {}
                @Override public void onAdDisplayed() {}
                @Override public void onAdClicked() {
                    AnalyticsEvents.sendEvent(context, "AD_V1_Home_ADclick");
                }
            };
            if (adKey.equals("AdmobAdDrinkResult")) {
                DrinkResultAdLoader.getInstance(context).setAdListener(adListener);
            } else {
                AdmobAdLoader.getInstance(context).setAdListener(adListener);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * True when any source has an ad waiting: a loaded Facebook native ad from NativeAdManager, or
     * any next ad from the drink-result or AdMob loaders.
     */
    public boolean hasAdReady() {
        NativeAdBase fb = NativeAdManager.getInstance(getContext()).getNextAd();
        NativeAdItem drinkAd = DrinkResultAdLoader.getInstance(getContext()).getNextAd();
        NativeAdItem admobAd = AdmobAdLoader.getInstance(getContext()).getNextAd();
        return (fb != null && fb.isAdLoaded()) || drinkAd != null || admobAd != null;
    }

    /**
     * Returns this activity; callers pass it as the context to loadFbBanner, whose listener
     * inflates the Facebook layout with it.
     */
    protected Activity getHostActivity() {
        return this;
    }

    // ================================================================
    //  Subscription / Dialogs
    // ================================================================

    private void checkSubscription() {
        // Nothing happens offline. Purchases are read from the cached JSON list in preferences
        // when one exists, or else queried from BillingManager. With no purchases it calls
        // markOurPartner with 3, resets the VIP icon by isBillingSupported, refreshes the drawer
        // and re-runs the ad setup. With purchases and isBillingSupported true, it only computes
        // the elapsed time since subSysTime.
        long subStart = PrefsHelper.getInstance(getContext()).getLong("subSysTime", 0L);
        if (!NetworkUtils.isNetworkAvailable(getContext())) return;

        List<Purchase> purchases;
        String cachedJson = PrefsHelper.getInstance(getContext()).getString("has_sub_purchaselist", "");
        if (!StringUtil.isEmpty(cachedJson)) {
            // TypeToken keeps the generic List<Purchase> type, so Gson builds a typed list instead
            // of raw maps.
            Type type = new TypeToken<List<Purchase>>() {}.getType();
            purchases = new Gson().fromJson(cachedJson, type);
        } else {
            purchases = BillingManager.getInstance(getContext()).queryPurchases();
        }

        if (purchases != null && purchases.size() > 0) {
            if (PrefsHelper.isBillingSupported(getContext())) {
                // Elapsed time since the stored subscription time; not acted on
                long elapsed = System.currentTimeMillis() - subStart;
            }
        } else {
            PrefsHelper.getInstance(getContext()).markOurPartner(getContext(), 3);
            if (vipIcon != null) {
                vipIcon.setImageResource(
                        PrefsHelper.isBillingSupported(getContext())
                                ? R.drawable.ic_vip_linear_new
                                : R.drawable.ic_vip_linear);
            }
            // Ads are re-initialised only when the drawer is bound, which also means the other
            // views exist; when this runs before initViews the whole block is skipped.
            if (leftLayout != null) {
                leftLayout.refresh();
                initAds();
                initAdsAndViews();
            }
        }
    }

    private void showPromoDialog() {
        // Shows the half-screen offer only when HalfSubDialog allows it; the dismiss callback does
        // nothing and the dialog is kept for later dismissal.
        if (!HalfSubDialog.shouldShowHalfSub(getContext())) return;
        promoDialog = new HalfSubDialog();
        promoDialog.setDismissListener(new HalfSubDialog.HalfSubDismissCallback() {
            @Override public void onDismiss(DialogInterface dialog) {}
        });
        promoDialog.showDialog(getSupportFragmentManager());
    }

    @Subscribe
    public void subConnection(SubscriptionEvent event) {
        // Type 3 re-runs the purchase check. Types 4 and 8 redraw by the current
        // isBillingSupported value: when true, the VIP icon changes, the gift box and banner hide,
        // and open subscription dialogs close; when false, the plain icon shows and the banner
        // hides. Both refresh the drawer, and other types are ignored.
        switch (event.type) {
            case 3:
                checkSubscription();
                break;
            case 4:
            case 8:
                if (PrefsHelper.isBillingSupported(getContext())) {
                    vipIcon.setImageResource(R.drawable.ic_vip_linear_new);
                    adLayout.setVisibility(View.GONE);
                    adContainer.setVisibility(View.GONE);
                    if (subDialog != null && subDialog.isDialogShowing()) {
                        subDialog.dismiss();
                    }
                    if (promoDialog != null && promoDialog.isDialogShowing()) {
                        promoDialog.dismiss();
                    }
                } else {
                    vipIcon.setImageResource(R.drawable.ic_vip_linear);
                    adContainer.setVisibility(View.GONE);
                }
                leftLayout.refresh();
                break;
        }
    }

    // ================================================================
    //  Event bus
    // ================================================================

    @Subscribe
    public void updateInfo(ReminderTime event) {
        // ReminderTime carries two kinds of update: getSecond() equal to 1 means the unit
        // preference changed, and any other value carries a new goal, with the ml value in
        // getHour() and the floz value in getMinute().
        if (event == null) return;

        if (event.getSecond() == 1) {
            // Unit changed
            unitType = PreferenceHelper.getInt(getContext(),
                    getContext().getResources().getString(R.string.sp_drink_total_unit_type), 1);

            // Only text is swapped on a unit change; totals and goals are already held in both
            // units, so nothing is recomputed.
            if (unitType == 1) {
                unitText.setText(getContext().getResources().getString(R.string.ml));
                drankText.setText("" + drankAmount);
                goalText.setText("" + goalAmount);
            } else {
                unitText.setText(getContext().getResources().getString(R.string.floz));
                drankText.setText(String.valueOf(drankFloz));
                goalText.setText(goalFloz + "");
            }

            // Without a last drink the card shows the goal, so its label and value switch unit;
            // with one, the drink amount and unit label switch instead.
            if (lastRecord == null) {
                if (unitType == 1) {
                    goalLabelText.setText(getContext().getResources().getString(R.string.goal_text));
                    goalValueText.setText(String.valueOf(goalAmount));
                } else {
                    goalLabelText.setText(getContext().getResources().getString(R.string.goal_text_floz));
                    goalValueText.setText(String.valueOf(goalFloz));
                }
                return;
            }

            if (unitType == 1) {
                amountText.setText(String.valueOf(lastRecord.getCapacity()));
                unitLabelText.setText(getResources().getString(R.string.ml));
            } else {
                amountText.setText(String.valueOf(lastRecord.getCapacityFloz()));
                unitLabelText.setText(getResources().getString(R.string.floz));
            }
            return;
        }

        // Goal changed
        goalAmount = event.getHour();
        goalFloz   = event.getMinute();

        // The goal field is rewritten only when lastRecord is null, the case in which
        // refreshRecordView shows it.
        if (lastRecord == null) {
            if (unitType == 1) {
                goalValueText.setText(String.valueOf(goalAmount));
            } else {
                goalValueText.setText(String.valueOf(goalFloz));
            }
        }

        // The maximum is set to 100, the scale that RemindCalculator.getPercent results are drawn
        // against.
        waveView.setMax(100L);
        waveView.setWaveColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        waveView.setMode("drawable");
        waveView.setSpeed(WaveView.DEFAULT_SPEED);

        if (unitType == 1) {
            waveView.setProgress(RemindCalculator.getPercent(drankAmount, goalAmount));
            statusText.setText(RemindCalculator.formatPercent(drankAmount, goalAmount));
            // sp_hasreachgoal records whether today's goal is met in the displayed unit, counting
            // equality as met; for example, 2000 drunk of a 2000 goal counts as reached.
            if (drankAmount >= goalAmount) {
                PreferenceHelper.putBoolean(getContext(), getContext().getResources().getString(R.string.sp_hasreachgoal), true);
            } else {
                PreferenceHelper.putBoolean(getContext(), getContext().getResources().getString(R.string.sp_hasreachgoal), false);
            }
        } else {
            waveView.setProgress(RemindCalculator.getPercent(drankFloz, goalFloz));
            statusText.setText(RemindCalculator.formatPercent(drankFloz, goalFloz));
            if (drankFloz >= goalFloz) {
                PreferenceHelper.putBoolean(getContext(), getContext().getResources().getString(R.string.sp_hasreachgoal), true);
            } else {
                PreferenceHelper.putBoolean(getContext(), getContext().getResources().getString(R.string.sp_hasreachgoal), false);
            }
        }

        // The wave container's top padding is getShadeValue taken as dp and converted to pixels.
        waveContainer.setPadding(0, UnitConverter.dpToPx(getContext(),
                RemindCalculator.getShadeValue(drankAmount, goalAmount)), 0, 0);

        // On Android O and below, a goal change also re-arms alarms when the stored lack_remine
        // flag is false (default true). Timing mode schedules every alarm and any other mode
        // resumes the interval alarm, the same steps as restartRemindService.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            boolean remindOff = PreferenceHelper.getBoolean(getContext(),
                    getContext().getResources().getString(R.string.lack_remine), true);
            String mode = PreferenceHelper.getString(getContext(),
                    getContext().getResources().getString(R.string.sp_remind_mode), "interval");
            if (!remindOff) {
                if (mode.equals("timing")) {
                    DrinkAlarmScheduler.getInstance(getContext()).scheduleAllAlarms();
                } else {
                    ReminderAlarmScheduler.getInstance(getContext()).resumeAlarm();
                }
            }
        }
    }

    @Subscribe
    public void updateInfo(EventHome event) {
        // getAmount() selects the action: 1 replaces the reminder list; 2 takes new totals (ml in
        // getHour, floz in getMinute) and rereads the latest drink; 4 acts only for a timestamp
        // not in the past; 5 rereads the interval and list; 6 reloads everything about today and
        // restarts alarms; 7 opens the timed dialog. Cases 1, 4, 5 and 6 end by refreshing the
        // reminder time, while 2, 7 and unknown values return without it.
        if (event == null) return;

        if (event.getAmount() == 1) {
            reminderList = event.getItems();
        } else if (event.getAmount() == 2) {
            drankAmount = event.getHour();
            drankFloz   = event.getMinute();
            // Totals come from the event, but the latest record is reread from storage, and only a
            // found record updates the card.
            ArrayList<DrinkRecords> records = RemindCalculator.getTodayRecords(System.currentTimeMillis());
            if (records != null) {
                lastRecord = findLatestRecord(records);
            } else {
                lastRecord = null;
            }
            if (lastRecord != null) showLastRecord();
            return;
        } else if (event.getAmount() == 4) {
            if (event.getTimestamp() < System.currentTimeMillis()) return;
        } else if (event.getAmount() == 5) {
            remindInterval = PreferenceHelper.getInt(getContext(),
                    getContext().getResources().getString(R.string.sp_remind_interval_minutes), 60);
            reminderList = event.getItems();
        } else if (event.getAmount() == 6) {
            ArrayList<DrinkRecords> records = RemindCalculator.getTodayRecords(System.currentTimeMillis());
            if (records != null) {
                lastRecord = findLatestRecord(records);
            } else {
                lastRecord = null;
            }
            // refreshRecordView draws the lastRecord found just above; loadTodayRecords then
            // recomputes the totals and lastRecord from the DAO before updateProgressView draws
            // the numbers.
            refreshRecordView();
            loadTodayRecords();
            updateProgressView();
            restartRemindService();
        } else if (event.getAmount() == 7) {
            subDialog = new TimedSubDialog();
            subDialog.showDialog(getSupportFragmentManager());
            return;
        } else {
            return;
        }

        refreshHomeTime();
    }

    @Subscribe
    public void updateInfo(AdDismissEvent event) {
        // After an ad is dismissed, the click listener for the current placement is put back. If
        // no AdMob banner has set adPlacement yet, equals throws on null and the catch absorbs it.
        if (PrefsHelper.isBillingSupported(getContext())) return;
        if (event == null) return;

        try {
            NativeAdListener2 adListener = new NativeAdListener2() {
                @Override public void onAdLoaded() {}
                @Override public void onAdDisplayed() {}
                @Override public void onAdClicked() {
                    AnalyticsEvents.sendEvent(getContext(), "AD_V1_Home_ADclick");
                }
            };
            if (adPlacement.equals("AdmobAdDrinkResult")) {
                DrinkResultAdLoader.getInstance(getContext()).setAdListener(adListener);
            } else {
                AdmobAdLoader.getInstance(getContext()).setAdListener(adListener);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // ================================================================
    //  Onclick handler
    // ================================================================

    @Override
    public void onClick(View v) {
        // One shared intent: most branches set its target and break to startActivity at the end,
        // while the report, timed-dialog and more branches return early. Clicks on views not
        // listed do nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.date_button:
            case R.id.record_layout:
            case R.id.empty_state_layout:
                // The date button, the record card and the empty card all open the same report
                // history screen.
                AnalyticsEvents.sendEvent(getContext(), "v1_home_date");
                intent.setClass(getContext(), ReporterActivity.class);
                break;

            case R.id.reminder_layout:
            case R.id.layout_bottom_reminder:
                AnalyticsEvents.sendEvent(getContext(), "v1_home_reminder");
                intent.setClass(getContext(), ReminderActivity.class);
                break;

            case R.id.layout_home_report:
                // With isBillingSupported true, the static report opens for a result with request
                // code 1001, which onActivityResult counts toward its interstitial. Otherwise a
                // timed dialog opens inside its time window, and outside it the subscription
                // screen opens.
                if (PrefsHelper.isBillingSupported(getContext())) {
                    AnalyticsEvents.sendEvent(getContext(), "v1_home_report");
                    intent.setClass(getContext(), StaticReportActivity.class);
                    // SINGLE_TOP with CLEAR_TOP brings back an existing report activity on the
                    // stack instead of stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 1001);
                    return;
                }
                if (TimedSubDialog.isWithinTimedWindow(this)) {
                    subDialog = new TimedSubDialog();
                    subDialog.showDialog(getSupportFragmentManager());
                    return;
                }
                AnalyticsEvents.sendEvent(getContext(), "v1_home_premium");
                intent.setClass(getContext(), SubActivity.class);
                break;

            case R.id.tv_drink_button:
                AnalyticsEvents.sendEvent(getContext(), "v1_home_drinking");
                AdUtils.logHomeDrinkingEvent(this);
                intent.setClass(getContext(), DrinkActivity.class);
                break;

            case R.id.home_more_iconic:
                onExtraClick();
                return;

            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    protected void onExtraClick() {
        // Opens the side drawer from the start edge after logging the tap; the drawer's own open
        // callback logs its page event.
        super.onExtraClick();
        AnalyticsEvents.sendEvent(getContext(), "v1_home_more");
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    // ================================================================
    //  Helpers
    // ================================================================

    private void refreshHomeTime() {
        // Decides what the reminder area shows. With the timing switch off it shows a no-reminder
        // tip. In any mode other than "timing" it shows a clock time: the wake time, the next time
        // from reminderList, or on Android O and below a stored next-alarm time. In timing mode it
        // shows the next display time, or an every-check tip when there is none. reminderList must
        // already be set, because several branches read its size.
        boolean remindOn = PreferenceHelper.getBoolean(getContext(),
                getResources().getString(R.string.sp_remind_timing_switch), true);

        if (!remindOn) {
            Log.i("alex-rivera", "refreshHomeTime: turn_on");
            timeText.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(getResources().getString(R.string.no_reminder_tip));
            // Both reminder entries are made clickable, so taps still reach onClick and open
            // ReminderActivity.
            reminderButton.setClickable(true);
            reminderLayout.setClickable(true);
            return;
        }

        String mode = PreferenceHelper.getString(getContext(),
                getContext().getResources().getString(R.string.sp_remind_mode), "interval");
        String formattedTime;

        if (StringUtil.isEmpty(mode) || !mode.equals("timing")) {
            // Above Android O the time is worked out from preferences and the list rather than
            // from a stored alarm time.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                if (RemindCalculator.isRemindEnabledMode(getContext()) || reminderList.size() == 0) {
                    tipLayout.setVisibility(View.GONE);
                    tipText.setVisibility(View.GONE);
                    timeText.setVisibility(View.VISIBLE);
                    Calendar cal = Calendar.getInstance();
                    if (RemindCalculator.isRemindEnabledMode(getContext()) || reminderList.size() == 0) {
                        // Seconds are zeroed so the formatted time matches the minute exactly.
                        cal.set(Calendar.HOUR_OF_DAY, RemindCalculator.getWakeHour(getContext()));
                        cal.set(Calendar.MINUTE, RemindCalculator.getWakeMinute(getContext()));
                    } else {
                        cal.setTimeInMillis(RemindCalculator.getNextRemindTimeFromList(getContext(), reminderList));
                    }
                    cal.set(Calendar.SECOND, 0);
                    // Hours are formatted without a leading zero, so only the "0" hour is padded:
                    // 0:30 becomes "00:30", while 9:30 stays "9:30".
                    formattedTime = DateUtil.formatMillis(cal.getTimeInMillis(), "H:mm");
                    String[] parts = formattedTime.split(":");
                    if (parts.length > 0 && parts[0].equals("0")) {
                        formattedTime = "0" + formattedTime;
                    }
                    timeText.setText(formattedTime);
                } else {
                    // When the last home visit was not today, the reminder list is rebuilt from
                    // the saved JSON list, or, if none is saved, computed from the interval
                    // (default 60), so the previous day's list is not used. A missing visit time
                    // defaults to now and counts as today.
                    if (!DateUtil.isSameDate(
                            PreferenceHelper.getLong(getContext(),
                                    getResources().getString(R.string.sp_hasshowhomepage),
                                    System.currentTimeMillis()))) {

                        int interval = PreferenceHelper.getInt(getContext(),
                                getContext().getResources().getString(R.string.sp_remind_interval_minutes), 60);

                        String savedList = PreferenceHelper.getString(getContext(),
                                getContext().getResources().getString(R.string.sp_remind_reminder_list), "");
                        reminderList = StringUtil.isEmpty(savedList)
                                ? RemindCalculator.loadRemindTimes(getContext(), interval)
                                : new Gson().fromJson(savedList, new TypeToken<ArrayList<DrinkRecord>>() {}.getType());
                    }
                    tipLayout.setVisibility(View.GONE);
                    tipText.setVisibility(View.GONE);
                    timeText.setVisibility(View.VISIBLE);
                    // The next interval time comes from RemindCalculator using the list and
                    // remindInterval, then gets the same single-digit-hour padding.
                    String nextTime = RemindCalculator.getNextRemindTimeText(getContext(), reminderList, remindInterval);
                    String[] parts = nextTime.split(":");
                    if (parts.length > 0 && parts[0].equals("0")) {
                        nextTime = "0" + nextTime;
                    }
                    timeText.setText(nextTime);
                }
            } else {
                // On Android O and below, a next-alarm time stored in preferences (0 if none) is
                // shown when isRemindEnabledMode is false and that time falls within the remind
                // hours. Otherwise the wake time or the list's next time is shown.
                long nextAlarmTime = PreferenceHelper.getLong(getContext(),
                        getContext().getResources().getString(R.string.sp_remind_next_alarm_time), 0L);
                if (!RemindCalculator.isRemindEnabledMode(getContext()) && RemindCalculator.isWithinRemindHours(getContext(), nextAlarmTime)) {
                    tipLayout.setVisibility(View.GONE);
                    tipText.setVisibility(View.GONE);
                    timeText.setVisibility(View.VISIBLE);
                    formattedTime = DateUtil.formatMillis(nextAlarmTime, "H:mm");
                    String[] parts = formattedTime.split(":");
                    if (parts.length > 0 && parts[0].equals("0")) {
                        formattedTime = "0" + formattedTime;
                    }
                    timeText.setText(formattedTime);
                } else {
                    tipLayout.setVisibility(View.GONE);
                    tipText.setVisibility(View.GONE);
                    timeText.setVisibility(View.VISIBLE);
                    Calendar cal = Calendar.getInstance();
                    if (RemindCalculator.isRemindEnabledMode(getContext()) || reminderList.size() == 0) {
                        cal.set(Calendar.HOUR_OF_DAY, RemindCalculator.getWakeHour(getContext()));
                        cal.set(Calendar.MINUTE, RemindCalculator.getWakeMinute(getContext()));
                    } else {
                        cal.setTimeInMillis(RemindCalculator.getNextRemindTimeFromList(getContext(), reminderList));
                    }
                    cal.set(Calendar.SECOND, 0);
                    formattedTime = DateUtil.formatMillis(cal.getTimeInMillis(), "H:mm");
                    String[] parts = formattedTime.split(":");
                    if (parts.length > 0 && parts[0].equals("0")) {
                        formattedTime = "0" + formattedTime;
                    }
                    timeText.setText(formattedTime);
                }
            }
            return;
        }

        // Timing mode
        if (StringUtil.isEmpty(RemindCalculator.getNextDisplayTime(getContext(), reminderList, 0))) {
            timeText.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(getContext().getResources().getString(R.string.every_check));
        } else {
            tipLayout.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            String timingTime = RemindCalculator.getNextDisplayTime(getContext(), reminderList, 1);
            String[] parts = timingTime.split(":");
            if (parts.length > 0 && parts[0].equals("0")) {
                timingTime = "0" + timingTime;
            }
            timeText.setText(timingTime);
        }
    }

    /**
     * Fills remindMode, remindInterval and reminderList. In "interval" mode the list comes from
     * the saved JSON, or is computed from the interval when nothing is saved; in any other mode it
     * is the enabled timing list. It also stores a first-run time under review_remind_time_second,
     * once, keeping any existing nonzero value.
     */
    private void loadReminderSettings() {
        remindMode = PreferenceHelper.getString(getContext(),
                getContext().getResources().getString(R.string.sp_remind_mode), "interval");
        remindInterval = PreferenceHelper.getInt(getContext(),
                getContext().getResources().getString(R.string.sp_remind_interval_minutes), 60);

        if (remindMode.equals("interval")) {
            String savedList = PreferenceHelper.getString(getContext(),
                    getContext().getResources().getString(R.string.sp_remind_reminder_list), "");
            if (!StringUtil.isEmpty(savedList)) {
                reminderList = new Gson().fromJson(savedList, new TypeToken<ArrayList<DrinkRecord>>() {}.getType());
            } else {
                reminderList = RemindCalculator.loadRemindTimes(getContext(), remindInterval);
            }
        } else {
            reminderList = RemindCalculator.getEnabledRemindTimes();
        }

        SharedPreferences prefs = getContext().getSharedPreferences(PrefKeys.sharedPrefsName, Context.MODE_PRIVATE);
        if (prefs.getLong("review_remind_time_second", 0L) == 0L) {
            // commit writes synchronously, so the value is stored before onCreate continues.
            prefs.edit().putLong("review_remind_time_second", System.currentTimeMillis()).commit();
        }
    }

    /**
     * If the last home visit was today, totals and goals are restored from the preferences that
     * loadTodayRecords writes (totals default to 0, goals to 2000). On a new day the record card
     * is reset and everything is reloaded from storage. Either way updateProgressView redraws the
     * numbers and the wave. In onResume this runs before the visit time is updated, so it compares
     * against the previous visit.
     */
    private void loadDailyGoals() {
        long lastGoalTime = PreferenceHelper.getLong(getContext(),
                getResources().getString(R.string.sp_hasshowhomepage), System.currentTimeMillis());

        if (DateUtil.isSameDate(lastGoalTime)) {
            drankAmount = PreferenceHelper.getInt(getContext(),
                    getContext().getResources().getString(R.string.sp_recent_amount_goal), 0);
            drankFloz   = PreferenceHelper.getInt(getContext(),
                    getContext().getResources().getString(R.string.sp_recent_amount_goal_floz), 0);
            goalAmount  = PreferenceHelper.getInt(getContext(),
                    getContext().getResources().getString(R.string.sp_total_amount_goal), 2000);
            goalFloz    = PreferenceHelper.getInt(getContext(),
                    getContext().getResources().getString(R.string.sp_total_amount_goal_floz), 2000);
        } else {
            lastRecord = null;
            loadTodayRecords();
            refreshRecordView();
        }
        updateProgressView();
    }

    /**
     * Sums today's records into ml and floz totals, scaling each capacity by
     * DrinkTypePicker.getWaterRatio for its water type and truncating to int; if the ratio were
     * 0.5, a 300 ml record would add 150. Results go to the fields and to preferences, and
     * sp_hasreachgoal is updated for the current unit. Any exception ends the method silently at
     * the point it occurs.
     */
    private void loadTodayRecords() {
        try {
            DrinkRecordsDao dao = ((App) BaseApplication.getInstance()).getDaoSession().getDrinkRecordsDao();
            int totalMl = 0, totalFloz = 0;
            int dayGoalMl = 0, dayGoalFloz = 0;
            ArrayList<DrinkRecords> todayRecords = new ArrayList<>();

            // Without a DAO the records count as none, which leads to the stored day-goal path
            // below.
            ArrayList<DrinkRecords> records = dao != null
                    ? RemindCalculator.getTodayRecords(System.currentTimeMillis())
                    : null;
            if (records != null && records.size() > 0) {
                for (int i = 0; i < records.size(); i++) {
                    DrinkRecords r = records.get(i);
                    // The goal is taken only while it is still zero, so a record whose goal is 0
                    // lets the next record supply it.
                    if (dayGoalMl == 0) {
                        dayGoalMl   = r.getGoal();
                        dayGoalFloz = r.getGoalFloz();
                    }
                    totalMl   += (int) (r.getCapacity()      * DrinkTypePicker.getWaterRatio(r.getWaterType()));
                    totalFloz += (int) (r.getCapacityFloz()  * DrinkTypePicker.getWaterRatio(r.getWaterType()));
                    todayRecords.add(records.get(i));
                }
            }

            if (todayRecords.size() == 0) {
                // With no drinks today, the goal falls back to the day goal stored for today's
                // date, and stays 0 if none is stored.
                EveryDayGoal dayGoal = ChartDataHelper.loadDayGoal(System.currentTimeMillis(), getContext());
                if (dayGoal != null) {
                    dayGoalMl   = dayGoal.getGoal();
                    dayGoalFloz = dayGoal.getGoalFloz();
                }
                lastRecord = null;
            } else {
                lastRecord = findLatestRecord(todayRecords);
            }

            goalAmount = dayGoalMl;
            goalFloz   = dayGoalFloz;
            drankAmount = totalMl;
            drankFloz   = totalFloz;

            PreferenceHelper.putInt(getContext(),
                    getContext().getResources().getString(R.string.sp_recent_amount_goal), drankAmount);
            PreferenceHelper.putInt(getContext(),
                    getContext().getResources().getString(R.string.sp_recent_amount_goal_floz), drankFloz);
            // A goal of 0 is not written, so the cached goal from an earlier write remains for
            // loadDailyGoals to read.
            if (goalAmount > 0) {
                PreferenceHelper.putInt(getContext(),
                        getResources().getString(R.string.sp_total_amount_goal), goalAmount);
            }
            if (goalFloz > 0) {
                PreferenceHelper.putInt(getContext(),
                        getResources().getString(R.string.sp_total_amount_goal_floz), goalFloz);
            }

            if (unitType == 1) {
                if (drankAmount >= goalAmount) {
                    PreferenceHelper.putBoolean(getContext(),
                            getContext().getResources().getString(R.string.sp_hasreachgoal), true);
                } else {
                    PreferenceHelper.putBoolean(getContext(),
                            getContext().getResources().getString(R.string.sp_hasreachgoal), false);
                }
            } else {
                if (drankFloz >= goalFloz) {
                    PreferenceHelper.putBoolean(getContext(),
                            getContext().getResources().getString(R.string.sp_hasreachgoal), true);
                } else {
                    PreferenceHelper.putBoolean(getContext(),
                            getContext().getResources().getString(R.string.sp_hasreachgoal), false);
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Copies each record field by field into new DrinkRecords, sorts the copies by drink time,
     * newest first, and returns the first; a null or empty list gives null. Sorting copies leaves
     * the caller's list order untouched. Collections.sort is stable, so among equal times the
     * record earliest in the source wins.
     */
    private DrinkRecords findLatestRecord(ArrayList<DrinkRecords> source) {
        ArrayList<DrinkRecords> copy = new ArrayList<>();
        if (source != null && source.size() > 0) {
            for (int i = 0; i < source.size(); i++) {
                DrinkRecords r = new DrinkRecords();
                r.setId(source.get(i).getId());
                r.setRecordId(source.get(i).getRecordId());
                r.setCapacity(source.get(i).getCapacity());
                r.setCapacityFloz(source.get(i).getCapacityFloz());
                r.setDateStr(source.get(i).getDateStr());
                r.setDrinkTime(source.get(i).getDrinkTime());
                r.setGoal(source.get(i).getGoal());
                r.setGoalFloz(source.get(i).getGoalFloz());
                r.setWaterType(source.get(i).getWaterType());
                copy.add(r);
            }
        }
        if (copy.size() > 0) {
            Collections.sort(copy, new Comparator<DrinkRecords>() {
                @Override
                public int compare(DrinkRecords a, DrinkRecords b) {
                    // Descending order: a later drinkTime sorts first, so times 1000 and 2000 put
                    // 2000 at index 0.
                    if (a.getDrinkTime() < b.getDrinkTime()) return 1;
                    if (a.getDrinkTime() > b.getDrinkTime()) return -1;
                    return 0;
                }
            });
            return copy.get(0);
        }
        return null;
    }

    /**
     * Shows the latest-drink card when lastRecord is set, and otherwise the empty card with
     * today's goal and its label in the current unit. The unit text is then set by unitType in
     * both cases.
     */
    private void refreshRecordView() {
        if (lastRecord != null) {
            showLastRecord();
        } else {
            emptyStateLayout.setVisibility(View.VISIBLE);
            recordLayout.setVisibility(View.GONE);
            if (unitType == 1) {
                unitText.setText(getContext().getResources().getString(R.string.ml));
                goalValueText.setText(String.valueOf(goalAmount));
                goalLabelText.setText(getContext().getResources().getString(R.string.goal_text));
            } else {
                unitText.setText(getContext().getResources().getString(R.string.floz));
                goalValueText.setText(String.valueOf(goalFloz));
                goalLabelText.setText(getContext().getResources().getString(R.string.goal_text_floz));
            }
        }
        if (unitType == 1) {
            unitText.setText(getContext().getResources().getString(R.string.ml));
        } else {
            unitText.setText(getContext().getResources().getString(R.string.floz));
        }
    }

    /**
     * Requires a non-null lastRecord. Shows its amount in the current unit and its drink time as
     * two-digit 24-hour HH:mm, whereas the reminder time uses H:mm.
     */
    private void showLastRecord() {
        emptyStateLayout.setVisibility(View.GONE);
        recordLayout.setVisibility(View.VISIBLE);
        if (unitType == 1) {
            amountText.setText(String.valueOf(lastRecord.getCapacity()));
            unitLabelText.setText(getContext().getResources().getString(R.string.ml));
        } else {
            amountText.setText(String.valueOf(lastRecord.getCapacityFloz()));
            unitLabelText.setText(getContext().getResources().getString(R.string.floz));
        }
        recordTimeText.setText(DateUtil.formatMillis(lastRecord.getDrinkTime(), "HH:mm"));
    }

    /**
     * Redraws today's numbers in the current unit: the drunk and goal text, the percentage, the
     * wave container padding and the wave progress. The wave is reset and fully reconfigured each
     * time before its progress is set.
     */
    private void updateProgressView() {
        if (unitType == 1) {
            drankText.setText("" + drankAmount);
            goalText.setText(goalAmount + "");
            statusText.setText(RemindCalculator.formatPercent(drankAmount, goalAmount));
            unitText.setText(getContext().getResources().getString(R.string.ml));
            statusText.setText(RemindCalculator.formatPercent(drankAmount, goalAmount));
            waveContainer.setPadding(0, UnitConverter.dpToPx(getContext(),
                    RemindCalculator.getShadeValue(drankAmount, goalAmount)), 0, 0);
            progress = RemindCalculator.getPercent(drankAmount, goalAmount);
        } else {
            drankText.setText(String.valueOf(drankFloz));
            goalText.setText(String.valueOf(goalFloz));
            statusText.setText(RemindCalculator.formatPercent(drankFloz, goalFloz));
            unitText.setText(getContext().getResources().getString(R.string.floz));
            waveContainer.setPadding(0, UnitConverter.dpToPx(getContext(),
                    RemindCalculator.getShadeValue(drankFloz, goalFloz)), 0, 0);
            progress = RemindCalculator.getPercent(drankFloz, goalFloz);
        }

        waveView.reset();
        waveView.setMax(100L);
        waveView.setWaveColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        waveView.setMode("drawable");
        waveView.setSpeed(WaveView.DEFAULT_SPEED);
        waveView.setProgress(progress);
    }

    private void checkStoragePermission() {
        // Storage write permission is a runtime request only from Android M on. Below M, or when
        // it is already granted, the guide opens at once; otherwise the request is made and
        // onRequestPermissionsResult opens the guide afterwards.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || PermissionUtils.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            openOperationGuide();
        } else {
            PermissionUtils.requestPermissions(this, PermissionUtils.storagePermissions);
        }
    }

    private void openOperationGuide() {
        // Does nothing once the operation_guide preference is true, a flag this method reads but
        // never sets. The guide receives whether a banner is showing, the unit, and either the
        // latest drink's amounts and time or, with no drink today, the goals.
        boolean shown = PreferenceHelper.getBoolean(getApplicationContext(),
                getApplicationContext().getResources().getString(R.string.operation_guide),
                false);
        if (shown) return;

        Bundle extras = new Bundle();
        extras.putString("from", "home");
        extras.putBoolean("ad", adDisplayed);
        extras.putInt("unityType", unitType);

        if (lastRecord != null) {
            extras.putBoolean("hasRecord", true);
            extras.putInt("capicity", lastRecord.getCapacity());
            extras.putInt("capicityFloz", lastRecord.getCapacityFloz());
            extras.putLong("drinkTime", lastRecord.getDrinkTime());
        } else {
            extras.putBoolean("hasRecord", false);
            extras.putInt("goal", goalAmount);
            extras.putInt("goalFloz", goalFloz);
        }

        Intent intent = new Intent(this, OperationGuideActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    // ================================================================
    //  Bell shake animation
    // ================================================================

    Runnable shakeRunnable = new Runnable() {
        // Posted by scheduleShake; the isFinishing check keeps the animation from starting on a
        // closing activity.
        @Override
        public void run() {
            try {
                if (!isFinishing()) {
                    startBellAnimation();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    /**
     * Created during construction on the main thread, so posted runnables run on the main looper;
     * handleMessage only defers to the base class.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void scheduleShake() {
        try {
            // The shake starts one second after onResume shows the gift box.
            handler.postDelayed(shakeRunnable, 1000L);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Kept so cancelShake can stop the running sequence from onPause.
     */
    private AnimatorSet shakeAnimator;

    private void startBellAnimation() {
        try {
            // Three steps run in sequence, each rotating bellIcon in degrees: 0 to -15 over 100
            // ms; then -15 to 15 over 80 ms, played 16 times in REVERSE, so it swings for 1280 ms
            // and, after an even number of plays, ends at -15; then -15 to 0 over 100 ms. The
            // whole shake lasts about 1480 ms. With a repeat count of 0, REVERSE has no effect on
            // the first and last steps.
            ValueAnimator step1 = ValueAnimator.ofFloat(0.0f, -15.0f);
            step1.setInterpolator(new LinearInterpolator());
            step1.setRepeatCount(0);
            step1.setDuration(100L);
            step1.setRepeatMode(ValueAnimator.REVERSE);
            step1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    bellIcon.setRotation((float) animation.getAnimatedValue());
                }
            });

            ValueAnimator step2 = ValueAnimator.ofFloat(-15.0f, 15.0f);
            step2.setInterpolator(new LinearInterpolator());
            step2.setRepeatCount(15);
            step2.setDuration(80L);
            step2.setRepeatMode(ValueAnimator.REVERSE);
            step2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    bellIcon.setRotation((float) animation.getAnimatedValue());
                }
            });

            ValueAnimator step3 = ValueAnimator.ofFloat(-15.0f, 0.0f);
            step3.setInterpolator(new LinearInterpolator());
            step3.setRepeatCount(0);
            step3.setDuration(100L);
            step3.setRepeatMode(ValueAnimator.REVERSE);
            step3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    bellIcon.setRotation((float) animation.getAnimatedValue());
                }
            });

            shakeAnimator = new AnimatorSet();
            shakeAnimator.playSequentially(step1, step2, step3);
            shakeAnimator.start();
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Cancels the shake only while it is running; an animator that has not started or has already
     * finished is left alone.
     */
    private void cancelShake() {
        if (shakeAnimator != null && shakeAnimator.isRunning()) {
            shakeAnimator.cancel();
        }
    }

    /**
     * Listens for "com.home.list.refresh" and reloads reminderList from preferences: the enabled
     * timing list in "timing" mode, otherwise the saved JSON list or one computed from the
     * interval. It does not redraw; the next refreshHomeTime uses the new list.
     */
    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.home.list.refresh");
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.home.list.refresh")) {
                    remindMode = PreferenceHelper.getString(getContext(),
                            getContext().getResources().getString(R.string.sp_remind_mode), "interval");
                    if (remindMode.equals("timing")) {
                        reminderList = RemindCalculator.getEnabledRemindTimes();
                    } else {
                        int interval = PreferenceHelper.getInt(getContext(),
                                getContext().getResources().getString(R.string.sp_remind_interval_minutes), 60);
                        String savedList = PreferenceHelper.getString(getContext(),
                                getContext().getResources().getString(R.string.sp_remind_reminder_list), "");
                        if (!StringUtil.isEmpty(savedList)) {
                            reminderList = new Gson().fromJson(savedList,
                                    new TypeToken<ArrayList<DrinkRecord>>() {}.getType());
                        } else {
                            reminderList = RemindCalculator.loadRemindTimes(HomeActivity.this.getContext(), interval);
                        }
                    }
                }
            }
        };
        registerReceiver(refreshReceiver, filter);
    }

    /**
     * On Android O and below, re-arms alarms when the lack_remine flag is false: timing mode
     * reschedules every alarm, and any other mode resumes the interval alarm. Newer releases do
     * nothing here.
     */
    private void restartRemindService() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            boolean remindOff = PreferenceHelper.getBoolean(getContext(),
                    getContext().getResources().getString(R.string.lack_remine), true);
            String mode = PreferenceHelper.getString(getContext(),
                    getContext().getResources().getString(R.string.sp_remind_mode), "interval");
            if (!remindOff) {
                if (mode.equals("timing")) {
                    DrinkAlarmScheduler.getInstance(getContext()).scheduleAllAlarms();
                } else {
                    ReminderAlarmScheduler.getInstance(getContext()).resumeAlarm();
                }
            }
        }
    }
}
