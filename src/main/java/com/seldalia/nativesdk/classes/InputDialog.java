/*
 * A non-cancelable dialog with a text field, confirm and cancel buttons, and an error line,
 * configured through public fields before show() and read once in onCreate. Both buttons hand the
 * current text to their listener. Confirming or editing first restores the error line to the color
 * and text it had after onCreate. showErrorAsync lets a listener, possibly off the UI thread, turn
 * that line red with a message, so a caller can reject input while the dialog stays open.
 */
package com.seldalia.nativesdk.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldalia.nativesdk.LayoutIds;
import com.seldalia.nativesdk.StyleIds;
import com.seldalia.nativesdk.ViewIds;

public final class InputDialog extends Dialog {
    public final Activity activity;
    public Button confirmButton;
    public Button cancelButton;
    public EditText inputField;
    public TextView titleView;
    public TextView errorView;
    public ConfirmListener confirmListener;
    public CancelListener cancelListener;
    public String titleText;
    public String hintText;
    public String errorText;
    public String confirmText;
    public String cancelText;
    /**
     * Captured from the error view in onCreate, and restored whenever the user confirms or edits.
     */
    public ColorStateList defaultErrorColor = null;
    public CharSequence defaultErrorText = "";

    public InputDialog(Activity activity) {
        super(activity, StyleIds.dialogTheme);
        this.activity = activity;
    }

    /**
     * Clears any earlier error before the listener runs, so a listener that calls showErrorAsync
     * shows only the new message.
     */
    private void onConfirmClick(View view) {
        if (errorView != null) {
            errorView.setTextColor(defaultErrorColor);
            errorView.setText(defaultErrorText);
        }
        // An empty field is passed on as an empty string.
        String text = inputField.getText().toString();
        if (confirmListener != null) {
            confirmListener.onInput(text);
        }
    }

    /**
     * Needs errorView, which onCreate sets; showErrorAsync checks for it first.
     */
    private void showError(String errorMsg) {
        errorView.setTextColor(Color.RED);
        errorView.setText(errorMsg);
    }

    /**
     * The dialog is not dismissed here, so closing it is left to the listener.
     */
    private void onCancelClick(View view) {
        String text = inputField.getText().toString();
        if (cancelListener != null) {
            cancelListener.onInput(text);
        }
    }

    /**
     * Only valid after onCreate has found the views.
     */
    public final void bindListeners() {
        confirmButton.setOnClickListener(this::onConfirmClick);
        cancelButton.setOnClickListener(this::onCancelClick);

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit resets the error line, so a shown error disappears as soon as the user
                // types.
                if (errorView != null) {
                    errorView.setTextColor(defaultErrorColor);
                    errorView.setText(defaultErrorText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public interface ConfirmListener {
        void onInput(String input);
    }

    public interface CancelListener {
        void onInput(String input);
    }

    /**
     * Does nothing before onCreate, while errorView is still null; otherwise the update is posted
     * to the activity's UI thread.
     */
    public final void showErrorAsync(String errorMsg) {
        if (errorView != null) {
            activity.runOnUiThread(() -> showError(errorMsg));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.inputDialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        confirmButton = findViewById(ViewIds.buttonPrimary);
        cancelButton = findViewById(ViewIds.buttonSecondary);
        titleView = findViewById(ViewIds.title);
        // The error line reuses the layout's message view.
        errorView = findViewById(ViewIds.message);
        inputField = findViewById(ViewIds.input);
        if (titleText != null) {
            titleView.setText(titleText);
        }

        if (hintText != null) {
            inputField.setHint(hintText);
        }

        // 强制获取焦点
        inputField.setFocusable(true);
        inputField.setFocusableInTouchMode(true);
        // Applied before the defaults are captured, so errorText becomes the text restored after
        // each edit or confirm.
        if (errorText != null) {
            errorView.setText(errorText);
        }
        // 保存初始错误状态
        defaultErrorColor = errorView.getTextColors();
        defaultErrorText = errorView.getText();
        if (confirmText != null) {
            // The literal "gone" hides the button instead of labeling it.
            if (confirmText.equals("gone")) {
                confirmButton.setVisibility(View.GONE);
            } else {
                confirmButton.setText(confirmText);
            }
        }
        if (cancelText != null) {
            if (cancelText.equals("gone")) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setText(cancelText);
            }
        }

        bindListeners();
    }
}
