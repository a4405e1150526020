// Stand-in for Google Mobile Ads' com.google.android.gms.ads.appopen.AppOpenAd (the 5-argument
// load with orientation). load answers onAdFailedToLoad (no fill) on the main looper unless a test
// set StandIn.fill.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.StandIn;

public abstract class AppOpenAd {

    /**
     * Context, unit id, request and orientation are all ignored here; the library fetches the ad
     * with them.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            final AppOpenAdLoadCallback loadCallback) {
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

    public abstract static class AppOpenAdLoadCallback {

        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }

    /** A filled ad (tests only): show reports shown, then dismissed. */
    private static final class Filled extends AppOpenAd {

        private FullScreenContentCallback callback;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            // The activity is ignored; the library displays the ad over it.
            StandIn.showFullScreen(callback);
        }
    }
}
