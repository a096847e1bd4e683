/*
 * Keeps a single interval reminder alarm that sends a broadcast to DrinkBroadcast with the action
 * daily.remind.drinkwater.interval. The methods differ in how they pick the trigger time: last
 * drink time plus the interval, the last reminder plus the interval, the next time from the
 * generated remind records, or the daily start time. Each one builds the PendingIntent with a
 * request code from RemindCalculator.toHourMinuteKey and passes it to setAlarm. All six scheduling
 * methods store the chosen time in pref_last_reminder_time2. rescheduleAlarm and resumeAlarm build
 * on that stored time, and cancelDailyAlarm uses it to find the alarm to cancel. Only the
 * application context is kept, in one shared instance.
 */
package daily.remind.drinkwater.core.remind.rwservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.util.DateUtil;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.core.remind.DrinkBroadcast;
import daily.remind.drinkwater.core.remind.RemindCalculator;
import daily.remind.drinkwater.db.DrinkRecord;
import daily.remind.drinkwater.utils.PreferenceHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Schedules and manages interval reminder alarms for the hydration tracking app.
 * 
 * This class is responsible for:
 * - Scheduling interval-based reminders
 * - Managing daily alarms based on user preferences
 * - Handling alarm rescheduling and cancellation
 * - Calculating next reminder times based on user settings
 * 
 * The class implements a singleton pattern and provides methods for scheduling
 * different types of alarms including daily start, period-based, and interval-based alarms.
 */
public class ReminderAlarmScheduler {
    private static ReminderAlarmScheduler instance;
    private Context appContext;

