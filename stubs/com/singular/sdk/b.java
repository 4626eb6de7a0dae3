// Stand-in for the Singular SDK's entry point (b; j = init, f/h = event, a = adRevenue, m = revenue,
// n = setFCMDeviceToken): keeps the config, events, ad revenue events and the FCM token.
package com.singular.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class b {
    public static d config;
    public static final List<String> eventNames = new ArrayList<>();
    /** Arguments of each event in eventNames; null for an event without arguments. */
    public static final List<JSONObject> eventArgs = new ArrayList<>();
    public static final List<c> adRevenues = new ArrayList<>();
    public static String fcmToken;

    public static boolean j(Context context, d singularConfig) {
        config = singularConfig;
        return true;
    }

    public static synchronized boolean f(String name) {
        return h(name, null);
    }

    public static synchronized boolean h(String name, JSONObject args) {
        eventNames.add(name);
        eventArgs.add(args);
        return true;
    }

    public static synchronized void a(c adRevenue) {
        adRevenues.add(adRevenue);
    }

    public static synchronized boolean m(String currency, double amount, Object purchase) {
        return true;
    }

    public static void n(String token) {
        fcmToken = token;
    }
}
