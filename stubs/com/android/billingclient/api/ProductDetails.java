// Stand-in for com.android.billingclient.api.ProductDetails (Play Billing Library): a listed product; the title is its id, description and price are empty.
package com.android.billingclient.api;

public class ProductDetails {

    public static final class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return "";
        }
    }

    private final String productId;

    ProductDetails(String aProductId) {
        productId = aProductId;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return productId;
    }

    public String getDescription() {
        return "";
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }
}
