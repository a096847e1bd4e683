/*
 * Robolectric tests that store the onboarding profile, build Home and then pause and stop it, and
 * start Settings over it. Each test opens one Settings row's dialog, enters or picks a value, and
 * confirms. It then checks Settings' own texts, the stored day goal, a fresh Settings instance, or
 * Home after it is brought back. The fields home and settings set up in @Before are shared by the
 * helpers open, type and backHome.
 */
package daily.remind.drinkwater;

import static daily.remind.drinkwater.KeysTest.onboard;
import static daily.remind.drinkwater.KeysTest.start;
import static daily.remind.drinkwater.KeysTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import daily.remind.drinkwater.core.drink.DrinkActivity;
import daily.remind.drinkwater.core.more.SettingsActivity;
import daily.remind.drinkwater.core.record.ChartDataHelper;
import daily.remind.drinkwater.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 8: Settings, reached from Home after onboarding (default profile: age 30, 65 kg / 143.3 lbs, activity level 2,
 * goal 2300 ml / 80 fl oz), change the goal, the unit and the profile the goal is worked out from.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Kept as a controller rather than an activity, so that backHome can drive Home's lifecycle
     * back through restart, start and resume.
     */
    private ActivityController<HomeActivity> home;
    private SettingsActivity settings;

    @Before
    public void onboardAndOpenSettingsOverHome() {
        onboard(1, 30, 65f, 143.3f, 2, 2300, 80);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Leaves Home stopped, as it would be while Settings covers it, so the later restart is
        // what brings it back to the screen.
        home.pause().stop();
        settings = start(SettingsActivity.class);
    }

    /**
     * Clicks a row and idles the main looper so the dialog the click posts is shown, then returns
     * the most recent dialog. If the click shows none, the result is an older dialog or null.
     */
    private Dialog open(int row) {
        settings.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * setText runs the field's TextWatchers, so the dialog's checks react at once without focus or
     * key events.
     */
    private static void type(Dialog dialog, int edit, String value) {
        ((EditText) dialog.findViewById(edit)).setText(value);
    }

    /**
     * Settings is finished before Home resumes, and the looper is idled so work Home posts on
     * resume has run before its views are read.
     */
    private HomeActivity backHome() {
        settings.finish();
        home.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return home.get();
    }

    @Test
    public void goalSetTo2500IsWhatHomeShows() {
        Dialog goal = open(R.id.goalRow);
        View error = goal.findViewById(R.id.txt_error);
        assertEquals(View.GONE, error.getVisibility());
        type(goal, R.id.input_value, "200"); // ml range 300-16000
        assertEquals(View.VISIBLE, error.getVisibility());
        // While the value is out of range the action button is not clickable, so the goal cannot
        // be saved.
        assertFalse(goal.findViewById(R.id.btn_action).isClickable());
        type(goal, R.id.input_value, "2500");
        assertEquals(View.GONE, error.getVisibility());
        goal.findViewById(R.id.btn_action).performClick();
        // The goal is read back from storage for today's date, so the save is verified apart from
        // what Home shows.
        assertEquals(2500, ChartDataHelper.loadDayGoal(System.currentTimeMillis(), settings).getGoal());

        HomeActivity shown = backHome();
        assertEquals("2500", text(shown, R.id.today_goal));
        assertEquals("ml", text(shown, R.id.up_unit_text));
    }

    @Test
    public void flOzMakesHomeAndDrinkShowFlOzAmounts() {
        Dialog unit = open(R.id.unitRow);
        unit.findViewById(R.id.rb_imperial).performClick();
        unit.findViewById(R.id.btn_ok).performClick();
        // Settings' goal row switches right away to the fl oz figure that onboarding stored with
        // the 2300 ml goal.
        assertEquals("80", text(settings, R.id.goalText));

        HomeActivity shown = backHome();
        assertEquals("fl oz", text(shown, R.id.up_unit_text));
        assertEquals("80", text(shown, R.id.today_goal));

        DrinkActivity drink = start(DrinkActivity.class);
        assertEquals("fl oz", text(drink, R.id.ml_label));
        // The drink screen's amount field follows the unit too, showing a fl oz amount.
        assertEquals("7", text(drink, R.id.amount_edit));
    }

    @Test
    public void age200IsRefusedWithTheErrorAnd40IsTaken() {
        Dialog age = open(R.id.ageRow);
        TextView confirm = age.findViewById(R.id.confirm_button);
        TextView error = age.findViewById(R.id.hint_text);
        assertEquals(View.GONE, error.getVisibility());

        type(age, R.id.input_edit_text, "200");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Enter an age from 3 to 150", error.getText().toString());
        assertFalse(confirm.isEnabled());

        type(age, R.id.input_edit_text, "40");
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertEquals("40", text(settings, R.id.ageText));
        // 143.3 lbs / 2.2 x 35 (age 30-55) / 28.3 = 80.6 -> 81 fl oz = 2395 ml
        assertEquals("2395", text(settings, R.id.goalText));
        // A new Settings instance has to read the age back from storage, so this checks that the
        // age was kept and not only drawn.
        assertEquals("40", text(start(SettingsActivity.class), R.id.ageText));
    }

    @Test
    public void weightAndActivityLevelRecalculateTheGoalByTheOnboardingFormula() {
        Dialog weight = open(R.id.weightRow);
        type(weight, R.id.et_weight, "80");
        weight.findViewById(R.id.tv_confirm).performClick();
        // 80 kg = 176.3 lbs; 176.3 / 2.2 x 35 (age 30) / 28.3 = 99.1 -> 99 fl oz = 2928 ml
        assertEquals("80.0 kg", text(settings, R.id.weightText));
        // The goal is still shown in ml because the unit is metric.
        assertEquals("2928", text(settings, R.id.goalText));

        Dialog level = open(R.id.activityRow);
        level.findViewById(R.id.option_3).performClick();
        level.findViewById(R.id.btn_action).performClick();
        // level 3 adds 17: 99.1 + 17 -> 116 fl oz = 3431 ml
        assertEquals("Moderate", text(settings, R.id.activityText));
        assertEquals("3431", text(settings, R.id.goalText));
        assertEquals("3431", text(backHome(), R.id.today_goal));
    }

    @Test
    public void genderChosenIsKept() {
        Dialog gender = open(R.id.genderRow);
        gender.findViewById(R.id.bk_on).performClick();
        gender.findViewById(R.id.btn_action).performClick();
        assertEquals("Female", text(settings, R.id.genderText));
        // A fresh Settings instance reads the gender back from storage.
        assertEquals("Female", text(start(SettingsActivity.class), R.id.genderText));
    }

    @Test
    public void infoRowOpensItsUrl() {
        settings.findViewById(R.id.infoRow).performClick();
        // Robolectric records the started intent instead of opening a browser, and the test reads
        // it from the application's shadow.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(settings.getString(R.string.water_info_url)), view.getData());
    }

    // Issue 24: Settings with no stored weight.

    @Test
    public void withNoStoredWeightLbsShowsTheDefaultWeightAndTheGoalFollowsIt() {
        // Both weight keys are removed with commit, which writes synchronously, before a new
        // Settings starts. The field is reassigned, so open() clicks rows on the new instance.
        PreferenceHelper.getPrefs(settings).edit().remove(settings.getString(R.string.setting_perfer_key_weight_kg))
                .remove(settings.getString(R.string.setting_perfer_key_weight_lbs)).commit();
        settings = start(SettingsActivity.class);
        Dialog unit = open(R.id.unitRow);
        unit.findViewById(R.id.rb_imperial).performClick();
        unit.findViewById(R.id.btn_ok).performClick();
        // With no stored weight, the imperial display falls back to the default weight.
        assertEquals("143.3 lbs", text(settings, R.id.weightText));

        Dialog age = open(R.id.ageRow);
        type(age, R.id.input_edit_text, "40");
        age.findViewById(R.id.confirm_button).performClick();
        // 143.3 lbs / 2.2 x 35 (age 30-55) / 28.3 = 80.6 -> 81 fl oz
        assertEquals("81", text(settings, R.id.goalText));
    }
}
