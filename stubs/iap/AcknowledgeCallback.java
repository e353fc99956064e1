// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener (Play Billing Library).
package iap;

import com.android.billingclient.api.BillingResult;

public interface AcknowledgeCallback {
    void onAcknowledged(BillingResult billingResult);
}
