package easy.to.read.bible.offline.vjbpnrd;

import android.content.Context;

import easy.to.read.bible.offline.MarkedDaughte;

class InterstitialLoadCallback extends k3.b_2 {

    final InterstitialAds outer;
    final Context context;
    final String adUnitId;

    InterstitialLoadCallback(InterstitialAds interstitialAds, Context context1, String string) {
        outer = interstitialAds;
        context = context1;
        adUnitId = string;
    }

    /**
     * Clears the ad and retries only while the incremented counter is 3 or less. The counter is
     * shared with show failures and not reset here.
     */
    @Override
    public void a(z2.k_2 loadAdError) {
        outer.interstitialAd = null;
        MarkedDaughte.pageViewCount++;
        if (MarkedDaughte.pageViewCount <= 3)
            outer.loadInterstitial(context, adUnitId);
        outer.analytics.logEvent(context, "Admob", "Interstitial", "Failed: " + loadAdError);
    }

    @Override
    public void b(k3.a_2 interstitialAd) {

        // Marks an ad as ready, which showInterstitial requires before showing.
        MarkedDaughte.isSplashShown = true;
        outer.interstitialAd = interstitialAd;
        interstitialAd.b(new InterstitialShowCallback(this));

    }

}
