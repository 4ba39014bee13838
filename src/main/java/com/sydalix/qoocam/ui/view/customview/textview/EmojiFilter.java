package com.sydalix.qoocam.ui.view.customview.textview;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps emoji (and other pictographic symbols) out of a text field; when input is refused
 * onUnsupportedEmoji is told, e.g. to show a toast.
 */
public class EmojiFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        StringBuilder kept = new StringBuilder();
        boolean refused = false;
        for (int i = start; i < end; ) {
            int cp = Character.codePointAt(source, i);
            int count = Character.charCount(cp);
            if (isEmoji(cp)) {
                refused = true;
            } else {
                kept.append(source, i, i + count);
            }
            i += count;
        }
        if (!refused) {
            return null;
        }
        onUnsupportedEmoji(source.subSequence(start, end));
        return kept;
    }

    static boolean isEmoji(int cp) {
        int type = Character.getType(cp);
        return type == Character.SURROGATE || type == Character.OTHER_SYMBOL
                || cp == 0x200D || cp == 0xFE0F || (cp >= 0x1F000 && cp <= 0x1FAFF);
    }

    public void onUnsupportedEmoji(CharSequence source) {
    }
}
