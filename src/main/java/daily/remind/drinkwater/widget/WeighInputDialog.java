/*
 * Shows a modal dialog for entering a body weight in kilograms (unitType 1) or pounds (any other
 * value), and reports edits, confirmation and cancellation through three callback interfaces.
 * onCreate binds the layout, fills in the formatted starting value, and wires a text watcher, the
 * two buttons and the unit radio group. setConfirmEnabled and updateInputStyle use views bound
 * there, so they work only after the dialog has been created. In two-unit mode, switching units
 * converts the typed number and records kg/lbs pairs in the caller's list, which is changed in
 * place and handed back on confirm or cancel.
 */
package daily.remind.drinkwater.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.util.StringUtil;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.entity.WeighUnit;
import daily.remind.drinkwater.utils.DeviceUtils;
import daily.remind.drinkwater.utils.UnitConverter;

import java.util.ArrayList;

public class WeighInputDialog extends Dialog {
    private Context context;
    private String title;
    private TextView titleView;
    private EditText weightEdit;
    private TextView hintView;
    private TextView cancelView;
    private TextView confirmView;
    private float value;
    private int unitType;
    private RadioGroup unitGroup;
    private TextView unitHintView;
    private RadioButton kgRadio;
    private RadioButton lbsRadio;
    private OnWeightTextChangeListener textListener;
    private OnWeightConfirmListener confirmListener;
    private OnUnitsChangeListener unitsListener;

    private ArrayList<WeighUnit> temps = new ArrayList<>();
    /**
     * Holds the caller's list once a constructor runs. Each entry pairs a kilogram value with its
     * pound value (constructor order kg, lbs), so switching back to a unit returns the stored
     * partner rather than a fresh, re-rounded conversion.
     */
    private ArrayList<WeighUnit> units = new ArrayList<WeighUnit>();
    /**
     * When true, the unit radio group is hidden and a unit-specific hint is shown instead, so the
     * unit cannot change inside the dialog.
     */
    private boolean singleUnit = false;

    /**
     * Leaves singleUnit false, so the unit radio group is shown.
     */
    public WeighInputDialog(Context context, String title, float value, int unitType, ArrayList<WeighUnit> oldValue, OnWeightConfirmListener listener
            , OnWeightTextChangeListener onWeightTextChangeListener, OnUnitsChangeListener unitsChangeListener) {
        super(context, R.style.Dialog);
        this.context = context;
        this.title = title;
        this.value = value;
        this.unitType = unitType;
        this.confirmListener = listener;
        this.textListener = onWeightTextChangeListener;
        this.units = oldValue;
    }

    /**
     * Lets the caller hide the unit switch. Note that the units and text listener parameters come
     * in the opposite order from the other constructor.
     */
    public WeighInputDialog(boolean singleUnit, Context context, String title, float value, int unitType, ArrayList<WeighUnit> oldValue, OnWeightConfirmListener listener
            , OnUnitsChangeListener unitsChangeListener, OnWeightTextChangeListener onWeightTextChangeListener) {
        super(context, R.style.Dialog);
        this.context = context;
        this.title = title;
        this.value = value;
        this.unitType = unitType;
        this.confirmListener = listener;
        this.textListener = onWeightTextChangeListener;
        this.unitsListener = unitsChangeListener;
        this.singleUnit = singleUnit;
        this.units = oldValue;
    }

    /**
     * Needs onCreate to have run, because confirmView is bound there. The text colour changes
     * together with the enabled flag.
     */
    public void setConfirmEnabled(boolean enabled) {
        confirmView.setEnabled(enabled);
        if (enabled) {
            confirmView.setTextColor(context.getResources().getColor(R.color.color_456bff));
        } else {
            confirmView.setTextColor(context.getResources().getColor(R.color.color_C3C5CB));
        }
    }

