/*
 * Robolectric tests that drive the app's start-up and first-run flow: the App's own startup,
 * SplashActivity's routing, and the three-page ProfileActivity pager that leads on to
 * ChooseFinishActivity, Profile2Activity and HomeActivity. Each test builds activities with
 * Robolectric controllers, clicks real views and dialogs, and reads the outcome back from
 * PreferenceHelper, the database session and the shadow application's started activities and
 * services. The helpers start, page and pickTime are shared by the tests. page relies on the pager
 * fragments being reachable through their static getInstance methods. pickTime is also used by
 * RecordsTest.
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
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import daily.remind.drinkwater.core.ChooseFinishActivity;
import daily.remind.drinkwater.core.Profile2Activity;
import daily.remind.drinkwater.core.ProfileActivity;
import daily.remind.drinkwater.core.SplashActivity;
import daily.remind.drinkwater.core.StyleFragment;
import daily.remind.drinkwater.core.TimeRangeFragment;
import daily.remind.drinkwater.core.UnitGoalFragment;
import daily.remind.drinkwater.core.remind.rwservice.AlarmForegroundService;
import daily.remind.drinkwater.core.subscription.BillingManager;
import daily.remind.drinkwater.db.EveryDayGoal;
import daily.remind.drinkwater.db.YearRecordData;
import daily.remind.drinkwater.utils.PreferenceHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** Issue 4: start-up, the splash routing and the first-run profile setup (jobs J1-J3). */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * The cast requires the test application to be App; Robolectric has already created it, and
     * run its onCreate, before each test.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    @Test
    public void startupOpensTheDatabaseWritesDefaultsRegistersReceiversAndStartsRemindersOnceOnboarded() {
        // Each check up to the reminder switch reads state left by the App.onCreate that the
        // runner performed; the -1 and "" fallbacks make a missing key fail the check.
        assertTrue(app.getDatabasePath("drinkwater_db").exists());
        assertNotNull(app.getDaoSession().getReminderTimeDao());
        assertEquals(1, PreferenceHelper.getInt(app, app.getString(R.string.key_mode), -1));
        assertEquals(1, PreferenceHelper.getInt(app, app.getString(R.string.key_main_tab), -1));
        assertEquals("interval", PreferenceHelper.getString(app, app.getString(R.string.key_reminder_type), ""));
        assertFalse(PreferenceHelper.getString(app, "remind_time_json", "").isEmpty());
        List<String> actions = new ArrayList<>();
        // Every action of every registered receiver's filter is gathered, so the two checks below
        // pass whichever receiver carries each action.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            wrapper.getIntentFilter().actionsIterator().forEachRemaining(actions::add);
        }
        assertTrue(actions.contains("com.remind.update"));
        assertTrue(actions.contains(Intent.ACTION_BOOT_COMPLETED));
        // A non-null billingClient shows that startup already created the client of the
        // BillingManager singleton.
        assertNotNull(BillingManager.getInstance(app).billingClient);
        // A first run starts no reminder; a start after onboarding has stored its "done" flag does.
        assertNull(shadowOf(app).getNextStartedService());
        // Setting the reminder switch and calling onCreate again on the same application makes
        // startup take its onboarded branch, so the next started service is the reminder's
        // foreground service.
        PreferenceHelper.putBoolean(app, app.getString(R.string.key_reminder_switch), true);
        app.onCreate();
        assertEquals(AlarmForegroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void splashSeedsTheDefaultReminderRowsOnceAndOpensOnboarding() {
        // Each test starts with an empty reminder table.
        assertEquals(0, app.getDaoSession().getReminderTimeDao().count());
        assertEquals(ProfileActivity.class.getName(), start(SplashActivity.class, null).getComponent().getClassName());
        // The first splash run inserts the 8 default reminder rows and routes to ProfileActivity,
        // because onboarding is not done.
        assertEquals(8, app.getDaoSession().getReminderTimeDao().count());
        // A second splash run must not seed again; the count staying at 8 shows the rows are added
        // once, not on each start.
        start(SplashActivity.class, null);
        assertEquals(8, app.getDaoSession().getReminderTimeDao().count());
    }

    @Test
    public void onboardingShowsTheGoalOfItsFormulaThenStoresTheProfileAndOpensHome() throws Exception {
        // The goal formula (ChooseFinishActivity.showGoalValues): lb / 2.2 x 40 (age under 30) / 28.3 + 0 (level 2).
        int floz = (int) Math.round(60 * 2.2046226 / 2.2 * 40 / 28.3 + 0);
        // Worked numbers: 60 kg is 132.277 lb; / 2.2 = 60.126; x 40 = 2405.04; / 28.3 = 84.98, so
        // floz is 85 and ml is round(85 x 29.57353) = 2514. The ml value comes from the rounded
        // ounces, not straight from the kilograms.
        int ml = (int) Math.round(floz * 29.57353);

        // setup() takes the activity through create, start and resume, so the pager's fragments
        // have views for page() to return.
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        View page1 = page(profile, 0);
        page1.findViewById(R.id.profile_rb_lb).performClick(); // female
        page1.findViewById(R.id.profile_goal_row).performClick(); // age
        // getLatestDialog returns the dialog just shown, so each lookup has to follow the click
        // that opens it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_edit_text)).setText("25");
        dialog.findViewById(R.id.confirm_button).performClick();
        page1.findViewById(R.id.profile_weight_row).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // The unit is chosen before typing, so 60 is read as kilograms.
        dialog.findViewById(R.id.rb_kg).performClick();
        ((EditText) dialog.findViewById(R.id.et_weight)).setText("60");
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The first page echoes the confirmed answers: the age as typed and the weight with one
        // decimal and its unit.
        assertEquals("25", ((TextView) page1.findViewById(R.id.profile_goal_text)).getText().toString());
        assertEquals("60.0 kg", ((TextView) page1.findViewById(R.id.profile_weight_text)).getText().toString());
        GridView grid = page(profile, 1).findViewById(R.id.style_grid);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1); // activity level 2
        View page3 = page(profile, 2);
        // Wake and sleep times of 7:00 and 23:00 come back at the end as the stored reminder start
        // and end hours.
        pickTime(page3.findViewById(R.id.time_range_start_row), 7, 0);
        pickTime(page3.findViewById(R.id.time_range_end_row), 23, 0);
        // Next on the last page starts ChooseFinishActivity; the intent taken from the shadow is
        // used to build that activity, so it receives the same extras.
        page3.findViewById(R.id.time_range_next).performClick();
        ActivityController<ChooseFinishActivity> finish = Robolectric.buildActivity(ChooseFinishActivity.class,
                shadowOf(profile.get()).getNextStartedActivity()).setup();
        profile.destroy();
        // In kilograms the goal is shown in millilitres, here "2514 ml".
        assertEquals(ml + " ml", goalText(finish.get()));
        finish.destroy();

        // The same answers with the weight switched to lb show the goal in fl oz.
        profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        // Age, level and times are not entered again; the test relies on the first pass's answers
        // still being held and only switches the weight unit to pounds before confirming.
        page(profile, 0).findViewById(R.id.profile_weight_row).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rb_lbs).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        page(profile, 2).findViewById(R.id.time_range_next).performClick();
        ActivityController<ChooseFinishActivity> finishing = Robolectric.buildActivity(ChooseFinishActivity.class,
                shadowOf(profile.get()).getNextStartedActivity()).setup();
        profile.destroy();
        // With the weight in pounds the same goal is shown as "85 fl oz".
        assertEquals(floz + " fl oz", goalText(finishing.get()));

        // Its animation goes on to the result page, whose finish button stores the profile and opens Home.
        finishing.windowFocusChanged(true);
        // next stays null until the finish screen starts its next activity; the loop ends after at
        // most 30 s of wall time.
        Intent next = null;
        // Its steps run on a java.util.Timer (real time) and on animations (looper time).
        for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; ) {
            // The sleep lets the Timer thread move on in real time, and each idleFor then runs 100
            // ms of posted work and animation frames on the main looper; both clocks must advance
            // for the steps to finish.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(finishing.get()).getNextStartedActivity();
        }
        finishing.destroy();
        // The result page is built from the intent that the finish screen started.
        ActivityController<Profile2Activity> resultPage = Robolectric.buildActivity(Profile2Activity.class, next).setup();
        Activity result = resultPage.get();
        // This click does the storing, so every preference and row checked below is written by it.
        result.findViewById(R.id.finish_btn).performClick();
        resultPage.destroy();
        assertEquals(HomeActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        // Each read uses a fallback that differs from the expected value, so an unwritten key
        // fails the check.
        assertFalse(PreferenceHelper.getBoolean(app, app.getString(R.string.key_gender_male), true));
        // The age entered, 25, is read back under key_daily_goal, and the 60 kg weight under
        // key_cup_size.
        assertEquals(25, PreferenceHelper.getInt(app, app.getString(R.string.key_daily_goal), 0));
        assertEquals(60.0f, PreferenceHelper.getFloat(app, app.getString(R.string.key_cup_size), 0f), 0.01f);
        assertEquals(2, PreferenceHelper.getInt(app, app.getString(R.string.key_remind_interval), 0));
        // The stored daily goal is the ml figure 2514 even though the last pass showed ounces; the
        // single EveryDayGoal row keeps both 2514 ml and 85 fl oz.
        assertEquals(ml, PreferenceHelper.getInt(app, app.getString(R.string.key_daily_goal_ml), 0));
        List<EveryDayGoal> goals = app.getDaoSession().getEveryDayGoalDao().loadAll();
        assertEquals(1, goals.size());
        assertEquals(ml, goals.get(0).getGoal());
        assertEquals(floz, goals.get(0).getGoalFloz());
        // One monthly record row is created, with its modified goal set to the same ml value.
        List<YearRecordData> months = app.getDaoSession().getYearRecordDataDao().loadAll();
        assertEquals(1, months.size());
        assertEquals(ml, months.get(0).getModifyGoal());
        assertTrue(PreferenceHelper.getBoolean(app, app.getString(R.string.key_reminder_switch), false));
        // Start and end times are stored as epoch milliseconds; only their hour of day is checked.
        Calendar wake = Calendar.getInstance();
        wake.setTimeInMillis(PreferenceHelper.getLong(app, app.getString(R.string.key_remind_start_time), 0L));
        assertEquals(7, wake.get(Calendar.HOUR_OF_DAY));
        Calendar sleep = Calendar.getInstance();
        sleep.setTimeInMillis(PreferenceHelper.getLong(app, app.getString(R.string.key_remind_end_time), 0L));
        assertEquals(23, sleep.get(Calendar.HOUR_OF_DAY));
        // A non-empty key_remind_times_60 string shows that a reminder schedule was written.
        assertFalse(PreferenceHelper.getString(app, app.getString(R.string.key_remind_times_60), "").isEmpty());
        // Finishing onboarding also starts AlarmForegroundService, as the second startup in the
        // first test does.
        assertEquals(AlarmForegroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The next start goes from Splash straight to Home.
        assertEquals(HomeActivity.class.getName(), start(SplashActivity.class, null).getComponent().getClassName());
    }

    @Test
    public void aWeightTypedAfterTappingTheOtherUnitIsConvertedForTheGoal() {
        // The defaults are age 30 and level 2: lb / 2.2 x 35 / 28.3 + 0, for 78 kg (171.96 lb).
        int ml = (int) Math.round(Math.round(78 * 2.2046226 / 2.2 * 35 / 28.3) * 29.57353);
        // Worked numbers: 78 kg is 171.96 lb; / 2.2 = 78.16; x 35 = 2735.7; / 28.3 = 96.67,
        // rounded to 97 fl oz, and 97 x 29.57353 = 2868.63 rounds to 2869 ml.
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        View page1 = page(profile, 0);
        // 150 lb typed after a tap on lbs is 68.04 kg.
        page1.findViewById(R.id.profile_weight_row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first entry checks the conversion after a tap on lbs: 150 / 2.2046226 = 68.04 kg
        // ends up in App.weightKg.
        dialog.findViewById(R.id.rb_lbs).performClick();
        ((EditText) dialog.findViewById(R.id.et_weight)).setText("150");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(68.04f, app.weightKg, 0.01f);
        // 78 kg typed after a tap on kg gives its own goal.
        page1.findViewById(R.id.profile_weight_row).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Tapping kg and then typing 78 must replace the earlier pound entry, so the goal is
        // worked out from 78 kg, not from 68.04.
        dialog.findViewById(R.id.rb_kg).performClick();
        ((EditText) dialog.findViewById(R.id.et_weight)).setText("78");
        dialog.findViewById(R.id.tv_confirm).performClick();
        page(profile, 2).findViewById(R.id.time_range_next).performClick();
        ActivityController<ChooseFinishActivity> finish = Robolectric.buildActivity(ChooseFinishActivity.class,
                shadowOf(profile.get()).getNextStartedActivity()).setup();
        profile.destroy();
        assertEquals(ml + " ml", goalText(finish.get()));
        finish.destroy();
    }

    @Test
    public void aWeightOutsideTheDialogsRangeIsRefusedWithItsErrorText() {
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        View page1 = page(profile, 0);
        page1.findViewById(R.id.profile_weight_row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText weight = dialog.findViewById(R.id.et_weight);
        TextView error = dialog.findViewById(R.id.tv_limit_hints);
        View confirm = dialog.findViewById(R.id.tv_confirm);
        dialog.findViewById(R.id.rb_kg).performClick();
        weight.setText("60");
        // A valid 60 kg hides the hint and enables confirm; validation runs as the text changes,
        // before confirm is pressed.
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(confirm.isEnabled());
        weight.setText("14"); // kg range 15-330
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(error.getText().length() > 0);
        // Out of range, the hint is shown and confirm is disabled, so an out-of-range weight
        // cannot be confirmed.
        assertFalse(confirm.isEnabled());
        weight.setText("331");
        assertFalse(confirm.isEnabled());
        dialog.findViewById(R.id.rb_lbs).performClick(); // 331 kg is 729.7 lb: over the lb range 33-726
        // Switching units rewrites the field's number in the new unit to one decimal and validates
        // it again against the pound range.
        assertEquals("729.7", weight.getText().toString());
        assertFalse(confirm.isEnabled());
        assertEquals(View.VISIBLE, error.getVisibility());
        // Nothing was confirmed, so the page still shows the weight it had before the dialog
        // opened.
        assertEquals("65.0 kg", ((TextView) page1.findViewById(R.id.profile_weight_text)).getText().toString());
        profile.destroy();
    }

    // Issue 24: the weight dialog's unit switch.

    @Test
    public void aWeightTypedAfterSwitchingTheUnitOfAnEmptyFieldIsTakenInThatUnit() {
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        View page1 = page(profile, 0);
        page1.findViewById(R.id.profile_weight_row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText weight = dialog.findViewById(R.id.et_weight);
        // The field is emptied first, so the unit switch has no number to convert and the value
        // typed next is read in pounds.
        weight.setText("");
        dialog.findViewById(R.id.rb_lbs).performClick();
        weight.setText("150");
        dialog.findViewById(R.id.tv_confirm).performClick();
        // A weight typed in pounds is shown in pounds, and App keeps both weightLbs and the
        // converted weightKg (150 / 2.2046226 = 68.04).
        assertEquals("150.0 lbs", ((TextView) page1.findViewById(R.id.profile_weight_text)).getText().toString());
        assertEquals(150f, app.weightLbs, 0.01f);
        assertEquals(68.04f, app.weightKg, 0.01f);
        profile.destroy();
    }

    /** Starts an activity as the app does, lets its steps run and returns the activity that it starts. */
    private static Intent start(Class<? extends Activity> type, Intent intent) {
        // After setup, 2 s of looper time runs any delayed posts; the started intent is then read
        // from the shadow, or null if none was started.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Swipes the profile pager to a page (0 unit/goal, 1 style, 2 time range) and returns the page's view. */
    private static View page(ActivityController<ProfileActivity> profile, int index) {
        ((ViewPager) profile.get().findViewById(R.id.view_pager)).setCurrentItem(index, false);
        // The jump is not animated, and idle lets the fragment create its view before getView is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The pages come from the fragments' static getInstance methods, so this works only while
        // those return the instances the pager shows; index must be 0 to 2.
        Fragment[] pages = {UnitGoalFragment.getInstance(), StyleFragment.getInstance(), TimeRangeFragment.getInstance()};
        return pages[index].getView();
    }

    /** Opens a time row's picker, turns its wheels and presses its OK. */
    static void pickTime(View row, int hour, int minute) {
        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The picker's views are gathered from the dialog's content root, so the helper does not
        // depend on the picker's layout ids.
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
        List<View> views = new ArrayList<>();
        collect(content, views);
        List<NumberPicker> wheels = new ArrayList<>();
        for (View view : views) {
            if (view instanceof NumberPicker) {
                wheels.add((NumberPicker) view);
            }
        }
        // The first two NumberPickers found in depth-first order are taken as hour and minute.
        wheels.get(0).setValue(hour);
        wheels.get(1).setValue(minute);
        for (View view : views) {
            // Any TextView whose text equals the localized picker_ok string is clicked; a picker
            // without such a view stays open and fails the check below.
            if (view instanceof TextView && row.getContext().getString(R.string.picker_ok).equals(((TextView) view).getText().toString())) {
                view.performClick();
            }
        }
        assertFalse(dialog.isShowing());
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        // A NumberPicker is added but not entered, so its own inner text field is never taken for
        // a button or counted as a wheel.
        if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    private static String goalText(Activity finish) {
        // Value and unit are joined with a space, giving texts such as "2514 ml" or "85 fl oz".
        return ((TextView) finish.findViewById(R.id.finish_value)).getText() + " "
                + ((TextView) finish.findViewById(R.id.finish_unit)).getText();
    }
}
