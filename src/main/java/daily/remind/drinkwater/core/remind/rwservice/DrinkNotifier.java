/*
 * Builds and posts one drink reminder notification under id 1001 on channel dwr1001, and makes its
 * own sound, vibration and screen wake. show stores the display text in contentText, which
 * buildRemoteViews reads when it fills the custom layout with today's amount and the amount left,
 * both taken from preferences. On Android O and later show goes through createChannel, which
 * clears other channels, creates a silent channel and plays the chosen sound itself; before O,
 * buildNotification puts the sound URI on the notification. After posting, show wakes the screen
 * and sends an analytics event. One shared instance keeps the manager, the last media player and
 * the text.
 */
package daily.remind.drinkwater.core.remind.rwservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.analytics.AnalyticsEvents;
import app.util.DateUtil;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.core.drink.DrinkActivity;
import daily.remind.drinkwater.utils.PreferenceHelper;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

/**
 * Responsible for creating and managing the drink reminder notification.
 * 
 * This class handles:
 * - Creating notification channels (Android O+)
 * - Building RemoteViews for rich notification display
 * - Playing notification sounds based on user preferences
 * - Vibrating the device if configured
 * - Waking the screen to show the reminder
 * - Canceling existing notifications
 */
public class DrinkNotifier {
    /** Singleton instance of the notifier */
    private static DrinkNotifier instance;
    /** System notification manager for creating and managing notifications */
    private NotificationManager manager;
    /** Media player for playing notification sounds */
    private MediaPlayer player;
    /** Flag indicating whether notification sound is enabled in user preferences */
    private boolean soundEnabled;
    /** Custom text to display in the notification */
    private String contentText = "";

