// Stand-in for Facebook's GraphResponse (shortened name q0): the body or the error of one request.
package com.facebook;

public class q0 {
    private final Object body;
    private final String error;

    q0(Object body, String error) {
        this.body = body;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? "error: " + error : body) + "}";
    }
}
