// Stand-in for the Singular SDK's ad revenue event (c; b = withAdUnitId, c = withNetworkName).
package com.singular.sdk;

public class c {
    public final String currency;
    public final double revenue;
    public String adUnitId;

    public c(String platform, String currency, double revenue) {
        this.currency = currency;
        this.revenue = revenue;
    }

    public c b(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public c c(String networkName) {
        return this;
    }
}
