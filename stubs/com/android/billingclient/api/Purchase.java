// Stand-in for Play Billing's purchase.
package com.android.billingclient.api;

public class Purchase {
    private final String sku, orderId, purchaseToken, developerPayload;

    /**
     * Play Billing builds a Purchase from order JSON and a signature instead.
     */
    public Purchase(String sku, String orderId, String purchaseToken, String developerPayload) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
    }

    /** getSku */
    public String f() {
        return sku;
    }

    /** getOrderId */
    public String b() {
        return orderId;
    }

    /** getPurchaseToken */
    public String d() {
        return purchaseToken;
    }

    /** getDeveloperPayload */
    public String a() {
        return developerPayload;
    }
}
