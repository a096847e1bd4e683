package daily.remind.drinkwater.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Field;

/**
 * Replaces the main-thread Handler callback by reflecting into hidden ActivityThread fields. If
 * any field is missing, the exception is printed and nothing is installed.
 */
public class HandlerHook {
    // Installs a callback on the main thread handler of ActivityThread so that
    // exceptions thrown while handling its messages are caught and logged.
    public static void installHandlerCallback() {
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Field declaredField = cls.getDeclaredField("sCurrentActivityThread");
            declaredField.setAccessible(true);
            Object object = declaredField.get(null);
            Field declaredField2 = cls.getDeclaredField("mH");
            declaredField2.setAccessible(true);
            Handler handler = (Handler) declaredField2.get(object);
            Field declaredField3 = Handler.class.getDeclaredField("mCallback");
            declaredField3.setAccessible(true);
            declaredField3.set(handler, new HandlerProxyCallback(handler));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class HandlerProxyCallback implements Handler.Callback {
        private Handler wrappedHandler;

        public HandlerProxyCallback(Handler handler) {
            this.wrappedHandler = handler;
        }

        @Override // android.os.Handler.Callback
        public boolean handleMessage(Message msg) {
            try {
                this.wrappedHandler.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }
}
