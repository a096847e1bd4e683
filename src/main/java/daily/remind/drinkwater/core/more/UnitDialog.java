/*
 * Dialog for choosing a unit code, 1 for metric and 2 for imperial, which it reports to a
 * listener. It opens with the caller's code checked and keeps the unit field in step with the
 * radio group. On OK it passes the field to the listener and sends an analytics event; cancel
 * dismisses and sends its own event.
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

public class UnitDialog extends Dialog {
    private OnUnitChosenListener listener;
    private RadioGroup unitGroup;
    private RadioButton rbMetric, rbImperial;
    private TextView btnCancel, btnOk;
    /**
     * Any starting value other than 1 checks the imperial button, but the field keeps that value
     * until the user changes the selection.
     */
    private int unit = 1;

    public UnitDialog(Context context, int unit, OnUnitChosenListener listener) {
        super(context, R.style.NoTitleDialog);
        this.listener = listener;
        this.unit = unit;
    }

    public interface OnUnitChosenListener {
        void onUnitChosen(int unit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_unit);
        setCanceledOnTouchOutside(false);
        unitGroup = (RadioGroup) findViewById(R.id.rb_unit);
        rbMetric = (RadioButton) findViewById(R.id.rb_metric);
        rbImperial = (RadioButton) findViewById(R.id.rb_imperial);
        btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnOk = (TextView) findViewById(R.id.btn_ok);

        if (unit == 1) {
            rbMetric.setChecked(true);
        } else {
            rbImperial.setChecked(true);
        }

        // Fires only on selection changes, so pressing OK without a change reports the value given
        // to the constructor.
        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        	@Override
        	public void onCheckedChanged(RadioGroup group, int checkedId) {
        		switch (checkedId) {
                case R.id.rb_metric:
                    unit = 1;
                    break;
                case R.id.rb_imperial:
                    unit = 2;
                    break;
                default:
                    break;
                }
         	}
        });
        // With a null listener the OK button is hidden, leaving only cancel.
        if (listener == null) {
            btnOk.setVisibility(View.GONE);
        } else {
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onUnitChosen(unit);
                    // The event is sent after the listener has returned.
                    AnalyticsEvents.sendEvent(getContext(), "v1_settings_Unit_OK");
                }
            });
        }

        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                AnalyticsEvents.sendEvent(getContext(), "v1_settings_Unit_Cancel");
            }
        });
    }
}
