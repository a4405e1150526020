// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeAdView (layouts use it
// as a root; AppHelper.populateNativeAdView fills it).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {

    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        // Only stored; the library binds the ad to the view.
        this.nativeAd = nativeAd;
    }
}
