// Stand-in for Facebook Audience Network's com.facebook.ads.AdOptionsView: a plain, empty view for
// the ad-choices slot (the stand-in draws no icon, so the icon settings change nothing).
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {

    /**
     * The ad and layout are ignored.
     */
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }

    public void setIconColor(int iconColor) {
    }

    public void setSingleIcon(boolean singleIcon) {
    }

    public void setIconSizeDp(int iconSizeDp) {
    }
}