    /**
     * Passing true applies the "error" background and shows the limit hint. Passing false applies
     * the "normal" background and hides the hint.
     */
    public void updateInputStyle(boolean error) {
        if (error) {
            weightEdit.setBackground(context.getResources().getDrawable(R.drawable.shape_body_age_input_error));
            unitHintView.setVisibility(View.VISIBLE);
        } else {
            weightEdit.setBackground(context.getResources().getDrawable(R.drawable.shape_body_age_input_normal));
            unitHintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_enter_weight);
        // Outside touches do not dismiss the dialog. It closes through the confirm or cancel
        // handlers, or through the back key, which runs neither handler.
        setCanceledOnTouchOutside(false);
        titleView = (TextView) findViewById(R.id.tv_title);
        weightEdit = (EditText) findViewById(R.id.et_weight);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        unitHintView = (TextView) findViewById(R.id.tv_limit_hints);
        unitGroup = (RadioGroup) findViewById(R.id.rg_weigh_unit);
        kgRadio = (RadioButton) findViewById(R.id.rb_kg);
        lbsRadio = (RadioButton) findViewById(R.id.rb_lbs);
        hintView = (TextView) findViewById(R.id.tv_reset_text);

        // The layout's own title text is kept when no title is given.
        if (!StringUtil.isEmpty(title)) {
            titleView.setText(title);
        }

        if (singleUnit) {
            unitGroup.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            // unitType 1 means kilograms, and any other value gets the pounds hint.
            if (unitType == 1) {
                hintView.setText(getContext().getResources().getString(R.string.enter_weigh_kg));
            } else {
                hintView.setText(getContext().getResources().getString(R.string.enter_weigh_lose_lbs));
            }
            // The text is set before the watcher is attached further down, so filling in the
            // starting value does not notify textListener.
            String resultString = UnitConverter.formatDecimalText(String.valueOf(value));
            weightEdit.setText(resultString);
            // Puts the cursor at the end, capped at index 5. For example, "123.45" has length 6,
            // so the cursor lands at 5. setSelection throws IndexOutOfBoundsException if the field
            // holds fewer characters than requested, and that exception is swallowed.
            try {
                if (resultString.length() > 5) {
                    weightEdit.setSelection(5);
                } else {
                    weightEdit.setSelection(resultString.length());
                }
            } catch (IndexOutOfBoundsException e) {
            }
        } else {
            unitGroup.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);
            if (unitType == 1) {
                kgRadio.setChecked(true);
            } else {
                lbsRadio.setChecked(true);
            }
            String resultString = UnitConverter.formatDecimalText(String.valueOf(value));
            weightEdit.setText(resultString);
            try {
                if (resultString.length() > 5) {
                    weightEdit.setSelection(5);
                } else {
                    weightEdit.setSelection(resultString.length());
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }


        weightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires for user typing and also for the setText in the unit switch handler.
                // Because unitType is updated before that setText, the listener gets the converted
                // text with its new unit.
                if (textListener != null) {
                    textListener.onWeightChanged(s, unitType);
                }
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs. The text is passed exactly as
                // typed, unparsed and possibly empty; the local value shadows the field that holds
                // the starting value.
                DeviceUtils.hideKeyboard(view);
                dismiss();
                if (confirmListener != null) {
                    String value = weightEdit.getText().toString();
                    confirmListener.onWeightConfirmed(value, unitType, units);
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gives back the units list, which may have gained pairs during unit switches. No
                // text is reported on cancel.
                DeviceUtils.hideKeyboard(view);
                dismiss();
                if (unitsListener != null) {
                    unitsListener.onUnitsChanged(units);
                }
            }
        });

        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    // Empty text skips the conversion, but the chosen unit is still recorded
                    // below.
                    String text = weightEdit.getText().toString().trim();
                    if (!StringUtil.isEmpty(text)) {
                        float result = 0.0F;
                        WeighUnit tempWeight = null;
                        if (checkedId == R.id.rb_kg) {
                            unitType = 1;

                            // Looks for a cached pair whose pound value equals the typed number
                            // exactly (float ==) and, if one is found, uses its kilogram partner;
                            // otherwise it converts with lbsToKg. units must be non-null here.
                            if (units.size() > 0) {
                                for (int i = 0; i < units.size(); i++) {
                                    if (units.get(i).getMwLbs() == Float.valueOf(text)) {
                                        result = units.get(i).getMwKg();
                                        tempWeight = units.get(i);
                                        break;
                                    }
                                }
                                if (tempWeight == null) {
                                    result = UnitConverter.lbsToKg(Float.valueOf(text));
                                }
                            } else {
                                result = UnitConverter.lbsToKg(Float.valueOf(text));
                            }

                            // A pair is stored only when no cached entry matched, with both sides
                            // passed through formatDecimalText. The field then shows
                            // formatDecimalText of the same result, so switching back to pounds
                            // matches this entry's kilogram value exactly and restores the
                            // original pound text.
                            if (tempWeight == null) {
                                units.add(new WeighUnit(Float.valueOf(UnitConverter.formatDecimalText(result + "")), Float.valueOf(UnitConverter
                                        .formatDecimalText(text))));
                            }
                        } else {
                            // Mirrors the kilogram branch: it matches on the stored kilogram value
                            // and returns or computes the pounds.
                            unitType = 2;

                            if (units.size() > 0) {
                                for (int i = 0; i < units.size(); i++) {
                                    if (units.get(i).getMwKg() == Float.valueOf(text)) {
                                        result = units.get(i).getMwLbs();
                                        tempWeight = units.get(i);
                                        break;
                                    }
                                }
                                if (tempWeight == null) {
                                    result = UnitConverter.kgToLbs(Float.valueOf(text));
                                }
                            } else {
                                result = UnitConverter.kgToLbs(Float.valueOf(text));
                            }

                            if (tempWeight == null) {
                                units.add(new WeighUnit(Float.valueOf(UnitConverter.formatDecimalText(text)), Float.valueOf(UnitConverter.formatDecimalText(result
                                        + ""))));
                            }
                        }

                        // Writing the converted text fires afterTextChanged, so textListener sees
                        // the new value.
                        String resultString = UnitConverter.formatDecimalText(String.valueOf(result));
                        weightEdit.setText(resultString);

                        try {
                            if (resultString.length() > 5) {
                                weightEdit.setSelection(5);
                            } else {
                                weightEdit.setSelection(resultString.length());
                            }
                        } catch (IndexOutOfBoundsException e) {
                        }
                    } else {
                        // Nothing to convert, but the number typed next is in the chosen unit.
                        unitType = checkedId == R.id.rb_kg ? 1 : 2;
                    }
                } catch (NumberFormatException e) {

                }
            }
        });

        weightEdit.requestFocus();
        // Message 1 is handled by keyboardHandler 100 ms later, after focus has been requested.
        keyboardHandler.sendEmptyMessageDelayed(1, 100);
    }

    // Opens the soft keyboard shortly after the dialog is created
    private Handler keyboardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's visibility, so it shows the keyboard when
                // it is hidden.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };

    public interface OnWeightTextChangeListener {
        /**
         * unitsType uses the same coding as the dialog: 1 is kilograms, any other value is pounds.
         */
        void onWeightChanged(Editable s, int unitsType);
    }

    public interface OnWeightConfirmListener {
        /**
         * units is the same list object given to the constructor, including any pairs added while
         * switching units.
         */
        void onWeightConfirmed(String value, int unitsType, ArrayList<WeighUnit> units);
    }

    public interface OnUnitsChangeListener {
        /**
         * Called only from the cancel button, with the shared units list.
         */
        void onUnitsChanged(ArrayList<WeighUnit> units);
    }
}
