/*
 * Load callback for InterstitialAds. On success it stores the ad, sets the ready flag that
 * showInterstitial checks, and attaches a show callback that keeps this object for its context and
 * ad unit id. On failure it clears the ad and reloads, but only while the shared
 * MarkedDaughte.pageViewCount stays at or below 3.
 */
package easy.to.read.bible.offline.vjbpnrd;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import easy.to.read.bible.offline.MarkedDaughte;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    final InterstitialAds outer;
    final Context context;
    final String adUnitId;

    InterstitialLoadCallback(InterstitialAds interstitialAds, Context context, String adUnitId) {
        outer = interstitialAds;
        this.context = context;
        this.adUnitId = adUnitId;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        outer.interstitialAd = null;
        // The counter is shared with the show-failure path, so failures from both paths count
        // toward the same limit. Once it passes 3, no more reloads start.
        MarkedDaughte.pageViewCount++;
        if (MarkedDaughte.pageViewCount <= 3)
            outer.loadInterstitial(context, adUnitId);
        outer.analytics.logEvent(context, "Admob", "Interstitial", "Failed: " + loadAdError);
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {

        MarkedDaughte.isSplashShown = true;
        outer.interstitialAd = interstitialAd;
        interstitialAd.setFullScreenContentCallback(new InterstitialShowCallback(this));

    }

}
