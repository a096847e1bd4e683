/*
 * Tests whether a string holds only digits.
 */
package daily.remind.drinkwater.utils;

import java.util.regex.Pattern;

public class DigitsValidator {
    public static boolean isDigits(String str) {
        // The pattern \d* allows zero digits, so an empty string returns true.
        return Pattern.compile("\\d*").matcher(str).matches();
    }
}
