/*
 * On each broadcast it receives, and only on API levels above O, checks whether
 * AlarmForegroundService is among the running services. If it is not and keep-alive is enabled
 * (default true), it starts the service in the foreground.
 */
package daily.remind.drinkwater.core.remind.rwservice;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.base.BaseApplication;
import daily.remind.drinkwater.utils.PreferenceHelper;

public class TimeTickReceiver extends BroadcastReceiver {
    /**
     * Looks at no more than 10 running services, so a match outside those 10 counts as not
     * running. On newer Android versions the list holds only the caller's own services.
     */
    private boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(10)) {
            //获取指定服务名的运行状态
            if (TextUtils.equals(serviceInfo.service.getClassName(), serviceName)) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            boolean isServiceRunning = isServiceRunning(context, AlarmForegroundService.class.getName());
            if (!isServiceRunning) {
                boolean keepAliveEnabled = PreferenceHelper.getBoolean(BaseApplication.getInstance(),BaseApplication.getInstance().getResources().getString(R.string.pref_reminder_keep_ex),true);
                if(keepAliveEnabled){
                    context.startForegroundService(new Intent(context, AlarmForegroundService.class));
                }
            }
        }
    }
}
