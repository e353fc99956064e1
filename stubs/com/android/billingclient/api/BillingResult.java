// Stand-in for com.android.billingclient.api.BillingResult (Play Billing Library): a response code and a debug message.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int aResponseCode, String aDebugMessage) {
        responseCode = aResponseCode;
        debugMessage = aDebugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
