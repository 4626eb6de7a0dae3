/*
 * Shows a spinner, and optionally a message with animated dots, directly in an activity's content
 * view instead of a dialog. One weakly held instance is shared by all callers. display posts view
 * creation to the UI thread and arms a 30-second timeout that removes the views, and dismiss
 * cancels the timers and removes the views early. The dots ticker and the timeout both run on the
 * main handler and share messageView, which hideViews clears to end the ticker.
 */
package com.seldalia.nativesdk.classes;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldalia.nativesdk.utils.SdkUtils;

import java.lang.ref.WeakReference;

/**
 * 菊花 + 带省略号动画的提示文字。
 * 单例，通过 Activity.addContentView 添加到界面上。
 * 视图的添加与移除都在主线程执行。
 */
public final class LoadingIndicator {

    /**
     * Weak, so once no caller holds the instance it and its views can be collected, and
     * getInstance then builds a new one.
     */
    public static WeakReference<LoadingIndicator> instanceRef;
    public Runnable dotsTicker = null;
    public ProgressBar progressBar;
    public TextView messageView;
    // 超时移除任务，保持同一实例以便能够取消
    private final Runnable hideTask = this::hideViews;

    public static void show(Activity activity) {

        getInstance().display(activity);
    }

    /**
     * 线程安全的单例获取。
     */

    public static synchronized LoadingIndicator getInstance() {
        // synchronized stops two threads from each creating an instance at the same moment.
        LoadingIndicator indicator = null;
        if (instanceRef != null) {
            indicator = instanceRef.get();
        }
        if (indicator == null) {
            indicator = new LoadingIndicator();
            instanceRef = new WeakReference<>(indicator);
        }
        return indicator;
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
     * 显式隐藏/移除已展示的加载视图（菊花与提示文字）。
     * 会同步停掉周期性任务，并在主线程执行视图的移除与清理。
     */
    public final void dismiss(Activity activity) {
        // Timers are cancelled at once on the calling thread, while view removal waits for the UI
        // thread.
        cancelTimers();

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

        // Each tick is a new Runnable for the next count; keeping the latest lets cancelTimers or
        // the next call remove it.
        dotsTicker = () -> updateDots(dotCount, message);
        SdkUtils.getMainHandler().postDelayed(dotsTicker, 600);
    }

    private void updateDots(int dotCount, String message) {
        // Counts cycle from 0 to 3: the message with no dots, then one, two and three, repeating
        // every 2.4 seconds.
        if (dotCount > 3) {
            dotCount = 0;
        }
        String newText = message + "\n" + SdkUtils.repeatString(".", dotCount);
        // A cleared messageView ends the chain without rescheduling.
        if (messageView != null) {
            messageView.setText(newText);
            dotCount += 1;
            scheduleDots(message, dotCount);
        }
    }

    /**
     * 安排一个 30s 超时，到点移除视图。
     */
    public final void scheduleTimeout() {
        SdkUtils.getMainHandler().removeCallbacks(hideTask);
        SdkUtils.getMainHandler().postDelayed(hideTask, 30_000L);
    }

    /**
     * 在 activity 上显示菊花，30s 后自动移除。
     */
    public final void display(Activity activity) {
        // 宿主 Activity 不可用时跳过加载显示
        if (!SdkUtils.isActivityAlive(activity)) {
            return;
        }

        // With the message empty, animate is false, and showViews adds only the spinner, with no
        // text and no dot ticker.
        String message = "";
        boolean animate = !TextUtils.isEmpty(message);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        // View work goes to the UI thread, while the timeout is armed right away on the calling
        // thread.
        activity.runOnUiThread(() -> showViews(activity, lp, message, animate));
        scheduleTimeout();
    }

    private void showViews(Activity activity, FrameLayout.LayoutParams lp, String message, boolean animate) {
        // Removes views from an earlier display first, so repeated calls replace the spinner
        // instead of adding another.
        hideViews();

        // 菊花放到屏幕中心
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleInverse);

        // Added on top of the activity's existing content and centered by lp.
        activity.addContentView(progressBar, lp);
        if (!TextUtils.isEmpty(message)) {
            messageView = new TextView(activity);

            messageView.setTextSize(16);
            // The trailing newline matches the zero-dot frame of updateDots.
            messageView.setText(animate ? (message + "\n") : message);
            messageView.setPadding(10, 6, 10, 6);
            messageView.setBackgroundColor(Color.BLACK);
            messageView.getBackground().setAlpha(80);
            messageView.setTextColor(Color.WHITE);
            messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            lp1.gravity = Gravity.CENTER;
            // 往下偏一点，留空间给菊花本身
            lp1.topMargin = 160;
            activity.addContentView(messageView, lp1);
            if (animate) {
                scheduleDots(message, 0);
            }
        }
    }

    /**
     * 摘除已添加的视图并解除引用。
     */
    public final void hideViews() {
        // When both fields are already null this does nothing, so a timeout firing after dismiss
        // has no effect.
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
    }
}
