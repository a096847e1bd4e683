/*
 * Robolectric tests for the paid side of the app: the subscription screen and its two offer
 * dialogs, BillingManager's state sync, the screens that hold ad slots, the crash handler,
 * analytics bands and ad size helpers. Buy and restore actions are checked to leave
 * PrefsHelper.isPro false, except when BillingManager is given a verified result with status 1.
 * PrefsHelper and BillingManager keep static instances, so an @After step clears them between
 * tests. The timing tests advance the main looper by hand to run delayed work.
 */
package daily.remind.drinkwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import app.analytics.AnalyticsEvents;
import app.util.TraceLog;

import daily.remind.drinkwater.core.SplashActivity;
import daily.remind.drinkwater.core.drink.DrinkActivity;
import daily.remind.drinkwater.core.drink.DrinkReultActivity;
import daily.remind.drinkwater.core.record.ReporterActivity;
import daily.remind.drinkwater.core.record.StaticReportActivity;
import daily.remind.drinkwater.core.remind.DrinkRemindWindow;
import daily.remind.drinkwater.core.remind.ReminderActivity;
import daily.remind.drinkwater.core.subscription.BillingManager;
import daily.remind.drinkwater.core.subscription.HalfSubDialog;
import daily.remind.drinkwater.core.subscription.PrefsHelper;
import daily.remind.drinkwater.core.subscription.SubActivity;
import daily.remind.drinkwater.core.subscription.TimedSubDialog;
import daily.remind.drinkwater.entity.VerifyResult;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.drinkwater.utils.crash.CrashHandler;
import daily.remind.luckad.AdUtils;
import daily.remind.luckad.ResourceIds;
import daily.remind.luckad.ResourceLayouts;
import daily.remind.luckad.facebook.NativeAdManager;

