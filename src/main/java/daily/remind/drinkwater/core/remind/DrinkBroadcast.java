/*
 * Handles the app's own reminder alarms, which come back to this receiver under two actions. The
 * drink action re-arms itself for its next time and then may show a notification or the reminder
 * window. The interval action may first schedule a daily reset at the wake time; otherwise it
 * re-arms fixed or interval alarms and shows the reminder when the calculator says so. Both paths
 * do nothing when reminders are disabled, and every broadcast ends by storing the current time
 * under the last-drink-time key.
 */
package daily.remind.drinkwater.core.remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.core.remind.rwservice.DrinkAlarmScheduler;
import daily.remind.drinkwater.core.remind.rwservice.DrinkNotifier;
import daily.remind.drinkwater.core.remind.rwservice.ReminderAlarmScheduler;
import daily.remind.drinkwater.entity.EventHome;
import daily.remind.drinkwater.utils.ActivityLauncher;
import daily.remind.drinkwater.utils.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

import app.util.DateUtil;

import java.util.Calendar;

public class DrinkBroadcast extends BroadcastReceiver {

    /**
     * Read from preferences on each broadcast; it keeps its old value if that read throws.
     */
    boolean settingEnabled = true;

    /**
     * Set when a daily reset has just been scheduled; while it is true the rest of the interval
     * branch is skipped.
     */
    boolean dailyResetPending = false;

    /**
     * Re-arms a drink alarm at the time getNextDayTime derives from triggerAtMillis and returns
     * that time. If the trigger or code is zero or negative, as with missing extras, it returns
     * triggerAtMillis unchanged. A PendingIntent is identified by request code plus action, so
     * FLAG_UPDATE_CURRENT reuses an existing one for this code and replaces its extras; drink and
     * interval alarms with the same code stay separate through their actions.
     */
    private long scheduleDrinkAlarm(Context context, long triggerAtMillis, long alarmBaseTime, int code) {
        if (triggerAtMillis > 0 && code > 0) {
            long interval = RemindCalculator.getNextDayTime(triggerAtMillis);
            Intent i = new Intent("daily.remind.drinkwater.drink");
            i.setClass(context, DrinkBroadcast.class);
            i.putExtra("triggerAtMillis", interval);
            i.putExtra("resetTime", alarmBaseTime);
            i.putExtra("code", code);
            PendingIntent sender = PendingIntent.getBroadcast(context, code, i, PendingIntent.FLAG_UPDATE_CURRENT);
            DrinkAlarmScheduler.getInstance(context).setAlarm(interval, sender);
            triggerAtMillis = interval;
        }
        return triggerAtMillis;
    }

    /**
     * Schedules an interval alarm for today's wake hour and minute, with the seconds and
     * milliseconds of the current time. That time is stored as the last reminder and announced
     * with an EventHome of amount 4. The intent carries no resetTime extra.
     */
    private void scheduleDailyReset(Context context) {
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, RemindCalculator.getWakeHour(context));
        calendar.set(Calendar.MINUTE, RemindCalculator.getWakeMinute(context));
        long resetBase = calendar.getTimeInMillis();
        Intent intent = new Intent("daily.remind.drinkwater.interval");
        intent.setClass(context, DrinkBroadcast.class);
        intent.putExtra("triggerAtMillis", resetBase);
        intent.putExtra("code", RemindCalculator.toHourMinuteKey(resetBase));
        PreferenceHelper.putLong(context, context.getResources().getString(R.string.key_last_reminder), resetBase);
        PendingIntent sender = PendingIntent.getBroadcast(context, RemindCalculator.toHourMinuteKey(resetBase), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ReminderAlarmScheduler.getInstance(context).setAlarm(resetBase, sender);
        EventHome eventHome = new EventHome();
        eventHome.setAmount(4);
        eventHome.setTimestamp(resetBase);
        EventBus.getDefault().post(eventHome);
    }

