// Stand-in for com.android.billingclient.api.QueryPurchasesParams (Play Billing Library).
package billing;

public class QueryParams {

    private QueryParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /** The stand-in owns nothing of any type. */
        public Builder setProductType(String aProductType) {
            return this;
        }

        public QueryParams build() {
            return new QueryParams();
        }
    }
}
