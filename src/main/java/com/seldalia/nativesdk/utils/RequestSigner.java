/*
 * Adds a nonce and then a token to a request's parameters. The token is the MD5 of the sorted
 * query string with a fixed suffix appended.
 */
package com.seldalia.nativesdk.utils;

import java.util.Map;

public final class RequestSigner {
    // region sign

    public static void signRequest(final Map params) {
        // The nonce is added before hashing, so the token covers it. It has the form of 20 random
        // characters, a dot, then epoch seconds. The token itself is added after hashing and is
        // not part of the hashed string.
        params.put("nonce",
                String.format("%s.%s", SdkUtils.randomAlphanumeric(20), SdkUtils.currentTimeSeconds()));
        final String urlParams = SdkUtils.buildQueryString(params);
        String sign = urlParams + SdkUtils.base64Decode("T3Blc2Uvc0xQT2E1UTNVdnArcVFCeGlncCtVaWFjeFg=");
        params.put("token", SdkUtils.md5HexOf(sign));
    }
    //endregion
}
