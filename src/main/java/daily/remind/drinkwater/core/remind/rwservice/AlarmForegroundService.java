/*
 * Keeps today's reminder times and checks them on a background loop every five seconds, showing a
 * notification or a popup window when one is due. Most state is static, so callers can use
 * switchRemind and loadReminders to replace the mode or the list that the running loop reads
 * without restarting the service. onCreate goes into the foreground, starts AlarmAssistService
 * when keep-alive is on, and registers a receiver that posts the notification again.
 * onStartCommand loads the list for the current mode and starts the loop. onDestroy stops the loop
 * and, with keep-alive on, starts the service again.
 */
package daily.remind.drinkwater.core.remind.rwservice;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.util.DateUtil;
import app.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import daily.remind.drinkwater.HomeActivity;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.core.remind.DrinkRemindWindow;
import daily.remind.drinkwater.core.remind.RemindCalculator;
import daily.remind.drinkwater.core.remind.ThreadPoolManager;
import daily.remind.drinkwater.db.DrinkRecord;
import daily.remind.drinkwater.utils.ActivityLauncher;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.drinkwater.utils.ThreadUtils;

import java.util.ArrayList;

public class AlarmForegroundService extends Service {
    /**
     * Shared by the loop and the static loaders. An empty load clears it in place instead of
     * replacing it, and it stays null until the first non-empty load.
     */
    private static ArrayList<DrinkRecord> reminderList;
    private static boolean keepAliveEnabled;
    /**
     * Loop guard: onStartCommand sets it true and onDestroy sets it false. Being static, it
     * outlives any one instance.
     */
    public static boolean running = true;
    /**
     * The loop treats any value other than timing as interval mode.
     */
    private static String remindMode;
    private static int intervalMinutes;

    /**
     * When the interval list was last built; once DateUtil.isSameDate reports it false, the loop
     * builds the list again.
     */
    private static long lastIntervalTime;
    /**
     * Per instance, so it starts at 0 for each new service. It is passed to shouldNotifyNow and
     * stored under key_last_shown whenever a reminder is shown.
     */
    private long lastRemindTime = 0;
    private BroadcastReceiver notifyReceiver;

