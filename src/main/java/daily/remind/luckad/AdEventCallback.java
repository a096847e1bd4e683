/*
 * A single no-argument callback, the parameter type of GiftBoxAdManager.setCallback.
 */
package daily.remind.luckad;

public interface AdEventCallback {
    void onEvent();
}
