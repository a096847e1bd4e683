/*
 * Collects gender, age and weight for onboarding, keeping each value in a field of the App
 * instance and showing it in the page's rows. bindViews fills in defaults for unset values
 * (unitType 1, age 30, 65 kg and 143.3 lbs), checks the matching gender button, and shows the
 * weight in the unit that unitType selects. Row clicks go to onClick, which opens an InputDialog
 * for age or a WeighInputDialog for weight. Each dialog's text listener enables its confirm button
 * only for input within range, and each confirm listener writes the result to App and to the row's
 * text. Dialogs still showing when the view is torn down are dismissed in onDestroyView.
 */
package daily.remind.drinkwater.core;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.StringUtil;

import daily.remind.drinkwater.App;
import daily.remind.drinkwater.base.BaseApplication;
import daily.remind.drinkwater.entity.WeighUnit;
import daily.remind.drinkwater.utils.DigitsValidator;
import daily.remind.drinkwater.utils.UnitConverter;
import daily.remind.drinkwater.widget.InputDialog;
import daily.remind.drinkwater.widget.WeighInputDialog;

import java.util.ArrayList;

/**
 * Onboarding page for gender, age and weight. Every setting is read from and
 * written to fields on the App instance.
 */
public class UnitGoalFragment extends Fragment implements View.OnClickListener {
    private static UnitGoalFragment instance;
    private RelativeLayout weightRow;
    private RelativeLayout ageRow;
    private TextView ageText;
    private TextView weightText;
    private RadioGroup unitGroup;
    private RadioButton femaleButton;
    private RadioButton maleButton;
    /**
     * Kept in fields so that the text listeners can switch the dialogs' state and onDestroyView
     * can dismiss them.
     */
    private InputDialog ageDialog;
    private WeighInputDialog weightDialog;
    /**
     * 1 selects the weightKg value and the unit string used when unitType is 1. Any other
     * value selects weightLbs.
     */
    private int unitIndex = 1;
    /**
     * Unit table passed to WeighInputDialog and refreshed from its callbacks. It starts empty.
     */
    private ArrayList<WeighUnit> weighUnits = new ArrayList<>();

