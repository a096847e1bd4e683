/*
 * Shows the dialog that appears when the user leaves the app, filling it with a native ad when one
 * is ready. showExitAd picks the ad source and calls one of three builders. Each builder stores
 * its dialog in the static dialog field, inflates a layout and wires its buttons, then calls
 * show() before setContentView so the inflated view replaces the dialog's default content. On
 * every variant the exit button commits a boolean preference as true and finishes the activity. On
 * API 28 and above all three share the backKeyFlag two-press back handling, and the default
 * variant also opens the report screen from several of its views.
 */
package daily.remind.drinkwater.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.analytics.AnalyticsEvents;
import daily.remind.drinkwater.base.BaseApplication;
import daily.remind.drinkwater.core.record.StaticReportActivity;
import daily.remind.drinkwater.core.subscription.PrefsHelper;
import daily.remind.luckad.AdUtils;
import daily.remind.luckad.admob.AdmobAdLoader;
import daily.remind.luckad.admob.DrinkResultAdLoader;
import daily.remind.luckad.admob.NativeAdItem;
import daily.remind.luckad.admob.NativeAdListener2;
import daily.remind.luckad.admob.NativeAdLoader;
import daily.remind.luckad.admob.SplashAdLoader;
import daily.remind.luckad.facebook.NativeAdManager;
import daily.remind.luckad.facebook.NativeAdCallback;

public class ExitDialogUtils {
    /**
     * Log tag for the Log.i calls in the AdMob ad variant.
     */
    public static final String TAG = "g";
    /**
     * Most recently built exit dialog, shared by all builders and read by the back-key listeners
     * to confirm it is still showing; setDialog and the default dialog's handlers clear it.
     */
    private static AlertDialog dialog;
    // Toggled on each back key press while the exit dialog is showing
    public static boolean backKeyFlag = true;

