// Stand-in for the GameAnalytics SDK's GameAnalytics: design events are kept; the rest are accepted.
package com.gameanalytics.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameAnalytics {
    public static final List<String> eventNames = new ArrayList<>();
    /** Fields of each event in eventNames; null for an event without fields. */
    public static final List<Map<String, Object>> eventFields = new ArrayList<>();

    public static void setEnabledInfoLog(boolean enabled) {
    }

    public static void setEnabledVerboseLog(boolean enabled) {
    }

    public static void configureAutoDetectAppVersion(boolean enabled) {
    }

    public static void configureUserId(String id) {
    }

    /**
     * This does nothing; the SDK starts its session here.
     */
    public static void initialize(Context context, String key, String secret) {
    }

    public static synchronized void addDesignEvent(String eventId) {
        addDesignEvent(eventId, null);
    }

    public static synchronized void addDesignEvent(String eventId, Map<String, Object> fields) {
        eventNames.add(eventId);
        eventFields.add(fields);
    }

    /**
     * Business events are dropped, unlike the SDK, which queues them for sending.
     */
    public static synchronized void addBusinessEvent(String currency, int amount, String itemType, String itemId,
                                                     String cartType, String receipt, String store, String signature) {
    }
}
