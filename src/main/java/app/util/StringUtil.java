/*
 * Null and zero-length strings count as empty; whitespace does not.
 */
package app.util;

public class StringUtil {
    public static boolean isEmpty(String string) {
        return string == null || string.equals("");
    }
}
