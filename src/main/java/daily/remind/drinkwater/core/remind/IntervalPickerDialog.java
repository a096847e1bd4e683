/*
 * Lets the user pick a reminder interval of 30, 45, 60, 90 or 120 minutes and hands the choice to
 * a listener. The constructor stores the starting minutes. onCreate looks up the views and
 * attaches the radio group's change listener, then calls selectInterval, so the matching button is
 * checked and the listener writes the same value back. The confirm button exists only when a
 * listener was given: it logs an analytics event, passes selectedInterval on and dismisses. Cancel
 * only dismisses.
 */
package daily.remind.drinkwater.core.remind;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.analytics.AnalyticsEvents;
import daily.remind.drinkwater.R;

public class IntervalPickerDialog extends Dialog {
    /**
     * The view references are looked up in onCreate, so they stay null until the dialog is first
     * shown.
     */
    private RadioGroup intervalGroup;
    private TextView cancelButton;
    private TextView confirmButton;
    private RadioButton radioThirtyMin;
    private RadioButton radioFortyFiveMin;
    private RadioButton radioSixtyMin;
    private RadioButton radioNinetyMin;
    private RadioButton radioTwoHours;

    private LinearLayout contentLayout;
    private IntervalListener listener = null;
    /**
     * Per dialog, so a newer dialog does not change the choice of one still open.
     */
    private int selectedInterval;
    /**
     * pickInterval seeds selectedInterval only; the radio buttons cannot be checked here because
     * they do not exist until onCreate.
     */
    public IntervalPickerDialog(Context context, int pickInterval, @Nullable IntervalListener listener) {
        super(context, R.style.drink_dialog);
        this.listener = listener;
        selectedInterval = pickInterval;
    }

    /**
     * Maps minutes to a button, e.g. 90 checks radioNinetyMin. Any other value returns without
     * checking anything, and selectedInterval keeps that value. It must run after onCreate,
     * because the buttons are null before that.
     */
    public void selectInterval(int interval){
        RadioButton selectBt;
        switch (interval) {
            case 120:
                selectBt = radioTwoHours;
                break;
            case 90:
                selectBt = radioNinetyMin;
                break;
            case 60:
                selectBt = radioSixtyMin;
                break;
            case 45:
                selectBt = radioFortyFiveMin;
                break;
            case 30:
                selectBt = radioThirtyMin;
                break;
            default:
                return;
        }
        // Checking a button fires the group's change listener, which stores the same minutes in
        // selectedInterval.
        selectBt.setChecked(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dailog_drink_interval);
        // Taps outside the dialog do not close it, so it ends through cancel, confirm or the back
        // key.
        setCanceledOnTouchOutside(false);
        intervalGroup = findViewById(R.id.intervalRadioGroup);
        cancelButton = findViewById(R.id.timeDialogCancel);
        confirmButton = findViewById(R.id.timeDialogOk);
        radioThirtyMin = findViewById(R.id.radioThirtyMin);
        radioFortyFiveMin = findViewById(R.id.radioFortyFiveMin);
        radioSixtyMin = findViewById(R.id.radioSixtyMin);
        radioNinetyMin = findViewById(R.id.radioNinetyMin);
        radioTwoHours = findViewById(R.id.radioTwoHours);
        contentLayout = findViewById(R.id.layContent);

        // onCreate runs once per dialog instance, so this event counts first displays of each
        // dialog.
        AnalyticsEvents.sendEvent(getContext(),"v1_reminder_interval_tcshow");

        contentLayout.setGravity(Gravity.CENTER);
        intervalGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Turns the checked button id back into minutes. The default branch keeps the
                // previous value, e.g. when the check is cleared and checkedId is -1.
                switch (checkedId){
                    case R.id.radioNinetyMin:
                        selectedInterval = 90;
                        break;
                    case R.id.radioSixtyMin:
                        selectedInterval = 60;
                        break;
                    case R.id.radioFortyFiveMin:
                        selectedInterval = 45;
                        break;
                    case R.id.radioThirtyMin:
                        selectedInterval = 30;
                        break;
                    case R.id.radioTwoHours:
                        selectedInterval = 120;
                        break;
                    default:
                        break;
                }
            }
        });

        // With no listener the result has nowhere to go, so confirm is hidden and the dialog can
        // only be cancelled.
        if(this.listener == null){
            confirmButton.setVisibility(View.GONE);
        }else {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event name embeds the minutes, e.g. choosing 45 logs
                    // v1_reminder_interval_tc45ok.
                    AnalyticsEvents.sendEvent(getContext(),"v1_reminder_interval_tc"+selectedInterval+"ok");
                    // The listener is called before dismiss, so it runs while the dialog is still
                    // showing.
                    listener.onIntervalSelected(selectedInterval);
                    IntervalPickerDialog.this.dismiss();
                }
            });
        }

        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntervalPickerDialog.this.dismiss();
            }
        });

        // Runs last, after the change listener is attached, so the initial check also syncs
        // selectedInterval.
        selectInterval(selectedInterval);
    }

    public interface IntervalListener {
        void onIntervalSelected(int interval);
    }
}
