// Stand-in for the Singular SDK's config (d; a = withCustomUserId, c = withLoggingEnabled,
// b = withLogLevel, e = withSingularLink): keeps the deep-link handler.
package com.singular.sdk;

import android.content.Intent;

public class d {
    public e linkHandler;

    public d(String apiKey, String secret) {
    }

    /** A no-argument option whose meaning the callers do not show. */
    public d d() {
        return this;
    }

    public d a(String customUserId) {
        return this;
    }

    public d c() {
        return this;
    }

    public d b(int level) {
        return this;
    }

    public d e(Intent intent, e handler, long timeoutSec) {
        linkHandler = handler;
        return this;
    }
}