    /**
     * Called only from show, on Android O and later. The channel has no sound, so the chosen sound
     * or vibration comes from playNotifySound during this call, before the notification is posted.
     * Returns the manager that show posts through.
     */
    private NotificationManager createChannel(Context context, String id, String name, int importance) {
        NotificationManager notificationManager = getNotificationManager(context);
        // Every channel whose id is not dwr1001 is deleted first, so this channel is the only one
        // the app keeps.
        deleteOtherChannels(context, "dwr1001");
        NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
        notificationChannel.setShowBadge(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // A null sound keeps the system from playing anything for this channel, which leaves audio
        // to playNotifySound.
        notificationChannel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        if (null != context && null != notificationManager) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // playNotifySound reads the same preference again, so the sound plays only if both reads
        // are true.
        boolean isSoundEnabled = PreferenceHelper.getBoolean(context, context.getResources().getString(R.string.pref_notification_sound2), true);
        if (isSoundEnabled) {
            playNotifySound(context);
        }
        return notificationManager;
    }

    /**
     * Both layouts built from this method show the same values. If the last save time is not
     * today, the amounts stay 0. The saved-time default is the current time, so a missing value
     * counts as today and the stored ints, default 0, are used.
     */
    private RemoteViews buildRemoteViews(String packageName, Context context) {
        RemoteViews remoteViews = new RemoteViews(packageName, R.layout.layout_custom_notification2);
        int current2 = 0;
        int goal = 0;
        if (DateUtil.isSameDate(PreferenceHelper.getLong(context, context.getResources().getString(R.string.pref_last_save_data_time_2), System.currentTimeMillis()))) {
            goal = PreferenceHelper.getInt(context, context.getResources().getString(R.string.pref_today_records_initial_amount_2), 0);
            current2 = PreferenceHelper.getInt(context, context.getResources().getString(R.string.pref_today_goal_2), 0);
        }

        int quickValueTemp = PreferenceHelper.getInt(context, context.getResources().getString(R.string.quick_drink_m_le_2), 2000);
        int quickValueInchTemp = PreferenceHelper.getInt(context, context.getResources().getString(R.string.quick_drink_inch_2), 2000);
        remoteViews.setTextViewText(R.id.tvDrinkDescription, contentText);
        // Unit value 1 takes the millilitre branch. Any other value takes the inch branch, which
        // uses a different pair of preferences.
        int preferenceValue = PreferenceHelper.getInt(context, context.getResources().getString(R.string.pref_set_unit_l_ml_oz_2l), 1);
        int glassValue = goal;
        int quickValue;
        int stringDynamicAndUnit;
        int intValue;
        String unitText;
        if (preferenceValue == 1) {
            // Example: quick_drink_m_le_2 is 2000 and the initial amount is 500, so 500 is shown
            // and 1500 ml is left. With 2300 the difference is -300, which is clamped to 0.
            intValue = quickValueTemp - glassValue;
                    if (intValue<0){
                        intValue = 0;
                    }
            remoteViews.setTextViewText(R.id.tvDrinkNumber, String.valueOf(glassValue));
            stringDynamicAndUnit = R.string.unit_ml;
            unitText = context.getResources().getString(stringDynamicAndUnit) + ".";
            remoteViews.setTextViewText(R.id.drinkUnit, unitText);
            remoteViews.setTextViewText(R.id.tvTitle, context.getResources().getString(R.string.current_drink_custom_notification_title));
            remoteViews.setTextViewText(R.id.tvDrinkLeft, (intValue) + " " + context.getResources().getString(R.string.unit_ml));
            quickValue = PreferenceHelper.getInt(context, context.getResources().getString(R.string.quick_drink_ml_2), 200);
        } else {
            BigDecimal totalValue = new BigDecimal(quickValueInchTemp);
            BigDecimal currentValue = new BigDecimal(current2);
            // Example: a total of 64 and a current value of 70 give -6, which the next check turns
            // into 0.
            BigDecimal leftValue = totalValue.subtract(currentValue);
            intValue = leftValue.intValue();
                    if (intValue<0){
                        intValue = 0;
                    }
            remoteViews.setTextViewText(R.id.tvDrinkNumber, String.valueOf(current2));
            stringDynamicAndUnit = R.string.inch;
            unitText = context.getResources().getString(stringDynamicAndUnit) + ".";
            remoteViews.setTextViewText(R.id.drinkUnit, unitText);
            remoteViews.setTextViewText(R.id.tvTitle, context.getResources().getString(R.string.current_drink_custom_notification_title));
            remoteViews.setTextViewText(R.id.tvDrinkLeft, (intValue) + " " + context.getResources().getString(R.string.inch));
            quickValue = PreferenceHelper.getInt(context, context.getResources().getString(R.string.quick_drink_inch), 7);
        }
        // The quick-add amount is shown with a leading plus, such as +200. Its defaults are 200
        // for millilitres and 7 for inches.
        remoteViews.setTextViewText(R.id.tvDrinkVolume,"+" + String.valueOf(quickValue));
        remoteViews.setTextViewText(R.id.tvImmediateDrinks, context.getResources().getString(stringDynamicAndUnit));
        return remoteViews;
    }

    public static DrinkNotifier getInstance() {
        if (instance == null) {
            instance = new DrinkNotifier();
        }
        return instance;
    }

    /**
     * Each call makes a new MediaPlayer and stores it in player. The completion listener releases
     * it once playback ends. An IOException sets player to null, and other exceptions are only
     * printed.
     */
    private void playRawResource(Context context, int id) {
        try {
            player = new MediaPlayer();
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(id);
            try {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor can be closed once setDataSource has returned, because the player
                // keeps its own reference to the data.
                afd.close();
                if (!player.isPlaying()) {
                    // prepare is synchronous, so the player is ready before start is called.
                    player.prepare();
                    player.start();
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (null != mp) {
                                mp.release();
                            }
                        }
                    });
                }
            } catch (IOException e) {
                player = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Notification channels exist only from Android O, so on older versions nothing is deleted.
     * Channels with a null id are skipped.
     */
    private static void deleteOtherChannels(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            List<NotificationChannel> channels = manager.getNotificationChannels();
            for (NotificationChannel channel : channels) {
                if(channel.getId() != null) {
                    if (!channel.getId().equals(channelId)) {
                        manager.deleteNotificationChannel(channel.getId());
                    }
                }
            }
        }
    }

