// Stands in for the missing part of the ByteDance downloader fragment (com.ss.android.socialbase.downloader):
// one byte range of a download, possibly split into child chunks.
package com.ss.android.socialbase.downloader.l;

import java.util.ArrayList;
import java.util.List;

public class DownloadChunk {
    private final int downloadId;
    private final int chunkIndex;
    private final List<DownloadChunk> children = new ArrayList<>();
    private long currentOffset;

    public DownloadChunk(int downloadId, int chunkIndex) {
        this.downloadId = downloadId;
        this.chunkIndex = chunkIndex;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public int getChunkIndex() {
        return chunkIndex;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public List<DownloadChunk> getChildren() {
        return children;
    }

    public long getCurrentOffset() {
        return currentOffset;
    }

    public void setCurrentOffset(long currentOffset) {
        this.currentOffset = currentOffset;
    }
}
