/*
 * Asks an UploadCloudManager to upload media using the stored eTag; set the eTag before execute.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.edit.UploadCloudManager;

public class UploadMediaToCloud implements AccountCommand {
    private final UploadCloudManager manager;
    private String eTag;

    public UploadMediaToCloud(UploadCloudManager manager) {
        this.manager = manager;
    }

    public void execute() {
        // A null manager makes execute do nothing instead of throwing.
        if (manager != null) {
            manager.uploadMediaToCloud(eTag);
        }
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }
}