    /**
     * Must run on a freshly inflated layout. The radio listener is attached before the buttons are
     * checked below, so a check here that changes a button's state also runs the listener, which
     * rewrites gender as 0 or 1.
     */
    private void bindViews(View rootView) {
        unitGroup = rootView.findViewById(2131231208);
        femaleButton = rootView.findViewById(2131231193);
        maleButton = rootView.findViewById(2131231192);
        weightRow = rootView.findViewById(2131231229);
        ageRow = rootView.findViewById(2131231226);
        TextView unitLabel = rootView.findViewById(2131231412);
        ageText = rootView.findViewById(2131231410);
        weightText = rootView.findViewById(2131231414);

        ageRow.setOnClickListener(this);
        weightRow.setOnClickListener(this);

        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The radio choice is kept in gender: 1 for the female button, 0 for any
                // other checked id.
                if (checkedId == 2131231193) {
                    ((App) BaseApplication.getInstance()).gender = 1;
                } else {
                    ((App) BaseApplication.getInstance()).gender = 0;
                }
            }
        });

        // An unset unitType (0) is treated as 1, which makes the weight row show weightKg by
        // default.
        if (((App) BaseApplication.getInstance()).unitType == 0) {
            ((App) BaseApplication.getInstance()).unitType = 1;
        }

        // The first two branches both check the male button, so only a non-zero gender checks
        // the female button.
        if (((App) BaseApplication.getInstance()).gender == 0) {
            ((App) BaseApplication.getInstance()).gender = 0;
            maleButton.setChecked(true);
        } else if (((App) BaseApplication.getInstance()).gender == 0) {
            maleButton.setChecked(true);
        } else {
            femaleButton.setChecked(true);
        }

        // An unset age (0) is replaced by 30 and written back, so later reads see that default.
        if (((App) BaseApplication.getInstance()).age != 0) {
            ageText.setText(String.valueOf(((App) BaseApplication.getInstance()).age));
        } else {
            ((App) BaseApplication.getInstance()).age = 30;
            ageText.setText(String.valueOf(((App) BaseApplication.getInstance()).age));
        }

        // The two weights are defaulted separately. 65 kg is about 143.3 lbs (65 × 2.2046), so a
        // fresh setup shows matching values in either unit.
        if (((App) BaseApplication.getInstance()).weightKg == 0.0f) {
            ((App) BaseApplication.getInstance()).weightKg = 65.0f;
        }
        if (((App) BaseApplication.getInstance()).weightLbs == 0.0f) {
            ((App) BaseApplication.getInstance()).weightLbs = 143.3f;
        }

        // formatDecimalText receives the float in String.valueOf form, for example "65.0" for the
        // default weight in kg.
        if (((App) BaseApplication.getInstance()).unitType == 1) {
            weightText.setText(UnitConverter.formatDecimalText(String.valueOf(((App) BaseApplication.getInstance()).weightKg)) + " " + getContext().getResources().getString(2131689853));
        } else {
            weightText.setText(UnitConverter.formatDecimalText(String.valueOf(((App) BaseApplication.getInstance()).weightLbs)) + " " + getContext().getResources().getString(2131689855));
        }
    }

    public static UnitGoalFragment getInstance() {
        if (instance == null) {
            instance = new UnitGoalFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131427432, null);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialogs' listeners write to this fragment's text views, so any dialog still open is
        // dismissed together with those views.
        if (ageDialog != null && ageDialog.isShowing()) {
            ageDialog.dismiss();
        }
        if (weightDialog != null && weightDialog.isShowing()) {
            weightDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared instance is dropped with its host, so it keeps no destroyed views.
        instance = null;
    }

    @Override
    public void onClick(View v) {
        Dialog dialog;
        int id = v.getId();
        // Only the age row and the weight row are handled. Clicks from any other view are
        // ignored.
        if (id != 2131231226) {
            if (id != 2131231229) {
                return;
            }
            // The field unitIndex starts at 1 and only changes in onWeightChanged, so the first
            // dialog opens in that unit whatever unitType holds.
            float currentValue = unitIndex == 1 ? ((App) BaseApplication.getInstance()).weightKg : ((App) BaseApplication.getInstance()).weightLbs;
            weightDialog = new WeighInputDialog(getActivity(), getContext().getResources().getString(2131689869), currentValue, unitIndex, weighUnits, 
                new WeighInputDialog.OnWeightConfirmListener() {
                    @Override
                    public void onWeightConfirmed(String value, int unitIndex, ArrayList<WeighUnit> units) {
                        // Empty input or a lone "." cannot be parsed by Float.valueOf, so
                        // confirming either one changes nothing.
                        if (StringUtil.isEmpty(value) || value.equals(".")) {
                            return;
                        }
                        float floatValue = Float.valueOf(value);
                        // This unitIndex is the callback's parameter and hides the field of the
                        // same name.
                        if (unitIndex == 1) {
                            weightText.setText(UnitConverter.formatFloat(floatValue) + " " + getContext().getResources().getString(2131689853));
                            ((App) BaseApplication.getInstance()).weightKg = floatValue;
                            // The other field is computed by conversion, unless the unit table
                            // has an entry whose value exactly equals the entered float; then it
                            // is copied from that entry.
                            ((App) BaseApplication.getInstance()).weightLbs = UnitConverter.kgToLbs(floatValue);
                            // Example: confirming 65 in unit 1 first sets weightLbs to
                            // kgToLbs(65), then overwrites it with the mwLbs of each entry whose
                            // mwKg equals 65.0. If several entries match, the last one wins.
                            if (units != null && units.size() > 0) {
                                for (int i = 0; i < units.size(); i++) {
                                    if (units.get(i).getMwKg() == floatValue) {
                                        ((App) BaseApplication.getInstance()).weightLbs = units.get(i).getMwLbs();
                                    }
                                }
                            }
                        } else {
                            // The mirror case: the entered value is the lbs weight, and kg comes
                            // from lbsToKg or from a table entry whose mwLbs matches exactly.
                            weightText.setText(UnitConverter.formatFloat(floatValue) + " " + getContext().getResources().getString(2131689855));
                            ((App) BaseApplication.getInstance()).weightLbs = floatValue;
                            ((App) BaseApplication.getInstance()).weightKg = UnitConverter.lbsToKg(floatValue);
                            if (units != null && units.size() > 0) {
                                for (int i = 0; i < units.size(); i++) {
                                    if (units.get(i).getMwLbs() == floatValue) {
                                        ((App) BaseApplication.getInstance()).weightKg = units.get(i).getMwKg();
                                    }
                                }
                            }
                        }
                        // A null or empty list from the dialog leaves the earlier table in place.
                        // unitType is then set to the unit just confirmed.
                        if (units != null && units.size() > 0) {
                            weighUnits = units;
                        }
                        ((App) BaseApplication.getInstance()).unitType = unitIndex;
                    }
                }, 
                new WeighInputDialog.OnWeightTextChangeListener() {
                    @Override
                    public void onWeightChanged(Editable editable, int unitIndex) {
                        String value = editable.toString();
                        // Empty text, or text starting with ".", skips the range check and only
                        // disables confirm, leaving the error style as it was.
                        if (!StringUtil.isEmpty(value) && !value.startsWith(".")) {
                            // The unit is recorded on every non-empty edit, so the next dialog
                            // opens in it even if this one is cancelled.
                            UnitGoalFragment.this.unitIndex = unitIndex;
                            if (unitIndex == 1) {
                                // The valid range is 15 to 330 inclusive for unit 1 and 33 to 726
                                // for any other unit. Example: 14.9 in unit 1 sets the error style
                                // and then falls through to disable confirm.
                                if (Float.valueOf(value) >= 15.0f && Float.valueOf(value) <= 330.0f) {
                                    weightDialog.updateInputStyle(false);
                                    weightDialog.setConfirmEnabled(true);
                                    return;
                                }
                                weightDialog.updateInputStyle(true);
                            } else if (Float.valueOf(value) < 33.0f || Float.valueOf(value) > 726.0f) {
                                weightDialog.updateInputStyle(true);
                            } else {
                                weightDialog.updateInputStyle(false);
                                weightDialog.setConfirmEnabled(true);
                                return;
                            }
                        }
                        weightDialog.setConfirmEnabled(false);
                    }
                }, 
                new WeighInputDialog.OnUnitsChangeListener() {
                    @Override
                    public void onUnitsChanged(ArrayList<WeighUnit> units) {
                        // Clears and refills the field's list in place. A null or empty list
                        // leaves it unchanged.
                        if (units != null && units.size() > 0) {
                            weighUnits.clear();
                            weighUnits.addAll(units);
                        }
                    }
                });
            // When the activity is finishing, the dialog is built but neither shown nor
            // re-centered.
            if (getActivity().isFinishing()) {
                return;
            }
            weightDialog.show();
            dialog = weightDialog;
        } else {
            // The age dialog opens with the row's current text, which bindViews has already filled
            // from App.age.
            String currentValue = ageText.getText().toString();
            ageDialog = new InputDialog(getActivity(), getContext().getResources().getString(2131689860), currentValue, 
                new InputDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        // Stores the parsed age and shows it in normalized form; for example,
                        // "030" is shown and stored as 30.
                        int age = Integer.valueOf(value);
                        ageText.setText(String.valueOf(age));
                        ((App) BaseApplication.getInstance()).age = age;
                    }
                }, 
                new InputDialog.TextChangeListener() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        String value = editable.toString();
                        if (!StringUtil.isEmpty(value)) {
                            // The age must be all digits and fall between 3 and 150 inclusive.
                            // Example: 2 and 151 both put the dialog in the error state.
                            if (DigitsValidator.isDigits(value) && Integer.valueOf(value) >= 3 && Integer.valueOf(value) <= 150) {
                                // Valid input clears the error state and enables confirm.
                                // Otherwise the error state is set, and confirm is disabled below.
                                ageDialog.setErrorState(false);
                                ageDialog.setConfirmEnabled(true);
                                return;
                            }
                            ageDialog.setErrorState(true);
                        }
                        ageDialog.setConfirmEnabled(false);
                    }
                });
            if (getActivity().isFinishing()) {
                return;
            }
            ageDialog.show();
            dialog = ageDialog;
        }
        // Both branches assign dialog before reaching here, so whichever row was clicked, its
        // dialog window is centered after it is shown.
        dialog.getWindow().setGravity(Gravity.CENTER);
    }
}
