// Stand-in for the GameAnalytics SDK (c; A/B = info/verbose log flags, l = a boolean option, n = user id,
// p = initialize, i/j = design event, f = business event): static methods keep what they get.
package com.gameanalytics.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class c {
    public static boolean infoLog;
    public static boolean verboseLog;
    public static boolean lOption;
    public static String userId;
    public static String gameKey;
    public static String gameSecret;
    public static final List<String> eventNames = new ArrayList<>();
    /** Fields of each event in eventNames; null for an event without fields. */
    public static final List<Map<String, Object>> eventFields = new ArrayList<>();
    /** Each entry is {currency, amount, itemType, itemId, cartType, receipt, store, signature}. */
    public static final List<Object[]> businessEvents = new ArrayList<>();

    public static void A(boolean enabled) {
        infoLog = enabled;
    }

    public static void B(boolean enabled) {
        verboseLog = enabled;
    }

    /** A flag whose meaning the callers do not show; only recorded. */
    public static void l(boolean enabled) {
        lOption = enabled;
    }

    public static void n(String id) {
        userId = id;
    }

    public static void p(Context context, String key, String secret) {
        gameKey = key;
        gameSecret = secret;
    }

    public static synchronized void i(String eventId) {
        j(eventId, null);
    }

    public static synchronized void j(String eventId, Map<String, Object> fields) {
        eventNames.add(eventId);
        eventFields.add(fields);
    }

    public static synchronized void f(String currency, int amount, String itemType, String itemId, String cartType,
                                      String receipt, String store, String signature) {
        businessEvents.add(new Object[]{currency, amount, itemType, itemId, cartType, receipt, store, signature});
    }
}
