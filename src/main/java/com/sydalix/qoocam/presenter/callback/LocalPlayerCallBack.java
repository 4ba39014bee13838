/*
 * View side of LocalPlayerPresenter: it plays video by URI, shows decoded photos, switches layout
 * by media type and closes after deletion.
 */
package com.sydalix.qoocam.presenter.callback;

import android.graphics.Bitmap;

public interface LocalPlayerCallBack {
    public void finshActivtiy();
    public void showChangeMediaIcon(int type);
    public void changeTitleName();
    public void displayUIByMediaType(int type);
    public void playVideo(String uri);
    public void displayPhoto(Bitmap bitmap);
    public void displayShareDialog(String uri, int mediaType);
}
