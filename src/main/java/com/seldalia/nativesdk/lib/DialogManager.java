/*
 * Shows two-button ConfirmDialog popups on an activity's UI thread and tracks them in a shared
 * list. The public methods check the activity, move to the UI thread, build and wire the dialog,
 * check the activity again, show it and record it. Button callbacks run the caller's action, then
 * may dismiss the dialog and drop it from the list; refreshDialogs re-shows whatever remains.
 */
package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.os.Build;
import android.text.Html;

import com.seldalia.nativesdk.classes.ConfirmDialog;
import com.seldalia.nativesdk.utils.SdkUtils;

import java.util.ArrayList;

public final class DialogManager {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    public volatile static DialogManager instance = null;
    public final ArrayList<ConfirmDialog> dialogs = new ArrayList<>();

    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * dismiss1 and dismiss2 decide whether each action also closes the dialog; 0.6 is passed to
     * ConfirmDialog as its width ratio.
     */
    private void showDialogInternal(Activity activity, String title, String desc, String text1, DialogAction listener1, boolean dismiss1, String text2, DialogAction listener2, boolean dismiss2) {
        float widthRatio = 0.6f;

        final ConfirmDialog confirmDialog = new ConfirmDialog(activity, widthRatio);
        confirmDialog.titleText = title;

        // Only text that contains a link tag is parsed as HTML into richMessage; API 24 and later
        // take the flags overload, older releases the one-argument form.
        if (desc.contains("<a href")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                confirmDialog.richMessage = Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY);
            } else {
                confirmDialog.richMessage = Html.fromHtml(desc);
            }
        } else {
            confirmDialog.messageText = desc;
        }


        // listener1 drives secondListener while text1 fills firstButtonText, and the second pair
        // is crossed the same way; a null text keeps ConfirmDialog's own label.
        ConfirmDialog.SecondActionListener secondActionListener = () -> dismissOnPositiveConditional(listener1, dismiss1, confirmDialog);

        if (text1 != null) {
            confirmDialog.firstButtonText = text1;
        }
        confirmDialog.secondListener = secondActionListener;


        ConfirmDialog.FirstActionListener firstActionListener = () -> dismissOnNegativeConditional(listener2, dismiss2, confirmDialog);

        if (text2 != null) {
            confirmDialog.secondButtonText = text2;
        }

        confirmDialog.firstListener = firstActionListener;

        // The activity may have finished since the caller's check; if so the dialog is dropped
        // unshown, is never listed, and no listener runs.
        if (!SdkUtils.isActivityAlive(activity)) return;
        confirmDialog.show();

        dialogs.add(confirmDialog);
    }


    /**
     * Same as showDialogInternal but with ConfirmDialog's default width, both actions always
     * dismissing, and swapButtons set only when true.
     */
    private void showCancelableDialog(Activity activity, boolean swapButtons, String title, String desc, String text1, DialogAction listener1, String text2, DialogAction listener2) {

        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        if (swapButtons) {
            confirmDialog.swapButtons = true;
        }

        confirmDialog.titleText = title;

        if (desc.contains("<a href")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                confirmDialog.richMessage = Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY);
            } else {
                confirmDialog.richMessage = Html.fromHtml(desc);
            }
        } else {
            confirmDialog.messageText = desc;
        }


        ConfirmDialog.SecondActionListener secondActionListener = () -> dismissOnPositive(listener1, confirmDialog);

        if (text1 != null) {
            confirmDialog.firstButtonText = text1;
        }
        confirmDialog.secondListener = secondActionListener;


        ConfirmDialog.FirstActionListener firstActionListener = () -> dismissOnNegative(listener2, confirmDialog);

        if (text2 != null) {
            confirmDialog.secondButtonText = text2;
        }

        confirmDialog.firstListener = firstActionListener;

        if (!SdkUtils.isActivityAlive(activity)) return;
        confirmDialog.show();

        dialogs.add(confirmDialog);
    }

    /**
     * Runs the optional action, then always closes the dialog and forgets it so refreshDialogs
     * won't show it again.
     */
    private void dismissOnPositive(DialogAction listener1, ConfirmDialog confirmDialog) {
        if (listener1 != null) {
            listener1.invoke();
        }
        confirmDialog.dismiss();
        dialogs.remove(confirmDialog);
    }

    /**
     * Leaves the dialog open and listed when dismiss1 is false, so showSimpleDialog's first action
     * can fire repeatedly.
     */
    private void dismissOnPositiveConditional(DialogAction listener1, boolean dismiss1, ConfirmDialog confirmDialog) {
        if (listener1 != null) {
            listener1.invoke();
        }
        if (dismiss1) {
            confirmDialog.dismiss();
            dialogs.remove(confirmDialog);
        }
    }

    /**
     * Runs on the main thread via refreshDialogs; null entries and dialogs whose own activity has
     * died are skipped but stay in the list.
     */
    private void showAllDialogs() {
        for (ConfirmDialog confirmDialog : this.dialogs) {
            if (confirmDialog == null) continue;
            if (!SdkUtils.isActivityAlive(confirmDialog.activity)) continue;
            confirmDialog.show();
        }
    }

    private void dismissOnNegative(DialogAction listener1, ConfirmDialog confirmDialog) {
        if (listener1 != null) {
            listener1.invoke();
        }
        confirmDialog.dismiss();
        dialogs.remove(confirmDialog);
    }

    private void dismissOnNegativeConditional(DialogAction listener2, boolean dismiss2, ConfirmDialog confirmDialog) {
        if (listener2 != null) {
            listener2.invoke();
        }
        if (dismiss2) {
            confirmDialog.dismiss();
            dialogs.remove(confirmDialog);
        }
    }

    public final void showSimpleDialog(Activity activity, String title, String desc, String text1, String text2, DialogAction listener1, DialogAction listener2) {
        // Checked here so a dead activity is logged and skipped before any work is posted to its
        // UI thread.
        if (!SdkUtils.isActivityAlive(activity)) {
            SdkUtils.logDebug("simpleDialog activity not living.");
            return;
        }
        activity.runOnUiThread(() -> {
            // The first action keeps the dialog open; the second closes it.
            showDialogInternal(activity, title, desc, text1, listener1, false, text2, listener2, true);
        });

    }

    public final void showSimpleDialogWithCancel(Activity activity, String title, String desc, String text1, String text2, boolean swapButtons, DialogAction listener1, DialogAction listener2) {
        if (!SdkUtils.isActivityAlive(activity)) {
            SdkUtils.logDebug("simpleDialog activity not living.");
            return;
        }
        activity.runOnUiThread(() -> {
            showCancelableDialog(activity, swapButtons, title, desc, text1, listener1, text2, listener2);
        });
    }

    /**
     * Posted to the main handler so the replay runs on the UI thread even when called from another
     * thread.
     */
    public final void refreshDialogs() {
        if (dialogs.size() == 0) return;
        SdkUtils.getMainHandler().post(this::showAllDialogs);
    }

    public interface DialogAction {
        void invoke();
    }
}
