package daily.remind.luckad.facebook;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PinkiePie;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import daily.remind.luckad.AdFrequencyUtils;
import daily.remind.luckad.ResourceIds;
import daily.remind.luckad.ResourceLayouts;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared native banner pool with time-based refresh and round-robin reuse. All state except
 * context and listener is static.
 */
public class NativeBannerManager implements NativeAdListener {

	static public final String logTag = "NativeBannerManager";
	private static ArrayList<NativeBannerAd> adPool = null;
	private static NativeBannerManager instance = null;
	private static int rotationIndex = 0;
	/**
	 * At most 10 loaded banners are kept before the manager switches to rotating through them.
	 */
	private static int poolLimit = 10;
	private static int refreshInterval = 60;
	public static String placementId = "";
	private NativeAdCallback listener;
	private static boolean errorFlag = false;
	private Context context;
	private static NativeBannerAd currentAd = null;

	/**
	 * Creates the manager with an empty ad pool.
	 * 
	 * @param context
	 * @param poolLimit
	 * @param refreshInterval
	 * @param placementId
	 */
	private NativeBannerManager(Context context, int poolLimit,
			int refreshInterval, String placementId) {
		this.context = context;
		// These assignments write the static fields, passing their own values back in from
		// getInstance.
		this.poolLimit = poolLimit;
		this.refreshInterval = refreshInterval;
		this.placementId = placementId;
		// The inflated view is not kept.
		LayoutInflater.from(context).inflate(ResourceLayouts.ad_unit_fb, null);
		adPool = new ArrayList<NativeBannerAd>();
	}

	/**
	 * Only the first caller's application context is stored. Later calls return the same instance
	 * whatever context they pass.
	 */
	public static NativeBannerManager getInstance(Context context) {
		if (instance == null) {
			instance = new NativeBannerManager(context.getApplicationContext(), poolLimit,
					refreshInterval, placementId);
		}
		return instance;
	}

