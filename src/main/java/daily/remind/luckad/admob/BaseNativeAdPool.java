/*
 * Holds the state shared by native ad pools: a cached list, a rotation index, a size limit, a
 * refresh interval and load flags. It also binds a loaded UnifiedNativeAd into a
 * UnifiedNativeAdView. Subclasses fill the list and flags, getNextAd rotates through the list, and
 * containsAd lets subclasses skip ads whose key is already cached. The three binding methods
 * register the title, body, call-to-action and icon views found through ResourceIds before calling
 * setNativeAd. They differ in whether a media view is bound and in what happens when the ad has no
 * icon.
 */
package daily.remind.luckad.admob;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.VideoController;

import daily.remind.luckad.DrawableIds;
import daily.remind.luckad.ResourceIds;

import java.util.ArrayList;

public class BaseNativeAdPool {
    /**
     * Null until a subclass or containsAd creates it.
     */
    protected ArrayList<NativeAdItem> ads;
    /**
     * Position of the next ad to hand out; the wrap checks keep it below limit.
     */
    protected int index;
    /**
     * Maximum number of ads to cache and rotate; it stays 5 unless a subclass calls setLimit.
     */
    protected int limit = 5;
    /**
     * The native loader passes this to an hour-based elapsed check before it empties the pool.
     */
    protected int refreshInterval = 1;
    protected NativeAdItem currentAd;
    protected boolean loadFailed;
    protected boolean loaded = false;

    // Rotates through the cached ads, wrapping at the limit or the list size.
    public NativeAdItem getNextAd() {
        NativeAdItem result = null;
        if (ads != null && ads.size() > 0) {
            try {
                // Wrapping on both the limit and the list size keeps the read in range. Example
                // with limit 5 and three cached ads at index 3: index resets to 0, ads[0] is
                // returned and index becomes 1. On a null or empty list the result is null and
                // index is left alone.
                if (index >= limit || index >= ads.size())
                    index = 0;

                if (index < ads.size()) {
                    result = ads.get(index);
                } else {
                    result = ads.get(0);
                    index = 0;
                }

            } catch (Exception e) {
                result = ads.get(0);
                index = 0;
                e.printStackTrace();
            }

            index++;
            if (index >= limit)
                index = 0;
        }
        return result;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Works like inflateUnifiedAd, but when the ad has no icon it shows the default icon drawable
     * from the activity's resources. The media view is bound and the cover image is hidden. Any
     * exception, such as one from a missing view, is logged and the rest of the binding is
     * skipped.
     */
    public void inflateUnifiedAdWithDefaultIcon(Activity activity, UnifiedNativeAd nativeAd, UnifiedNativeAdView adView, boolean displayOverlay) {
        Log.i("LuckadAdNew", "inflateUnifiedAd Ad::inflateAd ");
        try {
            nativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks(){
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
            MediaView mediaView = adView.findViewById(ResourceIds.ad_media);
            ImageView cover = adView.findViewById(ResourceIds.nativeAdCover_admob);
            adView.setMediaView(mediaView);
            cover.setVisibility(View.GONE);

            // Set the UnifiedNativeAdView's headline view
            adView.setHeadlineView(adView.findViewById(ResourceIds.nativeAdTitle_admob));
            adView.setBodyView(adView.findViewById(ResourceIds.nativeAdBody_admob));
            adView.setCallToActionView(adView.findViewById(ResourceIds.ad_layout_admob));
            adView.setIconView(adView.findViewById(ResourceIds.nativeAdIcon_admob));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

            if(nativeAd.getIcon() == null) {
                ((ImageView)adView.getIconView()).setImageDrawable(activity.getResources().getDrawable(DrawableIds.bg_default_icon));
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            }

            // A missing or failing call-to-action text view is ignored, so setNativeAd below still
            // runs.
            try {
                TextView actionTV = adView.findViewById(ResourceIds.adunit_button_tv_admob);
                actionTV.setText(nativeAd.getCallToAction());
            }catch(Throwable e){
            }

            // Called last, after every asset view has been registered on the ad view.
            adView.setNativeAd(nativeAd);
        }catch (Exception e){
            Log.i("LuckAdNew", "inflateUnifiedAd::inflate error!!!");
            e.printStackTrace();
        }
    }

    public void inflateUnifiedAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        Log.i("LuckadAdNew", "inflateUnifiedAd Ad::inflateAd ");
        try {
            nativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks(){
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
            MediaView mediaView = adView.findViewById(ResourceIds.ad_media);
            ImageView cover = adView.findViewById(ResourceIds.nativeAdCover_admob);
            adView.setMediaView(mediaView);
            cover.setVisibility(View.GONE);

            // Set the UnifiedNativeAdView's headline view
            adView.setHeadlineView(adView.findViewById(ResourceIds.nativeAdTitle_admob));
            adView.setBodyView(adView.findViewById(ResourceIds.nativeAdBody_admob));
            adView.setCallToActionView(adView.findViewById(ResourceIds.ad_layout_admob));
            adView.setIconView(adView.findViewById(ResourceIds.nativeAdIcon_admob));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

            // Without an ad icon, the icon view keeps whatever it showed before.
            if(nativeAd.getIcon() != null) {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            }

            try {
                TextView actionTV = adView.findViewById(ResourceIds.adunit_button_tv_admob);
                actionTV.setText(nativeAd.getCallToAction());
            }catch(Throwable e){
            }

            adView.setNativeAd(nativeAd);
        }catch (Exception e){
            Log.i("LuckAdNew", "inflateUnifiedAd::inflate error!!!");
            e.printStackTrace();
        }
    }

    /**
     * Does a linear scan by key. adId is the receiver of equals, so it must not be null. A null
     * list is created empty here, so ads is non-null after any call.
     */
    public boolean containsAd(String adId) {
        if (ads != null) {
            for (int i = 0; i < ads.size(); i++) {
                if (adId.equals(ads.get(i).getAdId()))
                    return true;
            }
        } else
            ads = new ArrayList<>();

        return false;
    }

    public NativeAdItem getCurrentAd() {
        return currentAd;
    }

    /**
     * Binds only text and icon, with no media view or video callbacks; a null ad returns before
     * the view is touched.
     */
    public void inflateBannerAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        Log.i("LucakAdNew", "UnifiedAdBanner Ad::inflateAd ");
        if(nativeAd == null)
            return;

        try {

            // Set the UnifiedNativeAdView's headline view
            adView.setHeadlineView(adView.findViewById(ResourceIds.nativeAdTitle_admob));
            adView.setBodyView(adView.findViewById(ResourceIds.nativeAdBody_admob));
            adView.setCallToActionView(adView.findViewById(ResourceIds.ad_layout_admob));
            adView.setIconView(adView.findViewById(ResourceIds.nativeAdIcon_admob));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

            try {
                TextView actionTV = adView.findViewById(ResourceIds.adunit_button_tv_admob);
                actionTV.setText(nativeAd.getCallToAction());
            }catch(Throwable e){
            }

            if(nativeAd.getIcon() != null) {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            }

            adView.setNativeAd(nativeAd);
        }catch (Exception e){
            Log.i("LuckAdNew", "UnifiedAdBanner::inflate error!!!");
            e.printStackTrace();
        }
    }

    /**
     * True after a successful load or while serving from the cache; the loader clears it at the
     * start of each loadAds and on failure.
     */
    public boolean isLoaded(){
        return loaded;
    }
}
