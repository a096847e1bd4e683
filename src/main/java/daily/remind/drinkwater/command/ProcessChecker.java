package daily.remind.drinkwater.command;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.IOException;

/**
 * Tells the app's main process from its other processes (such as ":reminder") by process name.
 */
public class ProcessChecker {

    private static final String MAIN_PROCESS = "daily.remind.drinkwater";

    /**
     * The name comes from /proc/[pid]/cmdline. When that is unreadable or names no process of this
     * package (a JVM hosting the app, for example), the platform's process name is used, and
     * before API 28 the package name.
     */
    public static boolean isMainProcess(Context context) {
        String name = null;
        try {
            // cmdline ends in NUL bytes, which trim() strips because they sort below space.
            name = new ProcFile("/proc/" + Process.myPid() + "/cmdline").content.trim();
        } catch (IOException e) {
            // unreadable: fall back below
        }
        if (name == null || !name.startsWith(context.getPackageName())) {
            name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? Application.getProcessName() : context.getPackageName();
        }
        // Exact match: a process such as ":reminder" carries a suffix and is not the main one.
        return MAIN_PROCESS.equals(name);
    }
}
