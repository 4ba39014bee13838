/*
 * Builds intents for app-level actions; the gallery intent asks to view the shared external image
 * collection.
 */
package com.sydalix.qoocam.model.util;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * App-level intents.
 */
public final class AppUtil {

    private AppUtil() {
    }

    /**
     * Opens the phone's gallery, in a new task so a non-activity context can start it too.
     */
    public static Intent getGalleryIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
