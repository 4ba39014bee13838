package com.sydalix.qoocam.ui.view.customview.textview;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only printable ASCII without spaces (letters, digits and the usual special characters)
 * into a password; when input is refused onUnsupportedChar is told.
 */
public class PwdSpecialCharFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        StringBuilder kept = new StringBuilder();
        boolean refused = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c > ' ' && c < 0x7F) {
                kept.append(c);
            } else {
                refused = true;
            }
        }
        if (!refused) {
            return null;
        }
        onUnsupportedChar(source.subSequence(start, end));
        return kept;
    }

    public void onUnsupportedChar(CharSequence source) {
    }
}
