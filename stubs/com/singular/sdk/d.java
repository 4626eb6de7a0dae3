// Stand-in for the Singular SDK's config (d; a = withCustomUserId, c = withLoggingEnabled,
// b = withLogLevel, e = withSingularLink): holds what it is given, including the deep-link handler.
package com.singular.sdk;

import android.content.Intent;

public class d {
    public final String apiKey;
    public final String secret;
    public String customUserId;
    public boolean dCalled;
    public boolean loggingEnabled;
    public int logLevel = -1;
    public Intent linkIntent;
    public e linkHandler;
    public long linkTimeoutSec;

    public d(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    /** A no-argument option whose meaning the callers do not show; only recorded. */
    public d d() {
        dCalled = true;
        return this;
    }

    public d a(String customUserId) {
        this.customUserId = customUserId;
        return this;
    }

    public d c() {
        loggingEnabled = true;
        return this;
    }

    public d b(int level) {
        logLevel = level;
        return this;
    }

    public d e(Intent intent, e handler, long timeoutSec) {
        linkIntent = intent;
        linkHandler = handler;
        linkTimeoutSec = timeoutSec;
        return this;
    }
}
