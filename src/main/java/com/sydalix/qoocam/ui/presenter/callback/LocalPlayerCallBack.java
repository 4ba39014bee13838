/*
 * View contract for local media: it switches the UI by media type, plays a video path or shows a
 * bitmap photo, and opens sharing or closes.
 */
package com.sydalix.qoocam.ui.presenter.callback;

import android.graphics.Bitmap;

public interface LocalPlayerCallBack {
    void changeTitleName();

    void displayUIByMediaType(int mediaType);

    void showChangeMediaIcon(int icon);

    void playVideo(String filePath);

    void displayShareDialog(String filePAth, int mode);

    void finshActivtiy();

    void displayPhoto(Bitmap bitmap);
}
