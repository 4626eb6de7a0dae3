// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks and its link builder: the short link is the
// domain plus a short hash of the long link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();
    /** short link -> long link, for every link built. */
    public static final Map<String, String> links = new HashMap<>();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public Builder createDynamicLink() {
        return new Builder();
    }

    public static class Builder {
        private Uri link;
        private String domain;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domain) {
            this.domain = domain;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domain == null || domain.isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("link and domain are required"));
            }
            String base = domain.endsWith("/") ? domain.substring(0, domain.length() - 1) : domain;
            // Made locally with no network call; the real builder gets the suffix from the Dynamic
            // Links service.
            String shortLink = base + "/" + Integer.toHexString(link.toString().hashCode());
            synchronized (links) {
                links.put(shortLink, link.toString());
            }
            return Tasks.forResult(new ShortDynamicLink(Uri.parse(shortLink)));
        }
    }
}
