// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdLayout: the plain container the
// layouts hold and the app adds a loaded ad's views to.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context) {
        super(context);
    }

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
