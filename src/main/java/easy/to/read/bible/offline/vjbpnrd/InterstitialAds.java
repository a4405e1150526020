/*
 * Enum singleton holding the current AdMob interstitial. loadInterstitial starts an asynchronous
 * load whose callback stores the ad in interstitialAd and sets MarkedDaughte.isSplashShown.
 * showInterstitial shows the ad only when both are set, and the show callback clears them again.
 */
package easy.to.read.bible.offline.vjbpnrd;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import easy.to.read.bible.offline.MarkedDaughte;

public enum InterstitialAds {

    INSTANCE;

    public InterstitialAd interstitialAd;
    final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private boolean isShown;

    public void loadInterstitial(Context context, String id) {

        InterstitialAd.load(context, id, new AdRequest.Builder().build(), new InterstitialLoadCallback(this, context, id));

    }

    /**
     * A pending skip request is used up instead of showing the ad. isShown is set only here and is
     * not cleared in this class.
     */
    public synchronized boolean showInterstitial(Context context, AppCompatActivity activity) {

        if (appHelper.shouldSkipAd(context)) {
            appHelper.setAdSkip(context, "");
        } else if (interstitialAd != null && MarkedDaughte.isSplashShown) {
            isShown = true;
            interstitialAd.show(activity);
        }

        return isShown;

    }

}
