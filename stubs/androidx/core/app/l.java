// Stand-in for androidx.core's NotificationCompat (l) and its Builder (l.e): delegates to Notification.Builder.
// u = setSmallIcon, o = setLargeIcon, x = setTicker, k = setContentTitle, j = setContentText,
// i = setContentIntent, s = setPriority, f = setAutoCancel, r = setVisibility, b = build.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class l {
    public static class e {
        private final Notification.Builder builder;

        @SuppressWarnings("deprecation")
        public e(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        public e u(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public e o(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public e x(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public e k(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public e j(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public e i(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        @SuppressWarnings("deprecation")
        public e s(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public e f(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public e r(int visibility) {
            builder.setVisibility(visibility);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }
}
