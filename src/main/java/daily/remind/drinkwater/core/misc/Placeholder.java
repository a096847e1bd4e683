/*
 * Declares an empty public class with no fields or methods.
 */
package daily.remind.drinkwater.core.misc;

public class Placeholder {
}
