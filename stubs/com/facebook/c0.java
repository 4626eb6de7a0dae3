// Stand-in for Facebook's CallbackManager implementation (shortened name c0; c0.a.a() is its factory).
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class c0 implements CallbackManager {
    private final Map<Integer, CallbackManager> handlers = new HashMap<>();

    public static final class a {
        public static c0 a() {
            return new c0();
        }
    }

    // The login manager registers what handles its request code.
    public void register(int requestCode, CallbackManager handler) {
        handlers.put(requestCode, handler);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        CallbackManager handler = handlers.get(requestCode);
        return handler != null && handler.onActivityResult(requestCode, resultCode, data);
    }
}
