/*
 * Converts between ounces and millilitres, between pounds and kilograms, and from dp to pixels,
 * truncates decimal text to one place, and decides through shouldShowReview whether to return
 * true. That check combines a never flag kept in preferences, two ElapsedTime windows and a
 * rated.txt file under DWR at one of two roots.
 */
package daily.remind.drinkwater.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import app.util.FileUtil;

import java.math.BigDecimal;

public class UnitConverter {
    public static int ozToMl(float oz) {
        // 80 oz and 2300 ml are paired exactly, as are 10 oz and 300 ml, so these values
        // round-trip; the formula alone gives 80 * 29.57353 = 2365.88, rounded to 2366, and back
        // 2300 ml would give 78 oz.
        if (oz == 80.0f) {
            return 2300;
        }
        if (oz == 10.0f) {
            return 300;
        }
        // Scale 0 with ROUND_HALF_UP rounds to the nearest whole ml.
        return new BigDecimal(oz).multiply(new BigDecimal(29.57353d)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    public static int mlToOz(int ml) {
        if (ml == 2300) {
            return 80;
        }
        if (ml == 300) {
            return 10;
        }
        // Example: 500 ml * 0.0338140222 = 16.907, rounded half up to 17 oz.
        return new BigDecimal((double) ml).multiply(new BigDecimal(0.0338140222d)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * Same value as mlToOz, returned as text.
     */
    public static String mlToOzText(int ml) {
        if (ml == 2300) {
            return String.valueOf(80);
        }
        if (ml == 300) {
            return String.valueOf(10);
        }
        return String.valueOf(new BigDecimal((double) ml).multiply(new BigDecimal(0.0338140222d)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
    }

    /**
     * Widens to double for the multiply, then narrows back to float: 150 lbs gives about 68.04 kg.
     */
    public static float lbsToKg(float lbs) {
        return (float) (((double) lbs) * 0.4535924d);
    }

    /**
     * Example: 70 kg gives about 154.32 lbs.
     */
    public static float kgToLbs(float kg) {
        return (float) (((double) kg) * 2.2046226d);
    }

    /**
     * Keeps s as is with at most one decimal digit; otherwise truncates with ROUND_DOWN, such as
     * "2.57" to "2.5". Null gives "".
     */
    public static String formatDecimalText(String s) {
        if (s == null) {
            return "";
        }
        // Counts the digits after the first dot: "12.345" has length 6 with the dot at 2, giving
        // 3.
        int radix = s.contains(".") ? (s.length() - s.indexOf(".")) - 1 : 0;
        // Text with one decimal digit or none is returned unparsed. With two or more, new Double
        // throws NumberFormatException on non-numeric text such as "a.bc".
        return radix > 1 ? String.valueOf(BigDecimal.valueOf(new Double(s).doubleValue()).setScale(1, BigDecimal.ROUND_DOWN).floatValue()) : s;
    }

    public static String formatFloat(float s) {
        String str = String.valueOf(s);
        if (str == null) {
            return "";
        }
        int i = 0;
        // A float's text always carries a dot, as in "2.0", so only two or more digits after it
        // trigger truncation: 2.57f becomes 2.5.
        i = str.contains(".") ? (str.length() - str.indexOf(".")) - 1 : 0;
        return i > 1 ? String.valueOf(new BigDecimal(new Double(String.valueOf(s)).doubleValue()).setScale(1, BigDecimal.ROUND_DOWN).floatValue()) : str;
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) ((((float) dp) * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static int getScreenWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    public static void prepareRatedFiles(Context context) {
        FileUtil.createDir(DeviceUtils.externalStoragePath + "/DWR");
        FileUtil.createFile(getRatedFilePath(context));
        FileUtil.createFile(getDefaultRatedFilePath(context));
    }

    public static String getRatedFilePath(Context context) {
        // Built on a string read from AppPreferences rather than on externalStoragePath, so it can
        // name a different file than getDefaultRatedFilePath.
        return AppPreferences.getStringSetting(context) + "/DWR/rated.txt";
    }

    public static String getDefaultRatedFilePath(Context context) {
        return DeviceUtils.externalStoragePath + "/DWR/rated.txt";
    }

    public static boolean isReviewNever(Context context) {
        return PreferenceHelper.getBoolean(context, "review_key_never", false);
    }

    public static void setReviewNever(Context context, boolean neverRemind) {
        PreferenceHelper.putBoolean(context, "review_key_never", neverRemind);
    }

    private static boolean isReviewTimeElapsed(Context context) {
        // 432000000 ms is 5 days.
        return ElapsedTime.isElapsed(context, "review_remind_time", 432000000L);
    }

    public static boolean isReviewSecondElapsed(Context context) {
        // 86400000 ms is 1 day.
        return ElapsedTime.isElapsed(context, "review_remind_time_second", 86400000L);
    }

    public static boolean hasRatedFile(Context context) {
        boolean ratedExists = FileUtil.exists(getRatedFilePath(context));
        boolean defaultRatedExists = FileUtil.exists(getDefaultRatedFilePath(context));
        return ratedExists || defaultRatedExists;
    }

    /**
     * Returns true only when both ElapsedTime checks return true, the never flag is false and
     * neither rated file exists.
     */
    public static boolean shouldShowReview(Context context) {
        if (!isReviewSecondElapsed(context)) {
            return false;
        }
        // || short-circuits, so the file checks run only when the never flag is false, and the
        // five-day check only when neither file exists.
        if (isReviewNever(context) || hasRatedFile(context) || !isReviewTimeElapsed(context)) {
            return false;
        }
        return true;
    }
}
