/*
 * Holds one process-wide interstitial ad from the Facebook Audience Network library. loadAd builds
 * and requests the ad, and showAd either takes the helper's forced path or shows the ad only once
 * it has loaded. Listener callbacks log to the analytics tracker and set the shared
 * MarkedDaughte.isMainScreenVisible flag, true on load and false on click or dismissal.
 */
package easy.to.read.bible.offline.vjbpnrd;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import easy.to.read.bible.offline.MarkedDaughte;
import easy.to.read.bible.offline.R;

public enum InterstitialAdManager {

    INSTANCE;

    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    /**
     * Null until the first loadAd call and replaced by every later one.
     */
    public InterstitialAd interstitialAd;
    private final AppHelper appHelper = AppHelper.INSTANCE;

    /**
     * Show interstitial ad
     * @param context - Context
     * @return true: the forced path was taken or the interstitial ad is shown, otherwise false.
     */
    public boolean showAd(final Context context) {
        boolean isForceShowAd = appHelper.isForceShowAd(context);
        boolean isAdShown = false;
        // The forced path wins even when an ad is loaded, and it counts as shown whatever the
        // helper does.
        if (isForceShowAd) {
            appHelper.forceShowAd(context, "");
            isAdShown = true;
        } else if (interstitialAd != null && interstitialAd.isAdLoaded() && interstitialAd.show()) {
            isAdShown = true;
        }
        return isAdShown;
    }

    /**
     * Load interstitial ad
     */

    public void loadAd(final Context context) {
        interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.leuikFifty));

        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Retry loading while fewer than 3 attempts have been made
                if (++MarkedDaughte.retryCount < 3) {
                    // The counter is a shared static that nothing here resets, so attempts add up
                    // across loads: errors one and two reload, and the third stops retrying.
                    loadAd(context);
                }
                tracker.logEvent(context, "Facebook Ads", "Interstitial", "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                tracker.logEvent(context, "Facebook Ads", "Interstitial", "Closed");
                MarkedDaughte.isMainScreenVisible = false;
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                MarkedDaughte.isMainScreenVisible = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
                tracker.logEvent(context, "Facebook Ads", "Interstitial", "Clicked");
                MarkedDaughte.isMainScreenVisible = false;
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        // The listener goes in through the load config, so its callbacks use the context passed to
        // this loadAd call.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig()
                .withAdListener(listener)
                .build());
    }
}
