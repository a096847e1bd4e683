/*
 * Lets the user pick a start and an end time of day, keeps both as Calendar objects on the App
 * instance, and then moves on to ChooseFinishActivity. onCreateView takes the Calendars from App
 * when they are set, or otherwise creates them from TimeUtils' default wake and sleep times and
 * stores them back, so the fragment's fields and App's fields refer to the same objects. Tapping
 * either row opens showTimePicker with that Calendar's current hour and minute. The picker's
 * listener writes the choice into the matching Calendar and label and shows a ConfirmDialog when
 * the end is not later than the start.
 */
package daily.remind.drinkwater.core;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.DateUtil;

import daily.remind.drinkwater.App;
import daily.remind.drinkwater.base.BaseApplication;
import daily.remind.drinkwater.utils.TimeUtils;
import daily.remind.drinkwater.widget.ConfirmDialog;
import daily.remind.drinkwater.widget.WheelPicker.widget.WheelView;
import daily.remind.drinkwater.widget.picker.dialog.TimePickerDialog;
import daily.remind.luckad.AdUtils;

import java.util.Calendar;

public class TimeRangeFragment extends Fragment {
    private static TimeRangeFragment instance;
    private RelativeLayout startRow;
    private RelativeLayout endRow;
    private TextView startText;
    private TextView endText;
    private ImageView nextButton;
    /**
     * These are the same objects stored on App, so setting HOUR_OF_DAY or MINUTE on them also
     * changes what App holds.
     */
    private Calendar startTime;
    private Calendar endTime;

