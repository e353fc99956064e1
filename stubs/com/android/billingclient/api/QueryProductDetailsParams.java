// Stand-in for com.android.billingclient.api.QueryProductDetailsParams (Play Billing Library): the products a details query asks for.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {

    public static final class Product {
        private final String productId;

        private Product(String aProductId) {
            productId = aProductId;
        }

        String getProductId() {
            return productId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String productId;

            public Builder setProductId(String aProductId) {
                productId = aProductId;
                return this;
            }

            /** The stand-in lists every id whatever its type. */
            public Builder setProductType(String aProductType) {
                return this;
            }

            public Product build() {
                return new Product(productId);
            }
        }
    }

    public static final class Builder {
        private List<Product> productList;

        public Builder setProductList(List<Product> aProductList) {
            productList = aProductList;
            return this;
        }

        /**
         * There is no check on the list, while the library's build throws IllegalArgumentException
         * for an empty list or mixed product types.
         */
        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(productList);
        }
    }

    private final List<Product> productList;

    private QueryProductDetailsParams(List<Product> aProductList) {
        productList = aProductList;
    }

    List<Product> getProductList() {
        return productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
