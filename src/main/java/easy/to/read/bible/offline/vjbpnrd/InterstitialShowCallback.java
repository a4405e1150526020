/*
 * Full-screen callback for the interstitial. It reaches the InterstitialAds singleton through the
 * load callback. Dismissal or a click clears the ready flag, so showInterstitial does nothing
 * until another successful load sets it again; dismissal does not start a new load itself. A show
 * failure uses the same limited reload rule as a load failure.
 */
package easy.to.read.bible.offline.vjbpnrd;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import easy.to.read.bible.offline.MarkedDaughte;

class InterstitialShowCallback extends FullScreenContentCallback {

    final InterstitialLoadCallback loadCallback;

    InterstitialShowCallback(InterstitialLoadCallback interstitialLoadCallback) {
        loadCallback = interstitialLoadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Clearing the ad after dismissal keeps a used interstitial from being shown again.
        loadCallback.outer.interstitialAd = null;
        loadCallback.outer.analytics.logEvent(loadCallback.context, "Admob", "Interstitial", "Closed");
        MarkedDaughte.isSplashShown = false;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        loadCallback.outer.interstitialAd = null;
        // Counts toward the same pageViewCount limit as load failures, so reloads stop once it
        // exceeds 3.
        MarkedDaughte.pageViewCount++;
        if (MarkedDaughte.pageViewCount <= 3)
            loadCallback.outer.loadInterstitial(loadCallback.context, loadCallback.adUnitId);
        loadCallback.outer.analytics.logEvent(loadCallback.context, "Admob", "Interstitial", "Failed: " + adError);
    }

    @Override
    public void onAdClicked() {
        loadCallback.outer.analytics.logEvent(loadCallback.context, "Admob", "Interstitial", "Clicked");
        MarkedDaughte.isSplashShown = false;
    }

    @Override
    public void onAdShowedFullScreenContent() {
    }

}
