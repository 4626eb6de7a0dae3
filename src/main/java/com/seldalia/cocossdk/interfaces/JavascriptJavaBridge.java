/*
 * Implemented by the host; GameActivity's lambda records and prints each script.
 */
package com.seldalia.cocossdk.interfaces;

/**
 * The game's script engine; CocosManager hands it each callback as one line of JavaScript.
 */
public interface JavascriptJavaBridge {
    void evalString(String script);
}
