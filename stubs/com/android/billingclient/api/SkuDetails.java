// Stand-in for Play Billing's product details.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    /** getSku */
    public String c() {
        return sku;
    }

    /** getPrice */
    public String b() {
        return price;
    }
}
