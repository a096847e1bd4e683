package daily.remind.drinkwater.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check, the same test AdsNetChangedReceiver makes on each broadcast.
 */
public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network is null when nothing is connected.
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isAvailable();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
