// Stand-in for com.android.billingclient.api.Purchase (Play Billing Library): a purchased, not yet acknowledged purchase.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final List<String> products;
    private final String purchaseToken;

    Purchase(List<String> aProducts, String aPurchaseToken) {
        products = aProducts;
        purchaseToken = aPurchaseToken;
    }

    /** 1 = PURCHASED. */
    public int getPurchaseState() {
        // Fixed here, while the library reads the state from the purchase data.
        return 1;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }
}