    private ReminderAlarmScheduler(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used. Its application context is kept, so the instance
     * does not hold an Activity.
     */
    public static ReminderAlarmScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderAlarmScheduler(context);
        }
        return instance;
    }

    /**
     * Does nothing when time reminders are turned off. If the preference read throws, reminders
     * are treated as on.
     */
    public void scheduleIntervalAlarm() {
        boolean isReminder = true;
        try {
            isReminder = PreferenceHelper.getBoolean(getContext(), getContext().getResources().getString(R.string.pref_time_remind), true);
        } catch (Exception e){
            e.printStackTrace();
        }
        if (isReminder) {
            // The stored value defaults to 0 when no drink time has been saved.
            long lastDrinkTime = PreferenceHelper.getLong(getContext(), getContext().getResources().getString(R.string.pref_last_drink_time2), 0);
            int timeRepeatFromPref = PreferenceHelper.getInt(getContext(), getContext().getResources().getString(R.string.pref_interval_repeat_remind2), 60);
            // the interval is stored in minutes
            long timeRepeat = (long) timeRepeatFromPref * 60 * 1000;
            // Example: a last drink at 10:15 with a 60-minute interval gives a trigger at 11:15,
            // and the request code comes from 11:15.
            lastDrinkTime = lastDrinkTime + timeRepeat;
            int code = RemindCalculator.toHourMinuteKey(lastDrinkTime);
            Intent intent = new Intent("daily.remind.drinkwater.interval");
            intent.setClass(getContext(), DrinkBroadcast.class);
            intent.putExtra("triggerAtMillis",lastDrinkTime);
            intent.putExtra("code", code);
            // update last reminder alarm is set
            PreferenceHelper.putLong(getContext(), getContext().getResources().getString(R.string.pref_last_reminder_time2), lastDrinkTime);
            // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same code and replaces
            // its extras. Setting an alarm with an equal PendingIntent replaces the earlier alarm,
            // so times with the same hour and minute replace each other.
            PendingIntent sender = PendingIntent.getBroadcast(getContext(),
                    code,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    setAlarm(lastDrinkTime, sender);
        }
    }

    /**
     * Cancels only if recordTime yields the same request code used when scheduling. Action,
     * class and code decide the match, not the extras.
     */
    public void cancelAlarm(long recordTime) {
        int code = RemindCalculator.toHourMinuteKey(recordTime);
        Intent intent = new Intent("daily.remind.drinkwater.interval");
        intent.setClass(getContext(), DrinkBroadcast.class);
        intent.putExtra("triggerAtMillis",recordTime);
        intent.putExtra("code", code);
        PendingIntent sender = PendingIntent.getBroadcast(getContext(),
                code,
                intent,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = getAlarmManager();
        // The PendingIntent is rebuilt with the same action, class and code, so the system treats
        // it as equal and removes the matching alarm.
        am.cancel(sender);
    }

    public void setAlarm(long millisTime, PendingIntent pendingIntent) {
        try {
            AlarmManager alarmManager = getAlarmManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // A window length of 0 asks for delivery at exactly the given time. From KitKat
                // on, plain set may deliver later. Exceptions are swallowed, so a failed call
                // leaves no alarm and gives no sign of it.
                alarmManager.setWindow(AlarmManager.RTC_WAKEUP, millisTime, 0L, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, millisTime, pendingIntent);
            }
        } catch (Exception e){}
    }

    /**
     * Does nothing until a reminder time greater than 0 has been stored.
     */
    public void rescheduleAlarm(Context context) {
        long lastReminderTime = PreferenceHelper.getLong(context, context.getResources().getString(R.string.pref_last_reminder_time2), 0);
        if (lastReminderTime > 0) {
            // The last reminder time becomes the last drink time, so the next interval counts from
            // that reminder.
            PreferenceHelper.putLong(context, context.getResources().getString(R.string.pref_last_drink_time2), lastReminderTime);
            // Example: a last reminder at 14:00 with a 45-minute interval gives 14:45.
            long drinkFutureTime = lastReminderTime + PreferenceHelper.getInt(context, context.getResources().getString(R.string.pref_interval_repeat_remind2), 60) * 60 * 1000;
            // The code is taken before seconds are zeroed, while the trigger uses the zeroed time.
            // Both only match when toHourMinuteKey ignores seconds.
            int code = RemindCalculator.toHourMinuteKey(drinkFutureTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(drinkFutureTime);
            calendar.set(Calendar.SECOND, 0);
            long timeCheckOut = calendar.getTimeInMillis();
            // Storing the new time lets the next call go on from it.
            PreferenceHelper.putLong(context, context.getResources().getString(R.string.pref_last_reminder_time2), timeCheckOut);
            Intent intent = new Intent("daily.remind.drinkwater.interval");
            intent.setClass(getContext(), DrinkBroadcast.class);
            intent.putExtra("triggerAtMillis",timeCheckOut);
            intent.putExtra("code", code);
            PendingIntent sender = PendingIntent.getBroadcast(getContext(),
                    code,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            setAlarm(timeCheckOut, sender);
        }
    }

    /**
     * Inside the remind period, the next time comes from the interval records. Outside it, the
     * alarm goes to the next start time.
     */
    public void scheduleByPeriod(Context context, int interval) {
        // The interval argument is used to build the records in place of the stored preference.
        long numberOfTimeInDay = 0;
        if (RemindCalculator.isWithinRemindHours(context, System.currentTimeMillis())) {
            // Within today's reminding period: reset the last drink time and take the next time from the records
            PreferenceHelper.putLong(context, context.getResources().getString(R.string.pref_last_drink_time2), 0);
            Gson gson = new Gson();
            String json = RemindCalculator.buildRemindTimesJson(getContext(), interval);
            Type listType = new TypeToken<ArrayList<DrinkRecord>>() {}.getType();
            // TypeToken keeps the generic element type, so Gson builds DrinkRecord objects instead
            // of plain maps.
            ArrayList<DrinkRecord> recordsList = gson.fromJson(json, listType);
            numberOfTimeInDay = RemindCalculator.getNextRemindTimeFromList(context, recordsList);

        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, RemindCalculator.getWakeHour(context));
            calendar.set(Calendar.MINUTE, RemindCalculator.getWakeMinute(context));
            calendar.set(Calendar.SECOND, 0);
            // A day is added only once today's start has passed, as in resumeAlarm.
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Example with a start time of 07:30: at 05:00 the alarm goes to today at 07:30, and
            // at 22:00 it goes to tomorrow at 07:30.
            numberOfTimeInDay = calendar.getTimeInMillis();
        }
        int code = RemindCalculator.toHourMinuteKey(numberOfTimeInDay);
        Intent intent = new Intent("daily.remind.drinkwater.interval");
        intent.setClass(getContext(), DrinkBroadcast.class);
        intent.putExtra("triggerAtMillis",numberOfTimeInDay);
        intent.putExtra("code", code);
        PendingIntent sender = PendingIntent.getBroadcast(getContext(),
                code,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setAlarm(numberOfTimeInDay, sender);
        // This is stored after the alarm is set, unlike the other scheduling methods, which store
        // it first.
        PreferenceHelper.putLong(context, context.getResources().getString(R.string.pref_last_reminder_time2), numberOfTimeInDay);
    }

    /**
     * Brings back the interval alarm from the stored reminder time, or works out a new time when
     * there is none for today.
     */
    public void resumeAlarm() {
        boolean isReminder = true;
        try {
            isReminder = PreferenceHelper.getBoolean(getContext(), getContext().getResources().getString(R.string.pref_time_remind), true);
        } catch (Exception e){
            e.printStackTrace();
        }
        if (isReminder) {
            Calendar calendarTime = Calendar.getInstance();
            long lastReminderTime = PreferenceHelper.getLong(getContext(), getContext().getResources().getString(R.string.pref_last_reminder_time2), 0);
            long setTime = 0;
            // A stored time from today is reused as it is, whether or not it has already passed.
            if (lastReminderTime > 0 && DateUtil.isSameDate(lastReminderTime)) {
                setTime = lastReminderTime;
                calendarTime.setTimeInMillis(lastReminderTime);
                calendarTime.set(Calendar.SECOND, 0);
            } else {
                if (RemindCalculator.isWithinRemindHours(getContext(), System.currentTimeMillis())) {
                    // Here the records come from loadRemindTimes with the stored interval, default
                    // 60 minutes.
                    int intervalRepeat = PreferenceHelper.getInt(appContext, appContext.getResources().getString(R.string.pref_interval_repeat_remind2), 60);
                    ArrayList<DrinkRecord> recordArrayList = RemindCalculator.loadRemindTimes(getContext(), intervalRepeat);
                    long alarmTimeToResume = RemindCalculator.getNextRemindTimeFromList(getContext(), recordArrayList);
                    calendarTime.setTimeInMillis(alarmTimeToResume);
                } else {
                    // Outside the period this uses the start time, today's if it is still ahead
                    // and tomorrow's once the period has ended.
                    calendarTime.set(Calendar.HOUR_OF_DAY, RemindCalculator.getWakeHour(getContext()));
                    calendarTime.set(Calendar.MINUTE, RemindCalculator.getWakeMinute(getContext()));
                    if (calendarTime.getTimeInMillis() < System.currentTimeMillis()) {
                        calendarTime.add(Calendar.DAY_OF_MONTH, 1);
                    }
                }
                // Seconds are zeroed in both computed cases, so a start time of 07:30 gives
                // exactly 07:30:00.
                calendarTime.set(Calendar.SECOND, 0);
                setTime = calendarTime.getTimeInMillis();
            }
            int code = RemindCalculator.toHourMinuteKey(setTime);
            Intent intent = new Intent("daily.remind.drinkwater.interval");
            intent.setClass(getContext(), DrinkBroadcast.class);
            intent.putExtra("triggerAtMillis", setTime);
            intent.putExtra("code", code);
            // The chosen time is stored even when it equals the value already saved.
            PreferenceHelper.putLong(getContext(), getContext().getResources().getString(R.string.pref_last_reminder_time2), setTime);
            PendingIntent sender = PendingIntent.getBroadcast(getContext(),
                    code,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            setAlarm(setTime, sender);
        }
    }

    /**
     * Cancels two alarms: the last scheduled one, and the one at the next daily start.
     */
    public void cancelDailyAlarm(Context context) {
        //Cancel existing one
        long setTime = PreferenceHelper.getLong(context, context.getResources().getString(R.string.pref_last_reminder_time2), 0);
        // This code matches the alarm set by whichever method last stored
        // pref_last_reminder_time2.
        int code = RemindCalculator.toHourMinuteKey(setTime);
        Intent intent = new Intent("daily.remind.drinkwater.interval");
        intent.setClass(getContext(), DrinkBroadcast.class);
        intent.putExtra("triggerAtMillis", setTime);
        intent.putExtra("code", code);
        PendingIntent sender = PendingIntent.getBroadcast(getContext(),
                code,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = getAlarmManager();
        am.cancel(sender);

        //Cancel the alarm at the next start time as well
        long numberOfTimeInDay = 0;
        Calendar calendar = Calendar.getInstance();
        // This compares only the hour and uses <=, so during the start hour it targets today even
        // where scheduleDailyStart targets tomorrow; the cancel still matches, as the request code
        // comes from hour and minute alone.
        if (calendar.get(Calendar.HOUR_OF_DAY) <= RemindCalculator.getWakeHour(context)) {
            //Start time in the current day
            calendar.set(Calendar.HOUR_OF_DAY, RemindCalculator.getWakeHour(context));
            calendar.set(Calendar.MINUTE, RemindCalculator.getWakeMinute(context));
            calendar.set(Calendar.SECOND, 0);
        } else {
            //Start time of the next day
            calendar.set(Calendar.HOUR_OF_DAY, RemindCalculator.getWakeHour(context));
            calendar.set(Calendar.MINUTE, RemindCalculator.getWakeMinute(context));
            calendar.set(Calendar.SECOND, 0);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        numberOfTimeInDay = calendar.getTimeInMillis();
        code = RemindCalculator.toHourMinuteKey(numberOfTimeInDay);
        intent = new Intent("daily.remind.drinkwater.interval");
        intent.setClass(getContext(), DrinkBroadcast.class);
        intent.putExtra("triggerAtMillis",numberOfTimeInDay);
        intent.putExtra("code", code);
        sender = PendingIntent.getBroadcast(getContext(),
                code,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // am comes from the first cancel and is reused here for the start-time alarm.
        am.cancel(sender);
    }

    public AlarmManager getAlarmManager() {
        return (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Does nothing when reminders are off. It always targets the start time, either today or
     * tomorrow.
     */
    public void scheduleDailyStart() {
        boolean isReminder = true;
        try {
            isReminder = PreferenceHelper.getBoolean(getContext(), getContext().getResources().getString(R.string.pref_time_remind), true);
        } catch (Exception e){
            e.printStackTrace();
        }
        if (isReminder) {
            Calendar calendarTime = Calendar.getInstance();
            calendarTime.setTimeInMillis(System.currentTimeMillis());
            // Before the start time the alarm goes to today's start. From the start time on it
            // goes to tomorrow.
            if(calendarTime.get(Calendar.HOUR_OF_DAY) < RemindCalculator.getWakeHour(getContext())
                    || (calendarTime.get(Calendar.HOUR_OF_DAY) == RemindCalculator.getWakeHour(getContext()) && calendarTime.get(Calendar.MINUTE) < RemindCalculator.getWakeMinute(getContext()))){
                //Set alarm at the start time in the current day
                calendarTime.set(Calendar.HOUR_OF_DAY, RemindCalculator.getWakeHour(getContext()));
                calendarTime.set(Calendar.MINUTE, RemindCalculator.getWakeMinute(getContext()));
                calendarTime.set(Calendar.SECOND, 0);
            } else {
                calendarTime.set(Calendar.HOUR_OF_DAY, RemindCalculator.getWakeHour(getContext()));
                calendarTime.set(Calendar.MINUTE, RemindCalculator.getWakeMinute(getContext()));
                calendarTime.set(Calendar.SECOND, 0);
                calendarTime.add(Calendar.DAY_OF_MONTH,1);
            }
            // Example with a start time of 07:30: at 07:10 this is today at 07:30, and at 07:30 or
            // 09:00 it is tomorrow at 07:30.
            long alarmTimeToResume = calendarTime.getTimeInMillis();
            int code = RemindCalculator.toHourMinuteKey(alarmTimeToResume);
            Intent intent = new Intent("daily.remind.drinkwater.interval");
            intent.setClass(getContext(), DrinkBroadcast.class);
            intent.putExtra("triggerAtMillis",alarmTimeToResume);
            intent.putExtra("code", code);
            PreferenceHelper.putLong(getContext(), getContext().getResources().getString(R.string.pref_last_reminder_time2), alarmTimeToResume);
            PendingIntent sender = PendingIntent.getBroadcast(getContext(),
                    code,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            setAlarm(alarmTimeToResume, sender);
        }
    }

    /**
     * Unlike scheduleByPeriod, this does not check the remind hours and does not reset the last
     * drink time. It always takes the next time from the records built with the stored interval.
     */
    public void scheduleFromRecords() {
        boolean isReminder = true;
        try {
            isReminder = PreferenceHelper.getBoolean(getContext(), getContext().getResources().getString(R.string.pref_time_remind), true);
        } catch (Exception e){
            e.printStackTrace();
        }
        if (isReminder) {
            int intervalRepeat = PreferenceHelper.getInt(getContext(), getContext().getResources().getString(R.string.pref_interval_repeat_remind2), 60);
            Gson gson = new Gson();
            String json = RemindCalculator.buildRemindTimesJson(getContext(), intervalRepeat);
            Type listType = new TypeToken<ArrayList<DrinkRecord>>() {}.getType();
            ArrayList<DrinkRecord> recordArrayList = gson.fromJson(json, listType);
            // The chosen time is stored next, so resumeAlarm reuses it later the same day.
            long alarmTimeToResume = RemindCalculator.getNextRemindTimeFromList(getContext(), recordArrayList);
            int code = RemindCalculator.toHourMinuteKey(alarmTimeToResume);
            Intent intent = new Intent("daily.remind.drinkwater.interval");
            intent.setClass(getContext(), DrinkBroadcast.class);
            intent.putExtra("triggerAtMillis",alarmTimeToResume);
            intent.putExtra("code", code);
            PreferenceHelper.putLong(getContext(), getContext().getResources().getString(R.string.pref_last_reminder_time2), alarmTimeToResume);
            PendingIntent sender = PendingIntent.getBroadcast(getContext(),
                    code,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            setAlarm(alarmTimeToResume, sender);
        }
    }
}
