// Stand-in for the Singular SDK's entry point, Singular: keeps the config, events, ad revenue events and
// the FCM token.
package com.singular.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Singular {
    public static SingularConfig config;
    /**
     * Events are kept in these public lists for inspection instead of being sent on as the
     * Singular SDK does.
     */
    public static final List<String> eventNames = new ArrayList<>();
    /** Arguments of each event in eventNames; null for an event without arguments. */
    public static final List<JSONObject> eventArgs = new ArrayList<>();
    public static final List<SingularAdData> adRevenues = new ArrayList<>();
    public static String fcmToken;

    public static boolean init(Context context, SingularConfig singularConfig) {
        config = singularConfig;
        return true;
    }

    public static synchronized boolean event(String name) {
        return eventJSON(name, null);
    }

    public static synchronized boolean eventJSON(String name, JSONObject args) {
        eventNames.add(name);
        eventArgs.add(args);
        return true;
    }

    public static synchronized void adRevenue(SingularAdData adRevenue) {
        adRevenues.add(adRevenue);
    }

    public static synchronized boolean revenue(String currency, double amount, Object purchase) {
        return true;
    }

    public static void setFCMDeviceToken(String token) {
        fcmToken = token;
    }
}
