// Stand-in for the Singular SDK's link handler (e; a = onResolved): a test calls b.config.linkHandler.a(new f(...)).
package com.singular.sdk;

public interface e {
    void a(f params);
}
