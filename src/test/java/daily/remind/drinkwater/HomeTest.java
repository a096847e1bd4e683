/*
 * Robolectric tests that run the app's screens in-process: each test builds activities from the
 * intents the previous screen started, clicks real views, and checks the resulting database rows,
 * preferences, dialogs and started intents. setUp gives every test an offline device and a cleared
 * drink type, and onboardThenHome finishes the profile step and opens Home from the intent it
 * started. The helpers started and next drain an activity's queue of started intents, idle
 * advances the main looper, and logDrink walks one drink through the drink screen. The update and
 * list tests call the app's HTTP code against a local MockWebServer.
 */
package daily.remind.drinkwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import daily.remind.drinkwater.core.Profile2Activity;
import daily.remind.drinkwater.core.UpdateChecker;
import daily.remind.drinkwater.core.drink.DrinkActivity;
import daily.remind.drinkwater.core.drink.DrinkReultActivity;
import daily.remind.drinkwater.core.event.UpdateEvent;
import daily.remind.drinkwater.core.more.CustomAmountDialog;
import daily.remind.drinkwater.core.more.ReviewDialogActivity;
import daily.remind.drinkwater.core.more.SettingsActivity;
import daily.remind.drinkwater.core.more.WaterInfoActivity;
import daily.remind.drinkwater.core.record.ReporterActivity;
import daily.remind.drinkwater.core.record.StaticReportActivity;
import daily.remind.drinkwater.core.remind.ReminderActivity;
import daily.remind.drinkwater.db.DrinkRecords;
import daily.remind.drinkwater.db.YearRecordData;
import daily.remind.drinkwater.entity.DrinkPreset;
import daily.remind.drinkwater.http.BaseResponse;
import daily.remind.drinkwater.http.OnResponseListener;
import daily.remind.drinkwater.http.RetrofitHttpHelper;
import daily.remind.drinkwater.utils.DrinkTypePicker;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.drinkwater.utils.UnitConverter;

import com.google.gson.Gson;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockWebServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.GET;

