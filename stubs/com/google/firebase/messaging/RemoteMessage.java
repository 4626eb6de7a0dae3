// Stand-in for Firebase Cloud Messaging's RemoteMessage: an optional notification.
package com.google.firebase.messaging;

public class RemoteMessage {
    private final Notification notification;

    /** title and body both null means a data-only message. */
    public RemoteMessage(String title, String body) {
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Notification getNotification() {
        return notification;
    }

    /** The notification's title and body. */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
