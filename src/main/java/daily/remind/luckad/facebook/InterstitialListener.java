/*
 * Events InterstitialAdManager forwards to one caller; errors carry no details.
 */
package daily.remind.luckad.facebook;

import com.facebook.ads.Ad;

public interface InterstitialListener {

	public void onAdLoaded(Ad ad);

	public void onAdError();

	public void onAdDisplayed(Ad ad);

	public void onAdClicked(Ad ad);

}