/**
 * Home and logging a drink (issue 5), driven after the app's own onboarding end.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private App app;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        // An offline device: Home starts the update check only when a network is up.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // selectedType is static and outlives a single test in the same JVM, so it is cleared to
        // keep a drink picked in one test from showing up in the next.
        DrinkTypePicker.selectedType = null;
    }

    /** Ends onboarding the way ChooseFinishActivity hands over (default profile: 2300 ml / 80 fl oz). */
    private ActivityController<HomeActivity> onboardThenHome() {
        // The app-wide profile fields are set directly, as the earlier onboarding screens would
        // leave them; with unit type 1, Home later shows the goal as 2300, the millilitre value.
        app.age = 30;
        app.gender = 0;
        app.unitType = 1;
        app.weightKg = 65f;
        app.weightLbs = 143.3f;
        app.activityLevel = 1;
        Intent intent = new Intent(app, Profile2Activity.class).putExtra("goalMl", 2300).putExtra("goalFloz", 80);
        Profile2Activity profile = Robolectric.buildActivity(Profile2Activity.class, intent).setup().get();
        // Finishing the profile makes it start Home; next takes that intent, and setup runs Home
        // through create, start and resume.
        profile.findViewById(R.id.finish_btn).performClick();
        return Robolectric.buildActivity(HomeActivity.class, next(profile, HomeActivity.class)).setup();
    }

    /** The next activity of the given class that {@code from} started, or null. */
    static Intent started(Activity from, Class<?> cls) {
        Intent intent;
        // Each call consumes intents: those of other classes are dropped while searching, and null
        // comes back once the queue is empty, so asking again for the same class finds the
        // following start.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    static Intent next(Activity from, Class<?> cls) {
        Intent intent = started(from, cls);
        // Turns a missing start into a test failure naming the expected screen.
        assertNotNull("no " + cls.getSimpleName() + " started", intent);
        return intent;
    }

    private static void idle() {
        // idleFor moves the main looper's clock one second forward and runs the tasks due by then,
        // such as delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens DrinkActivity from Home's drink button, picks the grid cell, sets the amount and confirms. */
    private DrinkReultActivity logDrink(HomeActivity home, int gridPosition, int presetId, int plusClicks) {
        home.findViewById(R.id.tv_drink_button).performClick();
        DrinkActivity drink = Robolectric.buildActivity(DrinkActivity.class, next(home, DrinkActivity.class)).setup().get();
        GridView grid = drink.findViewById(R.id.grid);
        // The cell view is built from the adapter and passed in, so the grid's click listener gets
        // the position and id as if the user had tapped it; position 0 is water and position 2
        // coffee in these tests.
        grid.performItemClick(grid.getAdapter().getView(gridPosition, null, grid), gridPosition, gridPosition);
        drink.findViewById(presetId).performClick();
        for (int i = 0; i < plusClicks; i++) {
            drink.findViewById(R.id.plus_button).performClick();
        }
        drink.findViewById(R.id.confirm_button).performClick();
        // Runs whatever the confirm posted to the main looper before the result screen's intent is
        // looked up.
        idle();
        return Robolectric.buildActivity(DrinkReultActivity.class, next(drink, DrinkReultActivity.class)).setup().get();
    }

    @Test
    public void loggingWaterAndCoffeeSavesTwoRowsAndHomeShowsTheWeightedSum() {
        ActivityController<HomeActivity> controller = onboardThenHome();
        HomeActivity home = controller.get();
        idle();

        logDrink(home, 0, R.id.radio_option_250, 0);            // 250 ml water
        logDrink(home, 2, R.id.radio_option_250, 5);            // 250 + 5 x 10 = 300 ml coffee
        // Home goes through stop and restart so it refreshes from the database on resume, as when
        // the user comes back to it.
        controller.pause().stop().restart().start().resume();
        idle();

        List<DrinkRecords> rows = app.getDaoSession().getDrinkRecordsDao().loadAll();
        assertEquals(2, rows.size());
        assertEquals(250, rows.get(0).getCapacity());
        assertEquals(0, rows.get(0).getWaterType());
        assertEquals(300, rows.get(1).getCapacity());
        assertEquals(2, rows.get(1).getWaterType());
        // Each product is truncated to int before adding, so the expected total is weighted per
        // drink type and row.
        int sum = (int) (250 * DrinkTypePicker.getWaterRatio(0)) + (int) (300 * DrinkTypePicker.getWaterRatio(2));
        assertEquals(505, sum);
        assertEquals(String.valueOf(sum), text(home, R.id.today_drank));
        assertEquals("2300", text(home, R.id.today_goal));
        // 505 of 2300 is 21.96 %, shown as 22%, so the percentage is rounded to the nearest whole
        // number rather than truncated to 21.
        assertEquals("22%", text(home, R.id.today_status));
        assertEquals("300", text(home, R.id.tv_record_show));   // the last drink
    }

    @Test
    public void drinkScreenSavesNothingWithoutAmountAndForgetsAnAbandonedPick() {
        HomeActivity home = onboardThenHome().get();
        home.findViewById(R.id.tv_drink_button).performClick();
        DrinkActivity drink = Robolectric.buildActivity(DrinkActivity.class, next(home, DrinkActivity.class)).setup().get();
        GridView grid = drink.findViewById(R.id.grid);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);   // coffee, then Back
        // Back is sent as a key down and key up pair, leaving the screen with coffee picked but
        // nothing logged.
        drink.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        drink.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        home.findViewById(R.id.tv_drink_button).performClick();
        drink = Robolectric.buildActivity(DrinkActivity.class, next(home, DrinkActivity.class)).setup().get();
        ((EditText) drink.findViewById(R.id.amount_edit)).setText("");
        drink.findViewById(R.id.confirm_button).performClick();
        assertNull(started(drink, DrinkReultActivity.class));
        assertEquals(0, app.getDaoSession().getDrinkRecordsDao().count());

        // Picking the preset on the reopened screen and confirming saves water type 0, showing
        // that the abandoned coffee pick was not kept; the row exists at once, without idle.
        drink.findViewById(R.id.radio_option_250).performClick();              // water, as the grid shows
        drink.findViewById(R.id.confirm_button).performClick();
        DrinkRecords row = app.getDaoSession().getDrinkRecordsDao().loadAll().get(0);
        assertEquals(250, row.getCapacity());
        assertEquals(0, row.getWaterType());
    }

    @Test
    public void customAmountRefusesEmptyAndOutOfRangeAndKeepsFourPresets() throws Exception {
        HomeActivity home = onboardThenHome().get();
        home.findViewById(R.id.tv_drink_button).performClick();
        DrinkActivity drink = Robolectric.buildActivity(DrinkActivity.class, next(home, DrinkActivity.class)).setup().get();
        drink.findViewById(R.id.cust_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.et_input_amount);
        // Each refused value leaves the dialog open, so the accepted range is 30 to 999 and an
        // amount already among the presets is turned away.
        for (String refused : new String[] {"", "20", "1000", "150"}) {   // empty, below 30, above 999, a preset
            input.setText(refused);
            dialog.findViewById(R.id.btn_ok).performClick();
            assertTrue(refused, dialog.isShowing());
        }
        input.setText("300");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());

        String ml = app.getString(R.string.ml);
        // The new amount goes into the radio_option_250 slot, is checked and is copied into the
        // amount field, while the list of presets stays at four both on screen and in the stored
        // JSON array.
        assertEquals("150" + ml, text(drink, R.id.radio_option_1));      // the smallest (50) made room
        assertEquals("300" + ml, text(drink, R.id.radio_option_250));
        assertTrue(((RadioButton) drink.findViewById(R.id.radio_option_250)).isChecked());
        assertEquals("300", text(drink, R.id.amount_edit));
        String presets = PreferenceHelper.getString(app, app.getString(R.string.pstring_drink_presets), "");
        assertEquals(4, new JSONArray(presets).length());
    }

    @Test
    public void ratePromptSendsFiveStarsToTheStoreAndFewerToFeedback() {
        // With isFinish false the result screen starts the review prompt; with true, checked at
        // the end, it starts none.
        DrinkReultActivity result = Robolectric.buildActivity(DrinkReultActivity.class,
                new Intent(app, DrinkReultActivity.class).putExtra("isFinish", false)).setup().get();
        Intent prompt = next(result, ReviewDialogActivity.class);

        ReviewDialogActivity review = Robolectric.buildActivity(ReviewDialogActivity.class, prompt).setup().get();
        // Two stars lead to a mail intent with an empty mailto address, and the never-ask flag
        // stays false, so the prompt may appear again.
        review.findViewById(R.id.star2).performClick();
        review.findViewById(R.id.rateButton).performClick();
        Intent mail = shadowOf(review).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertFalse(PreferenceHelper.getBoolean(app, "review_key_never", false));

        // A fresh prompt from the same intent; the last star clicked sets the rating, so 2 then 5
        // counts as five.
        review = Robolectric.buildActivity(ReviewDialogActivity.class, prompt).setup().get();
        review.findViewById(R.id.star2).performClick();
        review.findViewById(R.id.star5).performClick();      // back up to five stars
        review.findViewById(R.id.rateButton).performClick();
        Intent store = shadowOf(review).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app.getString(R.string.app_store_link), store.getDataString());
        // Five stars open the store link, set the never-ask flag and create the rated marker file
        // at the path UnitConverter gives.
        assertTrue(PreferenceHelper.getBoolean(app, "review_key_never", false));
        assertTrue(new File(UnitConverter.getRatedFilePath(app)).exists());

        result = Robolectric.buildActivity(DrinkReultActivity.class,
                new Intent(app, DrinkReultActivity.class).putExtra("isFinish", true)).setup().get();
        assertNull(started(result, ReviewDialogActivity.class));
    }

    @Test
    public void operationGuidesShowOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = onboardThenHome().get();
        OperationGuideActivity guide = Robolectric.buildActivity(OperationGuideActivity.class,
                next(home, OperationGuideActivity.class)).setup().get();
        // Three next clicks go through the guide's steps and finish it.
        for (int step = 0; step < 3; step++) {
            guide.findViewById(R.id.next_layout).performClick();
        }
        assertTrue(guide.isFinishing());
        // A new Home built without an intent must not start the guide again, so completion is
        // remembered outside the activity.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(started(home, OperationGuideActivity.class));

        home.findViewById(R.id.tv_drink_button).performClick();
        Intent drinkIntent = next(home, DrinkActivity.class);
        DrinkActivity drink = Robolectric.buildActivity(DrinkActivity.class, drinkIntent).setup().get();
        // The drink screen starts its own guide; Back on its first step closes it.
        guide = Robolectric.buildActivity(OperationGuideActivity.class, next(drink, OperationGuideActivity.class)).setup().get();
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("Back on the first step closes the guide", guide.isFinishing());
        // The guide is rebuilt from the same intent and completed, after which a new drink screen
        // starts no guide.
        guide = Robolectric.buildActivity(OperationGuideActivity.class, guide.getIntent()).setup().get();
        for (int step = 0; step < 3; step++) {
            guide.findViewById(R.id.next_layout).performClick();
        }
        assertTrue(guide.isFinishing());
        drink = Robolectric.buildActivity(DrinkActivity.class, drinkIntent).setup().get();
        assertNull(started(drink, OperationGuideActivity.class));
    }

    @Test
    public void moreIconOpensTheDrawerAndEachRowItsScreen() {
        HomeActivity home = onboardThenHome().get();
        // Drops the intents queued during onboarding and Home's start, so the next read returns
        // the intent the clicked row started.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.home_more_iconic).performClick();
        idle();
        DrawerLayout drawer = home.findViewById(R.id.drawLayout);
        drawer.computeScroll();   // the step a drawn frame takes: settles the slide that has run its time
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Insertion order fixes the click order; a Class value is checked against the started
        // component and any other value against the intent action, e.g. share starts a chooser and
        // update a VIEW intent.
        Map<Integer, Object> rows = new LinkedHashMap<>();
        rows.put(R.string.drink_log, ReporterActivity.class);
        rows.put(R.string.report, StaticReportActivity.class);
        rows.put(R.string.reminder, ReminderActivity.class);
        rows.put(R.string.title_activity_settings, SettingsActivity.class);
        rows.put(R.string.weight, WaterInfoActivity.class);
        rows.put(R.string.title_activity_share, Intent.ACTION_CHOOSER);
        rows.put(R.string.menu_update, Intent.ACTION_VIEW);
        ViewGroup menu = home.findViewById(R.id.view_leftLayer);
        for (Map.Entry<Integer, Object> row : rows.entrySet()) {
            String label = app.getString(row.getKey());
            View item = null;
            // Rows are matched by the text of their item_title view; if several match, the last
            // one is used.
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView title = menu.getChildAt(i).findViewById(R.id.item_title);
                if (title != null && label.contentEquals(title.getText())) {
                    item = menu.getChildAt(i);
                }
            }
            assertNotNull(label, item);
            item.performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            if (row.getValue() instanceof Class) {
                assertEquals(label, ((Class<?>) row.getValue()).getName(), intent.getComponent().getClassName());
            } else {
                assertEquals(label, row.getValue(), intent.getAction());
            }
        }
    }

    @Test
    public void backOnHomeShowsTheExitDialog() {
        HomeActivity home = onboardThenHome().get();
        shadowOf(home).clearNextStartedActivities();
        // Back only opens the exit dialog; Home keeps running until the dialog's exit button is
        // pressed.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(home.isFinishing());
        dialog.findViewById(R.id.exit_report_button).performClick();
        assertEquals(StaticReportActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second Back opens a new dialog, so getLatestDialog returns that one.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_report_exit).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void updateCheckStoresANewerVersionAndClearsItWhenCurrent() throws Exception {
        UpdateEvents subscriber = new UpdateEvents();
        // The list is read after each check; the subscriber is unregistered in finally so later
        // tests on the default bus find no stale subscriber.
        List<UpdateEvent> events = subscriber.events;
        EventBus.getDefault().register(subscriber);
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        try (MockWebServer server = new MockWebServer()) {
            // The first reply advertises a version one above the installed one, with a store URL;
            // the second reports the installed version with an empty URL.
            server.enqueue(new MockResponse().setBody("{\"latestVCode\":" + (installed + 1) + ",\"gpUrl\":\"https://example.test/new\"}"));
            server.enqueue(new MockResponse().setBody("{\"latestVCode\":" + installed + ",\"gpUrl\":\"\"}"));
            // Port 0 lets the system choose a free loopback port; the server hands out the queued
            // replies in order, one per check.
            server.start(InetAddress.getLoopbackAddress(), 0);

            check(server);
            assertEquals("https://example.test/new", PreferenceHelper.getString(app, app.getString(R.string.update_url), ""));
            assertTrue(PreferenceHelper.getBoolean(app, app.getString(R.string.new_update_available), false));
            assertEquals(installed + 1, PreferenceHelper.getInt(app, app.getString(R.string.latest_app_version_code), 0));
            // A newer version stores the URL, the flag and the version code, and posts one
            // UpdateEvent.
            assertEquals(1, events.size());

            check(server);
            // A current version clears the URL and the flag and posts a second event.
            assertEquals("", PreferenceHelper.getString(app, app.getString(R.string.update_url), ""));
            assertFalse(PreferenceHelper.getBoolean(app, app.getString(R.string.new_update_available), true));
            assertEquals(2, events.size());
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static class UpdateEvents {
        /**
         * A CopyOnWriteArrayList, because events may be added from the task's thread while the
         * test thread reads the list.
         */
        final List<UpdateEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onUpdate(UpdateEvent event) {
            events.add(event);
        }
    }

    private void check(MockWebServer server) throws Exception {
        UpdateChecker checker = new UpdateChecker();
        // updateUrl is private, so it is pointed at the mock server by reflection before the task
        // runs.
        Field url = UpdateChecker.class.getDeclaredField("updateUrl");
        url.setAccessible(true);
        url.set(checker, server.url("/Update/update.html").toString());
        // get waits up to 10 s for the background work; idle then runs the main-thread completion
        // that get does not wait for.
        checker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, app).get(10, TimeUnit.SECONDS);
        idle();
    }

    // ---- Issue 24: drinks in ounces, decimal text, list calls ----

    @Test
    public void anOunceDrinkAddsItsMillilitresToTheMonthTotal() {
        Activity profile = KeysTest.onboard(2, 30, 65f, 143.3f, 1, 2300, 80);   // fl oz / lbs
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next(profile, HomeActivity.class)).setup().get();
        logDrink(home, 0, R.id.radio_option_250, 0);                         // 8 fl oz water
        DrinkRecords row = app.getDaoSession().getDrinkRecordsDao().loadAll().get(0);
        // The row keeps both units, 8 in the fl oz column and ozToMl(8) as capacity, and the
        // latest month row's sum equals that millilitre value.
        assertEquals(8, row.getCapacityFloz());
        assertEquals(UnitConverter.ozToMl(8), row.getCapacity());
        List<YearRecordData> months = app.getDaoSession().getYearRecordDataDao().loadAll();
        assertEquals(row.getCapacity(), months.get(months.size() - 1).getSumCapicity());
    }

    @Test
    public void decimalTextKeepsATenthWrittenWithATrailingZero() {
        assertEquals("65.3", UnitConverter.formatDecimalText("65.30"));
    }

    /** A GET of /list on the test server, its body read into a BaseResponse by Gson. */
    interface ListCall {
        @GET("list")
        Call<BaseResponse> list();
    }

    @Test
    public void callEntitiesHandsTheParsedListToTheListener() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // A body with code 200, requestCode 7 and a result array of two objects with ml and
            // oz.
            server.enqueue(new MockResponse().setBody("{\"code\":200,\"requestCode\":7,\"result\":[{\"ml\":250,\"oz\":8},{\"ml\":500,\"oz\":17}]}"));
            server.start(InetAddress.getLoopbackAddress(), 0);
            // Retrofit gets the app's OkHttp client and a Gson converter that reads the body into
            // the declared return type, BaseResponse.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(server.url("/")).client(RetrofitHttpHelper.getOkHttpClient())
                    .addConverterFactory(new Converter.Factory() {
                        @Override
                        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit r) {
                            return body -> new Gson().fromJson(body.charStream(), type);
                        }
                    }).build();
            // The listener may run on another thread, so results pass through a blocking queue
            // that the test polls for up to 10 s.
            BlockingQueue<List<DrinkPreset>> delivered = new LinkedBlockingQueue<>();
            // callEntities is given the entity class DrinkPreset and request code 7, the same as
            // the body's requestCode, and is expected to turn the result array into a list of
            // DrinkPreset for onSucess.
            RetrofitHttpHelper.callEntities(retrofit.create(ListCall.class).list(), DrinkPreset.class,
                    new OnResponseListener<List<DrinkPreset>>() {
                        @Override
                        public void onSucess(int requestCode, List<DrinkPreset> result) {
                            delivered.add(result);
                        }

                        @Override
                        public void onError(int requestCode, int code, String msg) {
                        }

                        @Override
                        public void onRetrofitError(int code, String msg) {
                        }
                    }, 7);
            List<DrinkPreset> presets = delivered.poll(10, TimeUnit.SECONDS);
            assertNotNull("no list delivered", presets);
            assertEquals(2, presets.size());
            // The second element's ml and oz come from the second JSON object.
            assertEquals(500, presets.get(1).getMl());
            assertEquals(17, presets.get(1).getOz());
        }
    }

    // Issue 24: the custom amount dialog.

    @Test
    public void customAmountWithNoExistingValuesReportsTheAmountAndCloses() {
        DrinkActivity drink = Robolectric.buildActivity(DrinkActivity.class).setup().get();
        // A one-element array lets the lambda store the chosen value, since a captured local must
        // be effectively final.
        int[] chosen = {0};
        // An empty list gives the dialog no existing values to compare the new amount against.
        CustomAmountDialog dialog = new CustomAmountDialog(drink, new ArrayList<>(), value -> chosen[0] = value);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_input_amount)).setText("300");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(300, chosen[0]);
        assertFalse(dialog.isShowing());
    }
}
