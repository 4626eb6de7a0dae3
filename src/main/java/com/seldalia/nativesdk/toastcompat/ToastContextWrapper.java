/*
 * Wraps a toast's context so that the window service it hands out is a dynamic proxy around the
 * real WindowManager. The proxy forwards every call. Only an addView that fails with
 * BadTokenException is swallowed and reported to failureListener with this toast.
 */
package com.seldalia.nativesdk.toastcompat;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * The context of a toast's view. Its window manager reports a toast whose window can no longer be
 * added (Android 7.1 throws BadTokenException then) to failureListener instead of crashing.
 */
public final class ToastContextWrapper extends ContextWrapper {
    public final Toast toast;
    public ToastFailureListener failureListener;

    public ToastContextWrapper(Context base, Toast toast) {
        super(base);
        this.toast = toast;
    }

    @Override
    public Context getApplicationContext() {
        // Returns itself so code that asks for the application context still gets this wrapper's
        // getSystemService.
        return this;
    }

    @Override
    public Object getSystemService(String name) {
        // The real service comes from the base's application context; other services pass through
        // unchanged.
        Object service = getBaseContext().getApplicationContext().getSystemService(name);
        if (!Context.WINDOW_SERVICE.equals(name)) {
            return service;
        }
        InvocationHandler handler = (proxy, method, args) -> {
            try {
                return method.invoke(service, args);
            } catch (InvocationTargetException e) {
                if (method.getName().equals("addView") && e.getCause() instanceof WindowManager.BadTokenException) {
                    if (failureListener != null) {
                        failureListener.onToastFailed(toast);
                    }
                    // addView returns void, so null is a valid result for the proxy.
                    return null;
                }
                // Reflection wraps the real exception, so for every other method or cause it is
                // unwrapped and rethrown as itself.
                throw e.getCause();
            }
        };
        return Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[]{WindowManager.class}, handler);
    }
}
