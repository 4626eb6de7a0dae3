// Stand-in for Facebook's CallbackManager implementation, which CallbackManager.Factory.create() returns.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {
    private final Map<Integer, CallbackManager> handlers = new HashMap<>();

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
