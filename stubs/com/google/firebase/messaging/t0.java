// Stand-in for Firebase Cloud Messaging's RemoteMessage (t0; E0 = getNotification): data plus an optional notification.
package com.google.firebase.messaging;

import java.util.Map;

public class t0 {
    public final Map<String, String> data;
    private final Notification notification;

    /** title and body both null means a data-only message. */
    public t0(Map<String, String> data, String title, String body) {
        this.data = data;
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Notification E0() {
        return notification;
    }

    /** c = getTitle, a = getBody. */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String c() {
            return title;
        }

        public String a() {
            return body;
        }
    }
}
