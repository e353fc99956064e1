/*
 * Reacts to the result of acknowledging one purchase made on a PurchaseScreen. On success it
 * matches the purchase's product ids against the screen's skus. A consumable match is passed to
 * the billing object's consumePurchase, with a ConsumeListener that finishes the flow. Any other
 * match is recorded at once through handlePurchase, and the screen moves to layer 3. Cancel,
 * already-owned and other failures set the status message where needed and switch the screen to
 * layers 1, 5 and 4.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import iap.AcknowledgeCallback;

import java.util.List;

import jp.ne.valrevex.util.andr_applet.AppContext;

import logging.Logger;

	class AcknowledgeListener implements AcknowledgeCallback {
		/**
		 * Both fields stay readable by ConsumeListener, which reaches the screen and the purchase
		 * only through this listener.
		 */
		final PurchaseScreen purchaseScreen;
		final Purchase purchase;
		AcknowledgeListener(PurchaseScreen purchaseScreen, Purchase purchase) {
			this.purchaseScreen = purchaseScreen;
			this.purchase = purchase;
		}

		@Override
		public void onAcknowledged(BillingResult billingResult) {
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				//find the purchase product
				if (purchaseScreen.consumables != null) {
					// Index i is shared by skus and consumables, so both arrays must line up entry
					// for entry.
					for (int i = purchaseScreen.skus.length - 1; i >= 0; i--) {
						List<String> products = purchase.getProducts();
						for (String product : products) {
							if (product.equals(purchaseScreen.skus[i])) {
								//Search for a consumable
								if (purchaseScreen.consumables[i]) {
									//Consume and allow re-purchase
									purchaseScreen.billing.consumePurchase(purchase.getPurchaseToken(), new ConsumeListener(this));
								} else {
									//If not consumable, the purchase is over.
									purchaseScreen.handlePurchase(purchase);
									purchaseScreen.changeLayer(3);
								}
								// This break leaves only the product loop; the sku loop keeps
								// running, so a purchase whose products match several skus is
								// handled once per match.
								break;
							}
						}
					}
				}
			} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
				//Canceled by the user.
				purchaseScreen.changeLayer(1);
			} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
				purchaseScreen.statusMessage = AppContext.getCommonText().getRawString("iap_already_bought");
				purchaseScreen.changeLayer(5);
			} else {
				Logger.log("acknowledgePurchase: " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());
				purchaseScreen.statusMessage = AppContext.getCommonText().getRawString("ERROR_CONNECTION")
						+ "\n(Error code: " + billingResult.getResponseCode() + ", error message: " + billingResult.getDebugMessage() + ")";
				purchaseScreen.changeLayer(4);  //error
			}
		}
	}