import com.facebook.ads.NativeAd;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Subscription, billing, ad placements, crash capture and analytics (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    /**
     * JUnit makes a new test object for each method, so this is that test's application.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The billing singletons keep the first Application's context and preferences: drop them after each test. */
    @After
    public void dropBillingSingletons() throws Exception {
        // A static field is set by passing null as the target object.
        for (Class<?> type : new Class<?>[]{PrefsHelper.class, BillingManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Moves the clock 3 seconds so that delayed posts, such as splash timers, run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void subActivityShowsBothPricesAndBuyAndRestoreStayUnpaid() {
        // Both prices are checked as displayed, with no store connection in the test.
        SubActivity sub = Robolectric.buildActivity(SubActivity.class).setup().get();
        idle();
        assertEquals("$2.99", text(sub.getWindow().getDecorView(), R.id.tv_subbill_month_price));
        assertEquals("$5.99", text(sub.getWindow().getDecorView(), R.id.tv_subbill_year_price));

        // Picking the month plan shows a dialog with the IAP_not_support message.
        sub.findViewById(R.id.ll_subbill_month).performClick();
        idle();
        assertEquals(app.getString(R.string.IAP_not_support),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message_text));
        sub.findViewById(R.id.btn_subbill_year).performClick();
        idle();
        // Restoring with no purchase keeps the screen open and shows restore_nosub_tip; only the
        // dialog's cancel button finishes the activity.
        sub.findViewById(R.id.tv_subbill_restore).performClick();
        idle();
        Dialog restore = ShadowDialog.getLatestDialog();
        assertTrue(restore.isShowing());
        assertEquals(app.getString(R.string.restore_nosub_tip), text(restore.getWindow().getDecorView(), R.id.message_text));
        assertFalse(sub.isFinishing());
        assertFalse(PrefsHelper.isPro(app));
        sub.findViewById(R.id.tv_dialog_subbill_cancel).performClick();
        assertTrue(sub.isFinishing());
    }

    @Test
    public void timedOfferCountsDownFromItsHourAndGoesOnTicking() {
        // The host is created and started but not resumed; this is enough to hold the dialog
        // fragment.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create().start();
        TimedSubDialog offer = new TimedSubDialog();
        offer.showDialog(host.get().getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        View root = offer.getDialog().getWindow().getDecorView();
        // The two fields are combined as first*60+second, and the result must fall in (3590,
        // 3600]: for example, 59 and 58 give 3598, just under one hour in seconds.
        long shown = Long.parseLong(text(root, R.id.timingSubHourNumText)) * 60 + Long.parseLong(text(root, R.id.timingSubSecondText));
        assertTrue(shown > 3590 && shown <= 3600);
        // Showing the offer stores its start time under sp_key_half_sub_time.
        assertTrue(PrefsHelper.getInstance(app).getLong("sp_key_half_sub_time", 0) > 0);

        // One more second of clock must lower the count by exactly one while the dialog stays
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long later = Long.parseLong(text(root, R.id.timingSubHourNumText)) * 60 + Long.parseLong(text(root, R.id.timingSubSecondText));
        assertEquals(shown - 1, later);
        assertTrue(offer.isDialogShowing());
    }

    @Test
    public void halfPriceOfferShowsItsPriceAndBuyStaysUnpaid() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create().start();
        HalfSubDialog offer = new HalfSubDialog();
        offer.showDialog(host.get().getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        View root = offer.getDialog().getWindow().getDecorView();
        // The price line is "$3.99/" followed by the sub_month string.
        assertEquals("$3.99/" + app.getString(R.string.sub_month), text(root, R.id.price_module_price_offered_inapp));
        assertTrue(PrefsHelper.getInstance(app).getLong("sp_key_half_sub_time2", 0) > 0);

        root.findViewById(R.id.price_module_cta).performClick();
        // The toast uses a custom view, whose txt_msg carries billing_unavailable.
        assertEquals(app.getString(R.string.billing_unavailable), text(ShadowToast.getLatestToast().getView(), R.id.txt_msg));
        assertFalse(PrefsHelper.isPro(app));
    }

    @Test
    public void billingStateSyncLeavesTheAppUnpaidUntilAVerifiedPurchase() {
        // getInstance builds the billing client at once, but billingReady stays false, and while
        // it is false queryPurchases returns null.
        BillingManager billing = BillingManager.getInstance(app);
        assertNotNull(billing.billingClient);
        assertFalse(BillingManager.billingReady);
        assertNull(billing.queryPurchases());
        assertFalse(PrefsHelper.isPro(app));

        SubActivity sub = Robolectric.buildActivity(SubActivity.class).setup().get();
        // A status 0 verification leaves the app unpaid; status 1 marks it pro and finishes the
        // open SubActivity.
        VerifyResult none = new VerifyResult();
        none.setStatus(0);
        billing.onSucess(1001, none);
        assertFalse(PrefsHelper.isPro(app));
        VerifyResult paid = new VerifyResult();
        paid.setStatus(1);
        billing.onSucess(1001, paid);
        assertTrue(PrefsHelper.isPro(app));
        assertTrue(sub.isFinishing());
    }

    @Test
    public void eachAdPlacementScreenOpensAndGoesOnWithoutAFill() {
        // Offline, so that Home's update check does not look up the maker's host.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The splash screen must still start a next screen when offline.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertNotNull(shadowOf(splash).getNextStartedActivity());

        // Each screen must stay open with empty ad containers: ids that are missing or are not a
        // ViewGroup are skipped.
        Class<?>[] screens = {HomeActivity.class, DrinkActivity.class, DrinkReultActivity.class,
                ReminderActivity.class, DrinkRemindWindow.class, ReporterActivity.class, StaticReportActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            idle();
            assertFalse(screen.getSimpleName(), activity.isFinishing());
            for (int id : new int[]{R.id.ad_container, R.id.llAdContainer, R.id.llContainer}) {
                View container = activity.findViewById(id);
                if (container instanceof android.view.ViewGroup) {
                    assertEquals(screen.getSimpleName(), 0, ((android.view.ViewGroup) container).getChildCount());
                }
            }
            // On Home the gift box stays hidden, and Back opens the exit dialog, identified by its
            // exit_report_exit view.
            if (activity instanceof HomeActivity) {
                assertEquals(View.GONE, activity.findViewById(R.id.linear_ad_gift_box).getVisibility());
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.exit_report_exit));
            }
        }
    }

    @Test
    public void crashHandlerWritesTheCrashWhenFlaggedAndHandsItOnOtherwise() throws Exception {
        // A CrashHandler is already the default handler before this test registers its own.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(before instanceof CrashHandler);
        final List<Throwable> handedOn = new ArrayList<>();
        try {
            // The lambda is the next handler in the chain; it records each throwable that is
            // passed on to it.
            new CrashHandler(app, (thread, ex) -> handedOn.add(ex)).register();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

            IllegalStateException crash = new IllegalStateException("boom");
            // A plain crash with the log disabled is passed on once.
            handler.uncaughtException(Thread.currentThread(), crash);
            assertEquals(1, handedOn.size());
            // A crash whose top frame is in com.google.android.gms.ads is not passed on, so the
            // count stays 1.
            Throwable gms = new RuntimeException("gms");
            gms.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.google.android.gms.ads.Loader", "load", "Loader.java", 1)});
            handler.uncaughtException(Thread.currentThread(), gms);
            assertEquals(1, handedOn.size());

            File root = app.getFilesDir();
            PreferenceHelper.putString(app, app.getString(R.string.key_storage_root), root.getPath());
            PreferenceHelper.putBoolean(app, app.getString(R.string.key_crash_log_enabled), true);
            handler.uncaughtException(Thread.currentThread(), crash);
            String log = new String(Files.readAllBytes(new File(root, "DrinkWater/crash.txt").toPath()), "UTF-8");
            assertTrue(log.contains("java.lang.IllegalStateException: boom"));
            assertEquals(1, handedOn.size());
        } finally {
            // The earlier default handler is restored even if an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void analyticsSendsTheBandOfEachValue() {
        // Logging is switched on so that each sent event appears under the "DrinkWater" tag, and
        // it is switched off again in finally.
        TraceLog.setEnabled(true);
        try {
            AnalyticsEvents.sendWaterEvent(app, 1500);
            AnalyticsEvents.sendWaterEvent(app, 299);
            AnalyticsEvents.sendAgeEvent(app, 30);
            AnalyticsEvents.sendActivityLevelEvent(app, 5);
        } finally {
            TraceLog.setEnabled(false);
        }
        StringBuilder sent = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DrinkWater")) {
            if (item.msg.contains("sendEvent ")) {
                // The offset 10 is the length of "sendEvent ", so only the event name after it is
                // kept.
                sent.append(item.msg.substring(item.msg.indexOf("sendEvent ") + 10)).append(';');
            }
        }
        // 1500 ml falls in the 1500 to 2000 band and age 30 in the 30 to 55 band; 299 ml and
        // activity level 5 log no event.
        assertEquals("v1_1500ml_2000ml;v1_age_30_55;", sent.toString());
    }

    /** Ad views take the screen less a 20 dp margin, and a native ad bound twice keeps one AdChoices mark. */
    @Test
    @Config(qualifiers = "w320dp-h470dp-xhdpi")
    public void adViewsFitTheScreenAndABoundAdKeepsOneAdChoicesMark() {
        // 320 dp at xhdpi is 640 px wide. With integer division, the ad height is 600*84/160 = 315
        // px, and the video height is 5400/16 = 337 px.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 640 px wide less 40 px of margin.
        assertEquals(600 * 84 / 160, AdUtils.getAdHeight(activity));
        assertEquals(600 * 9 / 16, AdUtils.getVideoHeight(activity));

        // Inflating with a null parent gives the layer as a detached view.
        View layer = LayoutInflater.from(activity).inflate(ResourceLayouts.ad_indirect_fb_unified, null);
        NativeAd ad = new NativeAd(activity, "");
        // The same ad is bound to the same layer twice, and the AdChoices layer must still hold a
        // single child.
        NativeAdManager.getInstance(activity).inflateAd(ad, layer, activity);
        NativeAdManager.getInstance(activity).inflateAd(ad, layer, activity);
        assertEquals(1, ((ViewGroup) layer.findViewById(ResourceIds.ad_adchoiceLayer)).getChildCount());
    }
}
