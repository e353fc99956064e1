// Stand-in for com.android.billingclient.api.ConsumeParams (Play Billing Library).
package billing;

public class ConsumeParams {
    private final String purchaseToken;

    private ConsumeParams(String aPurchaseToken) {
        purchaseToken = aPurchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String aPurchaseToken) {
            purchaseToken = aPurchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
