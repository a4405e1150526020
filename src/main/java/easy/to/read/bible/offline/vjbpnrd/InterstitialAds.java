package easy.to.read.bible.offline.vjbpnrd;

import android.content.Context;

import easy.to.read.bible.offline.MarkedDaughte;

public enum InterstitialAds {

    INSTANCE;

    public k3.a_2 interstitialAd;
    final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper preferences = AppHelper.INSTANCE;
    private boolean isShown;

    public void loadInterstitial(Context context, String id) {

        k3.a_2.a(context, id, new z2.e_2.a_2().c(), new InterstitialLoadCallback(this, context, id));

    }

    /**
     * A pending skip is consumed, and nothing is shown in that call. A show needs a loaded ad and
     * isSplashShown. isShown is never reset here, so once set this keeps returning true.
     */
    public synchronized boolean showInterstitial(Context context, e.b_2 activity) {

        if (preferences.shouldSkipAd(context)) {
            preferences.setAdSkip(context, "");
        } else if (interstitialAd != null && MarkedDaughte.isSplashShown) {
            isShown = true;
            interstitialAd.d(activity);
        }

        return isShown;

    }

}
