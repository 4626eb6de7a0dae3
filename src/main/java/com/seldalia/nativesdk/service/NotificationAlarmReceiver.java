/*
 * Turns alarm broadcasts into local notifications. The one-shot timer action needs title and body
 * extras. It removes the stored alarm by id, builds an intent that reopens the app's launch
 * activity with that id, creates a high-importance channel on Android O and later, and posts a
 * notification whose large icon comes from getBigIcon. The repeating action is only logged, and
 * any other action is ignored.
 */
package com.seldalia.nativesdk.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.seldalia.nativesdk.DrawableIds;
import com.seldalia.nativesdk.lib.AlarmPrefs;
import com.seldalia.nativesdk.utils.SdkUtils;

public final class NotificationAlarmReceiver extends BroadcastReceiver {

    /**
     * Shared across receivers in the process, starting at 10000 and only ever increasing. It gives
     * each notification a distinct id and PendingIntent request code, so a new notification does
     * not replace an earlier one.
     */
    public static int nextNotificationId = 10000;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are dropped before any comparison.
        if (intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals("com.seldalia.nativesdk.TIMER_ACTION_REPEATING")) {
            SdkUtils.logDebug("AlarmReceiver action repeating");
        } else if (intent.getAction().equals("com.seldalia.nativesdk.TIMER_ACTION")) {
            SdkUtils.logDebug("AlarmReceiver action");
            String id = intent.getStringExtra("id");
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");
            // Title and body are both required, and the id is optional. With no id, no stored
            // alarm is removed and the extra passed on is null.
            if(title != null && body != null) {
                if (!TextUtils.isEmpty(id)) {
                    AlarmPrefs.removeAlarmTimer(context, id);
                }
                Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                mainIntent.putExtra("pp_notification_id", id);
                // NEW_TASK is needed because a receiver context is not an activity. SINGLE_TOP
                // reuses the launch activity if it is already on top.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Grows by 1 to 100 each time, e.g. 10000 to 10037. The new value is used for both
                // the request code and the notification id below.
                nextNotificationId += 1 + (int) (Math.random() * 100);
                // The changing request code keeps PendingIntents for different notifications
                // apart, so one notification's id extra does not overwrite another's.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, nextNotificationId, mainIntent, SdkUtils.getPendingIntentFlags());

                // Below Android O the channel id stays empty, because channels do not exist there.
                String channelId = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel mChannel = new NotificationChannel("potato_play_sdk_notice_id",
                            "potato_play_sdk_notice_name", NotificationManager.IMPORTANCE_HIGH);
                    mChannel.enableLights(true);
                    mChannel.enableVibration(true);
                    // This runs on every alarm. Creating a channel again with the same id does not
                    // add a second channel.
                    notificationManager.createNotificationChannel(mChannel);
                    channelId = "potato_play_sdk_notice_id";
                }

                // Actual notification
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(DrawableIds.smallIcon)
                        .setLargeIcon(getBigIcon(context))
                        .setTicker(title)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setContentIntent(pendingIntent)
                        .setPriority(1)
                        .setAutoCancel(true)
                        .setVisibility(1);
                // The id matches the request code of the PendingIntent above.
                NotificationManagerCompat.from(context).notify(nextNotificationId,  builder.build());
            } else {
                SdkUtils.logDebug("AlarmReceiver has null");
            }
        }
    }

    // Prefers the highest-density launcher icon, then the default application icon, then a bundled fallback.
    private synchronized static Bitmap getBigIcon(Context context){
        PackageManager pm = context.getPackageManager();
        Drawable icon = null;
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            Context ctx = context.createPackageContext(context.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
            // Densities are tried from highest to lowest and the first drawable found wins. A
            // NotFoundException for one density is printed and the loop moves on.
            int[] densityDpis = new int[] { DisplayMetrics.DENSITY_XXXHIGH, DisplayMetrics.DENSITY_XXHIGH, DisplayMetrics.DENSITY_XHIGH,
                    DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_TV};
            for (int densityDpi : densityDpis) {
                try {
                    icon = ctx.getResources().getDrawableForDensity(info.applicationInfo.icon, densityDpi);
                    if (icon != null) {
                        break;
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (icon == null) {
            // Second choice is the icon as the package manager loads it for the application.
            try {
                PackageItemInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
                icon = applicationInfo.loadIcon(pm);
            } catch (PackageManager.NameNotFoundException e) {
                icon = null;
            }
        }

        Bitmap bmp;
        if (icon == null) {
            // Last resort is the bundled default large icon resource.
            bmp = BitmapFactory.decodeResource(context.getResources(), DrawableIds.defaultLargeIcon);
        } else {
            // The drawable is drawn at its intrinsic size into an ARGB_8888 bitmap, so a drawable
            // that is not a bitmap still becomes one.
            bmp = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
        }
        return bmp;
    }
}
