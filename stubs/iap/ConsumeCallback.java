// Stand-in for com.android.billingclient.api.ConsumeResponseListener (Play Billing Library).
package iap;

import com.android.billingclient.api.BillingResult;

public interface ConsumeCallback {
    void onConsumed(BillingResult billingResult, String purchaseToken);
}
