// Stand-in for the Singular SDK's link parameters (f; a = getDeeplink, b = getPassthrough).
package com.singular.sdk;

public class f {
    private final String deepLink;
    private final String passThrough;

    public f(String deepLink, String passThrough) {
        this.deepLink = deepLink;
        this.passThrough = passThrough;
    }

    public String a() {
        return deepLink;
    }

    public String b() {
        return passThrough;
    }
}
