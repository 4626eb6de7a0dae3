// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (q = onMessageReceived, s = onNewToken).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void q(t0 message) {
    }

    public void s(String token) {
    }
}
