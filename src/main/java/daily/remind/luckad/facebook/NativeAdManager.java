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
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import daily.remind.luckad.AdFrequencyUtils;
import daily.remind.luckad.ResourceIds;
import daily.remind.luckad.ResourceLayouts;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared native ad pool with up to 5 entries, time-based refresh and round-robin reuse. State is
 * static except context and listener.
 */
public class NativeAdManager implements NativeAdListener {

	static public final String logTag = "NativeAdManager";
	private static ArrayList<NativeAd> adPool = null;
	private static NativeAdManager instance = null;
	private static int rotationIndex = 0;
	private static int poolLimit = 5;
	private static int refreshInterval = 60;
	public static String placementId = "";
	private NativeAdCallback listener;
	private static boolean errorFlag = false;
	private Context context;
	private static NativeAd currentAd = null;

	
	/**
	 * Creates the manager with an empty ad pool.
	 * @param context
	 * @param poolLimit
	 * @param refreshInterval
	 * @param placementId
	 */
	private NativeAdManager(Context context, int poolLimit, int refreshInterval,
			String placementId) {
		this.context = context;
		// These write the static fields, with the same values getInstance passes in.
		this.poolLimit = poolLimit;
		this.refreshInterval = refreshInterval;
		this.placementId = placementId;
		LayoutInflater.from(context).inflate(ResourceLayouts.ad_unit_fb, null);
		adPool = new ArrayList<NativeAd>();
	}

	/**
	 * The first caller's application context is kept for every later request, whatever context
	 * later callers pass.
	 */
	public static NativeAdManager getInstance(Context context) {
		if (instance == null) {
			instance = new NativeAdManager(context.getApplicationContext(), poolLimit, refreshInterval,
					placementId);
		}
		return instance;
	}

	/**
	 * Returns pooled ads in turn, or null if none. With poolLimit 5 and 5 ads, the index goes 0
	 * through 4, then back to 0.
	 */
	public NativeAd getNextAd() {
		NativeAd ad = null;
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
	 *            - FB NativeAd instance
	 * @param layer
	 *            - View where you want to inject your Ad content
	 * @param context
	 *            - activity context
	 */
	public void inflateAd(NativeAd ad, View layer, Context context) {
		Log.i(logTag, "FBNativeAd::inflateAd ");

		try {
			// A failed unregister is logged and binding continues with the same layout.
			try {
				ad.unregisterView();
			} catch (Exception e) {
				Log.i(logTag, "FBNative::cannot unregister view!");
				e.printStackTrace();
			}
			
			AdIconView nativeAdIcon = layer.findViewById(ResourceIds.nativeAdIcon);
			// Only the larger layouts have a MediaView; the others show just the icon.
			MediaView nativeAdMedia = layer.findViewById(ResourceIds.fb_media);
			TextView nativeAdTitle = layer.findViewById(ResourceIds.nativeAdTitle);
			TextView nativeAdBody = layer.findViewById(ResourceIds.nativeAdBody);
			TextView button = layer.findViewById(ResourceIds.adunit_button_tv);

			// Setting the Text
			button.setText(ad.getAdCallToAction());
			nativeAdTitle.setText(ad.getAdvertiserName());
			nativeAdBody.setText(ad.getAdBodyText());
			
			try {
				LinearLayout adChoicesLayer = layer.findViewById(ResourceIds.ad_adchoiceLayer);
				// The AdChoices view replaces any earlier one in its container. Its failure does
				// not stop the binding.
				AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
				adChoicesLayer.removeAllViews();
				adChoicesLayer.addView(adChoicesView, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			

			// Registering the views for the click action
			List<View> clickableViews = new ArrayList<View>();
		// These four views forward taps to the ad.
		clickableViews.add(nativeAdIcon);
			 clickableViews.add(nativeAdTitle);
			 clickableViews.add(nativeAdBody);
			 clickableViews.add(button);
			
			// this registers the layer for the ease of click
			if (nativeAdMedia != null) {
				ad.registerViewForInteraction(layer, nativeAdMedia, nativeAdIcon, clickableViews);
			} else {
				ad.registerViewForInteraction(layer, nativeAdIcon, clickableViews);
			}
		} catch (Exception e) {
			Log.i(logTag, "FBNATIVE::inflate error!!!");
			e.printStackTrace();
		}
	}

	public void setListener(NativeAdCallback listener) {
		this.listener = listener;
	}

	public NativeAdCallback getListener() {
		return listener;
	}

	public NativeAd getCurrentAd() {
		return currentAd;
	}

	public boolean hasError() {
		return errorFlag;
	}

	/**
	 * Calling this method makes the NativeAdManager do one or more of the
	 * following that are deemed suitable::: Load an ad from advance cache if
	 * one is available or Load from datasource Put new ad object in pool
	 * Rotates the ad loaded in current instance Remember to set
	 * setListener(NativeAdCallback)
	 */
	public void loadAd() {
		// Any Throwable from this method sets errorFlag, which lets the next call move past a
		// stuck request.
		try {
			Log.i(logTag, "loadAd::");

			// Prepare before loading
			if (currentAd == null) {
				// perform initial loading
				currentAd = new NativeAd(context, placementId);
				currentAd.setAdListener(this);
				PinkiePie.DianePie();
			} else if (currentAd.isAdLoaded() || hasError()) {

				if (adPool == null)
					adPool = new ArrayList<NativeAd>();

				// Each manager uses its own stored time keys, so the banner and native refresh
				// timers run separately.
				if (AdFrequencyUtils.isMinuteIntervalElapsed(context,
						refreshInterval, "FBAD_TIME_VALUE", "FBAD_TIME_KEY")) {
					Log.i(logTag, "FBNativeAd::refesh the adList");
					errorFlag = false;
					// The previous ads are dropped without destroy, and rotation starts again from
					// index 0.
					adPool = new ArrayList<NativeAd>();
					rotationIndex = 0;
				}
				if (adPool.size() < poolLimit) {
					Log.i(logTag, "FBNative sending request!!!");
					errorFlag = false;
					// currentAd now points to an ad that has not loaded. It joins the pool only in
					// onAdLoaded.
					currentAd = new NativeAd(context, placementId);
					currentAd.setAdListener(this);
					PinkiePie.DianePie();
				} else {
					Log.i(logTag, "Load from list->" + rotationIndex);
					// An out-of-range index throws here, before the guarded retry, and reaches the
					// outer catch.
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
		Log.i(NativeAdManager.class.getSimpleName(),
				"FBNativeAd::onAdsLoaded-size-> " + adPool.size());
		// The error flag is cleared even for a load that is not the current ad.
		errorFlag = false;
		// Only the current request is forwarded and pooled, so replaced requests never enter the
		// pool.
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
		Log.i(NativeAdManager.class.getSimpleName(),
				"FBNativeAd::onAdError -err-" + error.getErrorMessage());
		errorFlag = true;
		// The result is not read.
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
