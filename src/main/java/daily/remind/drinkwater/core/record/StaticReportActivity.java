/*
 * Shows the water-intake report: three chart pages (week, month, year) in a ViewPager, kept in
 * step with a radio group and mirror check boxes. Header figures are refreshed from DrinkCycle
 * events posted on EventBus. onCreate builds the views, queues EveryDayGoalWorker with the current
 * goal and, for non-pro users, sets up ads. Ads follow a fallback chain: a cached AdMob native ad,
 * then a cached or next Facebook native banner, then waiting on an AdMob load, then a Facebook
 * load if that load fails. For non-pro users, onDestroy clears the ad listeners.
 */
package daily.remind.drinkwater.core.record;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.PinkiePie;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.base.BaseFragmentActivity;
import daily.remind.drinkwater.core.subscription.PrefsHelper;
import daily.remind.drinkwater.entity.DrinkCycle;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.drinkwater.utils.UnitConverter;
import daily.remind.luckad.AdUtils;
import daily.remind.luckad.admob.AdmobAdLoader;
import daily.remind.luckad.admob.DrinkResultAdLoader;
import daily.remind.luckad.admob.InterstitialAdListener2;
import daily.remind.luckad.admob.InterstitialAdManager;
import daily.remind.luckad.admob.NativeAdItem;
import daily.remind.luckad.admob.NativeAdListener2;
import daily.remind.luckad.admob.UnifiedAdCallback;
import daily.remind.luckad.facebook.InterstitialListener;
import daily.remind.luckad.facebook.NativeAdCallback;
import daily.remind.luckad.facebook.NativeBannerManager;
import app.analytics.AnalyticsEvents;
import app.util.StringUtil;

import immersive.ImmersiveHelper;

import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the radio group's listener, so picking a period moves the pager, and page swipes check
 * the matching radio in turn.
 */
