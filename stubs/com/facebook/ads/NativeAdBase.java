// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdBase, the common part of
// NativeAd and NativeBannerAd (AdOptionsView takes either). loadAd answers onError (no fill) on the
// main looper unless a test set com.google.android.gms.ads.StandIn.fill; a filled ad has fixed texts.
package com.facebook.ads;

import android.content.Context;

import com.google.android.gms.ads.StandIn;

public abstract class NativeAdBase implements Ad {

    private boolean loaded;
    private boolean destroyed;

    /**
     * Context and placement id are ignored.
     */
    NativeAdBase(Context context, String placementId) {
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        final NativeAdListener l = config.listener;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || l == null) {
                    return;
                }
                if (StandIn.fill) {
                    loaded = true;
                    l.onAdLoaded(NativeAdBase.this);
                } else {
                    l.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        });
    }

    public String getAdvertiserName() {
        return loaded ? "Advertiser" : null;
    }

    public String getAdBodyText() {
        return loaded ? "Ad text" : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    /**
     * Does nothing; the real ad detaches the views it was registered with.
     */
    public void unregisterView() {
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public static final class NativeAdLoadConfigBuilder {

        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static final class NativeLoadAdConfig {

        private final NativeAdListener listener;

        private NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