	/**
	 * Returns the next pooled banner, or null when empty. For example, with 3 pooled ads the index
	 * goes 0, 1, 2, 0.
	 */
	public NativeBannerAd getNextAd() {
		NativeBannerAd ad = null;
		if (adPool != null && adPool.size() > 0) {
			try {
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

	/**
	 * Call this to show your native Ad
	 * 
	 * @param ad
	 *            - FB NativeBannerAd instance
	 * @param layer
	 *            - View where you want to inject your Ad content
	 * @param context
	 *            - activity context
	 */
	public void inflateAd(NativeBannerAd ad, View layer, Context context) {
		Log.i(logTag, "FBNativeAd::inflateAd fb banner");

		try {
			// Detaching first stops an ad that was shown before from staying bound to an older
			// layout.
			ad.unregisterView();

			AdIconView nativeAdIcon = layer.findViewById(ResourceIds.nativeAdIcon);
			TextView nativeAdTitle = layer.findViewById(ResourceIds.nativeAdTitle);
			TextView nativeAdBody = layer.findViewById(ResourceIds.nativeAdBody);
			TextView button = layer.findViewById(ResourceIds.adunit_button_tv);

			// Setting the Text
			button.setText(ad.getAdCallToAction());
			nativeAdTitle.setText(ad.getAdvertiserName());
			nativeAdBody.setText(ad.getAdBodyText());

			try {
				LinearLayout adChoicesLayer = layer.findViewById(ResourceIds.ad_adchoiceLayer);
				// The AdChoices view replaces any earlier one in its container. A failure here is
				// logged and the rest of the binding still runs.
				AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
				adChoicesLayer.removeAllViews();
				adChoicesLayer.addView(adChoicesView, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Registering the views for the click action
			List<View> clickableViews = new ArrayList<View>();
			clickableViews.add(nativeAdIcon);
			clickableViews.add(nativeAdTitle);
			clickableViews.add(nativeAdBody);
			clickableViews.add(button);

			// this registers the layer for the ease of click
			ad.registerViewForInteraction(layer, nativeAdIcon, clickableViews);

			Log.i(logTag, "FBNATIVE::inflate fb banner succeed!!!");

		} catch (Exception e) {
			Log.i(logTag, "FBNATIVE::inflate fb banner error!!!");
			e.printStackTrace();
		}
	}

	public void setListener(NativeAdCallback listener) {
		this.listener = listener;
	}

	public int getAdPoolSize() {
		// Throws if adPool is null. The constructor always sets it, so this holds once getInstance
		// has run.
		return adPool.size();
	}

	public NativeAdCallback getListener() {
		return listener;
	}

	public NativeBannerAd getCurrentAd() {
		return currentAd;
	}

	/**
	 * True after a load error or a thrown exception. It is cleared on a successful load, a
	 * refresh, or a new request.
	 */
	public boolean hasError() {
		return errorFlag;
	}

	/**
	 * Calling this method makes the NativeBannerManager do one or more of the
	 * following that are deemed suitable::: Load an ad from advance cache if
	 * one is available or Load from datasource Put new ad object in pool
	 * Rotates the ad loaded in current instance Remember to set
	 * setListener(NativeAdCallback)
	 */
	public void loadAd() {
		try {
			// Prepare before loading
			if (currentAd == null) {
				// perform initial loading
				currentAd = new NativeBannerAd(context, placementId);
				currentAd.setAdListener(this);
				PinkiePie.DianePie();

				Log.i(logTag, "FBNative sending request!!!");
			} else if (currentAd.isAdLoaded() || hasError()) {
				if (adPool == null)
					adPool = new ArrayList<NativeBannerAd>();

				// An elapsed refresh interval also clears the error flag and empties the pool, so
				// the next step always sends a request.
				if (AdFrequencyUtils.isMinuteIntervalElapsed(context,
						refreshInterval, "FBAD_BANNER_TIME_VALUE",
						"FBAD_BANNER_TIME_KEY")) {
					Log.i(logTag, "FBNativeAd::refesh the adList");
					errorFlag = false;
					adPool = new ArrayList<NativeBannerAd>();
					rotationIndex = 0;
				}
				// A new request replaces currentAd before it has loaded. Callers reading
				// getCurrentAd may get an unloaded ad.
				if (adPool.size() < poolLimit) {
					Log.i(logTag, "FBNative sending request!!!");
					errorFlag = false;
					currentAd = new NativeBannerAd(context, placementId);
					currentAd.setAdListener(this);
					PinkiePie.DianePie();
				} else {
					Log.i(logTag, "Load from list->" + rotationIndex);
					// This first get can throw before the guarded retry below. The outer catch
					// then sets errorFlag.
					currentAd = adPool.get(rotationIndex);
					try {
						currentAd = adPool.get(rotationIndex);
					} catch (Exception e) {
						currentAd = adPool.get(0);
						e.printStackTrace();
					}
					rotationIndex++;
					if (rotationIndex >= poolLimit
							|| rotationIndex >= adPool.size())
						rotationIndex = 0;
				}
			}
		} catch (Throwable e) {
			errorFlag = true;
			e.printStackTrace();
		}
	}

	@Override
	public void onAdClicked(Ad ad) {
		try {
			if (getListener() != null)
				getListener().onAdClicked(ad);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	@Override
	public void onAdLoaded(Ad ad) {
		Log.i(NativeBannerManager.class.getSimpleName(),
				"FBNativeAd::onAdsLoaded-size-> " + adPool.size());

		errorFlag = false;
		// Only the ad most recently made current is forwarded and pooled. Loads from replaced
		// requests are dropped.
		if ((currentAd != null) && (currentAd == ad)) {
			
			try {
				if (getListener() != null)
					getListener().onAdLoaded(ad);
			} catch (Exception x) {
				x.printStackTrace();
			}

			try {
				adPool.add(currentAd);
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
	}

	@Override
	public void onError(Ad ad, AdError error) {
		Log.i(NativeBannerManager.class.getSimpleName(),
				"FBNativeAd::onAdError -err-" + error.getErrorMessage());
		errorFlag = true;
		// errorIndex is not used.
		int errorIndex = error.getErrorMessage().indexOf("too frequently");

		try {
			if (getListener() != null)
				getListener().onAdError();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoggingImpression(Ad ad) {

	}

	@Override
	public void onMediaDownloaded(Ad ad) {

	}
}
