package daily.remind.drinkwater.core.remind.rwservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.core.remind.DrinkBroadcast;
import daily.remind.drinkwater.core.remind.RemindCalculator;
import daily.remind.drinkwater.db.DrinkRecord;
import daily.remind.drinkwater.utils.PreferenceHelper;

import java.util.ArrayList;

/**
 * Scheduler responsible for setting and canceling drink reminder alarms.
 * 
 * This class manages the scheduling of the drink record alarms in the app.
 * It handles:
 * - Scheduling a single alarm for a specific drink record
 * - Scheduling alarms for all stored records
 * - Canceling alarms for specific records or a list of records
 * - Managing alarm PendingIntents
 * - Handling alarm rescheduling for records that have already passed
 * 
 * The class uses RemindCalculator to determine when alarms should be set.
 */
public class DrinkAlarmScheduler {
    /** Singleton instance of the scheduler */
    private static DrinkAlarmScheduler instance;
    /** Application context for system services */
    private Context appContext;

    private DrinkAlarmScheduler(Context context) {
        appContext = context.getApplicationContext();
    }

    public static DrinkAlarmScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new DrinkAlarmScheduler(context);
        }
        return instance;
    }

    /**
     * Sets one alarm per stored record that falls in the remind period. Past times, and all
     * records when today is skipped, move to the next day.
     */
    public void scheduleAllAlarms() {
        boolean isReminder = true;
        try {
            isReminder = PreferenceHelper.getBoolean(getContext(), getContext().getResources().getString(R.string.pref_time_remind), true);
        } catch (Exception e){
            e.printStackTrace();
        }
        if (isReminder) {
            ArrayList<DrinkRecord> recordArrayList = RemindCalculator.getEnabledRemindTimes();
            if (null != recordArrayList && recordArrayList.size() > 0) {
                for (int index = 0; index < recordArrayList.size(); index++) {
                    long setTime = recordArrayList.get(index).getTimestamp();
                    if (RemindCalculator.isWithinRemindHours(getContext(), setTime)) {
                        int code = recordArrayList.get(index).getUniqueId();
                        // Without moving, a past time would fire at once, because the window
                        // starts at setTime.
                        if (setTime < System.currentTimeMillis() || RemindCalculator.isRemindEnabledMode(getContext())) {
                            // time is in past or today is skipped
                            setTime = RemindCalculator.getNextDayTime(setTime);
                        }
                        Intent intent = new Intent("daily.remind.drinkwater.drink");
                        intent.setClass(getContext(), DrinkBroadcast.class);
                        intent.putExtra("triggerAtMillis",setTime);
                        intent.putExtra("resetTime",recordArrayList.get(index).getResetTime());
                        intent.putExtra("code", code);
                        // Each record's own code makes a separate PendingIntent, so records do not
                        // overwrite each other.
                        PendingIntent sender = PendingIntent.getBroadcast(getContext(),
                                code,
                                intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        setAlarm(setTime, sender);
                    }
                }
            }
        }
    }

    public void setAlarm(long millisTime, PendingIntent pendingIntent) {
        try {
            AlarmManager alarmManager = getAlarmManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setWindow(AlarmManager.RTC_WAKEUP, millisTime, 0L, pendingIntent);
            } else {
                // Before KitKat the alarm repeats daily. From KitKat on it fires once and must be
                // rescheduled.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, millisTime, AlarmManager.INTERVAL_DAY, pendingIntent);
            }
        } catch (Exception e){}
    }

    /**
     * Unlike scheduleAllAlarms, this ignores the remind flag, the period and skip-today, and only
     * moves past times forward a day.
     */
    public void scheduleRecord(DrinkRecord record) {
        long setTime = record.getTimestamp();
        int code = record.getUniqueId();
        if (setTime < System.currentTimeMillis()) {
            // time is in past
            setTime = RemindCalculator.getNextDayTime(setTime);
        }
        Intent intent = new Intent("daily.remind.drinkwater.drink");
        intent.setClass(getContext(), DrinkBroadcast.class);
        intent.putExtra("triggerAtMillis",setTime);
        intent.putExtra("resetTime",record.getResetTime());
        intent.putExtra("code", code);
        PendingIntent sender = PendingIntent.getBroadcast(getContext(),
                code,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setAlarm(setTime, sender);
    }

    /**
     * Cancels the given records' alarms. Null or empty lists do nothing.
     */
    public void cancelAll(ArrayList<DrinkRecord> records) {
        // cancels the alarm of every given record
        if (null != records && records.size() > 0) {
            for (int index = 0; index < records.size(); index++) {
                cancelRecord(records.get(index));
            }
        }
    }

    public AlarmManager getAlarmManager() {
        return (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Cancellation matches on action, class and code. The time adjustment and extras do not affect
     * which alarm is cancelled.
     */
    public void cancelRecord(DrinkRecord record) {
        long setTime = record.getTimestamp();
        int code = record.getUniqueId();
        if (setTime < System.currentTimeMillis()) {
            // time is in past
            setTime = RemindCalculator.getNextDayTime(setTime);
        }
        Intent intent = new Intent("daily.remind.drinkwater.drink");
        intent.setClass(getContext(), DrinkBroadcast.class);
        intent.putExtra("triggerAtMillis",setTime);
        intent.putExtra("code", code);
        PendingIntent sender = PendingIntent.getBroadcast(getContext(),
                code,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = getAlarmManager();
        am.cancel(sender);
    }

    public Context getContext() {
        return appContext;
    }
}
