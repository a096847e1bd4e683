/*
 * Writes info-level log lines under the tag DrinkWater, each prefixed with the calling class,
 * method, file and line; nothing is logged until setEnabled(true), and App sets it false at
 * startup.
 */
package app.util;

import android.util.Log;

public class TraceLog {
    private static boolean enabled = false;

    private static String callerLocation() {
        StackTraceElement[] traces =  new Throwable().getStackTrace();

        if (traces.length <= 3) return "";

        // Frame 0 is callerLocation, 1 is formatMessage, 2 is logInfo or logWithTag, so 3 is the
        // code that called the logger; stacks of three frames or fewer give an empty location.
        StackTraceElement st = traces[3];
        return "at " + st.getClassName() + "." + st.getMethodName() + "(" + st.getFileName() + ":"
                + st.getLineNumber() + ")" + '\n';
    }

    private static String formatMessage(String tag, String message){
        if (tag == null) {
            return "[PLACE] " + callerLocation() + "[MESSAGE] " + message + '\n' + " ";
        }

        return "[PLACE] " + callerLocation() + "[" + tag + "]" + message;
    }

    public static void logInfo(String message) {
        if (enabled) {
            Log.i("DrinkWater", formatMessage(null, message));
        }
    }

    public static void logWithTag(String tag, String message) {
        if (enabled) {
            Log.i("DrinkWater", formatMessage(tag, message));
        }
    }

    public static void setEnabled(boolean value){
        enabled = value;
    }

}
