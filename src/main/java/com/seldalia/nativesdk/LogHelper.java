/*
 * Joins two strings and passes the result to the SDK debug logger.
 */
package com.seldalia.nativesdk;

import com.seldalia.nativesdk.utils.SdkUtils;

public final class LogHelper {
    public static void logConcat(String prefix, String suffix) {
        SdkUtils.logDebug(prefix + suffix);
    }
}
