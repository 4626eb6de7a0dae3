/*
 * A non-cancelable two-button confirmation dialog. Its title, message, button labels and listeners
 * are public fields set before show(), and onCreate reads them once, so later changes do not reach
 * the views. A Spanned rich message takes precedence over plain text and gets clickable links. A
 * label of "gone" hides that button. swapButtons exchanges the buttons' labels and text colors,
 * and the click handlers swap their listeners to match.
 */
package com.seldalia.nativesdk.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seldalia.nativesdk.LayoutIds;
import com.seldalia.nativesdk.StyleIds;
import com.seldalia.nativesdk.ViewIds;

public final class ConfirmDialog extends Dialog {
    public final Activity activity;
    public TextView titleView;
    public TextView messageView;
    public Button firstButton;
    public Button secondButton;
    public String titleText;
    public String messageText;
    public Spanned richMessage;
    public String firstButtonText;
    public String secondButtonText;
    public FirstActionListener firstListener;
    public SecondActionListener secondListener;
    public boolean swapButtons = false;

    public ConfirmDialog(Activity activity, float dim) {
        super(activity, StyleIds.dialogTheme);
        // Dims the background by the given amount.
        this.getWindow().setDimAmount(dim);
        this.activity = activity;
    }

    /**
     * Keeps the theme's own dim amount.
     */
    public ConfirmDialog(Activity activity) {
        super(activity, StyleIds.dialogTheme);
        this.activity = activity;
    }

    /**
     * Without swapping, the first button runs secondListener; with swapButtons set, it runs
     * firstListener. A null listener makes the click do nothing.
     */
    private void onFirstClick(View view) {
        if (swapButtons) {
            if (firstListener != null) {
                firstListener.onAction();
            }
        } else {
            if (secondListener != null) {
                secondListener.onAction();
            }
        }
    }

    /**
     * Mirror of onFirstClick: the second button runs firstListener unless swapButtons is set.
     */
    private void onSecondClick(View view) {
        if (swapButtons) {
            if (secondListener != null) {
                secondListener.onAction();
            }
        } else {
            if (firstListener != null) {
                firstListener.onAction();
            }
        }
    }

    public interface FirstActionListener {
        void onAction();
    }

    public interface SecondActionListener {
        void onAction();
    }

    /**
     * Must run after onCreate has found the buttons, since both fields are null before that.
     */
    public final void bindClicks() {
        firstButton.setOnClickListener(this::onFirstClick);
        secondButton.setOnClickListener(this::onSecondClick);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the primary, secondary, title and message ids looked up below.
        setContentView(LayoutIds.confirmDialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        firstButton = findViewById(ViewIds.buttonPrimary);
        secondButton = findViewById(ViewIds.buttonSecondary);
        titleView = findViewById(ViewIds.title);
        messageView = findViewById(ViewIds.message);
        // A null field leaves the layout's own text in place.
        if (titleText != null) {
            titleView.setText(titleText);
        }
        if (richMessage != null) {
            messageView.setText(richMessage);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (messageText != null) {
            messageView.setText(messageText);
        }
        if (firstButtonText != null) {
            // The literal "gone" hides the button instead of using it as a label.
            if (firstButtonText.equals("gone")) {
                firstButton.setVisibility(View.GONE);
            } else {
                firstButton.setText(firstButtonText);
            }
        }
        if (secondButtonText != null) {
            if (secondButtonText.equals("gone")) {
                secondButton.setVisibility(View.GONE);
            } else {
                secondButton.setText(secondButtonText);
            }
        }
        // Only text and text color are exchanged. Visibility stays with each button, so a hidden
        // button stays hidden while its text moves to the other one.
        if (swapButtons) {
            ColorStateList tmpColor = firstButton.getTextColors();
            firstButton.setTextColor(secondButton.getTextColors());
            secondButton.setTextColor(tmpColor);

            CharSequence tmpText = firstButton.getText();
            firstButton.setText(secondButton.getText());
            secondButton.setText(tmpText);
        }
        bindClicks();
    }

}
