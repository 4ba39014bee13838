/*
 * Turns a byte count into short, locale-aware text by passing it to the platform Formatter. The
 * constructor is private, so INSTANCE is the only instance.
 */
package com.sydalix.qoocam.model.util;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Text for sizes shown to the user. Used as FormatterUtil.INSTANCE.
 */
public final class FormatterUtil {

    public static final FormatterUtil INSTANCE = new FormatterUtil();

    private FormatterUtil() {
    }

    /**
     * A size in bytes as short text in the context's locale, e.g. "1.5 GB".
     */
    public String formatFileSize(Context context, long sizeBytes) {
        return Formatter.formatFileSize(context, sizeBytes);
    }
}
