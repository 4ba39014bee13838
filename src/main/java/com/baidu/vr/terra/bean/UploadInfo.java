/*
 * Tracks one multipart upload to Baidu Object Storage: the upload id, an object id, the source
 * file path, the PartETag list for its parts and an int status.
 */
package com.baidu.vr.terra.bean;

import com.baidubce.services.bos.model.PartETag;

import java.util.List;

public class UploadInfo {
    private String uploadId;
    private String bosId;
    private String filePath;
    /**
     * Neither constructor sets this, so it stays null until setPartTags is called, and the setter
     * stores the caller's list reference.
     */
    private List<PartETag> partTags;
    private int status;

    /**
     * Leaves every reference null and status at 0, so the fields are filled in through the
     * setters.
     */
    public UploadInfo() {
    }

    /**
     * Sets every field except partTags.
     */
    public UploadInfo(String uploadId, String bosId, String filePath, int status) {
        this.uploadId = uploadId;
        this.bosId = bosId;
        this.filePath = filePath;
        this.status = status;
    }

    public String getBosId() {
        return bosId;
    }

    public String getFilePath() {
        return filePath;
    }

    public List<PartETag> getPartTags() {
        return partTags;
    }

    public int getStatus() {
        return status;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setBosId(String bosId) {
        this.bosId = bosId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setPartTags(List<PartETag> partTags) {
        this.partTags = partTags;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }
}
