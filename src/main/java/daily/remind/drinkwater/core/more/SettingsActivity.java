/*
 * Settings screen for the user's gender, age, weight, activity level, units and daily water goal.
 * Each of these is edited through its own dialog, opened from a row click, and one more row opens
 * an information URL. onCreate calls loadSettings, which binds the views, reads every value from
 * preferences with a default, fills the rows for the current unit system and then registers the
 * row clicks. Each dialog's confirm listener updates the in-memory field, the row text and the
 * stored preference. Age, weight and activity changes also call recalculateGoal, which derives a
 * new goal from pounds, age and activity, stores it in both units, posts a ReminderTime event and
 * writes it to the drink records.
 */
package daily.remind.drinkwater.core.more;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.AnalyticsEvents;
import app.util.StringUtil;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.base.BaseActivity;
import daily.remind.drinkwater.db.DrinkRecordManager;
import daily.remind.drinkwater.entity.ReminderTime;
import daily.remind.drinkwater.entity.WeighUnit;
import daily.remind.drinkwater.utils.ActivityLauncher;
import daily.remind.drinkwater.utils.DeviceUtils;
import daily.remind.drinkwater.utils.DigitsValidator;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.drinkwater.utils.UnitConverter;
import daily.remind.drinkwater.widget.InputDialog;
import daily.remind.drinkwater.widget.WeighInputDialog;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These dialog references let onDestroy dismiss any dialog still showing, and let each
     * listener reach the dialog it belongs to.
     */
    private UnitDialog unitDialog;
    private InputDialog ageDialog;
    private BooleanChoiceDialog genderDialog;
    private GoalEditDialog goalDialog;
    private OptionPickerDialog activityDialog;
    private WeighInputDialog weightDialog;
    private RelativeLayout goalRow;
    private RelativeLayout genderRow;
    private RelativeLayout ageRow;
    private RelativeLayout weightRow;
    private RelativeLayout activityRow;
    private RelativeLayout unitRow;
    private TextView unitText;
    private TextView goalText;
    private RelativeLayout infoRow;
    private TextView goalLabel;
    private TextView genderText;
    private TextView ageText;
    private TextView weightText;
    private TextView activityText;
    /**
     * The preference stores the flag under the male key, as the negation of this field, so a
     * missing key means female.
     */
    private boolean isFemale = true;
    // 1 = ml / kg, 2 = fl oz / lbs
    private int unitSystem = 1;
    private int age;
    /**
     * Weight is held in both units at once. recalculateGoal reads only the pounds value, so both
     * fields must be updated together whenever one changes.
     */
    private float weightKg;
    private float weightLbs;
    /**
     * The goal is held in both ml and oz; unitSystem decides which one the goal row shows.
     */
    private int goalMl;
    private int goalOz;
    /**
     * Activity level from 1 to 4, as mapped in recalculateGoal and updateActivityText; level 2
     * adds nothing to the goal.
     */
    private int activityLevel = 2;
    /**
     * Paired kg/lbs values, passed to the weight dialog and replaced from what it returns. An
     * exact match in this table overrides the formula conversion, and the table is kept across
     * dialog openings within this activity.
     */
    private ArrayList<WeighUnit> weighUnits = new ArrayList<WeighUnit>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        setTitle(getResources().getString(R.string.settings_label));

        loadSettings();
    }

    /**
     * Returns the activity itself, for calls that expect an Activity, such as the dialog
     * constructors and the isFinishing checks.
     */
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses whichever of the gender, goal, unit and activity dialogs is still showing when
        // the activity is destroyed.
        if (genderDialog != null && genderDialog.isShowing()) {
            genderDialog.dismiss();
        }

        if (goalDialog != null && goalDialog.isShowing()) {
            goalDialog.dismiss();
        }

        if (unitDialog != null && unitDialog.isShowing()) {
            unitDialog.dismiss();
        }

        if (activityDialog != null && activityDialog.isShowing()) {
            activityDialog.dismiss();
        }
    }

    /**
     * Views are bound first because every later step writes into them. Each setting is then read
     * with its default, the rows are filled for the current unit system, and the row clicks are
     * registered last.
     */
    private void loadSettings() {
        bindViews();

        // With nothing stored, the defaults are metric units and a goal of 2000 ml, or 68 oz.
        unitSystem = PreferenceHelper.getInt(getContext(), getContext().getResources().getString(R.string.setting_perfer_key_unit), 1);
        goalMl = PreferenceHelper.getInt(getContext(), getResources().getString(R.string.setting_perfer_key_goal), 2000);
        goalOz = PreferenceHelper.getInt(getContext(), getResources().getString(R.string.setting_perfer_key_goal_oz), 68);

        // A missing key reads as false, that is, not male, so the default gender is female.
        isFemale = !PreferenceHelper.getBoolean(getContext(), getResources().getString(R.string.key_gender_male), false);
        age = PreferenceHelper.getInt(getContext(), getContext().getResources().getString(R.string.setting_perfer_key_age), 30);
        // The weight defaults are the same body weight in each unit: 65 kg and 143.3 lbs.
        weightKg = PreferenceHelper.getFloat(getContext(), getContext().getResources().getString(R.string.setting_perfer_key_weight_kg), new BigDecimal(65).floatValue());
        weightLbs = PreferenceHelper.getFloat(getContext(), getContext().getResources().getString(R.string.setting_perfer_key_weight_lbs), 143.3f);


        activityLevel = PreferenceHelper.getInt(getContext(), getContext().getResources().getString(R.string.setting_perfer_key_activity_level), 2);


        if (isFemale) {
            genderText.setText(getResources().getString(R.string.genderFemale));
        } else {
            genderText.setText(getResources().getString(R.string.genderMale));
        }

        ageText.setText(String.valueOf(age));
        // Unit system 1 shows the ml goal and the kg weight; any other value shows the oz goal and
        // the lbs weight.
        if (unitSystem == 1) {
            unitText.setText(getContext().getResources().getString(R.string.ml_unit));
            goalLabel.setText(getContext().getResources().getString(R.string.goal_des));
            goalText.setText(goalMl + "");
            weightText.setText(UnitConverter.formatFloat(weightKg) + " " + getContext().getResources().getString(R.string.kg_unit));
        } else {
            unitText.setText(getContext().getResources().getString(R.string.oz_unit));
            goalLabel.setText(getContext().getResources().getString(R.string.goal_des_oz));
            goalText.setText(goalOz + "");
            weightText.setText(UnitConverter.formatFloat(weightLbs) + " " + getContext().getResources().getString(R.string.lbs_unit));
        }

        updateActivityText();

        // All rows share onClick, which dispatches on the view id.
        genderRow.setOnClickListener(this);
        infoRow.setOnClickListener(this);
        unitRow.setOnClickListener(this);
        ageRow.setOnClickListener(this);
        weightRow.setOnClickListener(this);
        activityRow.setOnClickListener(this);
        goalRow.setOnClickListener(this);

    }

    /**
     * Finds the rows and their text views in the settings layout. These ids must exist there, or
     * the setText calls in loadSettings have no view to write to.
     */
    private void bindViews() {
        goalRow = (RelativeLayout) findViewById(R.id.goalRow);
        goalText = (TextView) findViewById(R.id.goalText);
        goalLabel = (TextView) findViewById(R.id.goalLabel);

        genderRow = (RelativeLayout) findViewById(R.id.genderRow);
        genderText = (TextView) findViewById(R.id.genderText);

        ageRow = (RelativeLayout) findViewById(R.id.ageRow);
        ageText = (TextView) findViewById(R.id.ageText);

        weightRow = (RelativeLayout) findViewById(R.id.weightRow);
        weightText = (TextView) findViewById(R.id.weightText);

        activityRow = (RelativeLayout) findViewById(R.id.activityRow);
        activityText = (TextView) findViewById(R.id.activityText);

        unitRow = (RelativeLayout) findViewById(R.id.unitRow);
        unitText = (TextView) findViewById(R.id.unitText);

        infoRow = (RelativeLayout) findViewById(R.id.infoRow);

    }

    /**
     * Sends a row tap to its dialog. Most rows log an analytics event first, but the gender row
     * does not. The info row opens a URL taken from a string resource instead of a dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goalRow: {
                AnalyticsEvents.sendEvent(getContext(), "v1_settings_Goal_Click");
                showGoalDialog(goalMl, goalOz);
                break;
            }
            case R.id.genderRow:
                showGenderDialog();
                break;
            case R.id.unitRow: {
                AnalyticsEvents.sendEvent(getContext(), "v1_settings_Unit_Click");
                showUnitDialog();
                break;
            }
            case R.id.ageRow:
                AnalyticsEvents.sendEvent(getContext(), "v1_settings_Age_Click");
                showAgeDialog();
                break;
            case R.id.weightRow: {
                AnalyticsEvents.sendEvent(getContext(), "v1_settings_Weight_Click");
                showWeightDialog();
                break;
            }
            case R.id.activityRow: {
                AnalyticsEvents.sendEvent(getContext(), "v1_settings_Actlevel_Click");
                showActivityDialog();
                break;
            }
            case R.id.infoRow:
                ActivityLauncher.openUrlFromResource(getContext(), R.string.water_info_url);
                break;
        }
    }

    /**
     * Opens the goal editor with both stored goals. The confirmed value is in whichever unit is
     * active, so it is converted to fill the other unit before both values are saved.
     */
    private void showGoalDialog(int goalMl, int goalOZ) {
        goalDialog = new GoalEditDialog(this, goalMl, goalOZ, new GoalEditDialog.ValueListener() {
            @Override
            public void onValueConfirmed(int value) {
                // The row shows the value just as it was entered, in the active unit.
                goalText.setText(value + "");

                int goalOz = 0;

                // In oz mode a value of 80 sets goalOz to 80 and goalMl to ozToMl(80). In ml mode
                // a value of 2000 sets goalMl to 2000 and goalOz to mlToOz(2000).
                if (unitSystem == 2) {
                    SettingsActivity.this.goalMl = UnitConverter.ozToMl(value);
                    goalOz = value;
                } else {
                    SettingsActivity.this.goalMl = value;
                    goalOz = UnitConverter.mlToOz(value);
                }

                SettingsActivity.this.goalOz = goalOz;

                // The event fields carry the current state: the gender flag goes in enabled, the
                // ml goal in hour and the oz goal in minute.
                ReminderTime event = new ReminderTime();

                event.setEnabled(isFemale);
                event.setHour(SettingsActivity.this.goalMl);
                event.setMinute(SettingsActivity.this.goalOz);
                EventBus.getDefault().post(event);

                // Both unit values are stored, so later reads in either mode need no conversion.
                PreferenceHelper.putInt(getContext(), getResources().getString(R.string.setting_perfer_key_goal), SettingsActivity.this.goalMl);


                PreferenceHelper.putInt(getContext(), getResources().getString(R.string.setting_perfer_key_goal_oz), SettingsActivity.this.goalOz);

                // Writes the goal into the daily goal store, the month goal and today's records.
                // Any exception from these calls is caught and discarded, so the analytics calls
                // below still run.
                try {
                    DrinkRecordManager.saveEveryDayGoal(SettingsActivity.this.goalMl, SettingsActivity.this.goalOz, getContext());
                    DrinkRecordManager.updateMonthGoal(SettingsActivity.this.goalMl);
                    DrinkRecordManager.updateTodayRecords(SettingsActivity.this.goalMl, SettingsActivity.this.goalOz);
                } catch (Exception e) {
                }
                AnalyticsEvents.sendEvent(getContext(), "v1_settings_Goal_OK");
                AnalyticsEvents.sendWaterEvent(getContext(), SettingsActivity.this.goalMl);
            }
        });


        // The dialog is shown only while the activity is not finishing, because a finishing
        // activity has no usable window to attach it to.
        if (!isFinishing()) {
            goalDialog.show();
            Window window = goalDialog.getWindow();
            window.setGravity(Gravity.CENTER);
        }
        goalDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Raises the soft keyboard for whichever field has focus in the dialog.
                DeviceUtils.showKeyboard(goalDialog.getCurrentFocus());
            }
        });
    }


    /**
     * Gender picker. A choice updates the row text, logs which gender was chosen, posts a
     * ReminderTime packed the same way as in the goal editor, and saves the flag under the male
     * key.
     */
    private void showGenderDialog() {
        genderDialog = new BooleanChoiceDialog(this, isFemale, new BooleanChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoiceSelected(boolean isFemale) {
                genderDialog.dismiss();
                // The parameter shadows the field, so the field is written through
                // SettingsActivity.this.
                SettingsActivity.this.isFemale = isFemale;
                if (SettingsActivity.this.isFemale) {
                    genderText.setText(getResources().getString(R.string.genderFemale));
                    AnalyticsEvents.sendEvent(getContext(), "v1_gender_female");
                } else {
                    genderText.setText(getResources().getString(R.string.genderMale));
                    AnalyticsEvents.sendEvent(getContext(), "v1_gender_male");
                }
                ReminderTime event = new ReminderTime();
                event.setEnabled(SettingsActivity.this.isFemale);
                event.setHour(goalMl);
                event.setMinute(goalOz);
                EventBus.getDefault().post(event);


                // The flag is saved negated because the key records male, which matches how
                // loadSettings reads it.
                PreferenceHelper.putBoolean(getContext(), getResources().getString(R.string.key_gender_male), !SettingsActivity.this.isFemale);

            }
        });

        if (!isFinishing()) {
            genderDialog.show();
            AnalyticsEvents.sendEvent(getContext(), "v1_settings_gender_pageShow");
            Window window = genderDialog.getWindow();
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Unit picker. Switching units only changes which stored values are shown and converts
     * nothing, because the goal and the weight are already kept in both units.
     */
    private void showUnitDialog() {

        unitDialog = new UnitDialog(this, unitSystem, new UnitDialog.OnUnitChosenListener() {
            @Override
            public void onUnitChosen(int unitSystem) {
                unitDialog.dismiss();
                // Value 1 shows the ml goal and the kg weight; any other value shows oz and lbs.
                if (unitSystem == 1) {
                    SettingsActivity.this.unitText.setText(getContext().getResources().getString(R.string.ml_unit));
                    goalLabel.setText(getContext().getResources().getString(R.string.goal_des));
                    goalText.setText(goalMl + "");
                    weightText.setText(UnitConverter.formatFloat(weightKg) + " " + getContext().getResources().getString(R.string.kg_unit));
                    AnalyticsEvents.sendEvent(getContext(), "v1_unit_kg_ml");
                } else {
                    SettingsActivity.this.unitText.setText(getContext().getResources().getString(R.string.oz_unit));
                    goalLabel.setText(getContext().getResources().getString(R.string.goal_des_oz));
                    goalText.setText(goalOz + "");
                    weightText.setText(UnitConverter.formatFloat(weightLbs) + " " + getContext().getResources().getString(R.string.lbs_unit));
                    AnalyticsEvents.sendEvent(getContext(), "v1_unit_lbs_floz");
                }

                // The callback argument shadows the field; the field changes only after the texts
                // above are updated.
                SettingsActivity.this.unitSystem = unitSystem;

                PreferenceHelper.putInt(getContext(), getContext().getResources().getString(R.string.setting_perfer_key_unit), unitSystem);

                // A unit change is announced as a ReminderTime with second set to 1, while its
                // other fields keep their defaults.
                ReminderTime event = new ReminderTime();
                event.setSecond(1);
                EventBus.getDefault().post(event);

            }
        });

        if (!isFinishing()) {
            unitDialog.show();
            Window window = unitDialog.getWindow();
            window.setGravity(Gravity.CENTER);
        }

        unitDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Logs the page-show event and raises the keyboard for the focused field once the
                // dialog is displayed.
                AnalyticsEvents.sendEvent(getContext(), "v1_settings_Unit_pageShow");
                DeviceUtils.showKeyboard(unitDialog.getCurrentFocus());
            }
        });
    }

    /**
     * Opens the weight editor with the weight in the active unit and the shared kg/lbs table. Its
     * confirm listener saves the weight in both units and recalculates the goal. The units
     * listener stores the returned table and logs a cancel. The text listener enables confirm only
     * while the weight is in range.
     */
    private void showWeightDialog() {
        float indicatorWeight = 0;
        if (SettingsActivity.this.unitSystem == 1) {
            indicatorWeight = weightKg;
        } else {
            indicatorWeight = weightLbs;
        }

        weightDialog = new WeighInputDialog(true, getActivity(), getContext().getResources().getString(R.string.settingWeightTitle), indicatorWeight, SettingsActivity.this.unitSystem,
                weighUnits, new WeighInputDialog.OnWeightConfirmListener() {
            @Override
            public void onWeightConfirmed(String weight, int unitSystem, ArrayList<WeighUnit> weighUnits) {
                // An empty input, or a lone decimal point, cannot be parsed as a float, so
                // confirming it does nothing.
                if (StringUtil.isEmpty(weight)) {
                    return;
                }

                if (weight.equals(".")) {
                    return;
                }

                float value = Float.valueOf(weight);
                // This branch uses the activity's unit system, not the unitSystem argument passed
                // to the callback.
                if (SettingsActivity.this.unitSystem == 1) {
                    weightText.setText(UnitConverter.formatFloat(value) + " " + getContext().getResources().getString(R.string.kg_unit));
                    weightKg = value;

                    // Converts by formula, unless an exact float match in the table gives the
                    // paired value in the other unit.
                    weightLbs = Float.valueOf(UnitConverter.formatFloat(UnitConverter.kgToLbs(value)));
                    // The loop does not stop at the first match, so if several entries match, the
                    // last one in the list decides.
                    if ((weighUnits != null) && (weighUnits.size() > 0)) {
                        for (int i = 0; i < weighUnits.size(); i++) {
                            if (weighUnits.get(i).getMwKg() == value) {
                                weightLbs = weighUnits.get(i).getMwLbs();
                            }
                        }
                    }

                } else {
                    weightText.setText(UnitConverter.formatFloat(value) + " " + getContext().getResources().getString(R.string.lbs_unit));
                    weightLbs = value;

                    // This mirrors the kilogram branch. The kg value comes from lbsToKg, is
                    // rounded through formatFloat and parsed back, unless an entry with exactly
                    // this lbs value supplies its paired kg.
                    weightKg = Float.valueOf(UnitConverter.formatFloat(UnitConverter.lbsToKg(value)));
                    if ((weighUnits != null) && (weighUnits.size() > 0)) {
                        for (int i = 0; i < weighUnits.size(); i++) {
                            if (weighUnits.get(i).getMwLbs() == value) {
                                weightKg = weighUnits.get(i).getMwKg();
                            }
                        }
                    }
                }

                // A non-empty table from the dialog replaces the stored table in place. A null or
                // empty table leaves the previous one untouched.
                if ((weighUnits != null) && (weighUnits.size() > 0)) {
                    SettingsActivity.this.weighUnits.clear();
                    SettingsActivity.this.weighUnits.addAll(weighUnits);
                }

                // Both units are saved, so loadSettings can show either one without converting.
                PreferenceHelper.putFloat(getContext(), getResources().getString(R.string.setting_perfer_key_weight_kg), weightKg);
                PreferenceHelper.putFloat(getContext(), getResources().getString(R.string.setting_perfer_key_weight_lbs), weightLbs);

                AnalyticsEvents.sendEvent(getContext(), "v1_settings_Weight_OK");


                // The goal is derived from weight, so every confirmed weight replaces the goal,
                // including one set by hand in the goal editor.
                recalculateGoal();
            }
        }, new WeighInputDialog.OnUnitsChangeListener() {
            @Override
            public void onUnitsChanged(ArrayList<WeighUnit> weighUnits) {
                AnalyticsEvents.sendEvent(getContext(), "v1_settings_Weight_Cancel");
                // Follows the same rule as the confirm listener: only a non-empty table replaces
                // the stored one.
                if ((weighUnits != null) && (weighUnits.size() > 0)) {
                    SettingsActivity.this.weighUnits.clear();
                    SettingsActivity.this.weighUnits.addAll(weighUnits);
                }
            }
        }, new WeighInputDialog.OnWeightTextChangeListener() {
            @Override
            public void onWeightChanged(Editable editable, int unitSystem) {
                // Empty text disables confirm. A lone '.' returns without changing the button. An
                // in-range value clears the error style and enables confirm. An out-of-range value
                // sets the error style and then falls through to disable confirm.
                String markText = editable.toString();

                if (!StringUtil.isEmpty(markText)) {
                    if (StringUtil.isEmpty(markText)) {
                        return;
                    }

                    if (markText.equals(".")) {
                        return;
                    }

                    // Both bounds are inclusive: 15 to 330 in kg mode and 33 to 726 in lbs mode.
                    // For example, 14.9 kg or 727 lbs is rejected.
                    if (unitSystem == 1
                            ? Float.valueOf(markText) >= 15 && Float.valueOf(markText) <= 330
                            : Float.valueOf(markText) >= 33 && Float.valueOf(markText) <= 726) {
                        weightDialog.updateInputStyle(false);
                        weightDialog.setConfirmEnabled(true);
                        return;
                    } else {
                        weightDialog.updateInputStyle(true);
                    }
                }

                weightDialog.setConfirmEnabled(false);
            }
        });

        // The dialog is shown only while the activity is not finishing.
        if (!getActivity().isFinishing()) {
            weightDialog.show();
            AnalyticsEvents.sendEvent(getContext(), "v1_settings_Weight_pageShow");
            Window window = weightDialog.getWindow();
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Derives the daily goal in oz. Dividing pounds by 2.2 gives kg, an age-based rate turns kg
     * into ml, dividing by 28.3 gives oz, and an activity bonus in oz is added. The ml goal is
     * then converted from that oz figure, so both units come from one number. The result is shown,
     * posted, stored in preferences and written to the records.
     */
    private void recalculateGoal() {
        float weightLbs = this.weightLbs;
        int activityPlus = 0;
        // Levels 1 to 4 add -4, 0, 17 and 34 oz; any other level adds 0.
        switch (activityLevel) {
            case 1:
                activityPlus = -4;
                break;
            case 2:
                activityPlus = 0;
                break;
            case 3:
                activityPlus = 17;
                break;
            case 4:
                activityPlus = 17 * 2;
                break;
        }

        int mlPerKg = 0;

        // The ml per kg depends on age: 40 under 30, 35 from 30 to 55, and 30 over 55.
        if (age < 30) {
            mlPerKg = 40;
        } else if (age <= 55 && age >= 30) {
            mlPerKg = 35;
        } else if (age > 55) {
            mlPerKg = 30;
        }

        // Each division keeps six decimals, rounded down, and only the final sum is rounded half
        // up. For example, 154 lbs at age 25 and level 3 gives 154/2.2 ≈ 70 kg, then × 40 ≈ 2800
        // ml, then / 28.3 ≈ 98.94 oz, then + 17 ≈ 115.94, which rounds to 116 oz.
        int oz = new BigDecimal(weightLbs).divide(new BigDecimal(2.2), 6, BigDecimal.ROUND_DOWN).multiply(new BigDecimal(mlPerKg))
                .divide(new BigDecimal(28.3), 6, BigDecimal.ROUND_DOWN).add(new BigDecimal(activityPlus)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        // The weight is compared as formatted text, so the float 143.3f matches "143.3". Through
        // the formula this profile would give about 80.56 oz, rounded to 81; the fixed branch sets
        // 80 oz and 2300 ml instead. A level outside 1 to 4 also has a bonus of 0, so it reaches
        // this branch too.
        String weightStr = UnitConverter.formatFloat(weightLbs);
        // Default profile (age 30, 143.3 lbs, no activity bonus) gets a fixed goal
        if (age == 30 && weightStr.equals("143.3") && activityPlus == 0) {
            oz = 80;
            goalMl = 2300;
        } else {
            goalMl = UnitConverter.ozToMl(oz);
        }
        goalOz = oz;
        // The goal row shows the value in whichever unit is active.
        goalText.setText((unitSystem == 1) ? String.valueOf(goalMl) : String.valueOf(goalOz));


        // Only hour and minute are set here; enabled keeps its default, whereas the goal and
        // gender dialogs put the gender flag in it.
        ReminderTime event = new ReminderTime();

        event.setHour(SettingsActivity.this.goalMl);
        event.setMinute(SettingsActivity.this.goalOz);
        EventBus.getDefault().post(event);

        PreferenceHelper.putInt(getContext(), getResources().getString(R.string.setting_perfer_key_goal), SettingsActivity.this.goalMl);
        PreferenceHelper.putInt(getContext(), getResources().getString(R.string.setting_perfer_key_goal_oz), SettingsActivity.this.goalOz);
        // Any exception from the record updates is caught and discarded, so the analytics call
        // below still runs.
        try {
            DrinkRecordManager.saveEveryDayGoal(SettingsActivity.this.goalMl, SettingsActivity.this.goalOz, getContext());
            DrinkRecordManager.updateMonthGoal(SettingsActivity.this.goalMl);
            DrinkRecordManager.updateTodayRecords(SettingsActivity.this.goalMl, SettingsActivity.this.goalOz);
        } catch (Exception e) {
        }

        AnalyticsEvents.sendWaterEvent(getContext(), SettingsActivity.this.goalMl);

    }

    private void showAgeDialog() {


        // The stored age is read again before the editor opens, so the editor starts from the
        // saved value.
        age = PreferenceHelper.getInt(getContext(), getContext().getResources().getString(R.string.setting_perfer_key_age), 30);

        ageDialog = new InputDialog(getActivity(), getContext().getResources().getString(R.string.age_des), String.valueOf(age),
                new InputDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(String input) {
                        AnalyticsEvents.sendEvent(getContext(), "v1_settings_Age_OK");

                        // The text listener below enables confirm only for all-digit input from 3
                        // to 150.
                        int age = Integer.valueOf(input);
                        SettingsActivity.this.age = age;
                        ageText.setText(String.valueOf(age));

                        PreferenceHelper.putInt(getContext(), getContext().getResources().getString(R.string.setting_perfer_key_age), age);

                        AnalyticsEvents.sendAgeEvent(getContext(), SettingsActivity.this.age);
                        // Age sets the ml-per-kg rate, so a new age changes the goal.
                        recalculateGoal();
                    }
                }, new InputDialog.CancelListener() {
            @Override
            public void onCancel() {
                AnalyticsEvents.sendEvent(getContext(), "v1_settings_Age_Cancel");

            }
        }, new InputDialog.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text disables confirm without marking an error. Input that is not all
                // digits, or lies outside 3 to 150, sets the error state and disables confirm. For
                // example, '2' and '151' are rejected, while '3' and '150' are accepted.
                String markText = editable.toString();
                if (!StringUtil.isEmpty(markText)) {
                    if (DigitsValidator.isDigits(markText) && Integer.valueOf(markText) >= 3 && Integer.valueOf(markText) <= 150) {
                        ageDialog.setErrorState(false);
                        ageDialog.setConfirmEnabled(true);
                        return;
                    } else {
                        ageDialog.setErrorState(true);
                    }
                }

                ageDialog.setConfirmEnabled(false);
            }
        });

        if (!getActivity().isFinishing()) {
            ageDialog.show();
            Window window = ageDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            AnalyticsEvents.sendEvent(getContext(), "v1_settings_Age_pageShow");
        }

    }

    /**
     * Levels 1 to 4 each get their label string; any other level leaves the text as it was.
     */
    private void updateActivityText() {

        switch (activityLevel) {
            case 1:
                activityText.setText(getContext().getResources().getString(R.string.level_1));
                break;
            case 2:
                activityText.setText(getContext().getResources().getString(R.string.level_2));
                break;
            case 3:
                activityText.setText(getContext().getResources().getString(R.string.level_3));
                break;
            case 4:
                activityText.setText(getContext().getResources().getString(R.string.level_4));
                break;
        }
    }

    private void showActivityDialog() {


        // Activity picker starting at the current level. A selection stores the new level,
        // refreshes its label and recalculates the goal; the reset listener only logs a cancel.
        activityDialog = new OptionPickerDialog(this, activityLevel, new OptionPickerDialog.OnResetListener() {
            @Override
            public void onAction() {
                AnalyticsEvents.sendEvent(getContext(), "v1_settings_Actlevel_Cancel");
            }
        }, new OptionPickerDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int pos) {
                // pos is stored directly as the level, and only levels 1 to 4 have a label and a
                // bonus in this class.
                SettingsActivity.this.activityLevel = pos;
                PreferenceHelper.putInt(getContext(), getResources().getString(R.string.setting_perfer_key_activity_level), SettingsActivity.this.activityLevel);
                AnalyticsEvents.sendEvent(getContext(), "v1_settings_Actlevel_OK");
                AnalyticsEvents.sendActivityLevelEvent(getContext(), SettingsActivity.this.activityLevel);
                updateActivityText();
                recalculateGoal();
            }
        });

        if (!getActivity().isFinishing()) {
            activityDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Logs the page-show event once the picker is displayed.
                    AnalyticsEvents.sendEvent(getContext(), "v1_settings_Actlevel_pageShow");
                }
            });
            activityDialog.show();
            Window window = activityDialog.getWindow();
            window.setGravity(Gravity.CENTER);
        }

    }


}
