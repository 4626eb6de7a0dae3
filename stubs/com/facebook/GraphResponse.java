// Stand-in for Facebook's GraphResponse: the body or the error of one request.
package com.facebook;

public class GraphResponse {
    private final Object body;
    private final String error;

    GraphResponse(Object body, String error) {
        this.body = body;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? "error: " + error : body) + "}";
    }
}
