package com.sydalix.qoocam.ui.view.customview.textview;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only letters (of any script), digits, spaces and _ - . into a user name; when input is
 * refused onUnsupported is told.
 */
public class UserNameFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        StringBuilder kept = new StringBuilder();
        boolean refused = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '_' || c == '-' || c == '.') {
                kept.append(c);
            } else {
                refused = true;
            }
        }
        if (!refused) {
            return null;
        }
        onUnsupported(source.subSequence(start, end));
        return kept;
    }

    public void onUnsupported(CharSequence source) {
    }
}
