// Stand-in for Facebook's LoginManager under its shortened name e0: g = instance, q = register callback, l = log in.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.c0;
import com.facebook.u;

import java.util.ArrayList;
import java.util.Collection;

public class e0 extends LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final e0 instance = new e0();
    private Collection<String> pendingPermissions;

    public static e0 g() {
        return instance;
    }

    public void q(c0 callbackManager, com.facebook.e0 callback) {
        callbackManager.register(REQUEST_CODE, (requestCode, resultCode, data) -> finish(resultCode, callback));
    }

    // Opens the stand-in login screen; its result comes back through CallbackManager.onActivityResult.
    public void l(Activity activity, Collection<String> permissions) {
        pendingPermissions = new ArrayList<>(permissions);
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_CODE);
    }

    private boolean finish(int resultCode, com.facebook.e0 callback) {
        if (pendingPermissions == null) return false;
        Collection<String> permissions = pendingPermissions;
        pendingPermissions = null;
        int result = resultCode == Activity.RESULT_CANCELED ? CANCEL : nextLoginResult;
        nextLoginResult = SUCCESS;
        if (result == SUCCESS) {
            u token = new u(permissions);
            u.setCurrent(token);
            callback.onSuccess(new g0(token));
        } else if (result == CANCEL) {
            callback.onCancel();
        } else {
            callback.a(new com.facebook.g0("Login failed"));
        }
        return true;
    }
}
