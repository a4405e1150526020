// Stand-in for Google Mobile Ads (play-services-ads is not served in the 20-22 API the app calls).
// Not part of the vendor SDK: the switch that makes every ad stand-in answer "filled" instead of
// "no fill", and the main-looper posting they share. Only tests set `fill`.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class StandIn {

    /** False (default): every load answers onAdFailedToLoad with NO_FILL. Only a test sets true. */
    public static volatile boolean fill = false;

    public static final int ERROR_CODE_NO_FILL = 3;

    private StandIn() {
    }

    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }

    /** The native ad a filled AdLoader hands over. */
    public static com.google.android.gms.ads.nativead.NativeAd nativeAd() {
        return new com.google.android.gms.ads.nativead.NativeAd() {
            @Override
            public void destroy() {
            }
        };
    }

    /** A filled full-screen ad's show: reports shown, then dismissed. */
    public static void showFullScreen(final FullScreenContentCallback cb) {
        if (cb == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // Dismissal follows at once; a library ad stays up until the user closes it.
                cb.onAdShowedFullScreenContent();
                cb.onAdDismissedFullScreenContent();
            }
        });
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
