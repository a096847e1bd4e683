/*
 * Receives forwarded native ad events: loaded, displayed and clicked.
 */
package daily.remind.luckad.admob;

public interface NativeAdListener2 {

    public void onAdLoaded();
    public void onAdDisplayed();
    public void onAdClicked();
}
