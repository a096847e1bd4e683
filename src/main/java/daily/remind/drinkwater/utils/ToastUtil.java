/*
 * Shows a message in a custom toast layout and cancels this class's previous toast before building
 * the next, so they do not queue up. A lazily created singleton holds the current Toast. showToast
 * reaches displayToast, which builds the toast with createToast and, on API 24 and 25, swaps its
 * internal handler for a ToastHandler by reflection. Any failure is swallowed, so a toast that
 * cannot be built or shown simply does not appear.
 */
package daily.remind.drinkwater.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import daily.remind.drinkwater.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ToastUtil {

    private Toast toast;

    private static  ToastUtil instance;
    /**
     * Created on first call and reused afterwards, so every static showToast shares one toast
     * field.
     */
    public static ToastUtil getInstance(){
        if(instance==null){
            instance=new ToastUtil();
        }
        return instance;
    }


    /**
     * Reaches Toast's private mTN object and sets its mHandler to a ToastHandler wrapping mTN; if
     * either field is absent, the exception is printed and the toast keeps its own handler.
     */
    private static void hookToastHandler(Toast toast) {
        try {
            Field mTN = toast.getClass().getDeclaredField("mTN");

            if (mTN == null) {
                return;
            }

            mTN.setAccessible(true);
            Object tn = mTN.get(toast);

            if (tn == null) {
                return;
            }

            Field handlerField = tn.getClass().getDeclaredField("mHandler");

            if (handlerField == null) {
                return;
            }

            handlerField.setAccessible(true);
            handlerField.set(tn, new ToastHandler(tn));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private Toast createToast(Context context, String msg, int duration) {

        try {
            if (toast != null) {
                toast.cancel();
            }
            toast = new Toast(context.getApplicationContext());
            int gravity = toast.getGravity();
            // ORs CENTER_HORIZONTAL into the gravity the new toast starts with and keeps its
            // offsets, so the vertical placement is unchanged.
            toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL,
                    toast.getXOffset(), toast.getYOffset());
            LayoutInflater inflate = (LayoutInflater) context
                    .getApplicationContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            // The layout needs a TextView with id txt_msg. Without it, setText throws and the
            // catch below swallows the error, leaving the toast with no view; show then throws
            // inside displayToast's own catch.
            View toastView = inflate.inflate(R.layout.layout_toast, null);
            TextView txt_msg = (TextView) toastView.findViewById(R.id.txt_msg);
            txt_msg.setText(msg);
            toast.setView(toastView);

            toast.setDuration(duration);
        }catch (Exception ex){

        }

        return toast;
    }

    //静态调用
    public static void showToast(Context context, String msg,int duration) {
        getInstance().displayToast(context, msg,duration);
    }

    public void displayToast(Context context, String msg,int duration) {
        try {
            toast = createToast(context, msg, duration);
            // On API 24-25 each new toast's internal handler is replaced so that a BadTokenException is caught
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                hookToastHandler(toast);
            }

            toast.show();
        }catch (Exception ex){

        }

    }
    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so displayToast
     * must run on a thread with a Looper; elsewhere construction throws and the toast is dropped.
     */
    private static class ToastHandler extends Handler {
        private Object target;
        private Method showMethod;
        private Method hideMethod;
        /**
         * If handleShow is missing, the exception skips the handleHide lookup too, so both stay
         * null and every message is ignored.
         */
        ToastHandler(Object obj) {
            target = obj;

            try {
                showMethod = target.getClass().getDeclaredMethod(
                        "handleShow", IBinder.class);
                showMethod.setAccessible(true);
                hideMethod = target.getClass().getDeclaredMethod("handleHide");
                hideMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // 0 carries the window token in obj and calls handleShow; 1 and 2 both call
            // handleHide. Exceptions thrown by the invoked methods arrive wrapped in
            // InvocationTargetException and are printed, not rethrown.
            switch (msg.what) {
                case 0:
                    IBinder token = (IBinder) msg.obj;
                    if (showMethod == null) break;
                    try {
                        showMethod.invoke(target, new Object[]{token});
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    if (hideMethod == null) break;
                    try {
                        hideMethod.invoke(target);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    if (hideMethod == null) break;
                    try {
                        hideMethod.invoke(target);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Handler's default handleMessage does nothing, so this adds no second handling.
            super.handleMessage(msg);
        }
    }

}
