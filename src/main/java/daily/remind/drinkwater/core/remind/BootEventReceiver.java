/*
 * Reacts to device boot and shutdown broadcasts, including the quick-boot variants, to keep
 * reminders going across restarts. On API 27 and up, a boot starts the foreground alarm service
 * when reminders are enabled and sets the shutdown flag, which a shutdown then clears. On older
 * versions a boot reschedules all alarms directly, and shutdown does nothing.
 */
package daily.remind.drinkwater.core.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.core.remind.rwservice.AlarmForegroundService;
import daily.remind.drinkwater.core.remind.rwservice.DrinkAlarmScheduler;
import daily.remind.drinkwater.utils.PreferenceHelper;

public class BootEventReceiver extends BroadcastReceiver {

    private void handleShutdown(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            PreferenceHelper.putBoolean(context, context.getString(R.string.shutdown), false);
        }
    }

    private void handleBoot(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            try {
                // Reminders count as enabled when this preference was never written.
                if (PreferenceHelper.getBoolean(context, context.getResources().getString(R.string.pref_reminder_enabled), true)) {

                    Intent serviceIntent = new Intent(context, AlarmForegroundService.class);
                    context.startForegroundService(serviceIntent);

                    PreferenceHelper.putBoolean(context, context.getString(R.string.shutdown), true);
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            // Below API 27 the alarms are rebuilt at once, regardless of the reminder preference.
            DrinkAlarmScheduler.getInstance(context).scheduleAllAlarms();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || "android.intent.action.QUICKBOOT_POWERON".equals(action)) {
            handleBoot(context, intent);
        } else if (Intent.ACTION_SHUTDOWN.equals(action) || "android.intent.action.QUICKBOOT_POWEROFF".equals(action)) {
            handleShutdown(context);
        }
    }
}
