/*
 * Dialog that asks for a custom drink amount in the unit stored in preferences, checks it and
 * hands the accepted whole number to a listener. onCreate reads the stored unit to pick the title
 * and wires the OK and cancel buttons. It also adds a text watcher that enables OK only for a
 * nonzero number, and posts a delayed message so the handler raises the soft keyboard. OK parses
 * the text and checks it against the unit's range and the caller's existing amounts. Only then
 * does it hide the keyboard, notify the listener and dismiss.
 */
package daily.remind.drinkwater.core.more;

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
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AnalyticsEvents;
import app.util.StringUtil;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.utils.DeviceUtils;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.drinkwater.utils.ToastUtil;

import java.util.ArrayList;

public class CustomAmountDialog extends Dialog {
    private Context context;
    private TextView tvTitle, btnCancel, btnOk;
    private EditText etInput;
    /**
     * Unit code read from preferences in onCreate: 1 selects the millilitre title, and any other
     * value selects the fluid-ounce title.
     */
    private int unit = 1;
    /**
     * Amounts the caller already has; the constructor replaces this empty list with its argument,
     * which may be null.
     */
    private ArrayList<Integer> existingValues = new ArrayList<>();
    
    /**
     * When this is null, onCreate hides the OK button, so onAmountChosen cannot be reached.
     */
    private OnAmountChosenListener listener;

    public CustomAmountDialog(Context context, ArrayList<Integer> existingValues, OnAmountChosenListener listener) {
        super(context, R.style.CustomSettingDialog);
        this.listener = listener;
        this.existingValues = existingValues;
        this.context = context;
    }
    
    public interface OnAmountChosenListener {
      void onAmountChosen(int value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_custom_amount);
        setCanceledOnTouchOutside(false);
        AnalyticsEvents.sendEvent(getContext(), "v1_drinking_CustomizeShow");
        
        // Falls back to 1 when no unit has been stored.
        unit = PreferenceHelper.getInt(getContext(), getContext().getResources().getString(R.string.preference_unit), 1);

        tvTitle = findViewById(R.id.tv_title);
        btnCancel = findViewById(R.id.btn_cancel);
        btnOk = findViewById(R.id.btn_ok);
        etInput = findViewById(R.id.et_input_amount);

        if (unit == 1) {
            tvTitle.setText(getContext().getResources().getString(R.string.add_by_yourself_ml));
        } else {
            tvTitle.setText(getContext().getResources().getString(R.string.add_by_yourself_fl_oz));
        }

        // Puts the cursor after any preset text so typing appends to it.
        etInput.setSelection(etInput.getText().toString().length());
        etInput.requestFocus();
        if (listener == null) {
            btnOk.setVisibility(View.GONE);
        } else {
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsEvents.sendEvent(getContext(), "v1_drinking_Customize_OK");
                    String input = etInput.getText().toString();
                    if (!StringUtil.isEmpty(input)) {
                        // Kept if parsing fails, for example for text too long for an int such as
                        // 99999999999; 2000 is above both limits below, so such input is refused
                        // with a toast.
                        int value = 2000;
                        try {
                            value = Integer.valueOf(input);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The unit is read again here instead of taken from the field, so the
                        // check follows the stored preference at click time. For unit 2 only
                        // amounts above 33 are refused. Otherwise 30 to 999 pass, so 30 and 999
                        // are accepted while 29 or 1000 show the hint.
                        if (PreferenceHelper.getInt(getContext(), getContext().getResources().getString(R.string.preference_unit), 1) == 2) {
                            if (value > 33) {
                                ToastUtil.showToast(getContext(), getContext().getResources().getString(R.string.customize_amount_hint_oz), Toast.LENGTH_SHORT);
                                return;
                            }
                        } else {
                            if (value > 999 || value < 30) {
                                ToastUtil.showToast(getContext(), getContext().getResources().getString(R.string.customize_amount_hint), Toast.LENGTH_SHORT);
                                return;
                            }
                        }

                        // An amount already in existingValues is refused; an empty or null list
                        // refuses nothing.
                        if (existingValues != null && existingValues.size() > 0) {
                            if (existingValues.contains(value)) {
                              ToastUtil.showToast(getContext(), getContext().getResources().getString(R.string.customize_amount_already_exists), Toast.LENGTH_SHORT);
                              return;
                            }
                        }

                        // Reached only after every check passes. Empty input skips the whole
                        // block, leaving the dialog open with no message.
                        DeviceUtils.hideKeyboard(etInput);
                        listener.onAmountChosen(value);
                        dismiss();
                    }
                }
            });
        }

        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog without calling the listener.
                AnalyticsEvents.sendEvent(getContext(), "v1_drinking_Customize_cancel");
                DeviceUtils.hideKeyboard(etInput);
                dismiss();
            }
        });

        // Keeps OK in step with the text: empty, unparseable or zero input greys it out and makes
        // it unclickable, and any other int turns it blue and clickable. It runs only on edits, so
        // OK starts out clickable until the first change.
        etInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                String input = etInput.getText().toString();
                int value = 0;
                if (!StringUtil.isEmpty(input)) {
                    try {
                        value = Integer.valueOf(input);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (value == 0) {
                    btnOk.setTextColor(context.getResources().getColor(
                            R.color.grey_light_two));
                    btnOk.setClickable(false);
                } else {
                    btnOk.setTextColor(context.getResources().getColor(
                            R.color.light_blue));
                    btnOk.setClickable(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }
        });
        etInput.requestFocus();
        // The value 1 matches the check in the handler; the 100 ms delay lets the dialog appear
        // before the keyboard is toggled.
        handler.sendEmptyMessageDelayed(1, 100);
    }

    // Message 1 brings up the soft keyboard once the dialog is shown.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Uses the context kept by the constructor; toggleSoftInput flips the keyboard's
                // current visibility.
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };
}
