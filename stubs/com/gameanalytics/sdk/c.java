// Stand-in for the GameAnalytics SDK (c; A/B = info/verbose log flags, l = a boolean option, n = user id,
// p = initialize, i/j = design event, f = business event): design events are kept; the rest are accepted.
package com.gameanalytics.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class c {
    public static final List<String> eventNames = new ArrayList<>();
    /** Fields of each event in eventNames; null for an event without fields. */
    public static final List<Map<String, Object>> eventFields = new ArrayList<>();

    public static void A(boolean enabled) {
    }

    public static void B(boolean enabled) {
    }

    public static void l(boolean enabled) {
    }

    public static void n(String id) {
    }

    public static void p(Context context, String key, String secret) {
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
    }
}
