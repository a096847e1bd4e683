/*
 * Empty marker interface implemented by BlackStatusBaseActivity; declares no methods.
 */
package daily.remind.drinkwater.base;

public interface BlackStatusCallback {
}
