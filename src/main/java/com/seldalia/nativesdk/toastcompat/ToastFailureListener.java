/*
 * Callback that receives the Toast whose showing failed.
 */
package com.seldalia.nativesdk.toastcompat;

import android.widget.Toast;

public interface ToastFailureListener {
    void onToastFailed(Toast toast);
}
