/*
 * Edits one drink record: the amount in the active measure system and the time of day it was
 * drunk. onCreate shows the record's amount, drink-type icon and time. Tapping the time row opens
 * a 24-hour wheel picker, and its choice is stored in recordTime only if it lies in the past. OK
 * parses the amount, applies an upper limit in the second system, and passes the amount and
 * recordTime to the save listener, while a text watcher enables OK only for non-zero numbers. A
 * handler message toggles the soft keyboard 100 ms after creation.
 */
package daily.remind.drinkwater.core.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AnalyticsEvents;
import app.util.DateUtil;
import app.util.StringUtil;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.db.DrinkRecords;
import daily.remind.drinkwater.utils.DeviceUtils;
import daily.remind.drinkwater.utils.DrinkTypePicker;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.drinkwater.utils.ToastUtil;
import daily.remind.drinkwater.utils.UnitConverter;
import daily.remind.drinkwater.widget.WheelPicker.widget.WheelView;
import daily.remind.drinkwater.widget.picker.dialog.TimePickerDialog;
import daily.remind.luckad.AdUtils;

import java.util.Calendar;

public class RecordEditDialog extends Dialog {
    /**
     * Measure system read in onCreate: 1 shows the amount in ml, and any other value shows it
     * converted to oz.
     */
    private int mode = 1;
    private Activity activity;

    private LinearLayout timeRow;
    private TextView timeText;
    private ImageView iconView;
    private EditText valueInput;
    private TextView titleText;
    private TextView cancelButton;
    private TextView okButton;
    private OnRecordSaveListener saveListener;
    private DrinkRecords record;
    /**
     * Stays 0 until a different past time is picked, so the save listener receives 0 when the time
     * was left as it was.
     */
    private long recordTime = 0;
    /**
     * Application context, used for preferences, toasts, colors and the input method service.
     */
    private Context context;

    public RecordEditDialog(Activity activity, DrinkRecords record, OnRecordSaveListener listener) {
        super(activity, 2131755231);
        this.saveListener = listener;
        this.record = record;
        this.context = activity.getApplicationContext();
        this.activity=activity;

    }

