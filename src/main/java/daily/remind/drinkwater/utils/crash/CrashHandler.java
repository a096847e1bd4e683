/*
 * Handles uncaught exceptions for the whole process once register() installs it as the default
 * handler. A preference flag chooses the path for each one. With the flag on, it writes device
 * info, a timestamp and the stack trace to a crash file, waits five seconds, then kills its own
 * process. With the flag off, it drops exceptions whose top stack frame or message matches a fixed
 * set of patterns and passes every other one to the handler given to the constructor.
 */
package daily.remind.drinkwater.utils.crash;

import android.content.Context;
import android.os.Process;

import app.util.DebugLog;
import app.util.FileUtil;

import daily.remind.drinkwater.utils.AppPreferences;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private Context context       = null;

    public CrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        this.context = context;
        this.defaultHandler = defaultHandler;
    }

    private void sleepQuietly(long millies) {
        try {
            Thread.sleep(millies);
        } catch (InterruptedException e) {
            // Can be safely ignored.
        }
    }

    private void killApp() {
        Process.killProcess(Process.myPid());
    }

    /**
     * Until this runs the instance gets no exceptions. After it runs, the constructor's handler is
     * the only way an exception reaches earlier handling.
     */
    public void register() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Writes crash.txt in a DrinkWater folder inside the directory from the string setting,
     * creating the folder first. FileWriter without append truncates the file, so each crash
     * replaces the previous log. Any exception while writing is swallowed, and finally still
     * closes the writer, so logging never throws out of the crash path.
     */
    public void writeCrashLog(Throwable ex) {
        PrintWriter printWriter = null;

        try {
            final String dir = AppPreferences.getStringSetting(context) + "/DrinkWater/";
            final File file = new File(dir + "crash.txt");
            FileUtil.createDir(dir);
            printWriter = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            printWriter.println(DebugLog.buildDeviceInfo(context));
            printWriter.println();
            printWriter.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString());
            printWriter.println();
            printWriter.println();
            printWriter.println();
            ex.printStackTrace(printWriter);
        } catch (Exception exe) {

        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        if (AppPreferences.isFlagEnabled(context)) {
            writeCrashLog(ex);
            // Pause between writing the log and killing the process; the default handler is not
            // called on this path.
            sleepQuietly(5000);
            killApp();
        } else {
            String head = null;
            // head stays null when ex is null or has an empty stack trace, and then no pattern
            // below can match.
            if (ex != null && ex.getStackTrace().length > 0) {
                head = ex.getStackTrace()[0].toString();
            }
            String message = ex != null && ex.getMessage() != null ? ex.getMessage() : "";
            // Every pattern needs a non-null head. For example, a message containing "can't
            // deliver broadcast" with a non-empty trace is dropped, while the same message with an
            // empty trace goes to the default handler.
            if ((
                    head != null &&
                            message.contains("Results have already been set") &&
                            head.contains("com.google.android.gms")
            ) || (
                    head != null &&
                            head.contains("com.google.android.gms")
            ) || (
                    head != null &&
                            message.contains("timed out after 10 seconds")
            ) || (
                    head != null &&
                            head.contains("java.lang.Daemons")
            ) || (
                    head != null &&
                            head.contains("org.chromium")
            ) || (
                    head != null &&
                            message.contains("can't deliver broadcast")
            ) || (
                    head != null &&
                            head.contains("android.support.v4.content.FileProvider")
            )
                    ) {
                // Known harmless crashes are swallowed.
            } else {
                defaultHandler.uncaughtException(thread, ex);
            }

        }

    }
}
