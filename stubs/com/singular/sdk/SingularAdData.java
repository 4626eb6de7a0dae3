// Stand-in for the Singular SDK's ad revenue event, SingularAdData.
package com.singular.sdk;

public class SingularAdData {
    public final String currency;
    public final double revenue;
    public String adUnitId;

    public SingularAdData(String platform, String currency, double revenue) {
        this.currency = currency;
        this.revenue = revenue;
    }

    public SingularAdData withAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    /**
     * The network name is dropped here, as is the platform.
     */
    public SingularAdData withNetworkName(String networkName) {
        return this;
    }
}
