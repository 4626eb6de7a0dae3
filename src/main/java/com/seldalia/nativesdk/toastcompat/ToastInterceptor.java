/*
 * Pairs a context with a toast. setViewContext sets a View's private mContext field through
 * reflection, so the view then uses the given context.
 */
package com.seldalia.nativesdk.toastcompat;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * Holds a toast whose view was given a ToastContextWrapper by setViewContext.
 */
public final class ToastInterceptor {
    public final Context context;
    public final Toast toast;

    public ToastInterceptor(Context context, Toast toast) {
        this.context = context;
        this.toast = toast;
    }

    /**
     * Replaces the view's own context; a view that can't be changed keeps it.
     */
    public static void setViewContext(View view, Context context) {
        try {
            Field field = View.class.getDeclaredField("mContext");
            field.setAccessible(true);
            field.set(view, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
