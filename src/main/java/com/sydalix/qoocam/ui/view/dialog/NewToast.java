/*
 * Static helpers that build and show toasts from custom layouts. makeText inflates the default
 * toast layout with white text along the top edge and returns the shown toast. showCenterToast
 * shows a short, centred toast made of a single TextView. Each call creates a new Toast.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalix.qoocam.R;

public class NewToast {
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;
    /**
     * Static field that each makeText call overwrites, so it refers to the image view of the most
     * recent toast only.
     */
    static ImageView defaultImageView;

    /**
     * duration goes straight to Toast.setDuration; LENGTH_SHORT and LENGTH_LONG here match Toast's
     * own 0 and 1. The toast is already shown when it is returned, so callers can keep it only to
     * cancel it.
     */
    public static Toast makeText(Context context, int resId, int duration, int xOffset, int yOffset) {
        Toast toast = new Toast(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.default_toast_layout, null, false);
        TextView textview = (TextView)layout.findViewById(R.id.toastMessage);
        textview.setText(resId);
        defaultImageView = (ImageView)layout.findViewById(R.id.defaultView);
        textview.setTextColor(Color.parseColor("#FFFFFF")); // set the text color;

        toast.setView(layout);
        // FILL_HORIZONTAL stretches the toast across the screen width; yOffset measures down from
        // the top edge.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, xOffset, yOffset); //the text postion on the screen
        toast.setDuration(duration);

        //show the toast
        toast.show();
        return toast;
    }

    /**
     * The inflated root of layout_toast must itself be a TextView, or this cast fails.
     */
    public static void showCenterToast(Context context, String text) {
        Toast toast = new Toast(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        TextView textview = (TextView) inflater.inflate(R.layout.layout_toast, null, false);
        textview.setText(text);
        toast.setView(textview);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

}