    /**
     * Builds the same silent, ongoing notification as AlarmAssistService.buildNotification, on the
     * same channel id.
     */
    public static Notification buildNotification(Context context, Class activityClass) {


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            String channelId = "dwr1001";
            String channelName = "ReminderServicekeep";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "dwr1001");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, activityClass), 0);

        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.mipmap.ic_status_bar);
        builder.setContentText(context.getResources().getString(R.string.app_not_remind));
        builder.setSound(null);
        builder.setOngoing(true);
        builder.setTicker("Drink");
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());
        builder.setOnlyAlertOnce(true);

        return builder.build();
    }



    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void showRemind(Context context) {
        // An unset template defaults to 1, so the notification path is used unless another
        // template was saved. The notification carries the current time as HH:mm.
        int selected = PreferenceHelper.getInt(context,context.getResources().getString(R.string.pref_remind_template),1);
        if(selected == 1){ //通知
            DrinkNotifier.getInstance().show(context, DateUtil.formatMillis(System.currentTimeMillis(), "HH:mm"));
        }else { //弹窗
            ActivityLauncher.launchActivityWithBundle(context, DrinkRemindWindow.class, new Bundle());
        }
    }


    public static void cancelNotification(Context context, int notId) {
        getNotificationManager(context).cancel(notId);
    }

    /**
     * Application context captured in onCreate; the loop uses it for the due check and for its
     * preference writes.
     */
    private static Context appContext;


    /**
     * Stopping the service triggers onDestroy, which starts it again when keep-alive is on, so
     * this stop lasts only while the preference is off.
     */
    public static void stopAlarm(Context context) {
        if (context != null) {
            keepAliveEnabled = PreferenceHelper.getBoolean(context,context.getResources().getString(R.string.pref_reminder_keep_ex),true);
            cancelNotification(context, 1001);
            context.stopService(new Intent(context, AlarmForegroundService.class));
        }
    }

    public static void switchRemind(Context context) {

        // Interval mode resets lastIntervalTime to now, so the loop does not rebuild the list on
        // its next pass.
        remindMode = PreferenceHelper.getString(context,context.getResources().getString(R.string.pref_remind_mode),"interval");
        Log.i("AlarmForegroundService", "switchRemind: "+remindMode);
        if (remindMode.equals("interval")) { //间隔时间
            lastIntervalTime = System.currentTimeMillis();
            loadReminders(context);
        } else { //定时提醒
            // Loaded twice; an empty result clears the previous list, as in loadReminders.
            boolean isNull = RemindCalculator.loadRemindTimesFromPrefs(context).size() == 0;
            if (!isNull) {
                reminderList = RemindCalculator.loadRemindTimesFromPrefs(context);
            } else if (reminderList != null) {
                reminderList.clear();
            }
        }
    }

    /**
     * Builds reminderList for the saved mode. In interval mode, a saved pref_interval_product JSON
     * array of DrinkRecord is used as it is. Only when that string is empty are times computed
     * from intervalMinutes (default 60). Timing mode uses the times saved in preferences. A null
     * or empty result clears the current list in place.
     */
    public static void loadReminders(Context context) {
        final String mode = PreferenceHelper.getString(context, context.getResources().getString(R.string.pref_remind_mode), "interval");
        if (!mode.equals("timing")) { //间隔时间
            intervalMinutes = PreferenceHelper.getInt(context, context.getResources().getString(R.string.pref_interval_minutes), 60);
            String record = PreferenceHelper.getString(context,context.getResources().getString(R.string.pref_interval_product),"");
            ArrayList<DrinkRecord> intervalList;
            if(!StringUtil.isEmpty(record)){
                // A JSON string that parses to null or to an empty array clears the list; it does
                // not fall back to computed times.
                intervalList = new Gson().fromJson(record, new TypeToken<ArrayList<DrinkRecord>>(){}.getType());
                if (intervalList != null && intervalList.size() > 0) {
                    reminderList = intervalList;
                }else if(reminderList != null){
                    reminderList.clear();
                }
            }else {
                intervalList = RemindCalculator.loadRemindTimes(context, intervalMinutes);
                if (intervalList != null && intervalList.size() > 0) {
                    reminderList = intervalList;
                }else if(reminderList != null){
                    reminderList.clear();
                }
            }
        }else {
            ArrayList<DrinkRecord> timingList = RemindCalculator.loadRemindTimesFromPrefs(context);
            if (timingList != null && timingList.size() > 0) {
                reminderList = timingList;
            }else if(reminderList != null){
                reminderList.clear();
            }
        }
    }


    private void startReminderThread() {
        // The tag's executor has one thread and one queue slot. Calling this while a loop is
        // running queues the new loop behind it, and that loop starts only after the running one
        // exits.
        ThreadPoolManager.execute("alarm_single_thread", new Runnable() {
            @Override
            public void run() {
                // running is checked once per pass, so after it turns false the loop ends within
                // about one five-second sleep.
                while (running) {
                    if (remindMode.equals("timing")) {
                        boolean show = RemindCalculator.shouldNotifyNow(appContext, lastRemindTime, reminderList);
                        if (show) {
                            // The reminder time is recorded and saved before the reminder is
                            // shown.
                            lastRemindTime = System.currentTimeMillis();
                            PreferenceHelper.putLong(appContext,appContext.getResources().getString(R.string.key_last_shown),lastRemindTime);
                            showRemind(getAppContext());
                        }
                    } else {
                        if(!DateUtil.isSameDate(lastIntervalTime)){ //不是同一天，需要重新生成提醒效果表
                            ArrayList<DrinkRecord> reminders = RemindCalculator.loadRemindTimes(getAppContext(),intervalMinutes);
                            if (reminders != null && reminders.size() > 0) {
                                reminderList = reminders;
                            }else if(reminderList != null){
                                reminderList.clear();
                            }
                            // The new stamp limits the rebuild to once per day.
                            lastIntervalTime = System.currentTimeMillis();
                            // A new day resets the goal-reached flag and empties the stored
                            // interval product, so later loads compute fresh times instead of
                            // reusing the earlier JSON.
                            PreferenceHelper.putBoolean(getAppContext(),getAppContext().getResources().getString(R.string.key_drink_reached),false);
                            PreferenceHelper.putString(getAppContext(),getAppContext().getResources().getString(R.string.pref_interval_product),"");
                        }
                        boolean show = RemindCalculator.shouldNotifyNow(appContext, lastRemindTime, reminderList);
                        if (show) {
                            lastRemindTime = System.currentTimeMillis();
                            PreferenceHelper.putLong(appContext,appContext.getResources().getString(R.string.key_last_shown),lastRemindTime);
                            showRemind(getAppContext());
                        }
                    }
                    // Polls every five seconds.
                    ThreadUtils.sleep(5*1000);
                }
            }
        });
    }

    public Context getAppContext(){
        return this.getApplicationContext();
    }

    /**
     * Any failure from startForeground is swallowed, and the service carries on without the
     * foreground notification.
     */
    public void startForegroundNotification(Context context,int notificationId){
        try {
            startForeground(notificationId, buildNotification(context, HomeActivity.class));
        }catch (Exception e){

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because the loop and the helpers it calls read appContext.
        appContext = this.getApplicationContext();
        keepAliveEnabled = PreferenceHelper.getBoolean(getAppContext(),getAppContext().getResources().getString(R.string.pref_reminder_keep_ex),true);
        remindMode = PreferenceHelper.getString(getAppContext(),getAppContext().getResources().getString(R.string.pref_remind_mode),"interval");
        startForegroundNotification(getAppContext(), 1001);

        // The companion service starts only on API levels above O and only with keep-alive on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && keepAliveEnabled) {
            startForegroundService(new Intent(getAppContext(), AlarmAssistService.class));
        }

        // Any com.start.notify broadcast posts the foreground notification with id 1001 again.
        notifyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startForegroundNotification(getAppContext(), 1001);
            }
        };
        registerReceiver(notifyReceiver, new IntentFilter("com.start.notify"));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public void onDestroy() {
        super.onDestroy();
        Log.i("AlarmForegroundService", "AlarmForegroundService onDestroy");
        // running is cleared before stopExecutor because shutdown does not interrupt the loop; the
        // flag is what ends it.
        running = false;
        ThreadPoolManager.stopExecutor("alarm_single_thread");
        cancelNotification(getAppContext(), 1001);
        // Read again so that, with keep-alive off, this stop is final; with it on, the service is
        // started again at once.
        keepAliveEnabled = PreferenceHelper.getBoolean(getAppContext(),getAppContext().getResources().getString(R.string.pref_reminder_keep_ex),true);
        remindMode = PreferenceHelper.getString(getAppContext(),getAppContext().getResources().getString(R.string.pref_remind_mode),"interval");
        if (keepAliveEnabled) {
            startForegroundService(new Intent(getAppContext(), AlarmForegroundService.class));
        }

        if(notifyReceiver != null){
            unregisterReceiver(notifyReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set back to true, since an earlier onDestroy may have cleared this static flag.
        running = true;
        startForegroundNotification(getAppContext(), 1001);

        // Loads the list the same way switchRemind does, using the current static mode.
        if (remindMode.equals("timing")) {
            boolean isNull = RemindCalculator.loadRemindTimesFromPrefs(appContext).size() == 0;
            if (!isNull) {
                reminderList = RemindCalculator.loadRemindTimesFromPrefs(appContext);
            } else if (reminderList != null) {
                reminderList.clear();
            }
        } else {
            lastIntervalTime = System.currentTimeMillis();
            loadReminders(getAppContext());
        }

        startReminderThread();
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
