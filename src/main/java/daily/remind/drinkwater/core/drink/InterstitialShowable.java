/*
 * Declares one method for objects that can show an interstitial ad.
 */
package daily.remind.drinkwater.core.drink;

public interface InterstitialShowable {
    void showInterstitial();
}
