// Stand-in for Play Billing Library 4.0.0 SkuDetailsParams and its Builder.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    private String skuType;
    private List<String> skusList;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSkuType() {
        return skuType;
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        /**
         * Missing type or SKU list pass here; Play Billing's build() throws.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
