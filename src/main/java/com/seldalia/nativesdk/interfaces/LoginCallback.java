package com.seldalia.nativesdk.interfaces;

import com.seldalia.nativesdk.manager.FacebookLoginManager;

/**
 * Reports a login with its code and the account, or null when there is none.
 */
public interface LoginCallback extends FacebookLoginManager.LoginResultListener {
}
