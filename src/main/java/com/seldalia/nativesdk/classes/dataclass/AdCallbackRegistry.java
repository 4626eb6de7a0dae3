/*
 * register stores a callback under a fresh key and returns that key: the first call gives ad_1,
 * the next ad_2, and so on. The atomic counter keeps keys unique across threads. A null callback
 * is refused by ConcurrentHashMap with a NullPointerException.
 */
package com.seldalia.nativesdk.classes.dataclass;

import com.seldalia.nativesdk.interfaces.AdCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The ad callbacks waiting for an answer, each under the key that the ad is known by.
 */
public final class AdCallbackRegistry {
    public static final Map<String, AdCallback> callbacks = new ConcurrentHashMap<>();
    private static final AtomicInteger counter = new AtomicInteger();

    public static String register(AdCallback callback) {
        String key = "ad_" + counter.incrementAndGet();
        callbacks.put(key, callback);
        return key;
    }
}
