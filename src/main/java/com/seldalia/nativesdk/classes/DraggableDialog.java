/*
 * A dialog whose window can be dragged by touch. Each accepted move (at least 3 pixels, and at
 * most one every 50 ms) starts a Scroller from the window's current position. A MOVE message on
 * the handler then repeatedly applies the scroller's position, clamped to 0..maxX and 0..maxY, to
 * the window layout params until the scroll ends. Subclasses override onTap for a touch that moved
 * less than 3 pixels, and onFinishMove for the final position. dismiss stops the animation and
 * drops pending MOVE messages.
 */
package com.seldalia.nativesdk.classes;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Scroller;

import com.seldalia.nativesdk.utils.SdkUtils;

public class DraggableDialog extends Dialog implements Handler.Callback {
    /**
     * Message code for the move loop; dismiss removes pending messages by this value.
     */
    private static final int MOVE = 1809;
    public Handler handler;
    public WindowManager windowManager;
    /**
     * Both stay 0 unless fixedWidth or fixedHeight is set, and a 0 bound clamps that axis to 0,
     * which pins the window there.
     */
    public int maxX, maxY;//最大x，y偏移量
    public Scroller scroller;
    public WindowManager.LayoutParams layoutParams;

    // 记录按下时的坐标(用于计算偏移量)
    public float x;
    public float y;
    /**
     * Offset of the current touch from the down point, reset to 0 on each ACTION_DOWN.
     */
    public float deltaX, deltaY;
    // 上一次触发滚动时的偏移量
    public float lastX, lastY;

    // 记录上一次移动的时间
    public long lastMoveTime = 0L;

    public int fixedWidth, fixedHeight;// 为 0 时不计算对应方向的最大偏移量

    public DraggableDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.init(context);
    }

    public final void init(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        scroller = new Scroller(context);
        // Bound to the constructing thread's looper, so the MOVE loop runs on that thread.
        handler = new Handler(Looper.myLooper(), this);
    }

    @Override
    public final void dismiss() {
        scroller.abortAnimation();          // 停止动画
        handler.removeMessages(MOVE);   // 移除处理消息

        super.dismiss();
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what == MOVE) {

            // Returns false once the scroll is over, which ends the loop because no further MOVE
            // is queued.
            if (scroller.computeScrollOffset()) {       // 计算位置偏移
                int currX = scroller.getCurrX();
                int currY = scroller.getCurrY();

                currX = Math.max(currX, 0); //不能移出屏幕
                currX = Math.min(currX, maxX);

                currY = Math.max(currY, 0); //不能移出屏幕
                currY = Math.min(currY, maxY);


                // Each pass moves the window and queues another MOVE, so the window follows the
                // scroller frame by frame.
                if (getWindow() != null) {
                    layoutParams.x = currX;
                    layoutParams.y = currY;
                    windowManager.updateViewLayout(getWindow().getDecorView(), layoutParams);
                    Message moveMsg = handler.obtainMessage(DraggableDialog.MOVE);
                    moveMsg.sendToTarget();
                }
                // Checked after the update, so onFinishMove receives the clamped final position.
                if (scroller.isFinished()) {
                    int x = layoutParams.x;
                    int y = layoutParams.y;
                    onFinishMove(x, y);
                }
            }
        }
        // Returning false also lets Handler.handleMessage run, which does nothing for a plain
        // Handler.
        return false;
    }


    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            // The decor view's params are kept and changed in place by the move loop.
            layoutParams = (WindowManager.LayoutParams) window.getDecorView().getLayoutParams();
            // For example, a fixedWidth of 1080 and a window width of 600 give a maxX of 480. A
            // MATCH_PARENT width of -1 would give 1081.
            if (fixedWidth != 0)
                maxX = fixedWidth - layoutParams.width;
            if (fixedHeight != 0)
                maxY = fixedHeight - layoutParams.height;

            windowManager.updateViewLayout(window.getDecorView(), layoutParams);
        }


    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                deltaX = 0;
                deltaY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = event.getX() - x;
                deltaY = event.getY() - y;
                // A move counts only when either offset reaches 3 pixels and both offsets differ
                // from the ones that started the previous scroll.
                if ((Math.abs(deltaX) >= 3 || Math.abs(deltaY) >= 3) && deltaX != lastX && deltaY != lastY) {
                    // 移动时间间隔阀值
                    long now = SdkUtils.currentTimeMillis();
                    long moveTimeDelta = now - lastMoveTime;
                    boolean filter = false;
                    // Moves arriving within 50 ms of the last accepted one are dropped, which
                    // limits scroll restarts to about 20 per second.
                    if (moveTimeDelta >= 50L) {
                        lastMoveTime = now;
                    } else {
                        filter = true;
                    }
                    if (!filter) {
                        lastX = deltaX;
                        lastY = deltaY;

                        // Starts from the window's current position, with the touch offset as the
                        // distance; a new start replaces any scroll still running.
                        scroller.startScroll(layoutParams.x, layoutParams.y, (int) deltaX, (int) deltaY);
                        Message message = handler.obtainMessage(DraggableDialog.MOVE);
                        message.sendToTarget();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 滑动偏移量至少大于3像素才算移动
                if (Math.abs(deltaX) < 3 && Math.abs(deltaY) < 3) {
                    this.onTap();
                }
                break;
        }

        // The base dialog still receives every event.
        return super.onTouchEvent(event);
    }

    // 由子类实现：未拖动的点击
    protected void onTap() {
    }

    // 由子类实现：拖动结束，参数为窗口最终位置
    protected void onFinishMove(int x, int y) {
    }

}
