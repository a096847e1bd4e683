/*
 * Keeps one current interstitial ad and a static pool of loaded ads behind a singleton, all shared
 * by every caller through static fields. getInstance must run first, since it sets the context
 * that loadAds uses to build ads. loadAds either builds a new ad or takes the next one from the
 * pool, and clears the pool once the refresh interval has passed. The SDK callbacks on this
 * instance add loaded ads to the pool and pass events on to the one InterstitialListener. When the
 * dismissed ad leaves the pool empty, they start a new load.
 */
package daily.remind.luckad.facebook;

import android.content.Context;

import com.PinkiePie;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import app.util.TraceLog;
import daily.remind.luckad.AdFrequencyUtils;

import java.util.ArrayList;

/**
 * FB Interstitial Manager Singleton
 */
public class InterstitialAdManager implements InterstitialAdListener {

	private static InterstitialAdManager instance = null;
	private static InterstitialAd currentAd = null;
	private static ArrayList<InterstitialAd> adPool = null;
	private InterstitialListener listener;
	private static Context appContext = null;
	/**
	 * Interval handed to AdFrequencyUtils.isMinuteIntervalElapsed to decide when the pool is
	 * thrown away.
	 */
	private static int refreshInterval = 60;
	/**
	 * Shared by getNextAd and loadAds, so a call to either moves the position the other reads
	 * next.
	 */
	private static int rotationIndex = 0;
	/**
	 * Caps how many loaded ads the pool gathers before loadAds stops creating ads and rotates
	 * instead; it also bounds rotationIndex.
	 */
	public static int poolLimit = 1;

	/**
	 * The most recent caller's application context replaces the stored one, even when the
	 * instance already exists.
	 */
	public static InterstitialAdManager getInstance(Context context) {
		if (instance == null) {
			instance = new InterstitialAdManager();
		}
		appContext = context.getApplicationContext();
		return instance;
	}

	public void clearAds() {
		if (adPool != null && adPool.size() > 0)
			adPool.clear();
	}

	/**
	 * Destroys the current ad and forgets it; the pool is left as it is.
	 */
	public void destroyAd() {
		currentAd.destroy();
		currentAd = null;
	}

	public void setCurrentAd(InterstitialAd ad) {
		currentAd = ad;
	}

