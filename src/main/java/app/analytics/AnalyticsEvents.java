/*
 * Turns raw user values (age, water volume, activity level) into fixed event-name strings and
 * sends each through one shared path. Values outside every band or case return early, so no event
 * is sent for them. sendEvent builds a bundle whose "type" is "click" and passes the name and
 * bundle to logEvent. logEvent writes "sendEvent " plus the name to TraceLog under TAG. sendEvent
 * then shows the same name as a short toast.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import app.util.TraceLog;
import app.util.ToastUtil;

public class AnalyticsEvents {

    /**
     * Assigned in the static block rather than inline, so it is not a compile-time constant:
     * callers read it from this class at run time instead of having the string copied into their
     * own code.
     */
    public static final String TAG;
    public static boolean enabled;

    static {
        TAG = "a";
    }


    /**
     * 创建Bundle类型
     */
    public static Bundle createBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /**
     * 根据传入的年龄发送统计事件
     */
    public static void sendAgeEvent(Context ctx, int age) {
        String ageEvent;
        // Each band includes both ends, so 29 maps to the 3–29 event and 30 to the 30–55 event;
        // ages below 3 or above 150 return without logging or toasting.
        if (age >= 3 && age <= 29) {
            ageEvent = "v1_age_3_29";
        } else if (age >= 30 && age <= 55) {
            ageEvent = "v1_age_30_55";
        } else if (age >= 56 && age <= 150) {
            ageEvent = "v1_age_56_150";
        } else {
            return;
        }
        sendEvent(ctx, ageEvent);
    }

    /**
     * 发送统计事件
     */
    public static void sendEvent(Context ctx, String eventName) {
        // Every event sent through here gets the same bundle contents, whichever helper chose the
        // name.
        Bundle bundle = createBundle("type", "click");
        logEvent(ctx, eventName, bundle);
        // The toast comes after logging, and the event name itself is the toast text, so each sent
        // event is also shown on screen.
        ToastUtil.showToast(ctx, eventName, Toast.LENGTH_SHORT);
    }

    public static void logEvent(Context ctx, String eventName, Bundle bundle) {
        TraceLog.logWithTag(TAG, "sendEvent " + eventName);
    }

    /**
     * 根据传入的水量发送统计事件
     */
    public static void sendWaterEvent(Context ctx, int waterVolume) {
        String waterEvent;
        // Bands include their lower bound and exclude their upper bound, so 1500 falls in the
        // 1500–2000 band, not the 300–1500 one. Anything from 4500 up, including values above
        // 16000, lands in the last bucket. Values below 300, including zero and negatives, send
        // nothing.
        if (waterVolume >= 300 && waterVolume < 1500) {
            waterEvent = "v1_300ml_1500ml";
        } else if (waterVolume >= 1500 && waterVolume < 2000) {
            waterEvent = "v1_1500ml_2000ml";
        } else if (waterVolume >= 2000 && waterVolume < 2500) {
            waterEvent = "v1_2000ml_2500ml";
        } else if (waterVolume >= 2500 && waterVolume < 3000) {
            waterEvent = "v1_2500ml_3000ml";
        } else if (waterVolume >= 3000 && waterVolume < 3500) {
            waterEvent = "v1_3000ml_3500ml";
        } else if (waterVolume >= 3500 && waterVolume < 4500) {
            waterEvent = "v1_3500ml_4500ml";
        } else if (waterVolume >= 4500) {
            waterEvent = "v1_4500ml_16000ml";
        } else {
            return;
        }
        sendEvent(ctx, waterEvent);
    }

    /**
     * 根据运动量发送统计事件
     */
    public static void sendActivityLevelEvent(Context ctx, int activityLevel) {
        String activityLevelEvent;
        // Only levels 1 to 4 have events; any other value, including 0, reaches default and
        // returns without sending.
        switch (activityLevel) {
            case 1:
                activityLevelEvent = "v1_level_sedentary";
                break;
            case 2:
                activityLevelEvent = "v1_level_moderate";
                break;
            case 3:
                activityLevelEvent = "v1_level_active";
                break;
            case 4:
                activityLevelEvent = "v1_level_veryactive";
                break;
            default:
                return;
        }
        sendEvent(ctx, activityLevelEvent);
    }

}
