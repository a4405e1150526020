// Stand-in for the in-app billing library (anjlab iab v3 BillingProcessor) used by the remove-ads
// screen raspnjehoad.ApostleExample. It never reaches a store: it answers UNPAID. isPurchased is
// false and purchase() reports a billing error, unless a test's own call to setPurchasedForTest
// marks a product as bought.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {

    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final Set<String> purchased = new HashSet<>();

    private final IBillingHandler handler;
    private boolean initialized;

    /**
     * Context and license key are dropped; the real processor uses the key to verify purchase
     * signatures.
     */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    /** Tests only: marks a product as bought (or not). */
    public static void setPurchasedForTest(String productId, boolean bought) {
        synchronized (purchased) {
            if (bought) {
                purchased.add(productId);
            } else {
                purchased.remove(productId);
            }
        }
    }

    public void initialize() {
        initialized = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onBillingInitialized();
                }
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isPurchased(String productId) {
        synchronized (purchased) {
            return purchased.contains(productId);
        }
    }

    /** No store here: the purchase never goes through; a bought product is reported as such. */
    public boolean purchase(Activity activity, final String productId) {
        post(new Runnable() {
            @Override
            public void run() {
                if (handler == null) {
                    return;
                }
                if (isPurchased(productId)) {
                    handler.onProductPurchased(productId, new PurchaseInfo(productId));
                } else {
                    handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
                }
            }
        });
        return initialized;
    }

    /**
     * Only clears the flag; the real release also unbinds from the store's billing service.
     */
    public void release() {
        initialized = false;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }
}
