/*
 * Lets a presenter share a finished file, report progress as a float and show a thumbnail bitmap.
 */
package com.sydalix.qoocam.ui.presenter.callback;

import android.graphics.Bitmap;

public interface LoadVlogCallBack {

    void shareMedia(String filePath);

    void updateProgress(float progress);

    void showVlogThumbnail(Bitmap thumbnail);
}
