/*
 * Runs the reminder settings screen: it loads saved preferences into the views, and each user
 * action writes the new setting back through PreferenceHelper, then reschedules or cancels
 * reminders on one of two paths chosen by SDK level. Above API 26 the work goes to
 * AlarmForegroundService and to the "com.remind.update" and "com.remind.switch.remind" broadcasts;
 * at or below it, DrinkAlarmScheduler serves timing mode and ReminderAlarmScheduler serves
 * interval mode directly. The shared reminderItems list is rebuilt for the active mode, stored as
 * JSON or in the database, and sent inside an EventHome over EventBus with amount 1 or 5, while
 * updateTimingInfo reacts only to amount 3. onCreate must call initViews before
 * refreshRemindViews, since the latter uses the views, mode and list set up there; onDestroy
 * unregisters from EventBus and clears the ad callbacks registered here.
 */
package daily.remind.drinkwater.core.remind;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.greendao.AbstractDao;

import app.analytics.AnalyticsEvents;
import app.util.DateUtil;
import app.util.StringUtil;

import daily.remind.drinkwater.App;
import daily.remind.drinkwater.HomeActivity;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.base.BaseActivity;
import daily.remind.drinkwater.base.BaseApplication;
import daily.remind.drinkwater.core.more.MessageDialog;
import daily.remind.drinkwater.core.more.PermissionsGuideActivity;
import daily.remind.drinkwater.core.more.RemindTypeDialog;
import daily.remind.drinkwater.core.more.RingtoneDialog;
import daily.remind.drinkwater.core.remind.rwservice.AlarmAssistService;
import daily.remind.drinkwater.core.remind.rwservice.AlarmForegroundService;
import daily.remind.drinkwater.core.remind.rwservice.DrinkAlarmScheduler;
import daily.remind.drinkwater.core.remind.rwservice.ReminderAlarmScheduler;
import daily.remind.drinkwater.core.subscription.PrefsHelper;
import daily.remind.drinkwater.db.DaoSession;
import daily.remind.drinkwater.db.DrinkRecord;
import daily.remind.drinkwater.entity.EventHome;
import daily.remind.drinkwater.utils.ActivityLauncher;
import daily.remind.drinkwater.utils.DeviceUtils;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.drinkwater.utils.SleepEventReporter;
import daily.remind.drinkwater.utils.TimeUtils;
import daily.remind.drinkwater.widget.ConfirmDialog;
import daily.remind.drinkwater.widget.WheelPicker.widget.WheelView;
import daily.remind.drinkwater.widget.picker.dialog.TimePickerDialog;
import daily.remind.drinkwater.utils.ToastUtil;
import daily.remind.luckad.AdUtils;
import daily.remind.luckad.admob.AdmobNativeAdLoader;
import daily.remind.luckad.admob.DrinkResultAdLoader;
import daily.remind.luckad.admob.NativeAdItem;
import daily.remind.luckad.admob.NativeAdListener2;
import daily.remind.luckad.admob.UnifiedAdCallback;
import daily.remind.luckad.facebook.NativeAdCallback;
import daily.remind.luckad.facebook.NativeAdManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 提醒设置页
 */
public class ReminderActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener,RadioGroup.OnCheckedChangeListener {

    /**
     * Set to true at the end of refreshRemindViews and cleared when the switch is turned on;
     * onCreate reads it afterwards to decide whether it must still run checkAutoRunGuide itself.
     */
    private boolean initialized = false;
    private CheckBox remindSwitch;
    private TextView soundText;
    /**
     * Minutes between interval reminders. It is loaded with a default of 60 in refreshRemindViews
     * and applyIntervalMode and changed by the interval picker; the list rebuild after a start or
     * end time change uses it.
     */
    private int intervalMinutes =0;
    private LinearLayout adContainer,remindOffPanel,timingPanel,intervalPanel;
    private RelativeLayout soundTypeRow,timingRow,intervalRow, startTimeRow, endTimeRow,remindTypeRow;
    private TextView intervalText,timingSummaryText,remindTypeText;
    private ImageView furtherSwitchIcon,soundSwitchIcon;
    private TextView furtherTitleText,soundStatusText,furtherSubText;
    private RadioButton intervalRadio,timingRadio;
    private RadioGroup remindModeGroup;
    private TextView startTimeText,endTimeText,notAllowedText;
    /**
     * Hold the daily reminder window. Both are created in refreshRemindViews from the saved
     * millis, and the time picker changes only their hour and minute, so the date part of the
     * saved value is carried along.
     */
    private Calendar startTime,endTime;
    /**
     * Read from preferences with a default of "" in initViews; only the exact value "timing"
     * selects timing mode, so a missing or empty value means interval mode.
     */
    private String remindMode;
    /**
     * noTimingSelected is true when no enabled timing entry falls inside the reminder hours, and
     * showTimingHint uses it to choose its dialog text; remindEnabled is loaded in
     * refreshRemindViews and read by checkAutoRunGuide.
     */
    private boolean noTimingSelected,remindEnabled;
    /**
     * Value 2 shows the romove_progress label and triggers the overlay permission check; any other
     * value, including the default 1, shows the hanging_notice label.
     */
    private int remindType;
    /**
     * Created empty in initViews and shared by every mode: each rebuild clears it and refills it,
     * and the same list object is handed to EventHome events and the JSON writers.
     */
    private ArrayList<DrinkRecord> reminderItems;
    private RingtoneDialog ringtoneDialog;
    private MessageDialog modeDialog;
    private RemindTypeDialog remindTypeDialog;
    private IntervalPickerDialog intervalPickerDialog;
    /**
     * Records which Admob loader supplied the displayed ad; it is passed on to loadAdWithTag,
     * which picks the loader to attach the click listener to.
     */
    private String adSourceTag;
    private AdView adView;
    /**
     * Taken from the "from" intent extra; when it is non-empty, both back paths open HomeActivity
     * before this screen finishes.
     */
    private String fromSource;

