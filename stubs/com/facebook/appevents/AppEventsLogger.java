package com.facebook.appevents;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the Facebook SDK class AppEventsLogger: app activation and events are accepted
 * and not sent anywhere.
 */
public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
    }
}
