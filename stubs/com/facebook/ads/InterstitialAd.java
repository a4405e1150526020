// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd. loadAd answers onError
// (no fill) on the main looper unless a test set com.google.android.gms.ads.StandIn.fill.
package com.facebook.ads;

import android.content.Context;

import com.google.android.gms.ads.StandIn;

public class InterstitialAd implements Ad {

    private boolean loaded;
    private InterstitialAdListener listener;

    /**
     * Context and placement id are ignored, and no request is ever made.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        final InterstitialAdListener l = config.listener;
        listener = l;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (StandIn.fill) {
                    loaded = true;
                    l.onAdLoaded(InterstitialAd.this);
                } else {
                    l.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** A filled ad (tests only) reports displayed, then dismissed; an ad is shown once. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        final InterstitialAdListener l = listener;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                // onLoggingImpression, which the real ad reports when shown, is never called.
                l.onInterstitialDisplayed(InterstitialAd.this);
                l.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }

    public static final class InterstitialAdLoadConfigBuilder {

        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    public static final class InterstitialLoadAdConfig {

        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