	public void setListener(InterstitialListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns the pool entry at rotationIndex and moves the index on, or null when the pool is
	 * null or empty. For example, with 3 pooled ads, poolLimit 5 and index 2, it returns the third
	 * ad and the index wraps from 3 to 0.
	 */
	public InterstitialAd getNextAd() {
		InterstitialAd ad = null;
		if (adPool != null && adPool.size() > 0) {
			try {
				// The index can point past the end after a dismissed ad was removed, so the catch
				// falls back to the first entry.
				ad = adPool.get(rotationIndex);
			} catch (Exception e) {
				ad = adPool.get(0);
				e.printStackTrace();
			}

			rotationIndex++;

			if (rotationIndex >= poolLimit || rotationIndex >= adPool.size()) {
				rotationIndex = 0;
			}
		}
		return ad;
	}

	public InterstitialAd getCurrentAd() {
		return currentAd;
	}

	public InterstitialListener getListener() {
		return listener;
	}

	public void loadAds() {
		try {
			TraceLog.logWithTag("FBInterstitialResultAd",
					": loadInterstitialAds");

			// Integration errors are reported through the error callback instead of being thrown.
			AdSettings
					.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);

			// The first call only builds an ad, and the pool is first created by onAdLoaded.
			// Rotation starts only after an ad exists.
			if (currentAd == null) {
				currentAd = new InterstitialAd(appContext, "");
				currentAd.setAdListener(this);
				PinkiePie.DianePie();
			} else {
				// Prepare before loading
				if (adPool == null)
					adPool = new ArrayList<InterstitialAd>();

				// Once the interval has passed, every pooled ad is destroyed and the rotation
				// restarts from an empty pool, which forces new requests.
				if (AdFrequencyUtils.isMinuteIntervalElapsed(appContext,
						refreshInterval, "FBAD_INTERSTITIAL_TIME_VALUE",
						"FBAD_INTERSTITIAL_TIME_KEY")) {
					// The old list's ads are destroyed before the list is dropped.
					for (InterstitialAd old : adPool)
						old.destroy();
					adPool = new ArrayList<InterstitialAd>();
					rotationIndex = 0;
				}

				if (adPool.size() < poolLimit) { //Send request if number of items in the pool is less than limit
					currentAd = new InterstitialAd(appContext, "");
					currentAd.setAdListener(this);
					PinkiePie.DianePie();

					TraceLog.logWithTag("FBInterstitialResultAd",
							": loadInterstitialAds request");
				} else { //Load from existing pool
					// Reached only with a full pool. If the index overruns, the first ad is used,
					// and a fresh ad is built if the pool is empty.
					try {
						currentAd = adPool.get(rotationIndex);
						currentAd.setAdListener(this);
					} catch (Exception e) {
						if (adPool != null && adPool.size() > 0)
							currentAd = adPool.get(0);
						else {
							currentAd = new InterstitialAd(appContext,
									"");
							currentAd.setAdListener(this);
							PinkiePie.DianePie();
						}

						e.printStackTrace();
					}
					// Same wrap rule as getNextAd, so both keep the index inside the pool.
					rotationIndex++;
					if (rotationIndex >= poolLimit
							|| rotationIndex >= adPool.size()) {
						rotationIndex = 0;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			TraceLog.logWithTag("FBInterstitialResultAd",
					": loadInterstitialAds e =" + e.toString());
		}
	}

	@Override
	public void onAdClicked(Ad ad) {
		TraceLog.logWithTag(InterstitialAdManager.class.getSimpleName(),
				"onAdClicked");
		try {
			if (getListener() != null)
				getListener().onAdClicked(ad);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	@Override
	public void onAdLoaded(Ad ad) {
		TraceLog.logWithTag(InterstitialAdManager.class.getSimpleName(),
				"FBInterstitialResultAd::onAdsLoaded**");
		// Only a callback for the ad awaited as currentAd is forwarded and pooled; callbacks from
		// older ads are ignored.
		if (currentAd != null && currentAd == ad) {
			try {
				if (getListener() != null)
					getListener().onAdLoaded(ad);
			} catch (Exception x) {
				x.printStackTrace();
			}

			try {
				if (adPool == null) {
					adPool = new ArrayList<InterstitialAd>();
				}

				adPool.add(currentAd);
			} catch (Exception x) {
				x.printStackTrace();
			}
			TraceLog.logWithTag(InterstitialAdManager.class.getSimpleName(),
					"FBInterstitialResultAd::onAdsLoaded -adlist.size="
							+ (adPool == null ? "adlist = null"
									: adPool.size()));
		}
	}

	@Override
	public void onError(Ad ad, AdError error) {
		TraceLog.logWithTag(InterstitialAdManager.class.getSimpleName(),
				"FBInterstitialResultAd::onAdError -err-"
						+ error.getErrorMessage());
		int errorIndex = error.getErrorMessage().indexOf("too frequently");

		try {
			if (getListener() != null)
				getListener().onAdError();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onInterstitialDismissed(Ad ad) {
		// removing current instance of loaded ad in pool
		TraceLog.logWithTag(InterstitialAdManager.class.getSimpleName(),
				"onInterstitialDismissed: ");
		// The dismissed ad is destroyed and dropped from the pool. A load starts only when the
		// pool becomes empty.
		ad.destroy();
		adPool.remove(ad);
		if (adPool.size() == 0) {
			loadAds();
		}
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {
		TraceLog.logWithTag(InterstitialAdManager.class.getSimpleName(),
				"onInterstitialDisplayed: ");
		try {
			if (getListener() != null)
				getListener().onAdDisplayed(ad);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onLoggingImpression(Ad ad) {

	}
}
