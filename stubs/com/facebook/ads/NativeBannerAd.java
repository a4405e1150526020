// Stand-in for Facebook Audience Network's com.facebook.ads.NativeBannerAd (loading: see NativeAdBase).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** The stand-in serves no icon and no clicks: nothing to register. */
    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
    }
}
