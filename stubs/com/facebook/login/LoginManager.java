// Stand-in for Facebook's LoginManager. Test hook: the next login's outcome.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int SUCCESS = 0, CANCEL = 1, ERROR = 2;
    static int nextLoginResult = SUCCESS;
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();
    private Collection<String> pendingPermissions;

    public static void setNextLoginResult(int result) {
        nextLoginResult = result;
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        // This clears only the current token; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrent(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).register(REQUEST_CODE, (requestCode, resultCode, data) -> finish(resultCode, callback));
    }

    // Opens the stand-in login screen; its result comes back through CallbackManager.onActivityResult.
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        pendingPermissions = new ArrayList<>(permissions);
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_CODE);
    }

    private boolean finish(int resultCode, FacebookCallback<LoginResult> callback) {
        if (pendingPermissions == null) return false;
        Collection<String> permissions = pendingPermissions;
        pendingPermissions = null;
        int result = resultCode == Activity.RESULT_CANCELED ? CANCEL : nextLoginResult;
        nextLoginResult = SUCCESS;
        if (result == SUCCESS) {
            // Every requested permission is granted; a real login can leave some declined, and
            // LoginResult reports those.
            AccessToken token = new AccessToken(permissions);
            AccessToken.setCurrent(token);
            callback.onSuccess(new LoginResult(token));
        } else if (result == CANCEL) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Login failed"));
        }
        return true;
    }
}
