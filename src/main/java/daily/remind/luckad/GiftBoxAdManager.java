/*
 * Drives a gift box tap that shows one native ad in a translucent full-screen dialog.
 * bindGiftBoxView installs a click listener that drops double taps and calls loadGiftBoxAd. That
 * method takes the first ad available from the drink-result Admob loader, then the home Admob
 * loader, then, only when a social app is installed, the Facebook manager. Each show method stores
 * the dialog in a static field and wires a close icon, a refresh frame that rebinds the next ad
 * into the same view, and a dismiss listener that detaches the ad listeners and clears the static
 * dialog. The static adSource records which Admob loader filled the view, so that
 * registerAdListener attaches click tracking to that loader.
 */
package daily.remind.luckad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.greenrobot.eventbus.EventBus;

import app.util.AppVersion;
import daily.remind.luckad.admob.AdmobAdLoader;
import daily.remind.luckad.admob.DrinkResultAdLoader;
import daily.remind.luckad.admob.NativeAdItem;
import daily.remind.luckad.admob.NativeAdListener2;
import daily.remind.luckad.facebook.NativeAdManager;
import daily.remind.luckad.facebook.NativeAdCallback;

import static app.analytics.AnalyticsEvents.sendEvent;

/**
 * Singleton holding the application context. The dialog, click listener, last click time and ad
 * source are static, so every gift box in the process shares them.
 */
public class GiftBoxAdManager {
    public static final String TAG = "GiftBoxAdManager";

    private static GiftBoxAdManager instance;
    private Context context;
    private static OnClickListener clickListener;

    // Double Click
    private static long lastClickTime;

    /**
     * The dialog currently shown. Each show method replaces it, and its dismiss listener sets it
     * back to null; isDialogShowing depends on that reset.
     */
    private static AlertDialog dialog;

    /**
     * Set to "AdmobAdHome" or "AdmobAdDrinkResult" whenever an Admob ad is bound. It starts empty
     * and the Facebook path leaves it unchanged.
     */
    private static String adSource = "";

    /**
     * Only getInstance calls this, and it passes the application context, so the singleton does
     * not hold an activity.
     */
    private GiftBoxAdManager(Context context) {
        this.context = context;
    }

    /**
     * 加载广告并显示
     */
    private void loadAndShowAd(Activity activity) {
        // Path for taps when no social app is installed. It tries the drink-result ad first, then
        // the home Admob ad, and never the Facebook ad. When the drink-result loader had nothing,
        // that loader is asked to load more, so a later tap can use it.
        try {
            Application application = activity.getApplication();
            NativeAdItem drinkResultItem = DrinkResultAdLoader.getInstance(application).getNextAd();
            if (drinkResultItem != null) {
                showAdmobDrinkDialog(activity, drinkResultItem);
            } else {
                NativeAdItem admobDialogItem = AdmobAdLoader.getInstance(application).getNextAd();
                if (admobDialogItem != null) {
                    showAdmobDialog(activity, admobDialogItem);
                }
                DrinkResultAdLoader.getInstance(application).loadAds();
            }
        } catch (Exception e) {
            // Failures are only printed, so a tap never crashes the screen.
            logError(e);
        }
    }


    /**
     * Refill used by the Facebook dialog's refresh frame. It inflates the manager's next ad into
     * the view already shown and registers a new click-logging callback. When no ad is left, the
     * view keeps the old ad.
     */
    private void bindFbNativeAd(final Activity activity, final View rootView, final Context appContext) {
        Application application = activity.getApplication();
        NativeAd nativeAd = NativeAdManager.getInstance(application).getNextAd();
        if (nativeAd != null) {
            NativeAdManager.getInstance(application).inflateAd(nativeAd, rootView, appContext);

            NativeAdCallback callback = new NativeAdCallback() {
                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdError() {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    sendEvent(appContext, "AD_V1_Home_Giftbox_FBclick");
                }
            };

            NativeAdManager.getInstance(application).setListener(callback);
        }

    }

