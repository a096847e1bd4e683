package daily.remind.luckad.admob;

/**
 * Forwards ad lifecycle events from the native loader.
 */
public interface NativeAdListener2 {

    public void onAdClosed();
    public void onAdLeftApplication();
    public void onAdOpened();
}
