/*
 * Shows a modal dialog with a spinner and a fixed message whose trailing dots animate. One weakly
 * held instance is kept per activity. show fetches or creates that instance, clears views left
 * from an earlier run, adds new ones, shows the dialog and arms a 30-second timeout that removes
 * the views and dismisses it. dotsTicker and hideTask run on the main handler, and cancelTimers or
 * dismissSafely stop them. hideViews detaches the views and closes the dialog.
 */
package com.seldalia.nativesdk.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldalia.nativesdk.StyleIds;
import com.seldalia.nativesdk.utils.SdkUtils;

import java.lang.ref.WeakReference;

/**
 * A single dialog shared by callers of one activity; a call from another activity builds a new one
 * on that activity.
 */
public final class LoadingDialog extends Dialog {

    /**
     * Weak, so a dialog built on a finished activity can be collected; getInstance builds a new
     * one when the reference is cleared.
     */
    public static WeakReference<LoadingDialog> instanceRef;
    public Runnable dotsTicker = null;
    public ProgressBar progressBar;
    public TextView messageView;
    // 超时关闭任务，保持同一实例以便能够取消
    private final Runnable hideTask = this::hideViews;

    public LoadingDialog(Context context) {
        super(context, StyleIds.dialogTheme);
    }

    public static void show(Activity activity) {
        // Reuses the cached dialog when it was built on this same activity.
        LoadingDialog dialog = LoadingDialog.getInstance(activity);
        // 宿主 Activity 不可用时跳过加载显示
        if (!SdkUtils.isActivityAlive(activity)) {
            return;
        }

        boolean animate = true;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;


        // Removes and dismisses whatever an earlier show left before new views are added, so
        // repeated calls do not stack spinners.
        dialog.hideViews();
        dialog.progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleInverse);
        dialog.addContentView(dialog.progressBar, lp);

        // The window height is set to 500 pixels, and the text is placed 180 pixels below center,
        // under the spinner.
        if (!TextUtils.isEmpty("Connect server to check redeem code")) {
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.height = 500;
            dialog.getWindow().setAttributes(attributes);
            dialog.messageView = new TextView(activity);

            dialog.messageView.setTextSize(16);
            // The initial text is the zero-dot frame that updateDots produces.
            dialog.messageView.setText(animate ? ("Connect server to check redeem code" + "\n") : "Connect server to check redeem code");
            dialog.messageView.setPadding(10, 6, 10, 6);
            dialog.messageView.setBackgroundColor(Color.BLACK);
            // An alpha of 80 out of 255 gives a translucent black backing.
            dialog.messageView.getBackground().setAlpha(80);
            dialog.messageView.setTextColor(Color.WHITE);
            dialog.messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            lp1.gravity = Gravity.CENTER;

            lp1.topMargin = 180;
            dialog.addContentView(dialog.messageView, lp1);
            if (animate) {
                // The first tick fires 600 ms later, with zero dots.
                dialog.scheduleDots("Connect server to check redeem code", 0);
            }
        }
        // Dims the activity behind the dialog to 0.6.
        dialog.getWindow().setDimAmount(0.6F);
        dialog.show();


        // Armed after show, so the dialog closes after 30 seconds even if nobody dismisses it.
        dialog.scheduleTimeout();
    }

    public static synchronized LoadingDialog getInstance(Context context) {
        LoadingDialog dialog = null;
        if (instanceRef != null) {
            dialog = instanceRef.get();
        }
        // The given context is wrapped by Dialog, so its base context is compared with the
        // caller's. A different activity gets a fresh dialog that replaces the cached reference.
        if (dialog == null || ((ContextWrapper) dialog.getContext()).getBaseContext() != context) {
            dialog = new LoadingDialog(context);
            instanceRef = new WeakReference<>(dialog);
        }
        return dialog;
    }

    /**
     * 停掉所有周期性任务（省略号 ticker + 30s 超时收尾）。
     */
    public final void cancelTimers() {
        if (dotsTicker != null) {
            SdkUtils.getMainHandler().removeCallbacks(dotsTicker);
        }
        dotsTicker = null;
        SdkUtils.getMainHandler().removeCallbacks(hideTask);
    }

    /**
     * 停掉周期性任务，并在主线程移除视图、关闭对话框。
     */
    public final void dismissSafely(Activity activity) {
        cancelTimers();
        // Without an activity, the removal is posted to the main handler so the views are still
        // touched on the UI thread.
        if (activity != null) {
            activity.runOnUiThread(this::hideViews);
        } else {
            SdkUtils.getMainHandler().post(this::hideViews);
        }
    }

    /**
     * 每 600ms 更新一次省略号（. .. ... → . .. ...）。
     */
    public final void scheduleDots(String message, int dotCount) {
        if (dotsTicker != null) {
            SdkUtils.getMainHandler().removeCallbacks(dotsTicker);
        }

        // Each tick is a new Runnable carrying the next count; the field holds the latest one so
        // it can be cancelled.
        dotsTicker = () -> updateDots(dotCount, message);
        SdkUtils.getMainHandler().postDelayed(dotsTicker, 600);
    }

    private void updateDots(int dotCount, String message) {
        // Counts run 0, 1, 2, 3 and then wrap, so the text shows no dots, one, two, then three,
        // repeating every 2.4 seconds.
        if (dotCount > 3) {
            dotCount = 0;
        }
        String newText = message + "\n" + SdkUtils.repeatString(".", dotCount);
        // After hideViews clears messageView, the chain stops rescheduling itself.
        if (messageView != null) {
            messageView.setText(newText);
            dotCount += 1;
            scheduleDots(message, dotCount);
        }
    }

    /**
     * 安排一个 30s 超时，到点无论如何都 dismiss。
     */
    public final void scheduleTimeout() {
        SdkUtils.getMainHandler().removeCallbacks(hideTask);
        SdkUtils.getMainHandler().postDelayed(hideTask, 30_000L);
    }

    /**
     * Views are detached from their parent before the references are dropped, so a later show does
     * not find old views.
     */
    public final void hideViews() {

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            ViewParent parent = progressBar.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(progressBar);
            }
            progressBar = null;
        }
        if (messageView != null) {
            messageView.setVisibility(View.GONE);
            ViewParent parent = messageView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(messageView);
            }
            messageView = null;
        }
        // Also the target of hideTask, so the timeout clears the views and closes the dialog.
        dismiss();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Back presses and outside touches do not close it; it closes through hideViews or the
        // timeout.
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
