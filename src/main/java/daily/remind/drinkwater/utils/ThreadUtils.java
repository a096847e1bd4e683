/*
 * Sleeps the current thread; an interrupt or a negative duration is printed, not thrown.
 */
package daily.remind.drinkwater.utils;

public class ThreadUtils {
    public static void sleep(long j) {
        try {
            Thread.sleep(j);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
