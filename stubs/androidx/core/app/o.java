// Stand-in for androidx.core's NotificationManagerCompat (o; b = from, d = notify): wraps NotificationManager.
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class o {
    private final NotificationManager manager;

    o(NotificationManager manager) {
        this.manager = manager;
    }

    public static o b(Context context) {
        return new o((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public void d(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
