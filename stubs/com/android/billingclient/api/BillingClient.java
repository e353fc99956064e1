// Stand-in for com.android.billingclient.api.BillingClient (Play Billing Library): answers "not purchased"; every answer is posted on the main looper.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import billing.AcknowledgeParams;
import billing.BillingClientStateListener;
import billing.ConsumeParams;
import billing.PurchasesResponseListener;
import billing.QueryParams;
import iap.AcknowledgeCallback;
import iap.ConsumeCallback;
import iap.PurchaseUpdateListener;
import iap.PurchasesQueryListener;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class Builder {
        private PurchaseUpdateListener listener;

        public Builder setListener(PurchaseUpdateListener aListener) {
            listener = aListener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Set only by a test's own call; the app never calls it. */
    private static volatile boolean nextFlowBuys;

    /**
     * Test hook (the app never calls it): the next purchase flow ends with a purchase of the
     * requested products (state purchased, not acknowledged) instead of "user cancelled".
     */
    public static void buyOnNextFlowForTest() {
        nextFlowBuys = true;
    }

    public static Builder newBuilder(Context aContext) {
        return new Builder();
    }

    private final PurchaseUpdateListener purchaseListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchaseUpdateListener aListener) {
        purchaseListener = aListener;
    }

    private static BillingResult result(int aCode) {
        return new BillingResult(aCode, "");
    }

    public void startConnection(final BillingClientStateListener aListener) {
        handler.post(() -> aListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
    }

    /**
     * Makes one details object for each requested id, while the library returns details only for
     * products configured for the app.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams aParams, final PurchasesQueryListener aListener) {
        final List<ProductDetails> list = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product p : aParams.getProductList()) {
            list.add(new ProductDetails(p.getProductId()));
        }
        handler.post(() -> aListener.onProductsQueried(result(BillingResponseCode.OK), list));
    }

    /**
     * No purchase screen opens. The outcome is posted at once, and this call always reports OK.
     */
    public BillingResult launchBillingFlow(android.app.Activity aActivity, BillingFlowParams aParams) {
        if (nextFlowBuys) {
            nextFlowBuys = false;
            final List<Purchase> purchases = new ArrayList<Purchase>();
            for (BillingFlowParams.ProductDetailsParams p : aParams.getProductDetailsParamsList()) {
                String id = p.getProductDetails().getProductId();
                List<String> products = new ArrayList<String>();
                products.add(id);
                purchases.add(new Purchase(products, "token-" + id));
            }
            handler.post(() -> purchaseListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
        } else {
            handler.post(() -> purchaseListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        }
        return result(BillingResponseCode.OK);
    }

    /**
     * Always reports OK without checking the token, whereas the library asks the billing service.
     */
    public void acknowledgePurchase(AcknowledgeParams aParams, final AcknowledgeCallback aCallback) {
        handler.post(() -> aCallback.onAcknowledged(result(BillingResponseCode.OK)));
    }

    public void consumeAsync(final ConsumeParams aParams, final ConsumeCallback aCallback) {
        handler.post(() -> aCallback.onConsumed(result(BillingResponseCode.OK), aParams.getPurchaseToken()));
    }

    /**
     * Always gives an empty list, while the library returns the purchases the user owns.
     */
    public void queryPurchasesAsync(QueryParams aParams, final PurchasesResponseListener aListener) {
        handler.post(() -> aListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<Purchase>()));
    }
}