    /**
     * Records the base as the last triggering time and lets adjustRemindTime derive the next alarm
     * from it. That alarm time is stored as the last reminder, armed with a request code built
     * from its hour and minute, and announced like a daily reset. A zero base, the default for a
     * missing extra, does nothing.
     */
    private void scheduleIntervalAlarm(Context context, long intervalAlarmBase) {
        if (intervalAlarmBase > 0) {
            PreferenceHelper.putLong(context, context.getResources().getString(R.string.key_last_trigger_reminder), intervalAlarmBase);
            long alarmTime = RemindCalculator.adjustRemindTime(context, intervalAlarmBase);
            Intent intent = new Intent("daily.remind.drinkwater.interval");
            intent.setClass(context, DrinkBroadcast.class);
            intent.putExtra("triggerAtMillis", alarmTime);
            intent.putExtra("code", RemindCalculator.toHourMinuteKey(alarmTime));
            PreferenceHelper.putLong(context, context.getResources().getString(R.string.key_last_reminder), alarmTime);
            PendingIntent sender = PendingIntent.getBroadcast(context, RemindCalculator.toHourMinuteKey(alarmTime), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ReminderAlarmScheduler.getInstance(context).setAlarm(alarmTime, sender);
            EventHome eventHome = new EventHome();
            eventHome.setAmount(4);
            eventHome.setTimestamp(alarmTime);
            EventBus.getDefault().post(eventHome);
        }
    }

    /**
     * Interval-action counterpart of scheduleDrinkAlarm, going through ReminderAlarmScheduler and
     * setting no resetTime extra.
     */
    private void scheduleCodeAlarm(Context context, long base, int code) {
        if (base > 0 && code > 0) {
            long interval = RemindCalculator.getNextDayTime(base);
            Intent i = new Intent("daily.remind.drinkwater.interval");
            i.setClass(context, DrinkBroadcast.class);
            i.putExtra("triggerAtMillis", interval);
            i.putExtra("code", code);
            PendingIntent sender = PendingIntent.getBroadcast(context, code, i, PendingIntent.FLAG_UPDATE_CURRENT);
            ReminderAlarmScheduler.getInstance(context).setAlarm(interval, sender);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long lastDrinkedTime = PreferenceHelper.getLong(context, context.getResources().getString(R.string.key_last_drink_time), System.currentTimeMillis());
        // When DateUtil.isSameDate rejects the stored time, the per-day no-drinking flag is
        // cleared.
        if (!DateUtil.isSameDate(lastDrinkedTime)) {
            PreferenceHelper.putBoolean(context, context.getResources().getString(R.string.key_none_drinking_times), false);
        }
        if (intent != null && intent.getAction().equals("daily.remind.drinkwater.drink")) {
            try {
                settingEnabled = PreferenceHelper.getBoolean(context, context.getString(R.string.pref_reminder_enabled), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (settingEnabled) {
                long triggerAtMillis = intent.getLongExtra("triggerAtMillis", 0L);
                long alarmBase = intent.getLongExtra("resetTime", 0L);
                int code = intent.getIntExtra("code", 0);
                scheduleDrinkAlarm(context, triggerAtMillis, alarmBase, code);
                // The reminder is shown only when shouldSkipRemind returns true. Type 1, also the
                // default, posts a notification with the HH:mm time; any other type opens
                // DrinkRemindWindow with the alarm code.
                if (RemindCalculator.shouldSkipRemind(context, triggerAtMillis, alarmBase)) {
                    int reminderType = PreferenceHelper.getInt(context, context.getResources().getString(R.string.pref_remind_type), 1);
                    if (reminderType != 1) {
                        Bundle b = new Bundle();
                        b.putInt("code", code);
                        ActivityLauncher.launchActivityWithBundle(context, DrinkRemindWindow.class, b);
                    } else {
                        DrinkNotifier.getInstance().show(context, DateUtil.formatMillis(triggerAtMillis, "HH:mm"));
                    }
                }
            }
        } else if (intent != null && intent.getAction().equals("daily.remind.drinkwater.interval")) {
            try {
                settingEnabled = PreferenceHelper.getBoolean(context, context.getString(R.string.pref_reminder_enabled), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (settingEnabled) {
                long triggerAtMillis = intent.getLongExtra("triggerAtMillis", 0L);
                Calendar alarmTime = Calendar.getInstance();
                alarmTime.setTimeInMillis(triggerAtMillis);
                // INTERVAL_DAY is 86,400,000 ms. For example, a trigger 25 hours old gives
                // 90,000,000 ms, so the daily reset is scheduled and nothing else runs. If the
                // flag is already set and the trigger is under a day old, the flag is cleared and
                // the steps below run in the same call.
                if (!dailyResetPending && System.currentTimeMillis() - triggerAtMillis >= AlarmManager.INTERVAL_DAY) {
                    dailyResetPending = true;
                    scheduleDailyReset(context);
                } else if (dailyResetPending && System.currentTimeMillis() - triggerAtMillis < AlarmManager.INTERVAL_DAY) {
                    dailyResetPending = false;
                }

                if (!dailyResetPending) {
                    long alarmBase = intent.getLongExtra("resetTime", 0L);
                    int code = intent.getIntExtra("code", 0);
                    // Only the slot with code 70 is re-armed here for its next-day time.
                    if (code == 70) {
                        scheduleCodeAlarm(context, triggerAtMillis, code);
                    }

                    // Interval alarms chain only while isRemindEnabledMode returns false; each one
                    // schedules the next from its own trigger time.
                    if (!RemindCalculator.isRemindEnabledMode(context)) {
                        scheduleIntervalAlarm(context, triggerAtMillis);
                    }
                    if (RemindCalculator.shouldRemindAgain(context, triggerAtMillis, alarmBase)) {
                        int reminderType = PreferenceHelper.getInt(context, context.getResources().getString(R.string.pref_remind_type), 1);
                        if (reminderType != 1) {
                            Bundle b = new Bundle();
                            b.putInt("code", code);
                            ActivityLauncher.launchActivityWithBundle(context, DrinkRemindWindow.class, b);
                        } else {
                            DrinkNotifier.getInstance().show(context, DateUtil.formatMillis(triggerAtMillis, "HH:mm"));
                        }
                    }
                }
            }
        }
        // Runs for every broadcast, whatever its action, so this key holds the time of the last
        // alarm received.
        PreferenceHelper.putLong(context, context.getResources().getString(R.string.key_last_drink_time), System.currentTimeMillis());
    }
}