    private NotificationManager getNotificationManager(final Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // The vibration lasts 2000 milliseconds.
            vibrator.vibrate(2000);
        }
    }

    /**
     * Sound id 0 vibrates, 1 to 3 play one of three raw sounds, and any other id does nothing. The
     * default id is 1.
     */
    private void playNotifySound(Context context) {
        soundEnabled = PreferenceHelper.getBoolean(context,context.getResources().getString(R.string.pref_notification_sound2), true);
        if (soundEnabled) {
            int soundId = PreferenceHelper.getInt(context,
                    context.getString(R.string.pref_choose_sound2), 1);
            switch (soundId) {
                case 0:
                    vibrate(context);
                    break;
                case 1:
                    playRawResource(context, R.raw.drip_drop);
                    break;
                case 2:
                    playRawResource(context, R.raw.rain_drop);
                    break;
                case 3:
                    playRawResource(context, R.raw.roof_top_water_drop);
                    break;
            }
        }
    }

    /**
     * ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. Releasing it at once
     * lets the normal screen timeout take over again. Nothing happens when the screen is already
     * on.
     */
    private void wakeScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (null != powerManager) {
            if (!powerManager.isScreenOn()) {
                PowerManager.WakeLock screenLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "NotifyManager");
                screenLock.acquire();
                screenLock.release();
            }
        }
    }

    /**
     * The same layout is built twice, once for the collapsed view and once for the expanded view.
     * Tapping the notification opens DrinkActivity with "from" set to "notify", and auto-cancel
     * removes the notification.
     */
    public Notification buildNotification(Context context) {
        Context appContext = context.getApplicationContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "dwr1001");
        Intent mainActivityIntent = new Intent(context, DrinkActivity.class);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainActivityIntent.putExtra("from","notify");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent on every build and only
        // updates its extras.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        int logoIconId = R.drawable.ic_logo_app;
        builder.setSmallIcon(logoIconId);
        long currentMillis = System.currentTimeMillis();
        builder.setWhen(currentMillis);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setTicker("Drink");
        RemoteViews contentRemoteView = buildRemoteViews(context.getPackageName(),context);
        builder.setCustomBigContentView(contentRemoteView);
        RemoteViews collapsedRemoteView = buildRemoteViews(context.getPackageName(),context);
        builder.setContent(collapsedRemoteView);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Before Android O the sound is set on the notification itself. From O on, the channel
        // decides the sound.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            Uri soundUri = null;
            int soundId = PreferenceHelper.getInt(context,
                    context.getResources().getString(R.string.pref_choose_sound2), 1);
            // Case 0 vibrates right here while the notification is built, and soundUri stays null.
            // Ids outside 0 to 3 also leave it null.
            switch (soundId) {
                case 0:
                    vibrate(context);
                    break;
                case 1:
                    soundUri = Uri.parse("android.resource://"
                            + context.getPackageName() + "/" + R.raw.drip_drop);
                    break;
                case 2:
                    soundUri = Uri.parse("android.resource://"
                            + context.getPackageName() + "/" + R.raw.rain_drop);
                    break;
                case 3:
                    soundUri = Uri.parse("android.resource://"
                            + context.getPackageName() + "/" + R.raw.roof_top_water_drop);
                    break;
            }
            boolean isNotificationSound = PreferenceHelper.getBoolean(context,
                    context.getResources().getString(R.string.pref_notification_sound2), true);

            // When the preference is off, setSound is never called, so the builder keeps no sound.
            if (isNotificationSound) {
                builder.setSound(soundUri);
            }
        }
        return builder.build();
    }

    /**
     * contentText has to be set before buildNotification, because buildRemoteViews reads it.
     * Posting under the fixed id 1001 replaces any reminder already shown.
     */
    public void show(Context context, String displayText) {
        contentText = displayText;
        int idOfNotification = 1001;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            manager = createChannel(context,"dwr1001","ReminderServicekeep",importance);
        } else {
            manager = getNotificationManager(context);
        }
        manager.notify(idOfNotification, buildNotification(context));
        wakeScreen(context);
        String key = "v1_Notice_Pageshow";
        AnalyticsEvents.sendEvent(context, key);
    }

    public void cancel(Context context) {
        int iId = 1001;
        manager = getNotificationManager(context);
        // Removes the notification that show posted under the same id, 1001.
        manager.cancel(iId);
    }
}
