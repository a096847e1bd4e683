package daily.remind.luckad;

import daily.remind.drinkwater.R;

/**
 * Holds the int layout ids the ad classes inflate, as aliases of the app's R layouts.
 */
public final class ResourceLayouts {
    /**
     * As in ResourceIds, removing a layout from the app's resources fails the build here.
     */
    public static final int ad_unit_fb = R.layout.ad_unit_fb;
    public static final int ad_indirect_fb_unified = R.layout.ad_indirect_fb_unified;
    public static final int ad_indirect_admob_unified = R.layout.ad_indirect_admob_unified;
}
