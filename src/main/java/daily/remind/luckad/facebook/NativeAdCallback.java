/*
 * Events the native and native banner managers forward to callers.
 */
package daily.remind.luckad.facebook;

import com.facebook.ads.Ad;

public interface NativeAdCallback {
	public void onAdLoaded(Ad ad);

	public void onAdClicked(Ad ad);

	public void onAdError();
}