    private void cancelTimingAlarms() {
        // Up to API 26, the stored timing alarms are cancelled via DrinkAlarmScheduler. Above 26,
        // AlarmForegroundService and the broadcasts sent elsewhere do the scheduling, so nothing
        // is done there.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            // The list comes straight from RemindCalculator.getAllRemindTimes rather than from
            // reminderItems, which by this point may already hold entries built for interval mode.
            ArrayList<DrinkRecord> records = RemindCalculator.getAllRemindTimes();
            DrinkAlarmScheduler.getInstance(getAppContext()).cancelAll(records);
        }
    }

    /**
     * Runs three independent checks, and each can start an activity, so a single call can open
     * more than one guide screen. For example, a Samsung device on API 29 with remindType 2 and no
     * overlay permission gets both AutorunGuideActivity and PermissionsGuideActivity.
     */
    private void checkAutoRunGuide() {
        if(remindEnabled &&  Build.VERSION.SDK_INT > Build.VERSION_CODES.O && !PreferenceHelper.getBoolean(getAppContext(),getAppContext().
                getString(R.string.no_more_prompt_autorun),false)){
            // The manufacturer is lower-cased before a substring match, so "Samsung" and "HUAWEI"
            // both match; this autorun guide applies only above API 26 and only while the
            // no_more_prompt_autorun flag is still false.
            if(Build.MANUFACTURER.toLowerCase().contains("samsung")||Build.MANUFACTURER.toLowerCase().contains("huawei")){
                startActivity(new Intent(this,AutorunGuideActivity.class));
            }
        }
        // This range covers API 24 through 26 inclusive, and the first block needs above 26, so at
        // most one of the two autorun guides can start in one call.
        if(remindEnabled && Build.VERSION.SDK_INT>=Build.VERSION_CODES.N&&Build.VERSION.SDK_INT<=Build.VERSION_CODES.O
                && !PreferenceHelper.getBoolean(getAppContext(),getAppContext().getString(R.string.no_more_prompt_autorun),false)) {
            if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
                startActivity(new Intent(this, AutorunGuideActivity.class));
            }
        }
        // 检查悬浮窗权限（Android 10+）
        if (remindType == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !canDrawOverlays(getAppContext())) {
            // The overlay check does not look at remindEnabled or the no_more_prompt_autorun flag,
            // so it can open the guide even while reminders are off.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(this, PermissionsGuideActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Returns the activity itself; the Admob failure callback uses it to pass an activity context
     * into loadFacebookNativeAd.
     */
    protected Activity asActivity() {
        return this;
    }

    /**
     * Looks up Settings.canDrawOverlays(Context) by reflection and invokes it as a static method.
     * Any exception while looking it up or invoking it makes the result false, which leads callers
     * to open the permission guide; callers only use this on API 29 and above.
     */
    private boolean canDrawOverlays(Context context) {
        try {
            Class<?> settingsClass = Settings.class;
            Method canDrawOverlaysMethod = settingsClass.getDeclaredMethod("canDrawOverlays", Context.class);
            return (Boolean) canDrawOverlaysMethod.invoke(null, context);
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * This only writes when the list, the DAO session and the reminder DAO all exist; otherwise it
     * quietly does nothing. deleteAll() runs before insertInTx(reminderItems) on the same DAO,
     * and that order is kept.
     */
    private void saveReminderItems(){
        if(reminderItems!=null){
            DaoSession daoSession =((App) BaseApplication.getInstance()).getDaoSession();
            if(daoSession!=null){
                AbstractDao reminderDao = daoSession.getReminderTimeDao();
                if(reminderDao!=null){
                    // Because the table is wiped before the insert, afterwards it holds exactly
                    // the entries of reminderItems; an empty list leaves the table empty.
                    reminderDao.deleteAll();
                    reminderDao.insertInTx(reminderItems);
                }
            }
        }
    }
    /**
     * Fills the time rows, the out-of-hours notice, the mode-specific summary and the switch icons
     * from preferences. It relies on remindMode, reminderItems and the views that initViews sets
     * up, so it must run after it.
     */
    private void refreshRemindViews(){
        long startTimeMillis = PreferenceHelper.getLong(getAppContext(),getAppContext().getResources().
                getString(R.string.reminder_daily_start),TimeUtils.getDefaultWakeTime());
        long endTimeMillis = PreferenceHelper.getLong(getAppContext(),getAppContext().getResources().
                getString(R.string.reminder_daily_end),TimeUtils.getDefaultSleepTime());
        startTime=Calendar.getInstance();
        endTime=Calendar.getInstance();
        startTime.setTimeInMillis(startTimeMillis);
        endTime.setTimeInMillis(endTimeMillis);
        // Both times are shown in 24-hour form; for example, a saved time of 7:05 in the evening
        // appears as "19:05".
        startTimeText.setText(DateUtil.formatMillis(startTimeMillis,"HH:mm"));
        endTimeText.setText(DateUtil.formatMillis(endTimeMillis,"HH:mm"));
        // The notice is shown when RemindCalculator.isWithinRemindHours returns false for the
        // current moment; the time picker callback repeats the same check after each edit.
        if(!RemindCalculator.isWithinRemindHours(getAppContext(), System.currentTimeMillis())){
            notAllowedText.setVisibility(View.VISIBLE);
        }else{
            notAllowedText.setVisibility(View.GONE);
        }
        if(remindMode.equals("timing")){
            updateTimingSummary();
        }else{
          // The interval label here is the raw number plus "min", for example "60min", whereas the
          // interval picker sets a string resource for its five fixed values.
          intervalMinutes =PreferenceHelper.getInt(getAppContext(),getAppContext().getResources().
                  getString(R.string.remind_interval_values),60);
            intervalText.setText(intervalMinutes +"min");
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.O){
                // Only above API 26 is the list filled in interval mode; at or below it,
                // reminderItems stays as it was after initViews.
                reminderItems.addAll(RemindCalculator.loadRemindTimes(getAppContext(), intervalMinutes));
            }
        }
        // Set before setChecked so that onCheckedChanged, if it fires, can clear it and tell
        // onCreate that the guide check already ran.
        initialized = true;
        remindEnabled = PreferenceHelper.getBoolean(getAppContext(),getResources().
                getString(R.string.pref_reminder_enabled),true);
        if(remindEnabled){
            // setChecked(true) fires onCheckedChanged if the state changes. That restarts
            // reminders and runs checkAutoRunGuide, so onCreate then skips its own check.
            remindSwitch.setChecked(true);
            // Sound colours are applied only in the enabled branch; the disabled branch changes
            // just the two icons and leaves the text colours as they were.
            if(PreferenceHelper.getBoolean(getAppContext(),getResources()
                    .getString(R.string.remind_sound_switch_open),true)){
                soundSwitchIcon.setImageResource(R.drawable.switch_open);
                soundStatusText.setTextColor(getAppContext().getResources().getColor(R.color.white));
                soundText.setTextColor(getAppContext().getResources().getColor(R.color.theme_text_color));
            }else{
                soundSwitchIcon.setImageResource(R.drawable.switch_close);
                soundStatusText.setTextColor(getAppContext().getResources().getColor(R.color.white_24));
                soundText.setTextColor(getAppContext().getResources().getColor(R.color.mj_disabled_text));
            }
            // Only the further-reminder icon is set here; its title and subtitle colours change
            // only when the user taps it in onClick.
            if(PreferenceHelper.getBoolean(getAppContext(),getAppContext().getResources().
                    getString(R.string.open_bubble),true)){
                furtherSwitchIcon.setImageResource(R.drawable.switch_open);
            }else{
                furtherSwitchIcon.setImageResource(R.drawable.switch_close);
            }
        }else{
            remindSwitch.setChecked(false);
            soundSwitchIcon.setImageResource(R.drawable.switch_close);
            furtherSwitchIcon.setImageResource(R.drawable.switch_close);
        }

    }
    /**
     * Reloads the timing entries into reminderItems, falling back to the preset list when none are
     * stored, and builds the summary label. For example, entries 08:00 on, 09:30 off and 23:30 on
     * but outside the hours yield "08:00, ", which is trimmed and shown as "08:00...". If the list
     * is still empty after the fallback, the label becomes just "..." and noTimingSelected keeps
     * its previous value.
     */
    private void updateTimingSummary(){
        reminderItems.clear();
        reminderItems.addAll(RemindCalculator.getAllRemindTimes());
        if(reminderItems!=null && reminderItems.size() ==0){
            reminderItems.addAll(RemindCalculator.createPresetRemindList(getAppContext()));
        }
        String timesText = "";
        if(reminderItems!=null && reminderItems.size()>0){
            String tmpTimes = "";
            for(int i=0;i<reminderItems.size();i++){
                if(reminderItems.get(i).getOn()==1 && RemindCalculator.isWithinRemindHours(getAppContext(),reminderItems.get(i).getTimestamp())){
                    tmpTimes+=reminderItems.get(i).getTimestr()+", ";
                }
            }
            // Each match appends ", ", so a length of at least 2 means at least one entry matched,
            // and the substring drops that trailing separator.
            if(tmpTimes.length()>=2){
                timesText=tmpTimes.substring(0,tmpTimes.length()-2);
                noTimingSelected = false;
            }else{
                // When entries exist but none are enabled within the hours, the sound_none text is
                // shown and noTimingSelected becomes true, which showTimingHint reads.
                timesText=getAppContext().getResources().getString(R.string.sound_none);
                noTimingSelected = true;
            }
        }
        timingSummaryText.setText(timesText+"...");
    }
    private void initViews(){
        // Binds the views, registers this activity as the listener for the switch, the radio group
        // and every clickable row, then loads the sound type, mode and remind type labels from
        // preferences.
        remindSwitch = (CheckBox) findViewById(R.id.reminder_enabled);
        furtherSwitchIcon = (ImageView) findViewById(R.id.further_switch);
        soundSwitchIcon = (ImageView) findViewById(R.id.sound_switch);
        soundText = (TextView) findViewById(R.id.sound_text);
        remindModeGroup = (RadioGroup)findViewById(R.id.remind_mode);
        intervalRadio = (RadioButton) findViewById(R.id.interval_mode);
        timingRadio = (RadioButton) findViewById(R.id.timed_mode);
        notAllowedText = (TextView) findViewById(R.id.notAllowedText);
        intervalText = (TextView) findViewById(R.id.interval_times);
        timingSummaryText = (TextView) findViewById(R.id.timing_summary);
        remindOffPanel = (LinearLayout) findViewById(R.id.remind_off_panel);
        soundTypeRow = (RelativeLayout) findViewById(R.id.row_sound_type);
        timingRow = (RelativeLayout) findViewById(R.id.row_timing);
        intervalRow = (RelativeLayout) findViewById(R.id.row_interval);
        adContainer = (LinearLayout) findViewById(R.id.llContainer);
        timingPanel = (LinearLayout) findViewById(R.id.remind_timing_panel);
        LinearLayout furtherPanel = (LinearLayout) findViewById(R.id.further_reminder_panel);
        furtherTitleText = (TextView) findViewById(R.id.further_title_text);
        furtherSubText = (TextView) findViewById(R.id.further_sub_text);
        intervalPanel = (LinearLayout) findViewById(R.id.remind_interval_panel);
        soundStatusText = (TextView) findViewById(R.id.sound_status);
        startTimeText = (TextView) findViewById(R.id.start_time);
        endTimeText = (TextView) findViewById(R.id.end_time);
        startTimeRow =(RelativeLayout) findViewById(R.id.row_start_time);
        endTimeRow = (RelativeLayout) findViewById(R.id.row_end_time);
        remindTypeRow = (RelativeLayout) findViewById(R.id.row_remind_type);
        remindTypeText = (TextView) findViewById(R.id.remind_type_text);
        remindSwitch.setOnCheckedChangeListener(this);
        remindModeGroup.setOnCheckedChangeListener(this);
        soundSwitchIcon.setOnClickListener(this);
        furtherSwitchIcon.setOnClickListener(this);
        soundTypeRow.setOnClickListener(this);
        timingRow.setOnClickListener(this);
        intervalRow.setOnClickListener(this);
        remindOffPanel.setOnClickListener(this);
        timingPanel.setOnClickListener(this);
        intervalPanel.setOnClickListener(this);
        startTimeRow.setOnClickListener(this);
        endTimeRow.setOnClickListener(this);
        remindTypeRow.setOnClickListener(this);
        // Every later method uses this list without creating it, so initViews must run before
        // refreshRemindViews or any listener callback.
        reminderItems = new ArrayList<>();
        // The default sound type is 1; a stored value outside 0 to 3 matches no case and leaves
        // the layout's text in place.
        int soundType = PreferenceHelper.getInt(getAppContext(),getAppContext().getResources().getString(R.string.reminder_sound_type),1);
        switch(soundType){
            case 0:
                soundText.setText(getAppContext().getResources().getString(R.string.drinking_sound_vibration));
                break;
            case 1:
                soundText.setText(getAppContext().getResources().getString(R.string.drinking_sound_water));
                break;
            case 2:
                soundText.setText(getAppContext().getResources().getString(R.string.drinking_sound_ballad));
                break;
            case 3:
                soundText.setText(getAppContext().getResources().getString(R.string.drinking_sound_excrement));
                break;
        }
        remindMode = PreferenceHelper.getString(getAppContext(),getAppContext().getResources().getString(R.string.remind_interval_mode),"");
        if(remindMode.equals("timing")){
            // Calling setChecked here fires the RadioGroup listener registered above, but that
            // listener ignores it because neither button is pressed, so no confirmation dialog
            // opens during setup.
            timingRadio.setChecked(true);
            timingRow.setVisibility(View.VISIBLE);
            intervalRow.setVisibility(View.GONE);
            timingRow.setOnClickListener(this);
        }else{
            intervalRadio.setChecked(true);
            timingRow.setVisibility(View.GONE);
            intervalRow.setVisibility(View.VISIBLE);
            intervalRow.setOnClickListener(this);
        }
        // The default is 1, so without a saved preference the hanging_notice label is shown and no
        // overlay check is made.
        remindType = PreferenceHelper.getInt(getAppContext(),getAppContext().getResources().
                getString(R.string.pref_remind_type),1);
        if(remindType == 2) {
            remindTypeText.setText(getAppContext().getResources().getString(R.string.romove_progress));
        } else {
            remindTypeText.setText(getAppContext().getResources().getString(R.string.hanging_notice));
        }
    }
    /**
     * Replaces whatever ad the container held with the given view. The view is first detached from
     * any old parent because a View can have only one parent and addView throws otherwise. The
     * analytics event is sent only for a non-empty key, and nothing happens once the activity is
     * finishing.
     */
    private void showAdInContainer(final View view, final String key){
        if(!isFinishing()){
            adContainer.setVisibility(View.VISIBLE);
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            adContainer.removeAllViews();
            adContainer.addView(view);
            if(!StringUtil.isEmpty(key)){
                AnalyticsEvents.sendEvent(getAppContext(),key);
            }
        }
    }
    /**
     * Opens a 24-hour wheel picker covering 00:00 to 23:59 with the given time preselected;
     * timeType 1 edits the start time and any other value edits the end time.
     */
    private void showTimePicker(String title, int defHour, int defMinute, final int timeType){
        TimePickerDialog timeDialog = new TimePickerDialog(this,TimePickerDialog.HOUR_24);
        timeDialog.setOffset(2);
        timeDialog.setLineSpaceMultiplier(3f);
        timeDialog.setCycleDisable(false);
        timeDialog.setTopLineVisible(false);
        timeDialog.setRangeStart(0, 0);
        timeDialog.setRangeEnd(23, 59);
        timeDialog.setSelectedItem(defHour, defMinute);
        timeDialog.setUseWeight(false);
        timeDialog.setTextColor(Color.parseColor("#303838"),Color.parseColor("#99B0B0"));
        timeDialog.setTextSize(16);
        timeDialog.setTitleTextSize(18);
        timeDialog.setTitleText(title);
        timeDialog.setTitleTextColor(getAppContext().getResources().
                getColor(R.color.white));
        timeDialog.setSubmitTextSize(14);
        timeDialog.setSubmitTextColor(getAppContext().getResources().
                getColor(R.color.white_60));
        timeDialog.setSubmitText(getAppContext().getResources().
                getText(R.string.ok));
        timeDialog.setCancelText(getAppContext().getResources().
                getText(R.string.cancel));
        timeDialog.setCancelTextColor(getAppContext().getResources().
                getColor(R.color.theme_text_color));
        timeDialog.setCancelTextSize(14);
        timeDialog.setContentPadding(AdUtils.dpToPx(this, 16f));
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.setColor(Color.parseColor("#C8D8D8"));
        style.setThickness(AdUtils.dpToPx(this, 2f));
        timeDialog.setDividerConfig(style);
        timeDialog.setWeightWidth(0f);
        timeDialog.setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(String hourElected, String minuteElected) {
                if(timeType ==1){
                    // Only hour and minute change, so the date, seconds and milliseconds of the
                    // saved value carry over into the new millis; picking 06:30 against a saved
                    // 07:00 keeps that same date at 06:30.
                    startTime.set(Calendar.HOUR_OF_DAY,Integer.valueOf(hourElected));
                    startTime.set(Calendar.MINUTE,Integer.valueOf(minuteElected));
                    startTimeText.setText(hourElected+":"+minuteElected);
                    PreferenceHelper.putLong(getAppContext(),getAppContext().getResources().getString(R.string.reminder_daily_start),startTime.getTimeInMillis());
                    SleepEventReporter.logWakeUpEvent(getAppContext(),startTime);
                }else{
                    endTime.set(Calendar.HOUR_OF_DAY,Integer.valueOf(hourElected));
                    endTime.set(Calendar.MINUTE,Integer.valueOf(minuteElected));
                    endTimeText.setText(hourElected+":"+minuteElected);
                    PreferenceHelper.putLong(getAppContext(),
                            getAppContext().getResources().getString(R.string.reminder_daily_end),endTime.getTimeInMillis());
                    SleepEventReporter.logSleepEvent(getAppContext(),endTime);
                }
                // The out-of-hours notice is rechecked because the new start or end time can move
                // the current moment inside or outside the window.
                if(!RemindCalculator.isWithinRemindHours(getAppContext(), System.currentTimeMillis())){
                    notAllowedText.setVisibility(View.VISIBLE);
                }else{
                    notAllowedText.setVisibility(View.GONE);
                }
                // The default times are reset before the mode branch, so the timing summary that
                // follows is built from the reset data.
                RemindCalculator.resetDefaultRemindTimes(getAppContext());
                // The mode is read from preferences with a default of "interval" here, not from
                // the remindMode field.
                if(PreferenceHelper.getString(getAppContext(),getAppContext().getResources()
                        .getString(R.string.remind_interval_mode),"interval").equals("timing")){
                    updateTimingSummary();
                }else{
                    //更改起始时间之后，刷新一下列表显示
                    if(Build.VERSION.SDK_INT >Build.VERSION_CODES.O){
                        reminderItems.clear();
                        // Gson needs the TypeToken to produce an ArrayList of DrinkRecord rather
                        // than of generic maps; the list is rebuilt for the current
                        // intervalMinutes and stored under remind_interval_items before the update
                        // broadcast.
                        Gson gson = new Gson();
                        String json = RemindCalculator.buildRemindTimesJson(getAppContext(),intervalMinutes);
                        ArrayList<DrinkRecord> list = gson.fromJson(json,new TypeToken<ArrayList<DrinkRecord>>(){}.getType());
                        reminderItems.addAll(list);
                        PreferenceHelper.putString(getAppContext(),getAppContext().getResources().
                                getString(R.string.remind_interval_items),new Gson().toJson(reminderItems));
                        sendBroadcast(new Intent("com.remind.update"));
                        EventHome eventHome = new EventHome();
                        // Amount 5 matches the interval updates sent by applyIntervalMinutes and
                        // applyIntervalMode.
                        eventHome.setAmount(5);
                        eventHome.setSoundEnabled(true);
                        eventHome.setItems(reminderItems);
                        eventHome.setReminderEnabled(remindSwitch.isChecked());
                        EventBus.getDefault().post(eventHome);
                    }else{
                        // At or below API 26 the saved next reminder time is zeroed before the
                        // daily alarm is cancelled and resumed.
                        PreferenceHelper.putLong(getAppContext(),getAppContext().getResources().getString(R.string.next_remind_time),0L);
                        ReminderAlarmScheduler.getInstance(getAppContext()).cancelDailyAlarm(getAppContext());
                        ReminderAlarmScheduler.getInstance(getAppContext()).resumeAlarm();
                    }
                }
                // Runs last, so in timing mode it sees the noTimingSelected value that
                // updateTimingSummary just computed.
                showTimingHint();
            }
        });
        timeDialog.show();
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //记录当前提醒开关的一个状态（开启-关闭/关闭-开启）
        EventHome eventHome = new EventHome();
        if (buttonView.getId() == R.id.reminder_enabled) {
            if(isChecked){
                remindOffPanel.setVisibility(View.GONE);
                timingPanel.setVisibility(View.GONE);
                intervalPanel.setVisibility(View.GONE);
                // Turning the switch on clears initialized, which tells onCreate that the guide
                // check below has run. It has no effect on the scheduling below.
                if(initialized) {
                    initialized = false;
                }
                AnalyticsEvents.sendEvent(getAppContext(),"v1_reminder_notice_open");
                PreferenceHelper.putBoolean(getAppContext(),getResources().
                        getString(R.string.pref_reminder_enabled),true);
                if(PreferenceHelper.getBoolean(getAppContext(),getResources()
                        .getString(R.string.remind_sound_switch_open),true)){
                    soundSwitchIcon.setImageResource(R.drawable.switch_open);
                }else{
                    soundSwitchIcon.setImageResource(R.drawable.switch_close);
                }
                if(PreferenceHelper.getBoolean(getAppContext(),getAppContext().getResources().
                        getString(R.string.open_bubble),true)){
                    furtherSwitchIcon.setImageResource(R.drawable.switch_open);
                }else{
                    furtherSwitchIcon.setImageResource(R.drawable.switch_close);
                }
                if(PreferenceHelper.getString(getAppContext(),getAppContext().getResources().
                        getString(R.string.remind_interval_mode), "interval").equals("timing")){
                    // In timing mode every entry's reset time is set to now and the list is
                    // written to the database before scheduling; saveAndNotifyTimings then stamps
                    // only the enabled entries again and stores them as JSON.
                    for(int i=0;i<reminderItems.size();i++){
                        reminderItems.get(i).setResetTime(System.currentTimeMillis());
                    }
                    saveReminderItems();
                    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.O){
                        // startForegroundService exists from API 26, and this call runs only above
                        // it.
                        startForegroundService(new Intent(getAppContext(), AlarmForegroundService.class));
                    }else{
                        DrinkAlarmScheduler.getInstance(getAppContext()).scheduleAllAlarms();
                    }
                    saveAndNotifyTimings();
                }else{
                    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.O){
                        startForegroundService(new Intent(getAppContext(), AlarmForegroundService.class));
                    }else{
                        // In interval mode at or below API 26, ReminderAlarmScheduler resumes its
                        // alarm instead of a service being started.
                        ReminderAlarmScheduler.getInstance(getAppContext()).resumeAlarm();
                    }
                }
                // 开启提醒时检查自启动及悬浮窗权限引导
                checkAutoRunGuide();
            }else{
                // The off panel stays visible while reminders are off; the mode branch below then
                // chooses which of the timing or interval panels to show.
                remindOffPanel.setVisibility(View.VISIBLE);
                AnalyticsEvents.sendEvent(getAppContext(),"v1_reminder_notice_close");
                soundSwitchIcon.setImageResource(R.drawable.switch_close);
                furtherSwitchIcon.setImageResource(R.drawable.switch_close);
                PreferenceHelper.putBoolean(getAppContext(),getResources().
                        getString(R.string.pref_reminder_enabled),false);
                if(PreferenceHelper.getString(getAppContext(),getAppContext().getResources().
                        getString(R.string.remind_interval_mode), "interval").equals("timing")) {
                    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.O){
                        // Above API 26 both services are stopped in either mode, and only the
                        // panel shown differs.
                        stopService(new Intent(getAppContext(), AlarmAssistService.class));
                        AlarmForegroundService.stopAlarm(getAppContext());
                    }else{
                        // Below API 27, turning the switch off in timing mode passes the current
                        // list to cancelAll. The enabled flag saved just above is written before
                        // this call.
                        DrinkAlarmScheduler.getInstance(getAppContext()).cancelAll(reminderItems);
                    }
                    timingPanel.setVisibility(View.VISIBLE);
                    intervalPanel.setVisibility(View.GONE);
                }else{
                    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.O){
                        stopService(new Intent(getAppContext(), AlarmAssistService.class));
                        AlarmForegroundService.stopAlarm(getAppContext());
                    }else{
                        ReminderAlarmScheduler.getInstance(getAppContext()).cancelDailyAlarm(getAppContext());
                    }
                    intervalPanel.setVisibility(View.VISIBLE);
                    timingPanel.setVisibility(View.GONE);
                }
            }
            // 通过 EventBus 发送提醒状态
            eventHome.setAmount(1);
            // The event carries the shared reminderItems list itself and the switch state read
            // after the change.
            eventHome.setSoundEnabled(true);
            eventHome.setItems(reminderItems);
            eventHome.setReminderEnabled(remindSwitch.isChecked());
            EventBus.getDefault().post(eventHome);
        }
    }
    /**
     * Writes "interval" as the mode as soon as this runs, whether or not a value is then picked,
     * and opens the picker starting at the current intervalMinutes.
     */
    private void showIntervalDialog(){
        // 切换到间隔模式时保存
        PreferenceHelper.putString(getAppContext(),getAppContext().
                getResources().getString(R.string.remind_interval_mode),"interval");
        intervalPickerDialog = new IntervalPickerDialog(this, intervalMinutes, new IntervalPickerDialog.IntervalListener() {
            @Override
            public void onIntervalSelected(int minutes) {
                // Only 30, 45, 60, 90 and 120 have labels; any other value leaves the label
                // unchanged but is still stored and applied below.
                switch(minutes){
                    case 30:
                        intervalText.setText(getAppContext().getResources().getString(R.string.intervaltimes30));
                        break;
                    case 45:
                        intervalText.setText(getAppContext().getResources().getString(R.string.intervaltimes45));
                        break;
                    case 60:
                        intervalText.setText(getAppContext().getResources().getString(R.string.intervaltimes60));
                        break;
                    case 90:
                        intervalText.setText(getAppContext().getResources().getString(R.string.intervaltimes90));
                        break;
                    case 120:
                        intervalText.setText(getAppContext().getResources().getString(R.string.intervaltimes120));
                        break;
                }
                // The field is updated before applyIntervalMinutes so later list rebuilds, such as
                // after a start time change, use the new interval.
                intervalMinutes =minutes;
                applyIntervalMinutes(minutes);
            }
        });

        if(!isFinishing()){
            intervalPickerDialog.show();

            // The window exists only after show(), so gravity is set after it.
            intervalPickerDialog.getWindow().setGravity(Gravity.CENTER);
        }
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if((intervalRadio.isPressed() ||timingRadio.isPressed())){
            switch(checkedId){
                case R.id.interval_mode:
                    modeDialog = new MessageDialog(this, getAppContext().getResources().getString(R.string.interval_warning), new MessageDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            timingRow.setVisibility(View.GONE);
                            intervalRow.setVisibility(View.VISIBLE);
                            PreferenceHelper.putString(getAppContext(),getAppContext().getResources()
                                    .getString(R.string.remind_interval_mode),"interval");
                            // remindMode is set before cancelTimingAlarms and
                            // applyIntervalMode. showTimingHint reads it later.
                            remindMode = "interval";
                            cancelTimingAlarms();
                            applyIntervalMode();
                            AnalyticsEvents.sendEvent(getAppContext(),"v1_reminder_intervalOK");
                        }
                    }, new MessageDialog.CancelCallback() {
                        @Override
                        public void onCancel() {
                            // Cancelling restores the timing radio, so the selection matches the
                            // mode that is still saved.
                            intervalRadio.setChecked(false);
                            timingRadio.setChecked(true);
                        }
                    });
                    if(!isFinishing()){
                        modeDialog.show();
                        modeDialog.getWindow().setGravity(Gravity.CENTER);
                    }
                    break;
                case R.id.timed_mode:
                    modeDialog = new MessageDialog(this, getAppContext().getResources().getString(R.string.timed_warning), new MessageDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            timingRow.setVisibility(View.VISIBLE);
                            intervalRow.setVisibility(View.GONE);
                            PreferenceHelper.putString(getAppContext(),getAppContext().getResources().getString(R.string.remind_interval_mode),"timing");
                            // Interval alarms are cancelled at or below API 26 before timing
                            // alarms are scheduled; remindMode is set afterwards, which works
                            // because applyTimingMode does not read it.
                            cancelIntervalAlarm();
                            applyTimingMode();
                            remindMode = "timing";
                            AnalyticsEvents.sendEvent(getAppContext(),"v1_reminder_timingOK");
                        }
                    }, new MessageDialog.CancelCallback() {
                        @Override
                        public void onCancel() {
                            intervalRadio.setChecked(true);
                            timingRadio.setChecked(false);
                        }
                    });
                    if(!isFinishing()){
                        modeDialog.show();
                        modeDialog.getWindow().setGravity(Gravity.CENTER);
                    }
                    break;
            }
        }

    }
    @Override
    public void onClick(View v) {
        boolean soundEnabled = PreferenceHelper.getBoolean(getAppContext(),
                getResources().getString(R.string.remind_sound_switch_open),true);
        switch (v.getId()) {
            case R.id.sound_switch:
                // The sound switch toggles only while the main switch is on; otherwise a toast is
                // shown and nothing is saved.
                if(remindSwitch.isChecked()){
                    if(soundEnabled){
                        AnalyticsEvents.sendEvent(getAppContext(),"v1_reminder_sound_close");
                        PreferenceHelper.putBoolean(getAppContext(),getResources().getString(R.string.remind_sound_switch_open),false);
                        soundSwitchIcon.setImageResource(R.drawable.switch_close);
                        soundStatusText.setTextColor(getAppContext().getResources().getColor(R.color.white_24));
                        soundText.setTextColor(getAppContext().getResources().getColor(R.color.mj_disabled_text));
                    }else{
                        AnalyticsEvents.sendEvent(getAppContext(),"v1_reminder_sound_open");
                        PreferenceHelper.putBoolean(getAppContext(),getResources().getString(R.string.remind_sound_switch_open),true);
                        soundSwitchIcon.setImageResource(R.drawable.switch_open);
                        soundStatusText.setTextColor(getAppContext().getResources().getColor(R.color.white));
                        soundText.setTextColor(getAppContext().getResources().getColor(R.color.white_60));
                    }
                }else{
                    ToastUtil.showToast(getAppContext(), getResources().getString(R.string.drinking_off_warning), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.further_switch:
                // Like the sound switch, the further-reminder switch changes nothing while
                // reminders are off.
                if(remindSwitch.isChecked()){
                    if(PreferenceHelper.getBoolean(getAppContext(),getAppContext().getResources().getString(R.string.open_bubble),true)){
                        AnalyticsEvents.sendEvent(getAppContext(),"v1_reminder_further_close");
                        PreferenceHelper.putBoolean(getAppContext(),getAppContext().getResources().getString(R.string.open_bubble),false);
                        furtherSwitchIcon.setImageResource(R.drawable.switch_close);
                        furtherTitleText.setTextColor(getAppContext().getResources().getColor(R.color.white_24));
                        furtherSubText.setTextColor(getAppContext().getResources().getColor(R.color.bubble_disabled_text));
                        // This branch runs only below API 26, a strict less-than, whereas the
                        // scheduling paths elsewhere in this file use at-or-below API 26.
                        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
                            boolean lastBubbleValue = PreferenceHelper.getBoolean(getAppContext(),getAppContext().getResources().getString(R.string.pref_lastbubbleenabled),false);
                            String remindModeValue = PreferenceHelper.getString(getAppContext(),getAppContext().getResources().getString(R.string.remind_interval_mode), "interval");
                            // Only in interval mode with the lastbubble flag set is the pending
                            // alarm at the saved next time cancelled, then a new start is
                            // scheduled: scheduleDailyStart when now is within the hours,
                            // scheduleFromRecords otherwise.
                            if(lastBubbleValue && !remindModeValue.equals("timing")) {
                                long nexttime = PreferenceHelper.getLong(getAppContext(),getAppContext().getResources().getString(R.string.next_remind_time),0L);
                                ReminderAlarmScheduler.getInstance(getAppContext()).cancelAlarm(nexttime);
                                if(RemindCalculator.isWithinRemindHours(getAppContext(), System.currentTimeMillis())){
                                    ReminderAlarmScheduler.getInstance(getAppContext()).scheduleDailyStart();
                                }else{
                                    ReminderAlarmScheduler.getInstance(getAppContext()).scheduleFromRecords();
                                }
                            }
                        }
                    }else{
                        AnalyticsEvents.sendEvent(getAppContext(),"v1_reminder_further_open");
                        PreferenceHelper.putBoolean(getAppContext(),getAppContext().getResources().getString(R.string.open_bubble),true);
                        furtherSwitchIcon.setImageResource(R.drawable.switch_open);
                        furtherTitleText.setTextColor(getAppContext().getResources().getColor(R.color.white));
                        furtherSubText.setTextColor(getAppContext().getResources().getColor(R.color.white_60));
                        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
                            boolean lastBubbleValue = PreferenceHelper.getBoolean(getAppContext(),getAppContext().getResources().getString(R.string.pref_lastbubbleenabled),false);
                            if(lastBubbleValue) {
                                String remindModeValue = PreferenceHelper.getString(getAppContext(),getAppContext().getResources().getString(R.string.remind_interval_mode), "interval");
                                // The mode check here also requires a non-empty value, while the
                                // matching check in the closing branch does not.
                                if(!StringUtil.isEmpty(remindModeValue) && !remindModeValue.equals("timing")) {
                                    long nexttime = PreferenceHelper.getLong(getAppContext(),getAppContext().getResources().getString(R.string.next_remind_time),0L);
                                    ReminderAlarmScheduler.getInstance(getAppContext()).cancelAlarm(nexttime);
                                    ReminderAlarmScheduler.getInstance(getAppContext()).scheduleIntervalAlarm();
                                }
                            }
                        }
                    }
                }else{
                    ToastUtil.showToast(getAppContext(), getResources().getString(R.string.drinking_off_warning), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.row_sound_type:
                // When sound is off, tapping the sound type row does nothing at all: no dialog and
                // no toast.
                if(soundEnabled){
                    AnalyticsEvents.sendEvent(getAppContext(),"v1_reminder_sound_type");
                    int soundType = PreferenceHelper.getInt(getAppContext(),getAppContext().getResources().getString(R.string.reminder_sound_type),1);
                    ringtoneDialog = new RingtoneDialog(this, soundType, new RingtoneDialog.OnModeChosenListener() {
                        @Override
                        public void onModeChosen(int mode) {
                            // The chosen mode is stored before the label switch, so a value
                            // outside 0 to 3 is saved without a label change.
                            PreferenceHelper.putInt(getAppContext(),getAppContext().getResources().getString(R.string.reminder_sound_type),mode);
                            switch (mode){
                                case 0:
                                    AnalyticsEvents.sendEvent(getAppContext(),"v1_reminder_sound_vibrationOK");
                                    soundText.setText(getAppContext().getResources().getString(R.string.drinking_sound_vibration));
                                    break;
                                case 1:
                                    AnalyticsEvents.sendEvent(getAppContext(),"v1_reminder_sound_waterOK");
                                    soundText.setText(getAppContext().getResources().getString(R.string.drinking_sound_water));
                                    break;
                                case 2:
                                    AnalyticsEvents.sendEvent(getAppContext(),"v1_reminder_sound_balladOK");
                                    soundText.setText(getAppContext().getResources().getString(R.string.drinking_sound_ballad));
                                    break;
                                case 3:
                                    AnalyticsEvents.sendEvent(getAppContext(),"v1_reminder_sound_crystalOK");
                                    soundText.setText(getAppContext().getResources().getString(R.string.drinking_sound_excrement));
                                    break;
                            }
                        }
                    });
                    if(!isFinishing()){
                        ringtoneDialog.show();
                        ringtoneDialog.getWindow().setGravity(Gravity.CENTER);
                    }
                }
                break;
            case R.id.row_interval:
                showIntervalDialog();
                break;
            case R.id.row_timing:
                // Stores "timing" as the mode and opens TimingRemindersActivity; the timing row is
                // visible only in timing mode.
                PreferenceHelper.putString(getAppContext(),getAppContext().getResources()
                        .getString(R.string.remind_interval_mode),"timing");
                ActivityLauncher.launchActivity(getAppContext(),TimingRemindersActivity.class);
                break;
            case R.id.row_start_time:
                // The current Calendar values preselect the picker; type 1 marks the start time
                // and type 2 the end time.
                showTimePicker(getAppContext().getResources().
                                getString(R.string.start_time),
                        startTime.get(Calendar.HOUR_OF_DAY),
                        startTime.get(Calendar.MINUTE),1);
                break;
            case R.id.row_end_time:
                showTimePicker(getAppContext().getResources().
                                getString(R.string.end_time),
                        endTime.get(Calendar.HOUR_OF_DAY),
                        endTime.get(Calendar.MINUTE),2);
                break;
            case R.id.row_remind_type:
                AnalyticsEvents.sendEvent(getAppContext(),"v1_settings_remindType_Click");
                remindTypeDialog = new RemindTypeDialog(this,remindType, new RemindTypeDialog.OnRemindTypeListener() {
                    @Override
                    public void onTypeSelected(int type) {
                        // The dialog is dismissed first; the new type is then kept in the field
                        // and in preferences so the next dialog and checkAutoRunGuide see it.
                        remindTypeDialog.dismiss();
                        remindType = type;
                        PreferenceHelper.putInt(getAppContext(),getAppContext().getResources().getString(R.string.pref_remind_type),type);
                        if(type==2){
                            remindTypeText.setText(getAppContext().getResources().getString(R.string.romove_progress));
                            // 检查悬浮窗权限
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !canDrawOverlays(getAppContext())) {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setClass(ReminderActivity.this, PermissionsGuideActivity.class);
                                startActivity(intent);
                            }
                        }else{
                            remindTypeText.setText(getAppContext().getResources().getString(R.string.hanging_notice));
                        }
                    }
                });
                if(!isFinishing()){
                    remindTypeDialog.show();
                    remindTypeDialog.getWindow().setGravity(Gravity.CENTER);
                }
                remindTypeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        DeviceUtils.showKeyboard(remindTypeDialog.getCurrentFocus());
                    }
                });
                break;
        }
    }
    /**
     * Shows a notice only when the current time is outside the reminder hours. In timing mode with
     * nothing selected it uses the no_content and go_set texts; every other case uses
     * reminiders_off and tap_to_turn. The action callbacks do nothing in this class.
     */
    private void showTimingHint(){
        if(!RemindCalculator.isWithinRemindHours(getAppContext(), System.currentTimeMillis())){
            if(remindMode.equals("timing")){
                Dialog alertDialog;
                if (noTimingSelected) {
                    alertDialog = new ConfirmDialog(this,getAppContext().getResources().getString(R.string.no_content),
                            getAppContext().getResources().getString(R.string.go_set), new ConfirmDialog.FirstActionListener() {
                        @Override
                        public void onFirstAction() {
                        }

                    });
                    if(!isFinishing()){
                        alertDialog.show();
                        alertDialog.getWindow().setGravity(Gravity.CENTER);
                    }
                } else {
                    alertDialog = new ConfirmDialog(this,getAppContext().getResources().getString(R.string.reminiders_off),
                            getAppContext().getResources().getString(R.string.tap_to_turn), new ConfirmDialog.FirstActionListener() {
                        @Override
                        public void onFirstAction() {
                        }

                    });
                    if(!isFinishing()) {
                        alertDialog.show();
                        alertDialog.getWindow().setGravity(Gravity.CENTER);
                    }
                }
            }else{
                Dialog alertDialog = new ConfirmDialog(this,getAppContext().getResources().getString(R.string.reminiders_off),
                        getAppContext().getResources().getString(R.string.tap_to_turn), new ConfirmDialog.FirstActionListener() {
                    @Override
                    public void onFirstAction() {
                    }
                });
                if(!isFinishing()){
                    alertDialog.show();
                    alertDialog.getWindow().setGravity(Gravity.CENTER);
                }
            }
        }
    }
    /**
     * Above API 26 this stores the new interval, rebuilds and saves the interval list and
     * announces it. At or below API 26 it reschedules only if the time since the last reminder is
     * shorter than the new interval, and stores the value afterwards.
     */
    private void applyIntervalMinutes(int minutes) {
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.O){
            PreferenceHelper.putInt(getAppContext(),getAppContext().
                    getResources().getString(R.string.remind_interval_values),minutes);
            reminderItems.clear();
            reminderItems.addAll(RemindCalculator.loadRemindTimes(getAppContext(), minutes));
            PreferenceHelper.putString(getAppContext(),getAppContext().getResources().
                    getString(R.string.remind_interval_items),new Gson().toJson(reminderItems));
            sendBroadcast(new Intent("com.remind.update"));
            EventHome eventHome = new EventHome();
            eventHome.setAmount(5);
            eventHome.setSoundEnabled(true);
            eventHome.setItems(reminderItems);
            eventHome.setReminderEnabled(remindSwitch.isChecked());
            EventBus.getDefault().post(eventHome);
        }else{
                long nextTime = PreferenceHelper.getLong(getAppContext(),getAppContext().getResources().getString(R.string.next_remind_time),0L);
                // The last reminder time is derived from the saved next time minus the old
                // interval, which is why the new value is stored only after this. With the next
                // reminder at 10:00 and an old interval of 60, the last is 9:00; at 9:20 the gap
                // is 20, so a new 30 reschedules while a new 15 keeps the 10:00 alarm.
                long lastTime = nextTime-(PreferenceHelper.getInt(getAppContext(),getAppContext().getResources()
                        .getString(R.string.remind_interval_values),60)* 60 * 1000);
                // With no saved next time (0), lastTime is negative and the gap is huge, so no
                // rescheduling happens.
                long timebetween = (System.currentTimeMillis()-lastTime)/60000L;
                if(timebetween<minutes) {
                    ReminderAlarmScheduler.getInstance(getAppContext()).cancelAlarm(nextTime);
                    ReminderAlarmScheduler.getInstance(getAppContext()).scheduleByPeriod(getAppContext(),minutes);
                }
            PreferenceHelper.putInt(getAppContext(),getAppContext().getResources().getString(R.string.remind_interval_values),minutes);
        }
    }

    /**
     * Reloads the saved interval. Above API 26 it sends the switch broadcast; at or below it, and
     * only when reminders are enabled, it sets one alarm at today's wake time. On every version it
     * then rebuilds reminderItems and posts an amount 5 event.
     */
    private void applyIntervalMode() {
        intervalMinutes = PreferenceHelper.getInt(getAppContext(), getAppContext().getResources()
                .getString(R.string.remind_interval_values), 60);
        intervalText.setText(intervalMinutes + "min");
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.O){
            sendBroadcast(new Intent("com.remind.switch.remind"));
        }else{
            // This local value comes from preferences with a default of true and hides the field
            // of the same name.
            boolean remindEnabled =PreferenceHelper.getBoolean(getAppContext(),
                    getAppContext().getResources().getString(R.string.pref_reminder_enabled),true);
            if(remindEnabled){
                // The calendar keeps today's date and the current milliseconds; only hour, minute
                // and second are set to the wake time.
                Calendar calendar = Calendar.getInstance();
                int startHour = RemindCalculator.getWakeHour(getAppContext());
                int startMinute = RemindCalculator.getWakeMinute(getAppContext());
                calendar.set(Calendar.HOUR_OF_DAY, startHour);
                calendar.set(Calendar.MINUTE, startMinute);
                calendar.set(Calendar.SECOND, 0);
                long startTime = calendar.getTimeInMillis();
                // The same key serves as the intent extra and as the PendingIntent request code;
                // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new
                // extras.
                int code = RemindCalculator.toHourMinuteKey(startTime);
                Intent broadIntent = new Intent("daily.remind.drinkwater.interval");
                broadIntent.setClass(getAppContext(), DrinkBroadcast.class);
                broadIntent.putExtra("triggerAtMillis", startTime);
                broadIntent.putExtra("code", code);
                // The trigger time is saved as the next reminder so applyIntervalMinutes and the
                // further switch can later cancel this alarm by its time.
                PreferenceHelper.putLong(getAppContext(),getAppContext().getResources().getString(R.string.next_remind_time),startTime);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getAppContext(), code, broadIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                ReminderAlarmScheduler.getInstance(getAppContext()).setAlarm(startTime, pendingIntent);
            }
        }
            reminderItems.clear();
            reminderItems.addAll(RemindCalculator.loadRemindTimes(getAppContext(), intervalMinutes));
            sendBroadcast(new Intent("com.remind.update"));
            EventHome eventHome = new EventHome();
            eventHome.setAmount(5);
            eventHome.setSoundEnabled(true);
            eventHome.setItems(reminderItems);
            eventHome.setReminderEnabled(remindSwitch.isChecked());
            EventBus.getDefault().post(eventHome);

    }
    /**
     * Only at or below API 26 is there a daily interval alarm to cancel here; above it, the switch
     * broadcast sent by applyTimingMode takes over.
     */
    private void cancelIntervalAlarm() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            ReminderAlarmScheduler.getInstance(getAppContext())
                    .cancelDailyAlarm(getAppContext());
        }
    }
    private void applyTimingMode() {
        // The summary rebuild fills reminderItems and noTimingSelected, the enabled entries are
        // then saved, and only after that are alarms scheduled or the switch broadcast sent.
        updateTimingSummary();
        saveAndNotifyTimings();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            sendBroadcast(new Intent("com.remind.switch.remind"));
        } else {
            DrinkAlarmScheduler.getInstance(getAppContext()).scheduleAllAlarms();
        }
        EventHome eventHome = new EventHome();
        eventHome.setAmount(1);
        eventHome.setSoundEnabled(true);
        eventHome.setItems(reminderItems);
        eventHome.setReminderEnabled(remindSwitch.isChecked());
        EventBus.getDefault().post(eventHome);
    }
    /**
     * Stamps each enabled entry with the current time as its reset time and saves only those
     * entries as JSON; for example, three entries with two enabled store an array of two. With
     * none enabled it stores "" instead of an empty array, and the update broadcast is sent in
     * every case.
     */
    private void saveAndNotifyTimings(){
        Gson gson = new Gson();
        ArrayList<DrinkRecord> arrayList = new ArrayList<>();
        if(reminderItems!=null && reminderItems.size()>0){
            for(int i=0;i<reminderItems.size();i++){
                if(reminderItems.get(i).getOn() ==1){
                    // The stamped objects are the ones held in reminderItems, so the new reset
                    // time is visible through the shared list as well.
                    reminderItems.get(i).setResetTime(System.currentTimeMillis());
                    arrayList.add(reminderItems.get(i));
                }
            }
        }
        if(arrayList.size()>0){
            PreferenceHelper.putString(getAppContext(),getAppContext().getResources().getString(R.string.remind_timed_items),gson.toJson(arrayList));
        }else{
            PreferenceHelper.putString(getAppContext(),getAppContext().getResources().getString(R.string.remind_timed_items),"");
        }
        sendBroadcast(new Intent("com.remind.update"));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews and refreshRemindViews must run in this order; the check below relies on the
        // initialized flag that refreshRemindViews leaves behind.
        setContentView(R.layout.activity_reminder);
        AnalyticsEvents.sendEvent(getAppContext(),"v1_reminder_page");
        setTitle(getResources().getString(R.string.app_remind_setting));
        initViews();
        refreshRemindViews();
        // When setChecked above fired onCheckedChanged, that already ran the guide check and
        // cleared initialized.
        if (initialized) {
            checkAutoRunGuide();
        }
        // The "from" extra is read only when extras exist, so without them fromSource stays null
        // and back simply finishes.
        if(getIntent().getExtras()!=null){
            fromSource = getIntent().getExtras().getString("from");
        }
        // Registration is needed for the updateTimingInfo subscriber, and onDestroy undoes it;
        // this activity also receives its own EventHome posts, which updateTimingInfo filters by
        // amount.
        EventBus.getDefault().register(this);
        // Choosing an ad is the last setup step and does nothing for users whom
        // PrefsHelper.isBillingSupported reports.
        showBestAvailableAd();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onTitleBackClick(View v) {
        //从其他入口进入时返回首页
        if(!StringUtil.isEmpty(fromSource)){
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            if(ringtoneDialog!=null && ringtoneDialog.isShowing()){
                ringtoneDialog.dismiss();
            }
            if(intervalPickerDialog!=null && intervalPickerDialog.isShowing()){
                intervalPickerDialog.dismiss();
            }
        }
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!StringUtil.isEmpty(fromSource)){
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
            if(ringtoneDialog!=null && ringtoneDialog.isShowing()){
                ringtoneDialog.dismiss();
            }
            if(intervalPickerDialog!=null && intervalPickerDialog.isShowing()){
                intervalPickerDialog.dismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void updateTimingInfo(EventHome eventHome){
        // Events with amount 1 or 5, including those this activity posts itself and the one
        // reposted below, are ignored here, so the repost does not come back into this method.
        if(eventHome!=null && eventHome.getAmount() ==3){
            String timesTemp ="";
            if(eventHome.getItems()!=null && eventHome.getItems().size()>0){
                String tmpTimes = "";
                for(int i=0;i<eventHome.getItems().size();i++){
                    if(eventHome.getItems().get(i).getOn()==1 && RemindCalculator.isWithinRemindHours(getAppContext(),eventHome.getItems().get(i).getTimestamp())){
                        tmpTimes+=eventHome.getItems().get(i).getTimestr()+", ";
                    }
                }
                if(tmpTimes.length()>=2){
                    timesTemp=tmpTimes.substring(0,tmpTimes.length()-2);
                    noTimingSelected = false;
                }else{
                    timesTemp=getAppContext().getResources().getString(R.string.sound_none);
                    noTimingSelected =true;
                }
            }
            Log.i("jordan-lee", "updateTimingInfo: chooseTims="+timesTemp);
            timingSummaryText.setText(timesTemp+"...");
            // Clearing before copying makes reminderItems mirror the received list exactly,
            // replacing whatever the previous mode had left.
            reminderItems.clear();
            reminderItems.addAll(eventHome.getItems());
            eventHome.setAmount(1);
            eventHome.setSoundEnabled(true);
            // After this the reposted event refers to this activity's list rather than the
            // sender's.
            eventHome.setItems(reminderItems);
            eventHome.setReminderEnabled(remindSwitch.isChecked());
            EventBus.getDefault().post(eventHome);
        }
    }

    /**
     * 根据广告源标签设置 Admob 原生广告的点击统计监听
     *
     * @param context    上下文
     * @param adTag      广告源标签，如 "AdmobDataRmdSet" 或其他广告标签
     */
    public void loadAdWithTag(final Context context, final String adTag) {
        try {
            NativeAdListener2 nativeAdListener = new NativeAdListener2() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdDisplayed() {
                }

                @Override
                public void onAdClicked() {
                    AnalyticsEvents.sendEvent(context, "AD_V1_Reminder_adclick");
                }
            };

            // Only the exact tag "AdmobDataRmdSet" selects AdmobNativeAdLoader; every other tag,
            // including "AdmobAdDrinkResult", attaches the listener to DrinkResultAdLoader. A null
            // tag throws here and is caught below.
            if (adTag.equals("AdmobDataRmdSet")) {
                AdmobNativeAdLoader.getInstance(context).setListener(nativeAdListener);
            } else {
                DrinkResultAdLoader.getInstance(context).setAdListener(nativeAdListener);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 设置 Facebook 原生广告回调，可选择加载完成后是否展示广告
     *
     * @param context 上下文
     * @param shouldShow 加载完成后是否展示广告
     */
    public void loadFacebookNativeAd(final Context context, final boolean shouldShow) {
        try {
            NativeAdCallback nativeAdCallback = new NativeAdCallback() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // With shouldShow false the callback only counts clicks, used when an ad is
                    // already on screen; with true, each load inflates the next cached ad and
                    // shows it.
                    if (shouldShow) {
                        try {
                            View adView = LayoutInflater.from(context).inflate(R.layout.layout_progress_native_ad, null);
                            NativeAd nextAd = NativeAdManager.getInstance(context).getNextAd();
                            // If the manager returns no next ad, nothing is shown and the
                            // container keeps its current content.
                            if (nextAd != null) {
                                NativeAdManager.getInstance(context).inflateAd(nextAd, adView, context);
                                showAdInContainer(adView, "AD_V1_Reminder_FBad_no_yes");
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }

                @Override
                public void onAdError() {
                }

                @Override
                public void onAdClicked(Ad ad) {
                    try {
                        AnalyticsEvents.sendEvent(context, "AD_V1_Reminder_FBclick");
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            };
            NativeAdManager.getInstance(context).setListener(nativeAdCallback);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Registers the Admob callback and a click listener but does not request ads itself;
     * showBestAvailableAd calls loadAds right after it. A failed Admob load switches to a Facebook
     * ad that is shown when ready, and a ready Admob ad is inflated and shown.
     */
    public void loadAdmobNativeFallback() {
        try {
            // 设置 Admob 广告加载回调
            UnifiedAdCallback admobCallback = new UnifiedAdCallback() {
                @Override
                public void onLoadFailed() {
                    // Admob 加载失败，尝试加载 Facebook 原生广告并展示
                    loadFacebookNativeAd(asActivity(), true);
                    // The listener must be set before loadAd so the load result reaches the
                    // callback that displays it.
                    NativeAdManager.getInstance(getAppContext()).loadAd();
                }

                @Override
                public void onAdReady() {
                    try {

                        View adView = LayoutInflater.from(getAppContext()).inflate(R.layout.layout_progress_ad, null);
                        // If getNextAd returns null the call throws, and the catch below leaves
                        // the container unchanged.
                        UnifiedNativeAd nativeAd = AdmobNativeAdLoader.getInstance(getAppContext()).getNextAd().getNativeAd();
                        AdmobNativeAdLoader.getInstance(getAppContext()).inflateUnifiedAd(nativeAd, (UnifiedNativeAdView) adView);
                        showAdInContainer(adView, "AD_V1_Reminder_ad_no_yes");
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            };
            AdmobNativeAdLoader.getInstance(getAppContext()).setCallback(admobCallback);

            NativeAdListener2 nativeAdListener = new NativeAdListener2() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdDisplayed() {
                }

                @Override
                public void onAdClicked() {
                    try {
                        AnalyticsEvents.sendEvent(getAppContext(), "AD_V1_Reminder_adclick");
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            };
            AdmobNativeAdLoader.getInstance(getAppContext()).setListener(nativeAdListener);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Chooses an ad in a fixed order: the cached Admob ad, then the DrinkResult ad, then, when
     * AdUtils.hasSocialAppInstalled is true, the current or next Facebook ad, and finally the
     * Admob fallback. Each path past the billing check ends by asking AdmobNativeAdLoader to load
     * more ads.
     */
    public void showBestAvailableAd() {
        if (PrefsHelper.isBillingSupported(getAppContext()))
            return;
        try {
            Context applicationContext = getAppContext().getApplicationContext();
            View adView;
            NativeAdItem nextAd = AdmobNativeAdLoader.getInstance(applicationContext).getNextAd();
            if (nextAd != null) {
                adView = LayoutInflater.from(getAppContext()).inflate(R.layout.layout_progress_ad, null);
                UnifiedNativeAd nativeAd = nextAd.getNativeAd();
                AdmobNativeAdLoader.getInstance(applicationContext).inflateUnifiedAd(nativeAd, (UnifiedNativeAdView) adView);
                // The tag picks which loader gets the click listener in loadAdWithTag; the reload
                // below always goes to AdmobNativeAdLoader, even when the shown ad came from
                // DrinkResultAdLoader.
                adSourceTag = "AdmobDataRmdSet";
                loadAdWithTag(applicationContext, adSourceTag);
                showAdInContainer(adView, "AD_V1_Reminder_adshow");
                AdmobNativeAdLoader.getInstance(applicationContext).loadAds();
                return;
            }
            NativeAdItem resultAd = DrinkResultAdLoader.getInstance(applicationContext).getNextAd();
            if (resultAd != null) {
                adView = LayoutInflater.from(getAppContext()).inflate(R.layout.layout_progress_ad, null);
                UnifiedNativeAd nativeAd = resultAd.getNativeAd();
                DrinkResultAdLoader.getInstance(applicationContext).inflateUnifiedAd(nativeAd, (UnifiedNativeAdView) adView);
                adSourceTag = "AdmobAdDrinkResult";
                loadAdWithTag(applicationContext, adSourceTag);
                showAdInContainer(adView, "AD_V1_Reminder_adshow");
                AdmobNativeAdLoader.getInstance(applicationContext).loadAds();
                return;
            }
            if (AdUtils.hasSocialAppInstalled(getAppContext())) {
                NativeAd currentAd = NativeAdManager.getInstance(getAppContext()).getCurrentAd();
                if (currentAd != null && currentAd.isAdLoaded()) {
                    adView = LayoutInflater.from(getAppContext()).inflate(R.layout.layout_progress_native_ad, null);
                    NativeAdManager.getInstance(getAppContext()).inflateAd(currentAd, adView, getAppContext());
                    // The Facebook ad is already inflated here, so the callback is registered with
                    // shouldShow false and only counts clicks.
                    loadFacebookNativeAd(getAppContext(), false);
                    showAdInContainer(adView, "AD_V1_Reminder_FBshow");
                    AdmobNativeAdLoader.getInstance(applicationContext).loadAds();
                    return;
                } else {
                    currentAd = NativeAdManager.getInstance(getAppContext()).getNextAd();
                    if (currentAd != null && currentAd.isAdLoaded()) {
                        adView = LayoutInflater.from(getAppContext()).inflate(R.layout.layout_progress_native_ad, null);
                        NativeAdManager.getInstance(getAppContext()).inflateAd(currentAd, adView, getAppContext());
                        loadFacebookNativeAd(getAppContext(), false);
                        showAdInContainer(adView, "AD_V1_Reminder_FBshow");
                        AdmobNativeAdLoader.getInstance(applicationContext).loadAds();
                        return;
                    } else {
                        // When neither the current nor the next Facebook ad is loaded, the same
                        // Admob fallback is used as when no social app is installed.
                        loadAdmobNativeFallback();
                        AdmobNativeAdLoader.getInstance(applicationContext).loadAds();
                        return;
                    }
                }
            }
            loadAdmobNativeFallback();
            AdmobNativeAdLoader.getInstance(applicationContext).loadAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("ReminderActivity", "onStop: ");
        EventBus.getDefault().unregister(this);
        if(adView!=null){
            adView.destroy();
        }
        if(modeDialog!=null && modeDialog.isShowing()){
            modeDialog.dismiss();
        }
        if(intervalPickerDialog!=null && intervalPickerDialog.isShowing()){
            intervalPickerDialog.dismiss();
        }
        if(ringtoneDialog!=null && ringtoneDialog.isShowing()){
            ringtoneDialog.dismiss();
        }
        if(remindTypeDialog!=null && remindTypeDialog.isShowing()){
            remindTypeDialog.dismiss();
        }
        // Those singletons hold the anonymous callbacks created here, which keep a reference to
        // this activity; setting them to null stops them calling into a destroyed screen.
        NativeAdManager.getInstance(getAppContext()).setListener(null);
        AdmobNativeAdLoader.getInstance(getAppContext()).setListener(null);
        AdmobNativeAdLoader.getInstance(getAppContext()).setCallback(null);
        DrinkResultAdLoader.getInstance(getAppContext()).setAdListener(null);
    }

}
