// Stand-in for com.android.billingclient.api.ProductDetailsResponseListener (Play Billing Library): results of a product details query.
package iap;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface PurchasesQueryListener {
    void onProductsQueried(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
