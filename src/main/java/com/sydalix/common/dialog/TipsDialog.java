/*
 * Wraps AlertDialog's message and button setters. Each text setter installs a button whose click
 * forwards to the single stored listener. The listener is read at click time, so setButtonListener
 * may be called before or after the text setters. With no listener, a click only closes the
 * dialog.
 */
package com.sydalix.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with a confirm and a cancel button; the listener hears which one was pressed.
 */
public class TipsDialog extends AlertDialog {

    public interface ButtonClickListener {
        void confirmClick();

        void cancelClick();
    }

    private ButtonClickListener mListener;

    public TipsDialog(Context context) {
        super(context);
    }

    public void setContentText(String text) {
        setMessage(text);
    }

    public void setConfirmText(String text) {
        // Calling this again replaces the earlier positive button's text and handler together.
        setButton(DialogInterface.BUTTON_POSITIVE, text, (dialog, which) -> {
            if (mListener != null) {
                mListener.confirmClick();
            }
        });
    }

    public void setCancelText(String text) {
        setButton(DialogInterface.BUTTON_NEGATIVE, text, (dialog, which) -> {
            if (mListener != null) {
                mListener.cancelClick();
            }
        });
    }

    public void setButtonListener(ButtonClickListener listener) {
        mListener = listener;
    }
}