    /**
     * hour and minute are the record's stored time; they preselect the wheels and let the picker
     * tell whether the chosen time differs.
     */
    private void showTimePicker(final Activity activity, String title, final int hour, final int minute) {

        TimePickerDialog picker = new TimePickerDialog(activity, TimePickerDialog.HOUR_24);
        picker.setOffset(2);
        picker.setLineSpaceMultiplier(3.0f);
        picker.setCycleDisable(true);
        picker.setUseWeight(false);
        picker.setRangeStart(0, 0);
        picker.setRangeEnd(23, 59);
        picker.setSelectedItem(hour, minute);
        picker.setLabelShown(false);
        picker.setTextColor(Color.parseColor("#303838"), Color.parseColor("#99B0B0"));
        picker.setTextSize(16);
        picker.setTitleTextSize(18);
        picker.setTitleText(title);
        picker.setTitleTextColor(getContext().getResources().getColor(2131034392));
        picker.setCancelTextSize(14);
        picker.setCancelTextColor(getContext().getResources().getColor(2131034394));
        picker.setCancelText(getContext().getResources().getText(2131689506));
        picker.setSubmitText(getContext().getResources().getText(2131689794));
        picker.setSubmitTextColor(getContext().getResources().getColor(2131034279));
        picker.setSubmitTextSize(14);
        picker.setContentPadding(AdUtils.dpToPx(activity,16.0f));
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.setColor(Color.parseColor("#C8D8D8"));
        style.setThickness(AdUtils.dpToPx(activity,2.0f));
        picker.setDividerConfig(style);
        picker.setDividerRatio(0.0f);

        picker.setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(String hour1, String minute1) {
                if(record!=null) {
                    // The picked hour and minute are applied to the record's own date, so a record
                    // from an earlier day stays on that day.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(record.getDrinkTime());
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hour1));
                    calendar.set(Calendar.MINUTE, Integer.valueOf(minute1));
                    // The picked time is compared with the current moment including the date, not
                    // just the time of day.
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTimeInMillis(System.currentTimeMillis());
                    // Only past times are accepted
                    if (calendar.before(calendar2)) {
                        // Compares the picked hour and minute with the record's original ones, not
                        // with an earlier picked recordTime. Example: with a record at 09:30 today
                        // and the time now 14:00, picking 10:15 sets recordTime to today at 10:15
                        // and shows "10:15". Picking 09:30 again leaves recordTime as it was, and
                        // picking 15:00 is not before now, so a toast is shown instead.
                        if(calendar.get(Calendar.HOUR_OF_DAY)!=hour||calendar.get(Calendar.MINUTE)!=minute) {

                            recordTime = calendar.getTimeInMillis();
                            timeText.setText(DateUtil.formatMillis(recordTime, "HH:mm"));
                        }
                    }
                    else
                        ToastUtil.getInstance().displayToast(context,context.getResources().getString(2131689823),Toast.LENGTH_SHORT);
                }
            }
        });
        picker.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427420);
        setCanceledOnTouchOutside(false);
        AnalyticsEvents.sendEvent(context,"v1_Edit_PageShow");
        // The preference key comes from a string resource; the default is 1 when nothing is
        // stored.
        mode = PreferenceHelper.getInt(context,getContext().getResources().getString(2131689811),1);

        titleText = (TextView) findViewById(R.id.dialog_title);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        okButton = (TextView) findViewById(R.id.btn_action);

        iconView = (ImageView) findViewById(R.id.img_water_type);
        timeRow = (LinearLayout) findViewById(R.id.row_time);
        timeText = (TextView) findViewById(R.id.txt_time);
        valueInput = (EditText) findViewById(R.id.input_value);
        valueInput.setGravity(Gravity.CENTER);
        // The record's capacity is in ml. In the second system it is shown as the text
        // UnitConverter produces from it, so the field may start with text that does not parse as
        // an int.
        if (mode == 1) {
            titleText.setText(getContext().getResources().getString(2131689594));
            valueInput.setText("" + record.getCapacity());
        } else {
            titleText.setText(getContext().getResources().getString(2131689852));
            valueInput.setText(UnitConverter.mlToOzText(record.getCapacity()));
        }

        int drinkIcon= DrinkTypePicker.getIconResId(record.getWaterType());
        iconView.setImageResource(drinkIcon);

        valueInput.setSelection(valueInput.getText().toString().length());
        valueInput.requestFocus();

        timeText.setText(DateUtil.formatMillis(record.getDrinkTime(), "HH:mm"));
        timeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Reads the hour and minute from the record's original time, so reopening the
               // picker after a change starts from the original time, not the picked one.
               int hour= Integer.valueOf(DateUtil.formatMillis(record.getDrinkTime(),"H"));
                int minute= Integer.valueOf(DateUtil.formatMillis(record.getDrinkTime(),"m"));
                showTimePicker(activity,activity.getApplicationContext().getResources().getString(2131689692),hour,minute);
            }
        });

        if (saveListener == null) {
            okButton.setVisibility(View.GONE);
        } else {
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsEvents.sendEvent(getContext(),"v1_Edit_Page_OK");
                    String valueStr = valueInput.getText().toString();
                    // Empty text leaves the dialog open. Text that is not an int, such as a
                    // decimal or an overflowing number, falls back to 2000 before the checks
                    // below.
                    if (!StringUtil.isEmpty(valueStr)) {
                        int value = 2000;
                        try {
                            value = Integer.valueOf(valueStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The unit is read again from preferences at click time. In system 2 an
                        // amount above 338 shows a toast and keeps the dialog open, and system 1
                        // has no upper limit here. The amount is passed on in the unit it was
                        // typed in, with no conversion back to ml in this class.
                        int measureUnit=PreferenceHelper.getInt(context,getContext().getResources().getString(2131689811),1);
                        if(measureUnit ==2&&value> 338){
                            ToastUtil.showToast(context,getContext().getResources().getString(2131689838),Toast.LENGTH_SHORT);
                            return;
                        }
                        DeviceUtils.hideKeyboard(valueInput);
                        saveListener.onRecordSaved(value, recordTime);
                        dismiss();
                    }
                }
            });
        }

        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.sendEvent(getContext(),"v1_Edit_Page_Cancel");
                DeviceUtils.hideKeyboard(valueInput);
                dismiss();
            }
        });

        // Attached after the field is prefilled, so the starting amount does not go through this
        // check until the first edit.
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

                // Any non-zero integer, including a negative one, enables OK; zero, empty or
                // unparsable text disables it.
                if (!StringUtil.isEmpty(valueStr)) {
                    int value = 0;
                    try {
                        value = Integer.valueOf(valueStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(value!=0) {
                        okButton.setTextColor(context.getResources().getColor(2131034279));
                        okButton.setClickable(true);
                        return;
                    }

                }
                    okButton.setTextColor(context.getResources().getColor(2131034397));
                    okButton.setClickable(false);

            }
        });




        // Focus is requested again at the end, then message 1 is posted to the handler below with
        // a 100 ms delay.
        valueInput.requestFocus();
        inputHandler.sendEmptyMessageDelayed(1, 100);

    }

    // Message 1 toggles the soft keyboard
    private Handler inputHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is built with the no-argument constructor when the dialog is
            // constructed, so messages run on that thread's looper.
            if (msg.what == 1) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the current keyboard state, so if the keyboard is already
                // showing, this hides it.
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };

    /**
     * Receives the typed amount in the unit shown, plus recordTime, which is 0 when the time was
     * not changed.
     */
    public interface OnRecordSaveListener {
        public void onRecordSaved(int ml, long recordTime);
    }
}
