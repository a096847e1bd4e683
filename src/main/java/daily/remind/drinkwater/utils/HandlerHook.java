/*
 * Wraps the app's main-thread message handler so that an exception thrown while handling a message
 * is printed instead of propagating. installHandlerCallback reads ActivityThread's
 * sCurrentActivityThread and its mH handler by reflection, then sets that handler's mCallback to a
 * HandlerProxyCallback. Handler.dispatchMessage stops once the callback returns true, so each such
 * message is handled once, inside the proxy's try/catch. Messages posted as Runnables bypass the
 * callback.
 */
package daily.remind.drinkwater.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Field;

public class HandlerHook {
    // Installs a callback on the main thread handler of ActivityThread so that
    // exceptions thrown while handling its messages are caught and logged.
    public static void installHandlerCallback() {
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Field threadField = cls.getDeclaredField("sCurrentActivityThread");
            threadField.setAccessible(true);
            // The field is static, so get takes null.
            Object activityThread = threadField.get(null);
            Field handlerField = cls.getDeclaredField("mH");
            handlerField.setAccessible(true);
            Handler handler = (Handler) handlerField.get(activityThread);
            Field callbackField = Handler.class.getDeclaredField("mCallback");
            callbackField.setAccessible(true);
            callbackField.set(handler, new HandlerProxyCallback(handler));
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
                // Calls the handler's own handleMessage, not dispatchMessage, which would route
                // back into this callback.
                this.wrappedHandler.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }
}
