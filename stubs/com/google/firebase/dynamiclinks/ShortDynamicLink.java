// Stand-in for Firebase Dynamic Links' ShortDynamicLink (c0 = getShortLink).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class ShortDynamicLink {
    private final Uri shortLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    public Uri c0() {
        return shortLink;
    }
}
