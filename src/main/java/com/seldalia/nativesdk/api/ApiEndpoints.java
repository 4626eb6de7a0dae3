/*
 * Holds the backend endpoint URLs as mutable static fields. They start as relative paths, and
 * initUrls turns them into absolute URLs once. The host is a built-in default unless a string
 * resource supplies one starting with "http". Callers such as OrderService read the fields
 * directly, so initUrls must run before any request is sent.
 */
package com.seldalia.nativesdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.seldalia.nativesdk.LogHelper;
import com.seldalia.nativesdk.ResourceIds;
import com.seldalia.nativesdk.StringBuilderFactory;

/**
 * 后端接口 URL 与 host。
 */
public final class ApiEndpoints {

    /**
     * Set before the URLs are rewritten, so a later call returns early instead of prefixing the
     * host a second time.
     */
    public static boolean initialized = false;

    public static String syncOrderUrl = "/order/sync";
    public static String consumeOrderUrl = "/order/consume";
    public static String versionUrl = "/version";
    public static String redeemUrl = "/player/redeem";
    public static String crossingUrl = "/crossing";

    public static synchronized void initUrls(Context context) {
        if (initialized) {
            return;
        }

        initialized = true;

        String orderHost = "https://api.backend.example";

        String hostFromRes = context.getString(ResourceIds.apiHost);
        // Only a non-empty value beginning with "http" replaces the default; any other value keeps
        // the built-in host.
        if (!TextUtils.isEmpty(hostFromRes) && hostFromRes.startsWith("http")) {
            orderHost = hostFromRes;
            LogHelper.logConcat("api v3 host override: ", orderHost);
        }

        // Each field is prefixed in place, for example "/order/sync" becomes the host followed by
        // "/order/sync".
        ApiEndpoints.syncOrderUrl = StringBuilderFactory.create(orderHost).append(ApiEndpoints.syncOrderUrl).toString();
        ApiEndpoints.consumeOrderUrl = StringBuilderFactory.create(orderHost).append(ApiEndpoints.consumeOrderUrl).toString();
        ApiEndpoints.versionUrl = StringBuilderFactory.create(orderHost).append(ApiEndpoints.versionUrl).toString();
        ApiEndpoints.redeemUrl = StringBuilderFactory.create(orderHost).append(ApiEndpoints.redeemUrl).toString();
        ApiEndpoints.crossingUrl = StringBuilderFactory.create(orderHost).append(ApiEndpoints.crossingUrl).toString();
    }


}
