/*
 * Builds, on each show, a dialog anchored to the bottom whose content is made in code: a header
 * row of cancel, title and submit texts, an optional divider line, and two NumberPicker wheels for
 * hour and minute. The setters only store values in fields, and makeContentView reads them when
 * show runs, so they must be called before show. The hour wheel spans the configured range, and
 * updateMinuteRange narrows the minute wheel whenever the hour is the first or last hour of that
 * range. Submit dismisses the dialog and passes both wheel values, zero-padded, to the listener;
 * cancel only dismisses.
 */
package daily.remind.drinkwater.widget.picker.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

import daily.remind.drinkwater.widget.WheelPicker.widget.WheelView;

/**
 * Hour and minute picker shown in a bottom dialog: a title bar with cancel, title and submit,
 * and two wheels, hours 0-23 and minutes 0-59, limited to the range start..end. Submit hands the
 * picked time to the listener as two-digit strings.
 */
public class TimePickerDialog {
    public static final int HOUR_24 = 3;

    /**
     * Receives the chosen time as two-character strings, e.g. hour 7 and minute 5 arrive as "07"
     * and "05".
     */
    public interface OnTimeSelectedListener {
        void onTimeSelected(String hour, String minute);
    }

    private final Activity activity;
    private final int mode;
    private OnTimeSelectedListener onTimeSelectedListener;
    /**
     * Passed to Dialog.setCanceledOnTouchOutside in show; true lets a tap outside the sheet close
     * it without calling the listener.
     */
    private boolean canceledOnTouchOutside = true;
    private CharSequence titleText = "";
    private int titleTextColor = Color.BLACK;
    /**
     * A size of 0 or less leaves the TextView at its default size, because makeText applies only
     * positive sizes, in sp.
     */
    private int titleTextSize = 0;
    private CharSequence submitText = "OK";
    private int submitTextColor = Color.BLACK;
    private int submitTextSize = 0;
    private CharSequence cancelText = "Cancel";
    private int cancelTextColor = Color.BLACK;
    private int cancelTextSize = 0;
    /**
     * Range bounds in 24-hour time; the start and end hours become the hour wheel's minimum and
     * maximum, and the minutes limit only those two hours.
     */
    private int startHour = 0, startMinute = 0;
    private int endHour = 23, endMinute = 59;
    /**
     * The initial wheel position, stored as given and clamped into the range only when show builds
     * the wheels.
     */
    private int selectedHour = 0, selectedMinute = 0;
    private int textSize = 16;
    /**
     * Applied to wheel text on API 29 and up, and to the colon label between the wheels on every
     * API level.
     */
    private int textColorFocus = 0xFF0288CE;
    private int textColorNormal = 0xFFBBBBBB;
    private boolean useWeight = true;
    private float weightWidth = 0;
    private int contentPadding = 0;
    private float dividerRatio = 0;
    private boolean topLineVisible = true;
    private int topLineColor = 0xFFDDDDDD;
    private int labelTextSize = 16;
    private boolean labelShown = true;
    private int offset = 3;
    private float lineSpaceMultiplier = 2.5f;
    private WheelView.WheelViewStyle dividerConfig;
    private boolean cycleDisable = true;

    /**
     * Replaced on every show; the submit listener reads its values from whichever pickers the
     * latest show created.
     */
    private Dialog dialog;
    private NumberPicker hourPicker, minutePicker;

    /**
     * Only stores its arguments; no view or dialog exists until show.
     */
    public TimePickerDialog(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.onTimeSelectedListener = listener;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }

    public void setTitleText(CharSequence text) {
        this.titleText = text;
    }

    public void setTitleTextColor(int color) {
        this.titleTextColor = color;
    }

    public void setTitleTextSize(int size) {
        this.titleTextSize = size;
    }

    /**
     * Values are not checked here; at show the hour becomes the wheel minimum, and the minute is
     * used only while that hour is selected.
     */
    public void setRangeStart(int hour, int minute) {
        this.startHour = hour;
        this.startMinute = minute;
    }

