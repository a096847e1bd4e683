/*
 * Keeps billing state in the private billing_sp SharedPreferences file through a lazily created
 * singleton tied to the application context. BillingManager writes the subscription support flag,
 * the entitlement value under OUR_PARTNER, the verification time and a JSON purchase list.
 * SubActivity reads the support flag back, and isPro reads the entitlement. Every put uses commit,
 * so the value is written before the call returns.
 */
package daily.remind.drinkwater.core.subscription;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static final String FILE_NAME = "billing_sp";
    public static final String isSptSf = "isSptSf";
    public static final String OUR_PARTNER = "our_partner";
    private static PrefsHelper instance;
    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        this.prefs = context.getApplicationContext().
                getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Compares the time elapsed since the stored millisecond timestamp with val; a missing key
     * reads as 0. Example: stored 1000, now 5000, val 3000 gives 4000 > 3000, so the result is
     * true.
     */
    public static boolean isExpired(Context context, String key, long val) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return System.currentTimeMillis() - sp.getLong(key, 0) > val;
    }

    /**
     * Always returns true; the context is not read.
     */
    public static boolean isBillingSupported(Context context) {
        return true;
    }

    /**
     * True only after a purchase was recorded: markOurPartner stores 2 for a confirmed purchase
     * and 3 when none was found.
     */
    public static boolean isPro(Context context) {
        return getInstance(context).prefs.getInt(OUR_PARTNER, 0) == 2;
    }

    /**
     * The first context creates the instance; only its application context is kept, so an activity
     * passed here is not retained.
     */
    public static PrefsHelper getInstance(Context context) {
        synchronized (PrefsHelper.class) {
            if (instance == null) {
                instance = new PrefsHelper(context);
            }
        }
        return instance;
    }

    public long getLong(String key, long defaultVal) {
        return prefs.getLong(key, defaultVal);
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        return prefs.getBoolean(key, defaultVal);
    }

    public String getString(String key, String defaultVal) {
        return prefs.getString(key, defaultVal);
    }

    /**
     * The context only reaches the singleton, which is this same instance once it exists.
     */
    public void markOurPartner(Context context, int value) {
        getInstance(context).putInt(PrefsHelper.OUR_PARTNER, value);
    }

    /**
     * commit writes synchronously on the calling thread, and its success result is dropped; the
     * other put methods work the same way.
     */
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

}