public class StaticReportActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup periodGroup;
    private RadioButton weekRadio;
    private RadioButton monthRadio;
    private RadioButton yearRadio;

    /**
     * These mirror the checked radio; onCheckedChanged keeps exactly one of them checked.
     */
    private CheckBox weekCheck;
    private CheckBox monthCheck;
    private CheckBox yearCheck;

    private ReportPagerAdapter pagerAdapter;
    private ViewPager pager;
    private LinearLayout adContainer;

    /**
     * Header views filled only by updateStatic from the latest DrinkCycle event.
     */
    private TextView valueText;
    private TextView titleText;

    private TextView firstText;
    private TextView secondText;
    /**
     * Set once in initViews from the larger of the two goal preferences.
     */
    private TextView goalText;

    /**
     * Assigned only in showInterstitial; onDestroy detaches its listener when it is set.
     */
    private com.facebook.ads.InterstitialAd interstitialAd;
    /**
     * Installs a listener on the Facebook interstitial manager that sends clickEvent on click and
     * showEvent on display. Load and error callbacks do nothing, and any Throwable raised while
     * installing or sending is printed and swallowed.
     */
    public static void setFbInterstitialListener(final Context context,final String clickEvent, final String showEvent) {
        try {
            final InterstitialListener interstitialAdListener = new InterstitialListener() {
                @Override
                public void onAdError() {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                    try {
                        AnalyticsEvents.sendEvent(context, clickEvent);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }  }

                @Override
                public void onAdDisplayed(Ad ad) {
                    try {
                        AnalyticsEvents.sendEvent(context, showEvent);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            };
            daily.remind.luckad.facebook.InterstitialAdManager.getInstance(context).setListener(interstitialAdListener);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private IconicsTextView backIcon;

    /**
     * Shared by the AdMob ready callback and the Facebook loaded callback: the first one to place
     * an ad clears it, so a later one can't replace that ad.
     */
    private boolean canShowAd = true;
    /**
     * 1 means millilitres and any other value makes updateStatic show ounces. It is read once in
     * initViews, so a unit change made while this screen is open shows only after the screen is
     * reopened.
     */
    private int unitMode=1;

    /**
     * Does nothing once the activity is finishing. The ad view is first detached from any earlier
     * parent, since Android refuses to add a view that already has one. The container is emptied
     * so it holds a single ad, and the analytics event is sent only when a name is given.
     */
    private void showAdView(View nativeAdView, String adshowEvent) {
        if (!isFinishing()) {
            adContainer.setVisibility(View.VISIBLE);
            ViewGroup parent = (ViewGroup) nativeAdView.getParent();
            if (parent != null) {
                parent.removeView(nativeAdView);
            }
            adContainer.removeAllViews();
            adContainer.addView(nativeAdView);
            if (!StringUtil.isEmpty(adshowEvent)) {
                AnalyticsEvents.sendEvent(getContext(), adshowEvent);
            }
        }
    }
    private void showInterstitial() {
        if (AdUtils.hasSocialAppInstalled(getContext())) {
            interstitialAd = daily.remind.luckad.facebook.InterstitialAdManager.getInstance(getContext()).getNextAd();
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                PinkiePie.DianePieNull();
                setFbInterstitialListener(getContext(), "AD_V1_Report_Result_FBCHclick", "AD_V1_Report_Result_FBCHshow");
            }
        } else {
            InterstitialAdManager.getInstance(getContext()).loadInterstitialAd();
        }
    }
    private void initViews() {
        periodGroup = findViewById(R.id.segment);
        weekRadio = findViewById(R.id.week);
        monthRadio = findViewById(R.id.month);
        yearRadio = findViewById(R.id.year);

        weekCheck = findViewById(R.id.week_check);
        monthCheck = findViewById(R.id.month_check);
        yearCheck = findViewById(R.id.year_check);


        pager = findViewById(R.id.viewpager);

        valueText = findViewById(R.id.text_value);
        titleText = findViewById(R.id.title);

        firstText = findViewById(R.id.first_tip_value);

        secondText = findViewById(R.id.sec_tip_value);

        backIcon = findViewById(R.id.back);
        adContainer = findViewById(R.id.ad_container);
        goalText = findViewById(R.id.text_value_goal);
        periodGroup.setOnCheckedChangeListener(this);

        // Page order is week, month, year; indexes 0 to 2 here must match the cases in
        // onPageSelected and onCheckedChanged.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new RecordFragment());
        fragments.add(new MonthReportFragment());
        fragments.add(new YearChartFragment());

        pagerAdapter = new ReportPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking a radio runs onCheckedChanged, which also syncs the check boxes and
                // refreshes the fragment of that page.
                switch (position) {
                    case 0:
                        weekRadio.setChecked(true);
                        AnalyticsEvents.sendEvent(getContext(),"v1_report_week");

                        break;
                    case 1:
                        monthRadio.setChecked(true);
                        AnalyticsEvents.sendEvent(getContext(),"v1_report_month");

                        break;
                    case 2:
                        yearRadio.setChecked(true);
                        AnalyticsEvents.sendEvent(getContext(),"v1_report_year");

                        break;
                }
            }
        });

        pager.setCurrentItem(0, false);
        // With three pages, a limit of 3 keeps all of them alive, which matches the adapter's
        // destroyItem that drops nothing.
        pager.setOffscreenPageLimit(3);

        unitMode = PreferenceHelper.getInt(getContext(),getContext().getResources().getString(R.string.drink_water_session_select_unit),1);
        // Both default to 0. The larger is shown and a tie shows manual: recommend 1800 and manual
        // 2200 shows 2200, and with neither set the text is 0.
        long recommend = PreferenceHelper.getInt(getContext(),getContext().getResources().getString(R.string.recommend_drink_water_target),0);
        long manual = PreferenceHelper.getInt(getContext(),getContext().getResources().getString(R.string.manual_water_target),0);
        if(recommend>manual){
            goalText.setText(String.valueOf(recommend));
        }else{
            goalText.setText(String.valueOf(manual));
        }

        // In a right-to-left layout the back arrow is mirrored.
        if(androidx.core.text.TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault())== View.LAYOUT_DIRECTION_RTL){
            // rtl
            backIcon.setText("{WD_ICON_BACK_RTL}");

        }else{
            backIcon.setText("{WD_ICON_BACK}");
        }

    }


    /**
     * Pro users get no ads at all. For others, the interstitial branch runs only while the
     * report_interstitial_ad flag is true. The flag is set to false before anything is shown, so
     * the branch runs once until the flag is set back. The native ad is requested on every open.
     */
    private void initAds() {
            if (PrefsHelper.isPro(getContext())) {
                // pro
            } else {
                // not pro
                if (PreferenceHelper.getBoolean(getContext(), getContext().getResources().getString(R.string.report_interstitial_ad), true)) {
                    PreferenceHelper.putBoolean(getContext(), getContext().getResources().getString(R.string.report_interstitial_ad), false);
                    // Replaces any listener on the AdMob interstitial manager with one that sends
                    // the report's display and click events.
                    InterstitialAdManager.getInstance(getContext()).setListener(new InterstitialAdListener2() {
                        @Override
                        public void onAdFailed() {
                        }

                        @Override
                        public void onAdDisplayed() {
                            AnalyticsEvents.sendEvent(getContext(), "AD_V1_Report_Result_adCHshow");
                        }

                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdClicked() {
                            AnalyticsEvents.sendEvent(getContext(), "AD_V1_Report_Result_adCHclick");
                        }
                    });
                    // A cached interstitial that is already loaded is shown at once.
                    com.google.android.gms.ads.InterstitialAd interstitialAd = InterstitialAdManager.getInstance(getContext()).getNextAd();
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        PinkiePie.DianePie();
                    }
                }

                loadNativeAd();


            }
    }

    /**
     * Tries, in order, a cached AdMob native ad, the current Facebook banner, then the next
     * Facebook banner, and each hit goes through showAdView. When none is ready, loadAdmobNativeAd
     * registers callbacks, and the loadAds call at the end starts the AdMob load they wait for.
     * That loadAds call runs on every path.
     */
    private void loadNativeAd() {
        NativeAdItem nativeAdItem = AdmobAdLoader.getInstance(getContext()).getNextAd();
        if (nativeAdItem != null) {
            UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(getContext()).inflate(daily.remind.luckad.R.layout.layout_ad_process_shell_long, null, false);
            com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd = nativeAdItem.getNativeAd();
            AdmobAdLoader.getInstance(getContext()).inflateBannerAd(nativeAd, adView);
            showAdView(adView, "AD_V1_Report_adshow");
            // Any source name other than "AdmobAdDrinkResult" attaches the click listener to
            // AdmobAdLoader.
            setNativeAdClickListener(getContext(), "AdmobAdHome");
        } else {
            NativeBannerAd nativeBannerAd = NativeBannerManager.getInstance(getContext()).getCurrentAd();
            if (nativeBannerAd != null && nativeBannerAd.isAdLoaded()) {
                // 展示fb native ad
                View nativeView = LayoutInflater.from(getContext()).inflate(daily.remind.luckad.R.layout.layout_ad_fb_native_banner_shell, null, false);
                NativeBannerManager.getInstance(getContext()).inflateAd(nativeBannerAd, nativeView, getContext());
                showAdView(nativeView, "AD_V1_Report_FBshow");
                // With isShowAd false, this listener only records clicks, so a later Facebook load
                // won't place a second ad.
                loadFbNativeBanner(getContext(), false);
            } else {
                NativeBannerAd nextAd = NativeBannerManager.getInstance(getContext()).getNextAd();
                nativeBannerAd = nextAd;
                if (nextAd != null && nativeBannerAd.isAdLoaded()) {

                    // 展示fb native ad
                    View nativeView = LayoutInflater.from(getContext()).inflate(daily.remind.luckad.R.layout.layout_ad_fb_native_banner_shell, null, false);
                    NativeBannerManager.getInstance(getContext()).inflateAd(nextAd, nativeView, getContext());
                    showAdView(nativeView, "AD_V1_Report_FBshow");

                    loadFbNativeBanner(getContext(), false);
                } else {
                    // Nothing cached is ready, so the ad has to come from a load callback, and
                    // canShowAd is still true for it.
                    loadAdmobNativeAd();
                }
            }
        }

        AdmobAdLoader.getInstance(getContext()).loadAds();
    }

    /**
     * The listener only sends the report click event. sourceType picks which loader receives it,
     * and any failure while installing is printed and swallowed.
     */
    public void setNativeAdClickListener(final Context context, final String sourceType) {
        try {
            NativeAdListener2 nativeListener = new NativeAdListener2() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdDisplayed() {
                }

                @Override
                public void onAdClicked() {
                    AnalyticsEvents.sendEvent(context, "AD_V1_Report_adclick");

                }
            };
            if (sourceType.equals("AdmobAdDrinkResult")) {
                DrinkResultAdLoader.getInstance(context).setAdListener(nativeListener);

            } else {
                AdmobAdLoader.getInstance(context).setAdListener(nativeListener);
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
    /**
     * Only installs a listener on the Facebook banner manager; the load itself is started
     * elsewhere, as in onCreate or after an AdMob failure. isShowAd decides whether a loaded
     * banner is placed in the container.
     */
    public void loadFbNativeBanner(final Context context,final boolean isShowAd) {
        try {
            NativeAdCallback listener = new NativeAdCallback() {
                @Override
                public void onAdError() {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (isShowAd && canShowAd) {
                        canShowAd = false;
                        // 展示fb native
                        try {
                            // The loaded banner is read back from the manager, not taken from the
                            // callback's ad argument.
                            NativeBannerAd nativeAd = NativeBannerManager.getInstance(context).getCurrentAd();
                            View adView = LayoutInflater.from(context).inflate(daily.remind.luckad.R.layout.layout_ad_fb_native_banner_shell, null, false);
                            if (nativeAd != null) {
                                NativeBannerManager.getInstance(context).inflateAd(nativeAd, adView, context);
                                if (adContainer != null && adView != null) {
                                    ViewGroup parent = (ViewGroup) adView.getParent();
                                    if (parent != null) {
                                        parent.removeView(adView);
                                    }
                                    AnalyticsEvents.sendEvent(getContext(), "AD_V1_Report_fb_no_yes");
                                    adContainer.setVisibility(View.VISIBLE);
                                    adContainer.removeAllViews();
                                    adContainer.addView(adView);

                                }
                            }

                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    try {
                        AnalyticsEvents.sendEvent(context, "AD_V1_Report_fbclick");
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            };

            NativeBannerManager.getInstance(context).setListener(listener);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void loadAdmobNativeAd() {
        try {
            // Registers callbacks without loading anything; the loadAds call in loadNativeAd
            // starts the load once they are in place.
            UnifiedAdCallback callback = new UnifiedAdCallback() {
                @Override
                public void onAdReady() {
                    // 广告加载成功
                    try {
                        if (canShowAd) {
                            canShowAd = false;
                            UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(getContext()).inflate(daily.remind.luckad.R.layout.layout_ad_process_shell_long, null, false);
                            com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd = AdmobAdLoader.getInstance(getContext()).getCurrentAd().getNativeAd();
                            AdmobAdLoader.getInstance(getContext()).inflateBannerAd(nativeAd, adView);
                            showAdView(adView, "AD_V1_Report_ad_no_yes");
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

                @Override
                public void onLoadFailed() {
                    // 广告加载失败
                    loadFbNativeBanner(getContext(), true);
                    NativeBannerManager.getInstance(getContext()).loadAd();
                }
            };

            AdmobAdLoader.getInstance(getContext()).setLoadListener(callback);

            // Clicks on an ad placed by onAdReady send the home click event.
            NativeAdListener2 nativeListener = new NativeAdListener2() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdDisplayed() {
                }

                @Override
                public void onAdClicked() {
                    try {
                        AnalyticsEvents.sendEvent(getContext(), "AD_V1_Home_ADclick");
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            };

            AdmobAdLoader.getInstance(getContext()).setAdListener(nativeListener);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Each case moves the pager, keeps one check box checked and refreshes that page's
        // fragment through its static instance. The refresh is skipped while that instance is
        // null.
        switch (checkedId) {
            case R.id.week:
                pager.setCurrentItem(0, true);
                weekCheck.setChecked(true);
                monthCheck.setChecked(false);
                yearCheck.setChecked(false);
                if (RecordFragment.getInstance() != null) {
                    RecordFragment.getInstance().refresh(this);
                }
                break;
            case R.id.month:
                pager.setCurrentItem(1, true);

                weekCheck.setChecked(false);
                monthCheck.setChecked(true);
                yearCheck.setChecked(false);

                if (MonthReportFragment.getInstance() != null) {
                    MonthReportFragment.getInstance().refreshStatistics(this);
                }
                break;
            case R.id.year:
                pager.setCurrentItem(2, true);
                weekCheck.setChecked(false);
                monthCheck.setChecked(false);
                yearCheck.setChecked(true);

                if (YearChartFragment.getInstance() != null) {
                    YearChartFragment.getInstance().refresh(this);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ImmersiveHelper.apply(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // The week event is sent here because page 0 is the first page shown.
        AnalyticsEvents.sendEvent(getContext(),"v1_report_page");
        AnalyticsEvents.sendEvent(getContext(),"v1_report_week");

        // Registration makes updateStatic receive DrinkCycle events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        setTitle(getResources().getString(R.string.store_product_1_name));


        // Facebook banners are preloaded only for non-pro users when hasSocialAppInstalled is
        // true, so loadNativeAd may find one ready.
        if (!PrefsHelper.isPro(getContext())) {
            if (AdUtils.hasSocialAppInstalled(getContext())) {
                NativeBannerManager.getInstance(getContext()).loadAd();
            }
        }
        initViews();
        // The worker writes today's goal into the goal history that the pages read, and fills the days missing
        // before it.
        WorkManager.getInstance(getContext()).enqueueUniqueWork("EveryDayGoalWorker", ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(EveryDayGoalWorker.class).setInputData(new Data.Builder().putInt("goal",
                        PreferenceHelper.getInt(getContext(), getContext().getResources().getString(R.string.key_goal_ml), 2000)).build()).build());
        // The goal worker above is queued with REPLACE, so reopening the screen swaps a
        // still-pending run for one carrying the current goal, or 2000 when the key is unset. Ads
        // come last, after initViews has found the ad container.
        initAds();
    }


    /**
     * The ad managers are reached through getInstance and keep listeners that refer back to this
     * activity, so those listeners are cleared here. This is done only for non-pro users, the only
     * ones for whom initAds installs them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        setResult(RESULT_OK);

        if (!PrefsHelper.isPro(getContext())) {
                NativeBannerManager.getInstance(getContext()).setListener(null);

                AdmobAdLoader.getInstance(getContext()).setAdListener(null);
                AdmobAdLoader.getInstance(getContext()).setLoadListener(null);
                InterstitialAdManager.getInstance(getContext()).setListener(null);
                if (interstitialAd != null) {
                    interstitialAd.setAdListener(null);
                }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Serves the prebuilt fragments by index and never creates or drops pages, so positions follow
     * the list order built in initViews.
     */
    class ReportPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private ArrayList<Fragment> fragments;

        public ReportPagerAdapter(FragmentManager fm, ArrayList<Fragment> data) {
            super(fm);
            fragments = data;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // pages are kept alive; nothing is destroyed here
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }


    /**
     * Runs on the main thread for each posted DrinkCycle, and a null event is ignored. The title
     * puts the unit before the frequency label, or after it in right-to-left layouts, and uses the
     * ounce unit for any unitMode other than 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateStatic(DrinkCycle cycle) {
        if (null == cycle) {
            return;
        }
        if (androidx.core.text.TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault())== View.LAYOUT_DIRECTION_RTL) {
            if(unitMode!=1){
                titleText.setText(getResources().getString(R.string.freq)+"/"+getContext().getResources().getString(R.string.reminder_drink_unit_1_oz));
            }else{
                titleText.setText(getResources().getString(R.string.freq)+"/"+getContext().getResources().getString(R.string.interval_unit_1));
            }
        } else {
            if(unitMode!=1){
                titleText.setText(getContext().getResources().getString(R.string.reminder_drink_unit_1_oz)+"/"+getResources().getString(R.string.freq));
            }else{
                titleText.setText(getContext().getResources().getString(R.string.interval_unit_1)+"/"+getResources().getString(R.string.freq));
            }
        }

        // When unitMode is 1, getDailyMl is shown as it is; any other mode converts it
        // from ml to oz.
        if(unitMode==1){
            valueText.setText(String.valueOf(cycle.getDailyMl()));
        }else{
            valueText.setText(UnitConverter.mlToOzText(cycle.getDailyMl()));

        }
        // The drink count and goal percentage are shown as raw numbers, with no unit or percent
        // sign.
        firstText.setText(String.valueOf(cycle.getDailyDrinks()));
        secondText.setText(String.valueOf(cycle.getGoalPercent()));
    }

}
