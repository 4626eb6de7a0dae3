// Stand-in for the Singular SDK's SingularConfig: keeps the deep-link handler.
package com.singular.sdk;

import android.content.Intent;

public class SingularConfig {
    public SingularLinkHandler linkHandler;

    /**
     * The key, the secret and every option except the link handler are dropped here.
     */
    public SingularConfig(String apiKey, String secret) {
    }

    public SingularConfig withOAIDCollection() {
        return this;
    }

    public SingularConfig withCustomUserId(String customUserId) {
        return this;
    }

    public SingularConfig withLoggingEnabled() {
        return this;
    }

    public SingularConfig withLogLevel(int level) {
        return this;
    }

    public SingularConfig withSingularLink(Intent intent, SingularLinkHandler handler, long timeoutSec) {
        linkHandler = handler;
        return this;
    }
}