    /**
     * fb弹窗
     */
    private void showFbDialog(final Activity activity, final NativeAd nativeAd) {
        Application application = activity.getApplication();
        dialog = new AlertDialog.Builder(activity).create();
        // Prefers a translucent full-screen theme. The two-argument Builder constructor is absent
        // on very old platforms, which surfaces as NoSuchMethodError, and the default theme is
        // used then.
        try {
            dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent).create();
        } catch (NoSuchMethodError e) {
            dialog = new AlertDialog.Builder(activity).create();
        }
        // The listeners capture this local rather than the static field, because a later dialog or
        // the dismiss listener may overwrite the field.
        final AlertDialog finalDialog = dialog;
        View view = LayoutInflater.from(application).inflate(ResourceLayouts.ad_indirect_fb_unified, null);
        NativeAdManager.getInstance(application).inflateAd(nativeAd, view, activity.getApplicationContext());

        // Attaches Facebook click tracking before the dialog appears.
        registerAdListener(application);

        ImageView closeIcon = view.findViewById(ResourceIds.closeIcon);
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
                try {
                    sendEvent(activity.getApplicationContext(), "AD_V1_Home_Giftbox_btnClose");
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Detaches click tracking and clears the static dialog, so isDialogShowing returns
                // false and a new tap can open another dialog.
                NativeAdManager.getInstance(getContext()).setListener(null);
                GiftBoxAdManager.dialog = null;
            }
        });

        FrameLayout refreshLayout = view.findViewById(ResourceIds.gift_refresh_fl);
        refreshLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh only acts while this dialog is visible. It rebinds into the same view,
                // so the dialog stays open with a new ad.
                if (nativeAd != null && finalDialog.isShowing()) {
                    sendEvent(activity.getApplicationContext(), "AD_V1_Home_Giftbox_cycle");
                    bindFbNativeAd(activity, view, activity.getApplicationContext());
                }
            }
        });

        // setContentView runs after show() because AlertDialog builds its own content when it is
        // first shown, which would replace a view set earlier.
        if (nativeAd != null) {
            finalDialog.show();
            sendEvent(activity.getApplicationContext(), "AD_V1_Home_Giftbox_FBshow");
            finalDialog.getWindow().setContentView(view);
        }


    }

    /**
     * 绑定admob广告
     *
     * @param activity
     * @param rootView
     */
    private void bindAdmobNativeAd(Activity activity, UnifiedNativeAdView rootView) {
        // Refresh for Admob dialogs. It takes the next home Admob ad, or else the next
        // drink-result ad, fills the same UnifiedNativeAdView and registers click logging on the
        // loader that supplied the ad. adSource is updated to match. If both loaders are empty,
        // the view and adSource stay as they were.
        Context context = activity.getApplication();
        NativeAdItem admobDialogItem = AdmobAdLoader.getInstance(context).getNextAd();
        if (admobDialogItem != null) {
            adSource = "AdmobAdHome";

            UnifiedNativeAd nativeAd = admobDialogItem.getNativeAd();
            AdmobAdLoader.getInstance(context).inflateUnifiedAd(nativeAd, rootView);


            NativeAdListener2 nativeAdListener2 = new NativeAdListener2() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdDisplayed() {

                }

                @Override
                public void onAdClicked() {
                    sendEvent(context, "AD_V1_Home_Giftbox_ADclick");
                }
            };


            AdmobAdLoader.getInstance(context).setAdListener(nativeAdListener2);
        } else {
            NativeAdItem drinkResultItem = DrinkResultAdLoader.getInstance(context).getNextAd();
            if (drinkResultItem != null) {
                adSource = "AdmobAdDrinkResult";
                UnifiedNativeAd nativeAd = drinkResultItem.getNativeAd();
                DrinkResultAdLoader.getInstance(context).inflateUnifiedAd(nativeAd, rootView);


                NativeAdListener2 nativeAdListener2 = new NativeAdListener2() {
                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdDisplayed() {

                    }

                    @Override
                    public void onAdClicked() {
                        sendEvent(context, "AD_V1_Home_Giftbox_ADclick");
                    }
                };
                DrinkResultAdLoader.getInstance(context).setAdListener(nativeAdListener2);
            }
        }
    }

    /**
     * Ad view of the latest Admob dialog. Refresh handlers rebind into it, and a dialog is shown
     * only when it was found in the inflated layout.
     */
    private UnifiedNativeAdView mUnifiedNativeAdView;

    /**
     * admob弹窗
     *
     * @param activity
     * @param admobDialogItem
     */
    private void showAdmobDialog(final Activity activity, final NativeAdItem admobDialogItem) {
        // Shows the home loader's ad. The dialog, close and refresh wiring match
        // showAdmobDrinkDialog; only the loader and the adSource value differ.
        Context context = activity.getApplication();
        dialog = new AlertDialog.Builder(activity).create();
        try {
            dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent).create();
        } catch (NoSuchMethodError e) {
            dialog = new AlertDialog.Builder(activity).create();
        }
        final AlertDialog finalDialog = dialog;
        View view = LayoutInflater.from(context).inflate(ResourceLayouts.ad_indirect_admob_unified, null);
        UnifiedNativeAd nativeAd = admobDialogItem.getNativeAd();

        mUnifiedNativeAdView = view.findViewById(ResourceIds.ad_layout_admob);
        AdmobAdLoader.getInstance(context).inflateUnifiedAdWithDefaultIcon(activity, nativeAd, mUnifiedNativeAdView, true);
        // adSource must be set before registerAdListener, which uses it to pick the loader for
        // click logging.
        adSource = "AdmobAdHome";
        registerAdListener(context, adSource);

        ImageView closeIcon = view.findViewById(ResourceIds.closeIcon);
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
                try {
                    sendEvent(activity.getApplicationContext(), "AD_V1_Home_Giftbox_btnClose");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the listeners on both Admob loaders, not just the home one, because a
                // refresh may have switched the view to a drink-result ad. AdDismissEvent is then
                // posted for any EventBus subscribers.
                AdmobAdLoader.getInstance(context).setLoadListener(null);
                AdmobAdLoader.getInstance(context).setAdListener(null);

                DrinkResultAdLoader.getInstance(context).setLoadListener(null);
                DrinkResultAdLoader.getInstance(context).setAdListener(null);

                EventBus.getDefault().post(new AdDismissEvent());
                GiftBoxAdManager.dialog = null;

            }
        });

        FrameLayout refreshLayout = view.findViewById(ResourceIds.gift_refresh_fl);
        refreshLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // findViewById returns null if the layout lacks the ad view; in that case refresh
                // does nothing, and the check below never shows the dialog.
                if (mUnifiedNativeAdView != null && finalDialog.isShowing()) {
                    sendEvent(activity.getApplicationContext(), "AD_V1_Home_Giftbox_cycle");
                    bindAdmobNativeAd(activity, mUnifiedNativeAdView);
                }
            }
        });

        if (mUnifiedNativeAdView != null) {
            finalDialog.show();
            sendEvent(context, "AD_V1_Home_Giftbox_ADshow");
            finalDialog.getWindow().setContentView(view);
        }


    }

    /**
     * fb的事件监听
     *
     * @param context
     */
    public static void registerAdListener(final Context context) {
        // Facebook overload: the callback logs clicks only and ignores load and error events. Any
        // Throwable while building or registering it is printed and ignored, so the dialog still
        // opens.
        try {

            NativeAdCallback nativeAdCallback = new NativeAdCallback() {
                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdError() {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    sendEvent(context, "AD_V1_Home_Giftbox_FBclick");
                }
            };
            NativeAdManager.getInstance(context).setListener(nativeAdCallback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * admob的事件监听
     *
     * @param context
     */
    public static void registerAdListener(final Context context, String adSource) {
        // Admob overload: it attaches the same click logging to the loader named by adSource. Any
        // other value, including the initial empty string, attaches nothing. A null adSource
        // throws at equals, and the catch swallows it.
        try {
            NativeAdListener2 nativeAdListener2 = new NativeAdListener2() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdDisplayed() {

                }

                @Override
                public void onAdClicked() {
                    sendEvent(context, "AD_V1_Home_Giftbox_ADclick");
                }
            };
            if (adSource.equals("AdmobAdHome")) {
                AdmobAdLoader.getInstance(context).setAdListener(nativeAdListener2);
            } else if (adSource.equals("AdmobAdDrinkResult")) {
                DrinkResultAdLoader.getInstance(context).setAdListener(nativeAdListener2);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logError(Throwable throwable) {
        // Only prints the stack trace; callers route load failures here so they never reach the
        // UI.
        throwable.printStackTrace();
    }

    public static GiftBoxAdManager getInstance(Context context) {
        // Lazily created on the first call; later calls ignore their context argument and return
        // the first instance.
        if (instance == null) {
            instance = new GiftBoxAdManager(context.getApplicationContext());
        }
        return instance;
    }

    private void showGiftBox(Activity activity) {
        loadGiftBoxAd(activity);
    }

    /*
     * admob 广告弹窗
     * */
    private void showAdmobDrinkDialog(final Activity activity, final NativeAdItem admobDialogItem) {
        // Same dialog as showAdmobDialog, but filled from the drink-result loader with adSource
        // "AdmobAdDrinkResult". Its refresh still goes through bindAdmobNativeAd, which prefers
        // the home loader.
        Context context = activity.getApplication();
        dialog = new AlertDialog.Builder(activity).create();
        try {
            dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent).create();
        } catch (NoSuchMethodError e) {
            dialog = new AlertDialog.Builder(activity).create();
        }
        final AlertDialog finalDialog = dialog;
        View view = LayoutInflater.from(context).inflate(ResourceLayouts.ad_indirect_admob_unified, null);
        UnifiedNativeAd nativeAd = admobDialogItem.getNativeAd();

        mUnifiedNativeAdView = view.findViewById(ResourceIds.ad_layout_admob);
        DrinkResultAdLoader.getInstance(context).inflateUnifiedAdWithDefaultIcon(activity, nativeAd, mUnifiedNativeAdView, true);
        adSource = "AdmobAdDrinkResult";
        registerAdListener(context, adSource);

        ImageView closeIcon = view.findViewById(ResourceIds.closeIcon);
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
                try {
                    sendEvent(activity.getApplicationContext(), "AD_V1_Home_Giftbox_btnClose");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AdmobAdLoader.getInstance(context).setLoadListener(null);
                AdmobAdLoader.getInstance(context).setAdListener(null);

                DrinkResultAdLoader.getInstance(context).setLoadListener(null);
                DrinkResultAdLoader.getInstance(context).setAdListener(null);

                EventBus.getDefault().post(new AdDismissEvent());
                GiftBoxAdManager.dialog = null;

            }
        });

        FrameLayout refreshLayout = view.findViewById(ResourceIds.gift_refresh_fl);
        refreshLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUnifiedNativeAdView != null && finalDialog.isShowing()) {
                    sendEvent(activity.getApplicationContext(), "AD_V1_Home_Giftbox_cycle");
                    bindAdmobNativeAd(activity, mUnifiedNativeAdView);
                }
            }
        });

        if (mUnifiedNativeAdView != null) {
            finalDialog.show();
            sendEvent(context, "AD_V1_Home_Giftbox_ADshow");
            finalDialog.getWindow().setContentView(view);
        }

    }

    public static String getAdSource() {
        // Tells code outside this class which Admob loader last filled a dialog.
        return adSource;
    }

    /**
     * 加载广告
     */
    private void loadGiftBoxAd(Activity activity) {
        // Handles each gift box tap. With a social app installed, the order is drink-result, home
        // Admob, then Facebook. Otherwise loadAndShowAd tries only the two Admob sources. If every
        // source is empty, no dialog appears.
        try {
            Application application = activity.getApplication();
            if (AdUtils.hasSocialAppInstalled(getContext())) {
                try {
                    NativeAdItem drinkResultItem = DrinkResultAdLoader.getInstance(application).getNextAd();
                    if (drinkResultItem != null) {
                        showAdmobDrinkDialog(activity, drinkResultItem);
                    } else {
                        NativeAdItem admobDialogItem = AdmobAdLoader.getInstance(application).getNextAd();
                        if (admobDialogItem != null) {
                            showAdmobDialog(activity, admobDialogItem);
                        } else {
                            NativeAd nativeAd = NativeAdManager.getInstance(application).getNextAd();
                            if (nativeAd != null) {
                                showFbDialog(activity, nativeAd);
                            }
                        }
                    }
                    // In this branch the drink-result loader is asked to load after every tap,
                    // even right after its ad was taken for display.
                    DrinkResultAdLoader.getInstance(application).loadAds();
                } catch (Exception e) {
                    logError(e);
                }
            } else {
                loadAndShowAd(activity);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    public static boolean isPlayStoreInstalled(Context context) {
        // True if either package name is reported installed.
        return AppVersion.isPackageInstalled(context, "com.android.vending") || AppVersion.isPackageInstalled(context, "market.android.com");
    }


    public static boolean isDoubleClick() {
        // A tap within 1000 ms of the previous one counts as a double click. The timestamp is
        // updated on every call, even a rejected one. For example, taps at 0, 800 and 1500 ms: the
        // second is rejected (800 ≤ 1000) and so is the third (700 ms after the second). The first
        // tap ever passes because lastClickTime is still 0.
        boolean isDoubleClick = false;
        if (lastClickTime > 0) {
            Log.i(TAG, "isDoubleClick: " + (System.currentTimeMillis() - lastClickTime));
            isDoubleClick = System.currentTimeMillis() - lastClickTime <= 1000;
        }
        lastClickTime = System.currentTimeMillis();
        return isDoubleClick;
    }

    public static boolean isDialogShowing() {
        // False when no dialog was created or the last one was dismissed.
        return dialog != null && dialog.isShowing();
    }

    public OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * 点击事件
     */
    public void setupClickListener(final Activity activity, final int index) {
        // Replaces the static listener on each call, so every gift box then opens its dialog on
        // the activity passed most recently.
        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a quick second tap before a second dialog can be stacked on the first.
                if (isDoubleClick()) {
                    return;
                }
                showGiftBox(activity);
                // Analytics failures are caught, so they cannot undo a dialog that is already
                // shown.
                try {
                    sendEvent(activity.getApplicationContext(), "AD_V1_Home_Giftbox_Click");
                    logEvent("AD_V1_Home_Giftbox_Click");
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        };


    }

    /**
     * 绑定布局
     *
     * @param itemView
     * @param position
     */
    public void bindGiftBoxView(Activity activity, LinearLayout itemView, int position) {
        // Whether or not the Play Store is installed, a non-null itemView gets the listener that
        // was just built; a null itemView is skipped.
        boolean isPlayStoreInstalled = isPlayStoreInstalled(getContext());
        setupClickListener(activity, position);

        if (!isPlayStoreInstalled) {
            if (itemView != null) {
                itemView.setOnClickListener(getClickListener());
            }
        } else {
            if (itemView != null) {
                itemView.setOnClickListener(getClickListener());
            }
        }

    }

    public Context getContext() {
        return context;
    }

    public void setCallback(AdEventCallback callback) {
    }

    public void logEvent(String event) {
    }
}
