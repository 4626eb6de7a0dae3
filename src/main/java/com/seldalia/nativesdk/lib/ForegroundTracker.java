/*
 * showVideo downloads an item's video into the cache. Back on the main thread, openPopup builds a
 * draggable dialog over this tracker's Activity, with a title, message, looping video and close
 * button. The static showing flag and static dialog are shared by every tracker, so only one popup
 * exists at a time. showing turns true when the download starts and false on failure, on a
 * finished Activity or on close. The Activity must forward onPause and onResume here to hide the
 * popup and show it again.
 */
package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.seldalia.nativesdk.StyleIds;
import com.seldalia.nativesdk.classes.DraggableDialog;
import com.seldalia.nativesdk.classes.ScreenMetrics;
import com.seldalia.nativesdk.classes.dataclass.CrossingItem;
import com.seldalia.nativesdk.utils.ScreenUtils;
import com.seldalia.nativesdk.utils.SdkUtils;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Shows the crossing video as a floating popup over the Activity in the foreground: hidden while
 * that Activity is paused, shown again when it resumes.
 */
public class ForegroundTracker {
    public final Activity activity;
    public final Context context;
    /** One popup at a time, whichever tracker opened it. */
    public static boolean showing = false;
    public CrossingItem[] videos;
    public int index = 0;
    public static DraggableDialog dialog;

    public ForegroundTracker(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    /**
     * Fetches the item's video into the cache folder, then shows it on the main thread.
     */
    public void showVideo(CrossingItem item) {
        showing = true;
        // The file name hashes the URL, so the same video is always written to the same cache
        // path.
        File file = new File(context.getCacheDir(), "crossing_" + Integer.toHexString(item.videoUrl.hashCode()) + ".mp4");
        // Posted to the main handler because the views must be built there. A failed fetch or a
        // dead Activity only clears showing, so a later show can start.
        HttpHelper.HttpCallback onFetched = (ok, result) -> SdkUtils.getMainHandler().post(() -> {
            if (ok && SdkUtils.isActivityAlive(activity)) {
                openPopup(item, file);
            } else {
                showing = false;
            }
        });
        new OkHttpClient().newCall(new Request.Builder().url(item.videoUrl).build()).enqueue(new FileDownloadCallback(onFetched, file));
    }

    private void openPopup(CrossingItem item, File file) {
        dialog = new DraggableDialog(activity, StyleIds.dialogTheme) {
            @Override
            protected void onTap() {
                // A tap on the popup opens jumpUrl with ACTION_VIEW from the host Activity.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.jumpUrl)));
            }
        };
        ScreenMetrics screen = ScreenUtils.getScreenMetrics(activity);
        int width = (int) (screen.width * CrossingItem.padPercent);
        // Example: a 1080 px wide screen with padPercent 0.5 gives width 540. A 400x300 item then
        // gets a video height of 540 * 300 / 400 = 405. An item without a width falls back to
        // 16:9, giving 540 * 9 / 16 = 303 after the integer division.
        int videoHeight = item.width > 0 ? width * item.height / item.width : width * 9 / 16;
        dialog.fixedWidth = screen.width;
        dialog.fixedHeight = screen.height;

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(activity);
        title.setText(item.title);
        title.setTextColor(Color.BLACK);
        TextView message = new TextView(activity);
        message.setText(item.message);
        message.setTextColor(Color.DKGRAY);
        VideoView video = new VideoView(activity);
        video.setVideoURI(Uri.fromFile(file));
        video.setOnPreparedListener(player -> player.setLooping(true));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> close());
        layout.addView(title);
        layout.addView(message);
        layout.addView(video, new LinearLayout.LayoutParams(width, videoHeight));
        layout.addView(close);
        dialog.setContentView(layout);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // TOP | START gravity makes posX and posY offsets from the screen's top-left corner.
            window.setGravity(Gravity.TOP | Gravity.START);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = item.posX;
            params.y = item.posY;
            // Touches outside the popup go to the window behind it, so the game stays playable.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.setAttributes(params);
        }
        dialog.show();
        // Playback starts after show; the prepared listener turns on looping once the player is
        // ready.
        video.start();
    }

    /**
     * Closing saves the time, so the next show waits for CrossingItem.showInterval.
     */
    public void close() {
        // The time is saved even when no dialog is open, so calling close always restarts the
        // interval.
        AlarmPrefs.getPrefs(context).edit().putLong("crossing_close_time", SdkUtils.currentTimeSeconds()).apply();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        showing = false;
    }

    public void onPause() {
        if (dialog != null) {
            // hide keeps the dialog, unlike dismiss, so onResume can show the same popup again.
            dialog.hide();
        }
    }

    public void onResume() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
