/*
 * Stand-in for the ad network, which is not rebuilt here: it shows no ad. Each call leaves the
 * ad slot it is given empty and collapsed.
 */
package com.mivorio.dev483435.app956420;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdHelper {
    private AdHelper() { }

    public static void setUpBannerAd(Activity activity, LinearLayout adLayout) {
        collapse(adLayout);
    }

    public static void onActivityCreated() {
    }

    public static void loadAds(Activity activity, LinearLayout adLayout) {
        collapse(adLayout);
    }

    public static void loadAdsForPlacement(Activity activity, LinearLayout adLayout, AdConfig.AdPlacement placement, boolean suppressAdmob) {
        collapse(adLayout);
    }

    public static void loadContentAd(Activity activity, LinearLayout adLayout) {
        collapse(adLayout);
    }

    private static void collapse(LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
}