    /**
     * pickerType 1 edits the start time and any other value edits the end time. hour and minute
     * preselect the wheels, whose range runs from 00:00 to 23:59.
     */
    private void showTimePicker(String title, int hour, int minute, final int pickerType) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), 3);
        timePickerDialog.setOffset(2);
        timePickerDialog.setLineSpaceMultiplier(3.0f);
        timePickerDialog.setCycleDisable(false);
        timePickerDialog.setUseWeight(false);
        timePickerDialog.setRangeStart(0, 0);
        timePickerDialog.setRangeEnd(23, 59);
        timePickerDialog.setSelectedItem(hour, minute);
        timePickerDialog.setCanceledOnTouchOutside(false);
        timePickerDialog.setTextColor(Color.parseColor("#303838"), Color.parseColor("#99B0B0"));
        timePickerDialog.setTextSize(18);
        timePickerDialog.setLabelTextSize(18);
        timePickerDialog.setTitleText(title);
        timePickerDialog.setTitleTextColor(getContext().getResources().getColor(2131034392));
        timePickerDialog.setTitleTextSize(14);
        timePickerDialog.setTopLineColor(getContext().getResources().getColor(2131034394));
        timePickerDialog.setCancelText(getContext().getResources().getText(2131689506));
        timePickerDialog.setSubmitText(getContext().getResources().getText(2131689794));
        timePickerDialog.setSubmitTextColor(getContext().getResources().getColor(2131034279));
        timePickerDialog.setSubmitTextSize(14);
        timePickerDialog.setContentPadding(AdUtils.dpToPx(getActivity(), 16.0f));
        WheelView.WheelViewStyle wheelViewStyle = new WheelView.WheelViewStyle();
        wheelViewStyle.setColor(Color.parseColor("#C8D8D8"));
        wheelViewStyle.setThickness(AdUtils.dpToPx(getActivity(), 2.0f));
        timePickerDialog.setDividerConfig(wheelViewStyle);
        timePickerDialog.setDividerRatio(0.0f);
        timePickerDialog.setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(String hour, String minute) {
                Dialog dialog;
                if (pickerType == 1) {
                    startTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hour));
                    startTime.set(Calendar.MINUTE, Integer.valueOf(minute));
                    startText.setText(hour + ":" + minute);
                    ((App) BaseApplication.getInstance()).startTime = startTime;
                    // Warn when the end time is not after the start time
                    if (endTime.get(Calendar.HOUR_OF_DAY) <= startTime.get(Calendar.HOUR_OF_DAY) && (endTime.get(Calendar.HOUR_OF_DAY) != startTime.get(Calendar.HOUR_OF_DAY) || endTime.get(Calendar.MINUTE) <= startTime.get(Calendar.MINUTE))) {
                        // The dialog only informs the user. Its first-action callback does
                        // nothing, and the time just picked stays stored on App even though the
                        // range is flagged.
                        dialog = new ConfirmDialog(getActivity(), getContext().getResources().getString(2131689837), getContext().getResources().getString(2131689821), new ConfirmDialog.FirstActionListener() {
                            @Override
                            public void onFirstAction() {
                            }
                        });
                        dialog.show();
                        dialog.getWindow().setGravity(Gravity.CENTER);
                        return;
                    }
                    // The start branch always returns, so the end-time code below runs only when
                    // pickerType is not 1.
                    return;
                }
                // Only hour and minute are set, so the Calendar keeps whatever date it already
                // had.
                endTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hour));
                endTime.set(Calendar.MINUTE, Integer.valueOf(minute));
                endText.setText(hour + ":" + minute);
                ((App) BaseApplication.getInstance()).endTime = endTime;
                // The same check as in the start branch. Example: start 22:00 and end 07:00 gives
                // 7 <= 22 with different hours, so it warns; start 08:30 and end 08:30 has equal
                // hours and 30 <= 30, so it warns too. Any range that crosses midnight is
                // therefore flagged.
                if (endTime.get(Calendar.HOUR_OF_DAY) <= startTime.get(Calendar.HOUR_OF_DAY) && (endTime.get(Calendar.HOUR_OF_DAY) != startTime.get(Calendar.HOUR_OF_DAY) || endTime.get(Calendar.MINUTE) <= startTime.get(Calendar.MINUTE))) {
                    dialog = new ConfirmDialog(getActivity(), getContext().getResources().getString(2131689837), getContext().getResources().getString(2131689821), new ConfirmDialog.FirstActionListener() {
                        @Override
                        public void onFirstAction() {
                        }
                    });
                    dialog.show();
                    dialog.getWindow().setGravity(Gravity.CENTER);
                }
            }
        });
        timePickerDialog.show();
    }

    /**
     * Returns the cached fragment if there is one, otherwise creates and caches a new one. The
     * cache is cleared again in onDestroy.
     */
    public static TimeRangeFragment getInstance() {
        if (instance == null) {
            instance = new TimeRangeFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared instance is dropped with its host, so it keeps no destroyed views.
        instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(2131427434, null);
        TextView title = (TextView) inflate.findViewById(2131231412);
        ImageView backButton = (ImageView) inflate.findViewById(2131230985);
        startRow = (RelativeLayout) inflate.findViewById(2131231228);
        startText = (TextView) inflate.findViewById(2131231413);
        endRow = (RelativeLayout) inflate.findViewById(2131231227);
        endText = (TextView) inflate.findViewById(2131231411);
        nextButton = (ImageView) inflate.findViewById(2131230995);
        // If App has no start time yet, a new Calendar is set to the default wake time and stored
        // on App, so later screens read the same object.
        if (((App) BaseApplication.getInstance()).startTime == null) {
            this.startTime = Calendar.getInstance();
            this.startTime.setTimeInMillis(TimeUtils.getDefaultWakeTime());
            ((App) BaseApplication.getInstance()).startTime = this.startTime;
        } else {
            // Reuses App's Calendar itself rather than building a new one, so picker edits update
            // App directly.
            this.startTime = ((App) BaseApplication.getInstance()).startTime;
            startText.setText(DateUtil.formatMillis(this.startTime.getTimeInMillis(), "HH:mm"));
        }
        if (((App) BaseApplication.getInstance()).endTime == null) {
            this.endTime = Calendar.getInstance();
            this.endTime.setTimeInMillis(TimeUtils.getDefaultSleepTime());
            ((App) BaseApplication.getInstance()).endTime = this.endTime;
        } else {
            this.endTime = ((App) BaseApplication.getInstance()).endTime;
            endText.setText(DateUtil.formatMillis(this.endTime.getTimeInMillis(), "HH:mm"));
        }
        startRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current start hour and minute so the picker opens on the stored time,
                // and type 1 sends the result to the start branch.
                showTimePicker(getContext().getResources().getString(2131689766), startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), 1);
            }
        });
        endRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 2 sends the result to the end-time branch of the listener.
                showTimePicker(getContext().getResources().getString(2131689763), endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE), 2);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host activity is finished after ChooseFinishActivity starts, so pressing
                // back from there does not return to this screen.
                Intent intent = new Intent();
                intent.setClass(getContext(), ChooseFinishActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        return inflate;
    }
}
