// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest): an empty ad request and its builder.
package com.google.android.gms.ads;

public class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
