// Stands in for the missing part of the ByteDance downloader fragment (com.ss.android.socialbase.downloader):
// the record of one download. Statuses as MemoryDownloadStore sets them: 1 prepared, 2 waiting, 3 started,
// 4 resumed, 5 completed, -1 restarted, -2 failed, -3 paused, -7 deleted.
package com.ss.android.socialbase.downloader.l;

public class DownloadInfo {
    private final int id;
    private final String name;
    private final String groupName;
    private final String savePath;
    private int status;
    private int code;
    private long totalBytes;
    private long updateTime;
    private String logExtra;
    private String baseTempName;
    private boolean active;
    private boolean resumable;

    public DownloadInfo(int id, String name, String groupName, String savePath) {
        this.id = id;
        this.name = name;
        this.groupName = groupName;
        this.savePath = savePath;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getGroupName() { return groupName; }
    public String getSavePath() { return savePath; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public long getTotalBytes() { return totalBytes; }

    /** force false keeps a known length when the new one is not positive. */
    public void setTotalBytes(long totalBytes, boolean force) {
        if (force || totalBytes > 0) this.totalBytes = totalBytes;
    }

    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
    public void setLogExtra(String logExtra) { this.logExtra = logExtra; }
    public String getBaseTempName() { return baseTempName; }
    public void setBaseTempName(String baseTempName) { this.baseTempName = baseTempName; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public void setResumable(boolean resumable) { this.resumable = resumable; }
}
