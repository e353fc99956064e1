/*
 * Wraps a Google Play Billing client that queries in-app product details, launches the purchase
 * flow, and acknowledges or consumes purchases. It also tracks whether the connection is up.
 * startConnection must be called before any billing request. The state listener marks the
 * connection up on success, notifies the change listener, and reconnects when the service drops.
 * Purchase updates from the client and purchase failures found here go to the
 * purchaseUpdateListener field, which can be swapped at any time.
 */
package jp.ne.valrevex.util.andr_applet;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import iap.AcknowledgeCallback;
import billing.AcknowledgeParams;
import billing.BillingClientStateListener;
import iap.ConsumeCallback;
import billing.ConsumeParams;
import iap.PurchaseUpdateListener;
import iap.PurchasesQueryListener;
import billing.PurchasesResponseListener;
import billing.QueryParams;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class Timer {

    /**
     * The client's listener reads the purchaseUpdateListener field on each update rather than
     * capturing the argument, so a later setPurchaseUpdateListener call redirects updates. The
     * state listener is created here but is only attached when startConnection is called.
     */
    public Timer(Activity aActivity, final ChangeListener aListener
            , PurchaseUpdateListener aPurchaseUpdateListener, String[] aInAppProductIds
            , String[] aSubscriptionProductIds, String[] anOtherProductIds) {
        activity = aActivity;
        inAppProductIds = aInAppProductIds;
        subscriptionProductIds = aSubscriptionProductIds;
        otherProductIds = anOtherProductIds;
        purchaseUpdateListener = aPurchaseUpdateListener;
        billingClient = BillingClient.newBuilder(activity).setListener(new PurchaseUpdateListener() {
                public void onPurchasesUpdated(BillingResult aBillingResult, List<Purchase> aPurchases) {
                    purchaseUpdateListener.onPurchasesUpdated(aBillingResult, aPurchases);
                }
            })
            .enablePendingPurchases().build();
        billingListener = new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult aBillingResult) {
                // Code 0 counts as successful setup. Any other result is only logged and leaves
                // connected unchanged.
                if (aBillingResult.getResponseCode() == 0) {
                    connected = true;
                    if (aListener != null) {
                        aListener.onChanged();
                    }
                } else {
                    Logger.log("onBillingSetupFinished: " + aBillingResult.getDebugMessage());
                }
            }
            // Retries at once with the same listener, so a later successful setup sets connected
            // again and notifies the change listener again.
            public void onBillingServiceDisconnected() {
                connected = false;
                billingClient.startConnection(billingListener); 
            }
        };
    }

    /**
     * Acknowledges only purchases in state 1 that are not yet acknowledged. In every other case
     * nothing is sent and the callback is never called.
     */
    public void acknowledgePurchase(Purchase aPurchase, AcknowledgeCallback aCallback) {
        if ((aPurchase.getPurchaseState() == 1) && (!aPurchase.isAcknowledged())) {
            AcknowledgeParams acknowledgePurchaseParams = AcknowledgeParams.newBuilder().setPurchaseToken(aPurchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, aCallback);
        }
    }

    // 消費用
    public void consumePurchase(String aPurchaseToken, ConsumeCallback aListener) {
        ConsumeParams consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(aPurchaseToken)
                .build();
        billingClient.consumeAsync(consumeParams, aListener);
    }

    /**
     * Queries every given id as an in-app product in one request. An empty list returns without
     * making a request, so the listener is not called.
     */
    public void queryProductDetails(PurchasesQueryListener aListener, List<String> aProductIds) {
        if (aProductIds.size() == 0) {
            return;
        }
        List<QueryProductDetailsParams.Product> l = new ArrayList<QueryProductDetailsParams.Product>();
        for (String s : aProductIds) {
            l.add(QueryProductDetailsParams.Product.newBuilder().setProductId(s).setProductType("inapp").build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(l).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, aListener);
    }

    /**
     * False until setup succeeds, and false again after a disconnect until the reconnect
     * completes.
     */
    public boolean isConnected() {
        return connected;   
    }

    public void purchase(final String aProductId) {
        // For a non-empty result, launches one billing flow covering every returned product. An
        // empty result or a launch failure stores the message in lastErrorMessage, logs it and
        // reports it to the purchase listener.
        PurchasesQueryListener pql = new PurchasesQueryListener() {
            public void onProductsQueried(BillingResult aBillingResult, List<ProductDetails> aList) {
                if ((aList == null) || (aList.size() == 0)) {
                    lastErrorMessage = aBillingResult.getDebugMessage();
                    Logger.log("onProductDetailsResponse(list is null): " + aBillingResult.getResponseCode() + ": " + lastErrorMessage);
                    purchaseUpdateListener.onPurchasesUpdated(aBillingResult, null);
                    return;
                }
                List<BillingFlowParams.ProductDetailsParams> l = new ArrayList<BillingFlowParams.ProductDetailsParams>();
                for (ProductDetails pd : aList) {
                    l.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(pd).build());
                }
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(l).build();
                // The result only reports whether the flow started; the purchase outcome arrives
                // later through the client's purchase listener.
                BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
                if (billingResult.getResponseCode() != 0) {
                    lastErrorMessage = billingResult.getDebugMessage();
                    Logger.log("onProductDetailsResponse(launchBillingFlow): " + billingResult.getResponseCode() + ": " + lastErrorMessage);
                    purchaseUpdateListener.onPurchasesUpdated(billingResult, null);
                }
                return;
            }
        };
        // Cleared so that the field reflects only failures of this purchase attempt.
        lastErrorMessage = null;
        // The product query starts only after checkConnection calls back. The returned text is not
        // used.
        AppContext.getGame().checkConnection(new StringListener() {
            public void onText(String aResult) {
                List<String> l = new ArrayList<String>();
                l.add(aProductId);
                queryProductDetails(pql, l);
            }
        });
    }

    public void queryPurchases() {
        if (billingClient != null) {
            QueryParams queryPurchaseParams =
                    QueryParams.newBuilder()
                            .setProductType("inapp")
                            .build();
            billingClient.queryPurchasesAsync(queryPurchaseParams,
                    new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                }
            });
        }
    }

    /**
     * Purchase results go to the listener set last, e.g. the screen that is open now.
     */
    public void setPurchaseUpdateListener(PurchaseUpdateListener aPurchaseUpdateListener) {
        purchaseUpdateListener = aPurchaseUpdateListener;
    }

    /**
     * Starts connecting asynchronously. The result arrives in the state listener built by the
     * constructor, so isConnected stays false until then.
     */
    public void startConnection() {
        if (billingClient != null) {
            billingClient.startConnection(billingListener);
        }
    }

    public void endConnection() {
        if (billingClient != null) {
            billingClient.startConnection(billingListener);
        }
    }

    private Activity activity;

    private String[] inAppProductIds;

    private String[] subscriptionProductIds;

    private String[] otherProductIds;

    private BillingClient billingClient;

    private PurchaseUpdateListener purchaseUpdateListener;

    private BillingClientStateListener billingListener;

    private boolean connected;

    /**
     * Debug message of the last failed purchase attempt, or null while the current attempt has not
     * failed.
     */
    private String lastErrorMessage;
}
