// Stand-in for com.google.android.gms.ads.RequestConfiguration (Google Mobile Ads): ad request settings.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    /**
     * Unlike the library, no getter reads back the stored test device ids.
     */
    private final List<String> testDeviceIds;

    private RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public static class Builder {
        private List<String> testDeviceIds;

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds);
        }
    }
}
