/*
 * Broadcast receiver that, on each broadcast, only logs whether an active and available network
 * exists; it keeps no state and notifies no one.
 */
package daily.remind.luckad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class AdsNetChangedReceiver extends BroadcastReceiver {

    public static final String TAG = AdsNetChangedReceiver.class
            .getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no connection at all, so both the
            // null case and the unavailable case reach the no-network log.
            if (info != null && info.isAvailable()) {
                Log.d(TAG, "DATA:: 有网络！");
            } else {
                Log.d(TAG, "DATA:: 没有可用网络！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (VerifyError e){
            e.printStackTrace();
        }
    }
}
