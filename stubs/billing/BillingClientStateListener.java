// Stand-in for com.android.billingclient.api.BillingClientStateListener (Play Billing Library).
package billing;

import com.android.billingclient.api.BillingResult;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
