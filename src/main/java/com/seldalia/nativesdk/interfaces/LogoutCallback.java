/*
 * Signals that a logout finished; it carries no code or data.
 */
package com.seldalia.nativesdk.interfaces;

public interface LogoutCallback {
    void onLogout();
}
