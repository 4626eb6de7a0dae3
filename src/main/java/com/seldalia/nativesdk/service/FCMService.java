/*
 * Firebase Cloud Messaging support: subscribes to a per-country topic, keeps the registration
 * token in the static fcmToken, and shows incoming notification messages as toasts. Both
 * fetchFcmToken and onNewToken write fcmToken, but only fetchFcmToken notifies a TokenCallback.
 * The installation auth token request in fetchFcmToken is only logged and has no effect on the
 * callback.
 */
package com.seldalia.nativesdk.service;

import android.text.TextUtils;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.seldalia.nativesdk.LogHelper;
import com.seldalia.nativesdk.utils.SdkUtils;

import java.util.Locale;

public class FCMService extends FirebaseMessagingService {

    /**
     * Shared last-known token, written by fetchFcmToken and by onNewToken(). It is null until one arrives.
     */
    public static String fcmToken;

    public static void subscribeCountryTopic(String countryCode) {
        // A null or empty country code subscribes to nothing.
        if(TextUtils.isEmpty(countryCode)) {
            return;
        }
        // The topic is lowercased with Locale.ROOT, so "US" becomes "country_us" whatever the
        // device locale. The outcome is only logged.
        FirebaseMessaging.getInstance().subscribeToTopic("country_" + countryCode.toLowerCase(Locale.ROOT)).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                SdkUtils.logDebug("FCM subscribeTopic fail");
            } else {
                SdkUtils.logDebug("FCM subscribeTopic success");
            }
        });
    }

    public static void fetchFcmToken(TokenCallback callback) {
        // forceRefresh is true, so this asks for a fresh installation token. It runs independently
        // of the messaging token request below, and the two may complete in either order.
        FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                SdkUtils.logDebug("Installation auth token: " + task.getResult().getToken());
            } else {
                SdkUtils.logDebug("Unable to get Installation auth token");
            }
        });
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // On failure it returns without calling the callback, so the caller is never
                    // told the fetch ended.
                    if (!task.isSuccessful()) {
                        LogHelper.logConcat("FCM getToken failed, Exception: ", task.getException() != null ? task.getException().toString() : "");
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    // A null or empty token is ignored, so fcmToken keeps its previous value and
                    // the callback is not called.
                    if (!TextUtils.isEmpty(token)) {
                        fcmToken = token;
                        if (callback != null) {
                            callback.onTokenReceived(fcmToken);
                        }
                        SdkUtils.logDebug("FCM token: " + fcmToken);
                    }
                });
    }

    private void showToast(String message) {
        SdkUtils.showToast(getApplicationContext(), message);
    }

    @Override
    public final void onMessageReceived(RemoteMessage msg) {
        // Messages where getNotification() is null are ignored.
        if(msg.getNotification() != null) {
            // String concatenation turns a missing title or body into the text "null".
            String content = msg.getNotification().getTitle() + "\n" + msg.getNotification().getBody();
            SdkUtils.logDebug("message notification: " + content);
            // onMessageReceived runs off the main thread, and a toast has to be shown from the
            // main looper, so the call is posted to the main handler.
            SdkUtils.getMainHandler().post(() -> FCMService.this.showToast(content));
        }
    }


    @Override
    public final void onNewToken(String token) {
        // New tokens from Firebase only update the shared field. No callback is notified here.
        fcmToken = token;
    }

    public interface TokenCallback {
        void onTokenReceived(String token);
    }
}
