/*
 * Maps a duration in milliseconds onto Android's two fixed toast lengths. The exact value only
 * chooses between them, so 2000 gives the short toast.
 */
package com.sydalix.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast whose duration is given in milliseconds; 3500 or more shows the long toast.
 */
public class AppToast {

    private static final int LONG_TOAST_MS = 3500;

    public static void show(Context context, CharSequence text, int durationMs) {
        Toast.makeText(context, text, durationMs >= LONG_TOAST_MS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
