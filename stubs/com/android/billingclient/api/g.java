// Stand-in for Play Billing's BillingResult (shortened name g): b = response code, a = debug message.
package com.android.billingclient.api;

public class g {
    private final int code;
    private final String message;

    public g(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int b() {
        return code;
    }

    public String a() {
        return message;
    }
}
