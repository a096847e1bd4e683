/*
 * Lets the user pick one of four numbered options from a radio group, starting from the option
 * passed to the constructor. The selected number is kept in a field that is updated on each check
 * change. OK closes the dialog and hands the number to the selection listener, while Cancel calls
 * the second listener's onAction before closing.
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

public class OptionPickerDialog extends Dialog {
    /**
     * Holds 1 to 4 once the user checks a button. A starting value outside that range checks no
     * button and is reported unchanged if OK is clicked first.
     */
    private int selectedOption = 2;

    private RadioGroup optionGroup;

    private RadioButton option2Button;
    private RadioButton option3Button;
    private RadioButton option4Button;
    private RadioButton option1Button;

    private OnOptionSelectedListener selectListener;
    private TextView cancelButton;
    private TextView okButton;
    /**
     * Takes two listeners: selectListener receives the option on OK, and actionListener is called
     * on Cancel.
     */
    public OptionPickerDialog(Context context, int selectedOption,OnResetListener actionListener, OnOptionSelectedListener selectListener) {
        super(context, 2131755230);
        this.selectListener = selectListener;
        this.selectedOption = selectedOption;
        this.actionListener=actionListener;
    }
    private OnResetListener actionListener;

    private void bindViews() {
        optionGroup = (RadioGroup) findViewById(R.id.option_rg);
        option1Button = (RadioButton) findViewById(R.id.option_1);
        option2Button = (RadioButton) findViewById(R.id.option_2);
        option3Button = (RadioButton) findViewById(R.id.option_3);
        option4Button = (RadioButton) findViewById(R.id.option_4);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        okButton = (TextView) findViewById(R.id.btn_action);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427417);
        setCanceledOnTouchOutside(false);
        bindViews();

        // Runs before the change listener is attached, so checking the starting button does not
        // alter selectedOption.
        switch (selectedOption) {
            case 1:
                option1Button.setChecked(true);
                break;
            case 2:
                option2Button.setChecked(true);
                break;
            case 3:
                option3Button.setChecked(true);
                break;
            case 4:
                option4Button.setChecked(true);
                break;
        }

        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the four options leave selectedOption as it was.
                switch (checkedId) {
                    case R.id.option_1:
                        selectedOption = 1;
                        break;
                    case R.id.option_2:
                        selectedOption = 2;
                        break;
                    case R.id.option_3:
                        selectedOption = 3;
                        break;
                    case R.id.option_4:
                        selectedOption = 4;
                        break;
                }
            }
        });
        // Without a selection listener the OK button is hidden.
        if(selectListener==null)okButton.setVisibility(View.GONE);
        else {
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    selectListener.onOptionSelected(selectedOption);
                }
            });
        }
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel needs actionListener to be non-null; this is the only place onAction is
                // called.
                actionListener.onAction();
                dismiss();
            }
        });
    }

    public interface OnOptionSelectedListener {
        /**
         * Called with the chosen option when OK is clicked.
         */
        void onOptionSelected(int option);
    }
    /**
     * Callback run when Cancel is clicked, just before the dialog closes.
     */
    public interface OnResetListener {
        public void onAction();

    }
}
