// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdListener.
package com.facebook.ads;

/**
 * Does not extend AdListener here.
 */
public interface NativeAdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onMediaDownloaded(Ad ad);
}
