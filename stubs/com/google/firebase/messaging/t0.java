// Stand-in for Firebase Cloud Messaging's RemoteMessage (t0; E0 = getNotification): an optional notification.
package com.google.firebase.messaging;

public class t0 {
    private final Notification notification;

    /** title and body both null means a data-only message. */
    public t0(String title, String body) {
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
