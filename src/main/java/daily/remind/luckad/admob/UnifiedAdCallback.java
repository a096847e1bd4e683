/*
 * Notified by the native loader when a request succeeds or fails.
 */
package daily.remind.luckad.admob;

public interface UnifiedAdCallback {
    public void onLoadFailed();
    public void onAdReady();
}
