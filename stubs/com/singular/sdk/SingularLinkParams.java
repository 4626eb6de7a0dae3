// Stand-in for the Singular SDK's SingularLinkParams: the deep link and its pass-through.
package com.singular.sdk;

public class SingularLinkParams {
    private final String deepLink;
    private final String passThrough;

    public SingularLinkParams(String deepLink, String passThrough) {
        this.deepLink = deepLink;
        this.passThrough = passThrough;
    }

    public String getDeeplink() {
        return deepLink;
    }

    public String getPassthrough() {
        return passThrough;
    }
}
