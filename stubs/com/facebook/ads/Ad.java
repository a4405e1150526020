// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (audience-network-sdk 5.8.0 can't
// load its dex here and then reports to an outside host). The listeners receive it; the app calls
// nothing on it.
package com.facebook.ads;

/**
 * No methods, unlike the real Ad's loadAd and destroy.
 */
public interface Ad {
}