    public void setRangeEnd(int hour, int minute) {
        this.endHour = hour;
        this.endMinute = minute;
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setWeightWidth(float weightWidth) {
        this.weightWidth = weightWidth;
    }

    public void setContentPadding(int padding) {
        this.contentPadding = padding;
    }

    public void setDividerRatio(float ratio) {
        this.dividerRatio = ratio;
    }

    public void setTopLineVisible(boolean visible) {
        this.topLineVisible = visible;
    }

    public void setTopLineColor(int color) {
        this.topLineColor = color;
    }

    public void setLabelTextSize(int size) {
        this.labelTextSize = size;
    }

    public void setLabelShown(boolean shown) {
        this.labelShown = shown;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLineSpaceMultiplier(float multiplier) {
        this.lineSpaceMultiplier = multiplier;
    }

    public void setSelectedItem(int hour, int minute) {
        this.selectedHour = hour;
        this.selectedMinute = minute;
    }

    public void setTextColor(int focusColor, int normalColor) {
        this.textColorFocus = focusColor;
        this.textColorNormal = normalColor;
    }

    public void setSubmitText(CharSequence text) {
        this.submitText = text;
    }

    public void setSubmitTextColor(int color) {
        this.submitTextColor = color;
    }

    public void setSubmitTextSize(int size) {
        this.submitTextSize = size;
    }

    public void setCancelText(CharSequence text) {
        this.cancelText = text;
    }

    public void setCancelTextColor(int color) {
        this.cancelTextColor = color;
    }

    public void setCancelTextSize(int size) {
        this.cancelTextSize = size;
    }

    /**
     * Only the thickness is read, in px, and only on API 29 and up, where it sets the wheel's
     * selection divider height.
     */
    public void setDividerConfig(WheelView.WheelViewStyle config) {
        this.dividerConfig = config;
    }

    /**
     * True, the default, stops both wheels at their ends instead of wrapping from the last value
     * to the first.
     */
    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    /**
     * Returns without showing anything when there is no activity or it is finishing. Otherwise
     * each call builds a new Dialog and a new view tree from the current field values, so setter
     * calls made after show affect only the next show.
     */
    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        // The no-title feature must be requested before setContentView, because the platform
        // requires window features to be set before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setContentView(makeContentView());
        Window window = dialog.getWindow();
        // Bottom gravity with full width and wrapped height makes the dialog sit as a sheet along
        // the bottom edge.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /**
     * Does nothing when show has not created a dialog yet or the dialog is already hidden.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private View makeContentView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancelView = makeText(cancelText, cancelTextColor, cancelTextSize);
        // Cancel closes the dialog without calling the listener.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView titleView = makeText(titleText, titleTextColor, titleTextSize);
        TextView submitView = makeText(submitText, submitTextColor, submitTextSize);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pickers keep their values after dismiss, so they can still be read here;
                // with a null listener the pick is dropped.
                dismiss();
                if (onTimeSelectedListener != null) {
                    onTimeSelectedListener.onTimeSelected(twoDigits(hourPicker.getValue()),
                            twoDigits(minutePicker.getValue()));
                }
            }
        });
        header.addView(cancelView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 lets the title take all the space left between the two wrapped
        // buttons, keeping cancel at the left and submit at the right.
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(submitView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(header);

        if (topLineVisible) {
            View line = new View(activity);
            line.setBackgroundColor(topLineColor);
            // A divider 1 px tall across the full width under the header.
            root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);

        hourPicker = makePicker();
        minutePicker = makePicker();
        // The hour bounds are set before the value so that setValue can reach any hour in the
        // range; the selected hour is clamped first, e.g. 5 with a range starting at 8 opens on 8.
        hourPicker.setMinValue(startHour);
        hourPicker.setMaxValue(endHour);
        hourPicker.setValue(Math.max(startHour, Math.min(endHour, selectedHour)));
        hourPicker.setWrapSelectorWheel(!cycleDisable);
        // The minute range depends on the hour actually shown, so it is set from the clamped hour
        // before the minute is clamped into it; with range 08:30-20:15 and selection 08:10, the
        // minute wheel opens on 30.
        updateMinuteRange(hourPicker.getValue());
        minutePicker.setValue(Math.max(minutePicker.getMinValue(),
                Math.min(minutePicker.getMaxValue(), selectedMinute)));
        // Keeps the minute bounds in step as the user turns the hour wheel; NumberPicker moves its
        // current value into new bounds by itself.
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateMinuteRange(newVal);
            }
        });

        wheels.addView(hourPicker, pickerParams());
        // The colon uses the focus colour and the label size, which has a positive default of 16
        // sp.
        if (labelShown) {
            wheels.addView(makeText(":", textColorFocus, labelTextSize));
        }
        wheels.addView(minutePicker, pickerParams());
        root.addView(wheels, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * Minutes start at the range start only in the start hour and end at the range end only in
     * the end hour; every other hour offers 0-59.
     */
    private void updateMinuteRange(int hour) {
        // With range 08:30-20:15, hour 8 gives 30-59, hour 20 gives 0-15 and hour 12 gives 0-59;
        // when start and end share an hour, both limits apply, e.g. 09:10-09:40 gives 10-40.
        int min = hour == startHour ? startMinute : 0;
        int max = hour == endHour ? endMinute : 59;
        // The minimum drops to 0 before the new maximum is set, so the minimum never exceeds the
        // maximum at any step: with range 08:30-09:15, moving from hour 8 (30-59) to hour 9 (0-15)
        // would otherwise set a maximum of 15 while the minimum is still 30.
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(max);
        minutePicker.setMinValue(min);
        // NumberPicker recomputes wrapping whenever its range changes, so the cycle setting has to
        // be applied again afterwards.
        minutePicker.setWrapSelectorWheel(!cycleDisable);
    }

    private NumberPicker makePicker() {
        NumberPicker picker = new NumberPicker(activity);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // wheels scroll without opening a keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The formatter shows each wheel value zero-padded, matching the strings the listener
        // receives.
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return twoDigits(value);
            }
        });
        // setTextColor, setTextSize and setSelectionDividerHeight exist on NumberPicker only from
        // API 29; older devices keep the platform's default wheel look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextColor(textColorFocus);
            // NumberPicker.setTextSize takes pixels, so the sp value is converted: 16 sp on a
            // display with scale 2 becomes 32 px.
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    activity.getResources().getDisplayMetrics()));
            if (dividerConfig != null) {
                picker.setSelectionDividerHeight(dividerConfig.getThickness());
            }
        }
        return picker;
    }

    private LinearLayout.LayoutParams pickerParams() {
        // Weight 1 with width 0 splits the row equally between the two wheels; otherwise each
        // wheel takes its own width and the row centres them.
        if (useWeight) {
            return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        }
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView makeText(CharSequence text, int color, int size) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        if (size > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
        view.setGravity(Gravity.CENTER);
        // Padding is 12 dp converted to pixels and truncated by the int cast, e.g. 36 px at
        // density 3.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private static String twoDigits(int value) {
        // Locale.US keeps ASCII digits whatever the device locale, so 7 always becomes "07".
        return String.format(Locale.US, "%02d", value);
    }
}