    /**
     * Builds the Facebook native ad variant: NativeAdManager binds the ad into the inflated layout
     * before the dialog shows, and a NativeAdCallback reports clicks.
     */
    public static void showNativeAdDialog(final Activity activity, final NativeAd nativeAd) {
        try {
            dialog = new AlertDialog.Builder(activity).create();
            try {
                // The builder that takes a theme is tried for a translucent window; if that
                // constructor is missing at runtime, the NoSuchMethodError falls back to the
                // default theme.
                dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent).create();
            } catch (NoSuchMethodError e2) {
                dialog = new AlertDialog.Builder(activity).create();
            }
            // Local alias for the field just assigned; the listeners below close over this
            // instance rather than the field.
            AlertDialog dialog2 = ExitDialogUtils.dialog;
            // Inflated with no parent, so the view becomes the window's whole content once it is
            // set below.
            View adRootView = LayoutInflater.from(activity.getApplicationContext()).inflate(2131427467, null);
            final MediaView mediaView = (MediaView) adRootView.findViewById(2131231129);
            if (mediaView != null) {
                // The media view spans the width, with its height from AdUtils.getVideoHeight;
                // this step is skipped if the layout has no such view.
                mediaView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AdUtils.getVideoHeight(activity)));
            }
            NativeAdManager.getInstance(BaseApplication.getAppContext()).inflateAd(nativeAd, adRootView, BaseApplication.getAppContext());
            dialog2.show();
            // Content is set after show() because the dialog builds its own default content on
            // first show, and this call then replaces it.
            dialog2.getWindow().setContentView(adRootView);
            final AlertDialog dialog = dialog2;
            dialog2.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    AnalyticsEvents.sendEvent(activity, "AD_V1_Exit_Dialogshow");
                }
            });
            TextView textBtn = (TextView) adRootView.findViewById(2131230920);
            textBtn.setText(2131689597);
            Context context = activity.getApplicationContext();
            textBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // This dialog is the final local captured above, not the static field, so the
                    // click still works after the field has been cleared elsewhere.
                    if (dialog != null) {
                        dialog.dismiss();
                        // setDialog(null) forgets the field and detaches the old dialog's cancel
                        // listener.
                        ExitDialogUtils.setDialog(null);
                        // The flag, under a key read from resources, is committed before the
                        // activity finishes.
                        PreferenceHelper.putBoolean(activity, activity.getResources().getString(2131689815), true);
                        activity.finish();
                    }
                }
            });
            // On API 28 and above, back presses are counted through backKeyFlag on their release.
            // The first non-repeated back press only clears the flag and the second dismisses the
            // dialog. Back keys are consumed, so the default cancel handling does not run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ExitDialogUtils.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        // Only the release counts, so one press, held or not, counts only once.
                        if (!(ExitDialogUtils.dialog == null || keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_UP || keyEvent.getRepeatCount() != 0 || !ExitDialogUtils.dialog.isShowing())) {
                            if (!ExitDialogUtils.backKeyFlag) {
                                dialogInterface.dismiss();
                                ExitDialogUtils.backKeyFlag = true;
                            } else {
                                ExitDialogUtils.backKeyFlag = false;
                            }
                        }
                        // Other keys return false and keep their default handling.
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
            }
            // Only clicks are acted on; the load and error callbacks do nothing here.
            NativeAdCallback nativeAdCallback = new NativeAdCallback() {
                public void onAdError() {
                }

                public void onAdLoaded(Ad ad) {
                }

                public void onAdClicked(Ad ad) {
                    try {
                        // context is the application context captured above; a failing analytics
                        // call is printed so the click path carries on.
                        AnalyticsEvents.sendEvent(context, "AD_V1_Exit_FBclick");
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            };
            // Registers the click-reporting callback with the NativeAdManager obtained from the
            // application context.
            NativeAdManager.getInstance(context).setListener(nativeAdCallback);
            // Both events are sent once the dialog has been built and shown.
            AnalyticsEvents.sendEvent(context, "AD_V1_Exit_FBshow");
            AnalyticsEvents.sendEvent(BaseApplication.getAppContext(), "AD_V1_Exit_Dialogshow");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Shows an AdMob unified native ad. adSource must be one of the four loader tags, otherwise the
     * ad is never inflated and no listener is set. A null adSource throws and is swallowed by the
     * catch.
     */
    public static void showAdmobAdDialog(final Activity activity, UnifiedNativeAd nativeAd, String adSource) {
        Log.i(TAG, "AdMobAdvanced Ad::inflateUnifiedAdExit ");
        try {
            dialog = new AlertDialog.Builder(activity).create();
            try {
                // Uses the same translucent-theme attempt and fallback as the Facebook variant.
                dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent).create();
            } catch (NoSuchMethodError e2) {
                dialog = new AlertDialog.Builder(activity).create();
            }
            AlertDialog dialog2 = ExitDialogUtils.dialog;
            View adRootView = LayoutInflater.from(activity.getApplicationContext()).inflate(2131427446, null);
            // The media view is looked up inside the UnifiedNativeAdView; if that view is missing
            // from the layout, the lookup throws into the catch below.
            UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) adRootView.findViewById(2131230789);
            com.google.android.gms.ads.formats.MediaView mediaView = (com.google.android.gms.ads.formats.MediaView) unifiedNativeAdView.findViewById(2131230790);
            // Captured for the click and ad listeners, which use this instance rather than the
            // static field.
            final AlertDialog dialog = dialog2;
            if (mediaView != null) {
                // The height comes from AdUtils.getAdHeight, unlike the video height used by the
                // Facebook variant.
                mediaView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AdUtils.getAdHeight(activity)));
            }
            // The same tag later picks the loader that receives the listener, so binding and
            // events go through one loader; for example AdmobAdSplash uses SplashAdLoader for
            // both.
            if (adSource.equals("AdmobAdHome")) {
                AdmobAdLoader.getInstance(activity.getApplicationContext()).inflateUnifiedAd(nativeAd, unifiedNativeAdView);
            } else if (adSource.equals("AdmobAdDrinkResult")) {
                DrinkResultAdLoader.getInstance(activity.getApplicationContext()).inflateUnifiedAd(nativeAd, unifiedNativeAdView);
            } else if (adSource.equals("AdmobAdSplash")) {
                SplashAdLoader.getInstance(activity.getApplicationContext()).inflateUnifiedAd(nativeAd, unifiedNativeAdView);
            } else if (adSource.equals("AdmobAdDrink")) {
                NativeAdLoader.getInstance(activity.getApplicationContext()).inflateUnifiedAd(nativeAd, unifiedNativeAdView);
            }
            TextView textBtn = (TextView) adRootView.findViewById(2131230920);
            textBtn.setText(2131689597);
            Context context = activity.getApplicationContext();
            textBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                        ExitDialogUtils.setDialog(null);
                        PreferenceHelper.putBoolean(activity, activity.getResources().getString(2131689815), true);
                        activity.finish();
                    }
                }
            });
            // Unlike the Facebook variant, the key listener is set only when the static field is
            // non-null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ExitDialogUtils.dialog != null) {
                ExitDialogUtils.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        if (!(ExitDialogUtils.dialog == null || keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_UP || keyEvent.getRepeatCount() != 0 || !ExitDialogUtils.dialog.isShowing())) {
                            if (!ExitDialogUtils.backKeyFlag) {
                                dialogInterface.dismiss();
                                ExitDialogUtils.backKeyFlag = true;
                            } else {
                                ExitDialogUtils.backKeyFlag = false;
                            }
                        }
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
            }
            // Loader events for this ad: when it is displayed the dialog closes, a click is
            // reported, and a load does nothing.
            NativeAdListener2 adListener2 = new NativeAdListener2() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdDisplayed() {
                    try {
                        // When the loader reports the ad displayed, the exit dialog is dismissed
                        // and the field cleared; if dismiss throws, the catch still clears the
                        // field.
                        if (dialog != null) {
                            dialog.dismiss();
                            ExitDialogUtils.setDialog(null);
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                        ExitDialogUtils.setDialog(null);
                    }
                }

                @Override
                public void onAdClicked() {
                    try {
                        AnalyticsEvents.sendEvent(activity.getApplicationContext(), "AD_V1_Exit_adclick");
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            };
            // The listener is in place before the dialog is shown.
            if (adSource.equals("AdmobAdHome")) {
                AdmobAdLoader.getInstance(context).setAdListener(adListener2);
            } else if (adSource.equals("AdmobAdDrinkResult")) {
                DrinkResultAdLoader.getInstance(context).setAdListener(adListener2);
            } else if (adSource.equals("AdmobAdSplash")) {
                SplashAdLoader.getInstance(context).setAdListener(adListener2);
            } else if (adSource.equals("AdmobAdDrink")) {
                NativeAdLoader.getInstance(context).setAdListener(adListener2);
            }
            // Calls show() and then setContentView, for the same reason as in the Facebook
            // variant.
            dialog2.show();
            dialog2.getWindow().setContentView(adRootView);
        } catch (Exception e) {
            Log.i(TAG, "AdmobAdvanced::inflate error!!!");
            e.printStackTrace();
        }
    }

    /**
     * Chooses the exit dialog. Without billing support, sources are tried in order: the home,
     * drink-result, splash and drink loaders, then a Facebook ad if a social app is installed.
     * Example: the home and drink-result loaders return null and the splash item has a native ad,
     * so the AdMob dialog opens with tag AdmobAdSplash and two show events are sent. In every
     * other case the default dialog appears.
     */
    public static void showExitAd(Activity activity) {
        // A true result skips every ad source.
        if (!PrefsHelper.isBillingSupported(BaseApplication.getAppContext())) {
            NativeAdItem admobAd = AdmobAdLoader.getInstance(activity.getApplicationContext()).getNextAd();
            // For this loader and the drink-result loader only the item is checked; the splash and
            // drink loaders also require getNativeAd() to be non-null.
            if (admobAd != null) {
                try {
                    // The tag must name the loader that produced the item, so the ad is bound and
                    // listened to by that same loader.
                    showAdmobAdDialog(activity, admobAd.getNativeAd(), "AdmobAdHome");
                    AnalyticsEvents.sendEvent(activity.getApplicationContext(), "AD_V1_Exit_adshow");
                    AnalyticsEvents.sendEvent(BaseApplication.getAppContext(), "AD_V1_Exit_Dialogshow");
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                // Returns once an item exists, even if showing failed, so a failed show does not
                // fall back to the next source or to the default dialog.
                return;
            } else {
                NativeAdItem admobAdDrinkResult = DrinkResultAdLoader.getInstance(activity.getApplicationContext()).getNextAd();
                if (admobAdDrinkResult != null) {
                    try {
                        showAdmobAdDialog(activity, admobAdDrinkResult.getNativeAd(), "AdmobAdDrinkResult");
                        AnalyticsEvents.sendEvent(activity.getApplicationContext(), "AD_V1_Exit_adshow");
                        AnalyticsEvents.sendEvent(BaseApplication.getAppContext(), "AD_V1_Exit_Dialogshow");
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                    return;
                } else {
                    NativeAdItem admobAdSplash = SplashAdLoader.getInstance(activity.getApplicationContext()).getNextAd();
                    if (admobAdSplash != null && admobAdSplash.getNativeAd() != null) {
                        try {
                            showAdmobAdDialog(activity, admobAdSplash.getNativeAd(), "AdmobAdSplash");
                            AnalyticsEvents.sendEvent(activity.getApplicationContext(), "AD_V1_Exit_adshow");
                            AnalyticsEvents.sendEvent(BaseApplication.getAppContext(), "AD_V1_Exit_Dialogshow");
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                        return;
                    } else {
                        NativeAdItem admobAdDrink = NativeAdLoader.getInstance(activity.getApplicationContext()).getNextAd();
                        if (admobAdDrink != null && admobAdDrink.getNativeAd() != null) {
                            try {
                                showAdmobAdDialog(activity, admobAdDrink.getNativeAd(), "AdmobAdDrink");
                                AnalyticsEvents.sendEvent(activity.getApplicationContext(), "AD_V1_Exit_adshow");
                                AnalyticsEvents.sendEvent(BaseApplication.getAppContext(), "AD_V1_Exit_Dialogshow");
                            } catch (Throwable th) {
                                th.printStackTrace();
                            }
                            return;
                        } else if (AdUtils.hasSocialAppInstalled(BaseApplication.getAppContext())) {
                            NativeAd socialAd = NativeAdManager.getInstance(BaseApplication.getAppContext()).getNextAd();
                            // An ad whose advertiser name is empty after trimming is rejected, and
                            // the default dialog is shown instead.
                            if (!(socialAd == null || socialAd.getAdvertiserName().trim().equals(""))) {
                                // Unlike the AdMob branches, no events are sent here, because
                                // showNativeAdDialog sends its own.
                                showNativeAdDialog(activity, socialAd);
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Reached with billing support, or when no source yields a usable ad.
        showDefaultExitDialog(activity);
    }

    /**
     * Clears the old dialog's cancel listener before replacing the field; this does not dismiss
     * the old dialog. Passing null just forgets it.
     */
    public static void setDialog(AlertDialog alertDialog) {
        if (dialog != null) {
            dialog.setOnCancelListener(null);
        }
        dialog = alertDialog;
    }

    /**
     * Builds the ad-free exit dialog. The exit button finishes the activity, while the title,
     * icon, image, report button and message each dismiss the dialog and open the report screen.
     */
    public static void showDefaultExitDialog(final Activity activity) {
        try {
            // Unlike the ad variants, the layout is inflated before the dialog is created.
            View adRootView = LayoutInflater.from(activity.getApplicationContext()).inflate(2131427462, null);
            dialog = new AlertDialog.Builder(activity).create();
            try {
                dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent).create();
            } catch (NoSuchMethodError e2) {
                dialog = new AlertDialog.Builder(activity).create();
            }
            // Its text is set below through a second lookup of the same id.
            TextView reportTitle = (TextView) adRootView.findViewById(2131230800);
            ImageView reportIcon = (ImageView) adRootView.findViewById(2131230790);
            ImageView reportImage = (ImageView) adRootView.findViewById(2131231132);
            TextView exitButton = (TextView) adRootView.findViewById(2131230921);
            TextView reportButton = (TextView) adRootView.findViewById(2131231137);
            reportButton.setText(activity.getResources().getString(2131689499));
            ((TextView) adRootView.findViewById(2131230800)).setText(activity.getResources().getString(2131689688));
            TextView reportMessage = (TextView) adRootView.findViewById(2131231127);
            reportMessage.setText(activity.getResources().getString(2131689687));
            reportImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // These handlers check the static field, so a click after it has been cleared
                    // does nothing.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                        // Reset so that the next dialog's first back press again only arms the
                        // two-press dismissal.
                        backKeyFlag = true;
                        startReportActivity(activity);
                    }
                }
            });
            reportIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                        backKeyFlag = true;
                        startReportActivity(activity);
                    }
                }
            });
            reportButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                        backKeyFlag = true;
                        startReportActivity(activity);
                    }
                }
            });
            reportMessage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                        backKeyFlag = true;
                        startReportActivity(activity);
                    }
                }
            });
            reportTitle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                        backKeyFlag = true;
                        startReportActivity(activity);
                    }
                }
            });
            // Registered before show(), so it fires when this dialog appears.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    AnalyticsEvents.sendEvent(activity, "AD_V1_Exit_Dialogshow");
                }
            });
            exitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                        backKeyFlag = true;
                        // The same preference flag as in the ad variants, committed before the
                        // activity finishes.
                        PreferenceHelper.putBoolean(activity, activity.getResources().getString(2131689815), true);
                        activity.finish();
                    }
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (dialog == null) {
                    return;
                }
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        if (!(ExitDialogUtils.dialog == null || keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_UP || keyEvent.getRepeatCount() != 0 || !ExitDialogUtils.dialog.isShowing())) {
                            if (!ExitDialogUtils.backKeyFlag) {
                                dialogInterface.dismiss();
                                ExitDialogUtils.backKeyFlag = true;
                            } else {
                                ExitDialogUtils.backKeyFlag = false;
                            }
                        }
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
            }
            // Calls show() before setContentView, as the ad variants do.
            dialog.show();
            dialog.getWindow().setContentView(adRootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens StaticReportActivity from the given activity, with the class resolved against the
     * application context.
     */
    private static void startReportActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(BaseApplication.getAppContext(), StaticReportActivity.class);
        // An existing report activity is brought forward instead of a duplicate being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Started from an activity context, so no new-task flag is needed.
        activity.startActivity(intent);
    }
}
