/*
 * Mutable record of one share task: its id, the owner uid, an int status, the local file path, a
 * remote URL, an upload id and a linked UploadTask. No logic lives here, so callers keep these
 * fields consistent.
 */
package com.baidu.vr.terra.bean;

public class ShareTask {
    private UploadTask uploadTask;
    /**
     * Starts at 0, and no status values are defined in this class.
     */
    private int status;
    /**
     * The field is named Uid with a capital U, so setUid assigns to it by its bare name, and
     * name-based mappers see Uid.
     */
    private String Uid;
    private String taskId;
    private String bosUrl;
    /**
     * Starts as an empty string rather than null, so getUploadId returns a non-null value until
     * setUploadId is given null.
     */
    private String uploadId = "";
    private String filePath;

    public String getBosUrl() {
        return bosUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStatus() {
        return status;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getUid() {
        return Uid;
    }

    public String getUploadId() {
        return uploadId;
    }

    public UploadTask getUploadTask() {
        return uploadTask;
    }

    public void setBosUrl(String bosUrl) {
        this.bosUrl = bosUrl;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setUid(String uid) {
        Uid = uid;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void setUploadTask(UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }
}
