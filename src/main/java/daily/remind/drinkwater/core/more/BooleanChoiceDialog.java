/*
 * Shows an on/off choice as two radio buttons, keeps the current choice in the enabled field, and
 * passes it to the listener when OK is clicked. The constructor stores the starting value and the
 * listener. onCreate binds the views, checks the matching button, then wires the group and both
 * buttons.
 */
package daily.remind.drinkwater.core.more;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import daily.remind.drinkwater.R;

public class BooleanChoiceDialog extends Dialog {
    /**
     * Current choice. It is set from the constructor and then updated by each change in the radio
     * group, so OK reports the last button the user checked.
     */
    private boolean enabled = true;

    private RadioGroup choiceGroup;

    private RadioButton offButton;
    private RadioButton onButton;
    private OnChoiceListener listener;
    private TextView cancelButton;
    private TextView okButton;

    public BooleanChoiceDialog(Context context, boolean enabled, OnChoiceListener listener) {
        super(context, 2131755230);
        this.listener = listener;
        this.enabled = enabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427422);
        setCanceledOnTouchOutside(false);

        choiceGroup = (RadioGroup) findViewById(R.id.auto_backup_rg);
        offButton = (RadioButton) findViewById(R.id.bk_off);
        onButton = (RadioButton) findViewById(R.id.bk_on);

        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        okButton = (TextView) findViewById(R.id.btn_action);

        // The starting button is checked before the change listener is attached, so that listener
        // does not fire and enabled keeps the constructor value.
        if (enabled) {
            onButton.setChecked(true);
        } else {
            offButton.setChecked(true);
        }

        choiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id leaves enabled unchanged.
                switch (checkedId) {

                    case R.id.bk_off:
                        enabled = false;
                        break;
                    case R.id.bk_on:
                        enabled = true;
                        break;

                }
            }
        });
        // Without a listener there is nothing to report to, so OK is hidden and only Cancel
        // remains.
        if (listener == null) {
            okButton.setVisibility(View.GONE);
        } else {
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is not dismissed here; only Cancel calls dismiss in this class.
                    listener.onChoiceSelected(enabled);

                }
            });
        }
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
    }

    public interface OnChoiceListener {
        /**
         * Called with the chosen value when OK is clicked.
         */
        void onChoiceSelected(boolean enabled);
    }
}
