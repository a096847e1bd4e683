/*
 * Offers a choice between two reminder types through a radio group and reports the chosen number
 * to a listener. The stored type starts from the constructor value and is updated on each check
 * change. It is sent on OK along with an analytics event, and showing the dialog and clicking
 * Cancel also log events.
 */
package daily.remind.drinkwater.core.more;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.analytics.AnalyticsEvents;
import daily.remind.drinkwater.R;

public class RemindTypeDialog extends Dialog {
    /**
     * Type 2 corresponds to the type_01 button and type 1 to type_02; the button fields are named
     * after the type number, not the id.
     */
    private int remindType = 1;

    private RadioGroup typeGroup;

    private RadioButton type2Button;
    private RadioButton type1Button;
    private OnRemindTypeListener listener;
    private TextView cancelButton;
    private TextView okButton;

    public RemindTypeDialog(Context context, int remindType, OnRemindTypeListener listener) {
        super(context, 2131755230);
        this.listener = listener;
        this.remindType = remindType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427421);
        setCanceledOnTouchOutside(false);
        AnalyticsEvents.sendEvent(getContext(), "v1_settings_remindType_pageShow");

        typeGroup = (RadioGroup) findViewById(R.id.type_rg);
        type2Button = (RadioButton) findViewById(R.id.type_01);
        type1Button = (RadioButton) findViewById(R.id.type_02);

        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        okButton = (TextView) findViewById(R.id.btn_action);

        // Any value other than 2 checks type_02 but leaves remindType as passed, so a starting 0
        // is reported as 0 if OK is clicked without a change.
        if (remindType == 2) {
            type2Button.setChecked(true);
        } else {
            type1Button.setChecked(true);
        }

        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {

                    case R.id.type_02:
                        remindType = 1;
                        break;
                    case R.id.type_01:
                        remindType = 2;
                        break;

                }
            }
        });
        // Without a listener OK is hidden and only Cancel remains.
        if(listener==null)okButton.setVisibility(View.GONE);

        else {
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK does not dismiss the dialog; only Cancel calls dismiss in this class.
                    listener.onTypeSelected(remindType);
                    AnalyticsEvents.sendEvent(getContext(), "v1_settings_remindType_OK");
                }
            });
        }
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AnalyticsEvents.sendEvent(getContext(), "v1_settings_remindType_Cancel");

            }
        });
    }

    public interface OnRemindTypeListener {
        public void onTypeSelected(int type);
    }
}
