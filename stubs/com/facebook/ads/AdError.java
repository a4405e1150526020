// Stand-in for Facebook Audience Network's com.facebook.ads.AdError (only what the app calls).
package com.facebook.ads;

public class AdError {

    /** What every stand-in load answers unless a test set com.google.android.gms.ads.StandIn.fill. */
    public static final AdError NO_FILL = new AdError(1001, "No Fill");

    /**
     * Kept here, though there is no getErrorCode as the real class has.
     */
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
