// Stand-in for com.android.billingclient.api.AcknowledgePurchaseParams (Play Billing Library).
package billing;

public class AcknowledgeParams {

    private AcknowledgeParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /** The stand-in acknowledges every purchase, so the token is not kept. */
        public Builder setPurchaseToken(String aPurchaseToken) {
            return this;
        }

        public AcknowledgeParams build() {
            return new AcknowledgeParams();
        }
    }
}
