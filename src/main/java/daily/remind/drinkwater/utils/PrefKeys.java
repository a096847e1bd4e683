package daily.remind.drinkwater.utils;

/**
 * Name of the preferences file that holds the review timers; ElapsedTime reads it.
 */
public class PrefKeys {
    /**
     * Not final, so any assignment redirects every later ElapsedTime read.
     */
    public static String sharedPrefsName = "review_sp";
}
