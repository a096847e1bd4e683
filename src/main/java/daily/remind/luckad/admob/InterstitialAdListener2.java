package daily.remind.luckad.admob;

/**
 * Lifecycle events from the interstitial manager.
 */
public interface InterstitialAdListener2 {

    public void onAdFailed();

    public void onAdLoaded();

    //the is the actual display from the interstitial
    public void onAdDisplayed();

    public void onAdClicked();
}
