/*
 * Edits a daily goal as a whole number in one of two measure systems, read from a stored
 * preference: 1 selects the ml value and any other value selects the oz value. onCreate fills the
 * field, then a text watcher checks each edit against the range for that system. When the number
 * falls outside the range, it shows an error line and disables the confirm button. Confirm parses
 * the text, hides the keyboard, passes the number to the listener and closes the dialog. Cancel
 * logs an analytics event and closes.
 */
package daily.remind.drinkwater.core.more;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.analytics.AnalyticsEvents;
import app.util.StringUtil;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.utils.DeviceUtils;
import daily.remind.drinkwater.utils.PreferenceHelper;

public class GoalEditDialog extends Dialog {
    /**
     * Measure system taken from preferences in onCreate; it defaults to 1 when nothing is stored.
     */
    private int mode = 1;

    private EditText valueInput;
    private TextView titleText;
    private TextView cancelButton;
    private TextView confirmButton;
    private ValueListener listener;
    private int goalMl;
    private Context context;
    private int goalOz;
    private TextView errorText;


    public GoalEditDialog(Context context, int goalMl, int goalOz, ValueListener listener) {
        super(context, 2131755231);
        this.listener = listener;
        this.goalMl = goalMl;
        this.context = context;
        this.goalOz = goalOz;
    }

    /**
     * Switches the error line between VISIBLE and GONE, so when hidden it takes no space in the
     * layout.
     */
    public void setErrorVisible(boolean show) {
        errorText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427415);
        setCanceledOnTouchOutside(false);

        mode = PreferenceHelper.getInt(getContext(),getContext().getResources().getString(2131689811),1);

        AnalyticsEvents.sendEvent(getContext(), "v1_settings_Goal_pageShow");

        titleText = (TextView) findViewById(R.id.dialog_title);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        errorText=(TextView)findViewById(R.id.txt_error);
        confirmButton = (TextView) findViewById(R.id.btn_action);
        valueInput = (EditText) findViewById(R.id.input_value);
        // In mode 1 the field starts from goalMl; otherwise it starts from goalOz, and goalMl is not
        // used.
        if (mode == 1) {
            titleText.setText(getContext().getResources().getString(2131689594));
            valueInput.setText("" + goalMl);
        } else {
            titleText.setText(getContext().getResources().getString(2131689852));
            valueInput.setText(goalOz + "");
        }

        // Places the cursor after the prefilled number; an out-of-range selection is swallowed so
        // the dialog still opens.
        try {
            valueInput.setSelection(valueInput.getText().toString().length());
        }catch (IndexOutOfBoundsException e) {
        }
        valueInput.requestFocus();

        if (listener == null) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String valueStr = valueInput.getText().toString();
                    // Empty text does nothing and the dialog stays open. If parsing fails, for
                    // example with "99999999999", which overflows int, the value falls back to
                    // 2000. The range is not rechecked here; out-of-range values are blocked only
                    // by the watcher marking the button not clickable.
                    if (!StringUtil.isEmpty(valueStr)) {
                        int value = 2000;
                        try{
                            value = Integer.valueOf(valueStr);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                            DeviceUtils.hideKeyboard(valueInput);

                            listener.onValueConfirmed(value);
                            dismiss();

                    }
                }
            });
        }

        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.hideKeyboard(valueInput);
                AnalyticsEvents.sendEvent(getContext(), "v1_settings_Goal_Cancel");

                dismiss();
            }
        });
        // The watcher is attached after the field is prefilled, so the starting value is not
        // validated and the button keeps its layout state until the first edit.
        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String valueStr = valueInput.getText().toString();
                if (!StringUtil.isEmpty(valueStr)) {
                    // Text that fails to parse leaves value at 0, which is below both lower
                    // bounds, so the error is shown.
                    int value = 0;
                    try{
                        value = Integer.valueOf(valueStr);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    boolean outOfRange=false;

                    // Allowed goal range depends on the measure system
                    if (mode == 1) {
                        if (value < 300||value>16000)
                            outOfRange = true;
                    }
                    else {

                        if (value < 10||value>541) {

                            outOfRange=true;
                        }

                    }
                    if(outOfRange)
                        setErrorVisible(true);
                    else {
                        setErrorVisible(false);
                        confirmButton.setTextColor(context.getResources().getColor(2131034279));
                        confirmButton.setClickable(true);
                        return;
                    }
                }
                    // Reached both for out-of-range numbers and for empty text; an empty field
                    // greys out the button without changing the error line.
                    confirmButton.setTextColor(context.getResources().getColor(2131034397));
                    confirmButton.setClickable(false);

            }
        });
    }


    public interface ValueListener {
        //Called with the confirmed value.
        void onValueConfirmed(int value);
    }
}
