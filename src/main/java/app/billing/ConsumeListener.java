/*
 * Finishes the consumable path started by AcknowledgeListener: only after the billing call reports
 * the purchase consumed does the screen record it with handlePurchase and show layer 3. Other
 * results mirror the acknowledge step. Cancel returns to list layer 1, already-owned shows layer
 * 5, and other codes are logged and shown as an error on layer 4 with the code and debug message.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import iap.ConsumeCallback;

import jp.ne.valrevex.util.andr_applet.AppContext;

import logging.Logger;

	class ConsumeListener implements ConsumeCallback {
		final AcknowledgeListener acknowledgeListener;
		ConsumeListener(AcknowledgeListener l) {
			this.acknowledgeListener = l;
		}

		@Override
		public void onConsumed(BillingResult billingResult, String purchaseToken) {
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				//Only when consumed
				acknowledgeListener.purchaseScreen.handlePurchase(acknowledgeListener.purchase);
				acknowledgeListener.purchaseScreen.changeLayer(3);
			} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
				//Canceled by the user.
				acknowledgeListener.purchaseScreen.changeLayer(1);
			} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
				acknowledgeListener.purchaseScreen.statusMessage = AppContext.getCommonText().getRawString("iap_already_bought");
				acknowledgeListener.purchaseScreen.changeLayer(5);
			} else {
				Logger.log("consumePurchase: " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());
				acknowledgeListener.purchaseScreen.statusMessage  = AppContext.getCommonText().getRawString("ERROR_CONNECTION")
						+ "\n(Error code: " + billingResult.getResponseCode() + ", error message: " + billingResult.getDebugMessage() + ")";
				acknowledgeListener.purchaseScreen.changeLayer(4);  //error
			}
		}
	}
