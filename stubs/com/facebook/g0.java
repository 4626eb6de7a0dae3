// Stand-in for Facebook's FacebookException (shortened name g0).
package com.facebook;

public class g0 extends RuntimeException {
    public g0(String message) {
        super(message);
    }
}
