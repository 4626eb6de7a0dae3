// Stand-in for the Singular SDK's SingularLinkHandler: a test calls Singular.config.linkHandler.onResolved(...).
package com.singular.sdk;

public interface SingularLinkHandler {
    void onResolved(SingularLinkParams params);
}
