// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (Play Billing Library): results of a purchase flow.
package iap;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseUpdateListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
