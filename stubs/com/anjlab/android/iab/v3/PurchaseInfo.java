// Stand-in for the in-app billing library's PurchaseInfo (see BillingProcessor): the product bought.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {

    /**
     * The real PurchaseInfo holds response data and a signature instead.
     */
    public final String productId;

    public PurchaseInfo(String productId) {
        this.productId = productId;
    }
}
