// Stand-in for Google Mobile Ads' com.google.android.gms.ads.interstitial.InterstitialAd. load
// answers onAdFailedToLoad (no fill) on the main looper unless a test set StandIn.fill.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.StandIn;

public abstract class InterstitialAd {

    /**
     * Context, unit id and request are ignored; the library fetches with them.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback loadCallback) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (StandIn.fill) {
                    loadCallback.onAdLoaded(new Filled());
                } else {
                    loadCallback.onAdFailedToLoad(StandIn.noFill());
                }
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    /** A filled ad (tests only): show reports shown, then dismissed. */
    private static final class Filled extends InterstitialAd {

        private FullScreenContentCallback callback;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            // The activity is ignored; nothing is displayed, unlike the library.
            StandIn.showFullScreen(callback);
        }
    }
}
