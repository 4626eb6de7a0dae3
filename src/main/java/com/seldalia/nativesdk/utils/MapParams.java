/*
 * Reads typed values from a loosely typed parameter map by calling toString on the stored value. A
 * missing map, missing key or unparsable value yields a default.
 */
package com.seldalia.nativesdk.utils;

import java.util.Map;

public final class MapParams {

    /**
     * Example: "12" gives 12, while "12.5" or "abc" give defaultValue through parseIntOrDefault.
     */
    public static int getIntParam(final Map<String, Object> params, final String name, final int defaultValue) {
        if (params != null) {
            final Object value = params.get(name);
            if (value != null) {
                return SdkUtils.parseIntOrDefault(value.toString(), defaultValue);
            }
        }
        return defaultValue;
    }

    public static String getNameParam(final Map params) {
        if (params != null) {
            final Object value = params.get("name");
            if (value != null) {
                return value.toString();
            }
        }
        return null;
    }

    /**
     * parseBoolean is true only for "true" in any case; anything else, including "yes" or "1",
     * gives false.
     */
    public static boolean getRetryOnConnectionFailure(final Map params) {
        if (params != null) {
            final Object value = params.get("retryOnConnectionFailure");
            if (value != null) {
                try {
                    return Boolean.parseBoolean(value.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
