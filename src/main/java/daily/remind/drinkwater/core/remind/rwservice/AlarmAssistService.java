/*
 * A companion service that, while the keep-alive preference is on, runs in the foreground and
 * stays bound to AlarmForegroundService. onCreate reads the preference, which defaults to true.
 * When it is on, onStartCommand posts the notification and binds with BIND_AUTO_CREATE, which
 * creates the other service if it is not running. When that binding drops, the connection reads
 * the preference again and either starts and rebinds AlarmForegroundService or stops this service.
 * onDestroy unbinds and leaves the foreground state.
 */
package daily.remind.drinkwater.core.remind.rwservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import daily.remind.drinkwater.HomeActivity;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.base.BaseApplication;
import daily.remind.drinkwater.utils.PreferenceHelper;

public class AlarmAssistService extends Service {
    private boolean serviceBound;
    private AssistServiceConnection connection;
    boolean keepAliveEnabled;
    /**
     * Registers the silent channel on API levels above O, then builds an ongoing notification at
     * maximum priority that opens activityClass when tapped. Creating a channel whose id already
     * exists does not reset the user's settings for it.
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
        // An ongoing notification cannot be swiped away by the user.
        builder.setOngoing(true);
        builder.setTicker("Drink");
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());
        // Re-posting under the same id updates the notification without alerting again.
        builder.setOnlyAlertOnce(true);

        return builder.build();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        connection = new AssistServiceConnection();
        // Read once here; onStartCommand uses this value, and only onServiceDisconnected reads the
        // preference again.
        keepAliveEnabled = PreferenceHelper.getBoolean(this,getResources().getString(R.string.pref_reminder_keep_ex),true);
        if(keepAliveEnabled){
            // Id 1001 is the same id AlarmForegroundService posts and cancels.
            startForeground(1001, buildNotification(getApplicationContext(), HomeActivity.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("DWRAssistService", "onDestroy: ");
        try {
            if (connection != null) {
                // connection is set in onCreate, but unbinding when no bind ever happened
                // (preference off) throws IllegalArgumentException, which the empty catch absorbs.
                unbindService(connection);
            }
            stopForeground(true);
            stopSelf();
        }catch (Exception e){

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(keepAliveEnabled){
            startForeground(1001, buildNotification(getApplicationContext(), HomeActivity.class));
            // BIND_AUTO_CREATE creates AlarmForegroundService if needed and keeps it alive while
            // the binding lasts.
            bindService(new Intent(this, AlarmForegroundService.class), connection, Context.BIND_AUTO_CREATE);
        }else {
            stopSelf();
        }
        stopForeground(true);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it only runs when started.
        return null;
    }

    public class AssistServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Read again on every disconnect, so turning keep-alive off ends the restart cycle.
            keepAliveEnabled = PreferenceHelper.getBoolean(BaseApplication.getInstance(),getResources().getString(R.string.pref_reminder_keep_ex),true);
            if(keepAliveEnabled){
                // The service is started before it is bound, so it outlives this binding. Binding
                // again means this callback fires again if the service dies.
                startService(new Intent(AlarmAssistService.this, AlarmForegroundService.class));
                bindService(new Intent(AlarmAssistService.this, AlarmForegroundService.class), connection, Context.BIND_AUTO_CREATE);
            }else {
                stopSelf();
                stopForeground(true);
            }
        }
    }
}
