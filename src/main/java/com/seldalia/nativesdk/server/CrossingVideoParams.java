/*
 * Builds the query map for the crossing-video request from the package name, a fixed platform
 * value of "1" and the configured language.
 */
package com.seldalia.nativesdk.server;

import com.seldalia.nativesdk.lib.AppConfig;

import java.util.HashMap;

public final class CrossingVideoParams extends HashMap<String, String> {

    public CrossingVideoParams(String pkgName) {
        put("package_name", pkgName);
        put("platform", "1");
        put("lang", AppConfig.language);
    }
}
