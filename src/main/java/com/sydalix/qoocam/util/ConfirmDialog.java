/*
 * Shows a modal confirm dialog built from the confirm_dialog layout. The confirm button closes it
 * and calls the listener, while cancel only closes it.
 */
package com.sydalix.qoocam.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydalix.qoocam.R;

public class ConfirmDialog {
    public static void show(Activity activity, final OnConfirmListener confirmListener) {

        View view = View.inflate(activity, R.layout.confirm_dialog, null);
        TextView text = (TextView) view.findViewById(R.id.text);

        Button confirm = (Button) view.findViewById(R.id.confirm);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // With cancelable off, the back key and outside taps do nothing, so the user must press
        // one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
        // This is set after show() because an AlertDialog builds its own content when first shown,
        // which would replace a view set earlier.
        dialog.setContentView(view);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closed when the listener runs. A
                // null listener would throw here on click.
                dialog.dismiss();
                confirmListener.onConfirmClick();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }

    public interface OnConfirmListener {
        void onConfirmClick();
    }
}
