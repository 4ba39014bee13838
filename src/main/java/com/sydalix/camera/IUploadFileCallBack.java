package com.sydalix.camera;

/**
 * The callback for uploading files.<br/>
 */
public interface IUploadFileCallBack {

    /**
     * Uploading in process.
     */
    void uploadProgress(int progress);

    /**
     * Upload finished.
     */
    void uploadComplete(String remoteFilePath);

    /**
     * Uploading failed.
     */
    void uploadFailure(String msg);
}
