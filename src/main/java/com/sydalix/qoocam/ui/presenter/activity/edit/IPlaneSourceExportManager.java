/*
 * Declares what an export manager tied to a plane-shape renderer of type T offers: pausing and
 * resuming, exporting to a path or cancelling, sending an output file to a camera with an upload
 * callback, replaying, and switching the display layout.
 */
package com.sydalix.qoocam.ui.presenter.activity.edit;

import com.sydalix.camera.IUploadFileCallBack;
import com.sydalix.meidacore.renderer.AbstractPlaneShapeRender;

public interface IPlaneSourceExportManager<T extends AbstractPlaneShapeRender>{

    void pause();

    void resume();

    void cancelExportMedia();

    void exportMedia(String path);

    void release();

    int getExportType();

    void setOnSourceConverterListener(OnSourceConverterListener listener);

    void transferFileToEgoCamera(String outPutFilePath,IUploadFileCallBack callBack);

    void cancelTransfer();

    T getRenderer();

    void rePlay();

    void showParallelEye();

    void showHalfSize();

    void showTopAndBottom();

    void showRight();

    void showLeftRightMode();

    /**
     * Receives the export's loading, progress, error and completion events once it is set through
     * setOnSourceConverterListener.
     */
    interface OnSourceConverterListener{
        void showLoading();
        void onProgressUpdate(float progress);

        void onError(String reason);

        void onComplete(final String path, final int type, final boolean isRemoveFile);
    }
}
