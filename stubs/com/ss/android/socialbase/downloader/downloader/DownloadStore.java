// Stands in for the missing part of the ByteDance downloader fragment (com.ss.android.socialbase.downloader):
// storage of download records and their chunks (MemoryDownloadStore is the in-memory one).
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.g.ChunkRecord;
import com.ss.android.socialbase.downloader.l.DownloadChunk;
import com.ss.android.socialbase.downloader.l.DownloadInfo;

import java.util.List;
import java.util.Map;

public interface DownloadStore {
    DownloadInfo updateInfoCode(int id, int code);

    DownloadInfo resumeInfo(int id, long totalBytes);

    DownloadInfo markInfoStarted(int id, long updateTime, String logExtra, String baseTempName);

    List<DownloadInfo> findInfosByName(String name);

    void persistInfo(DownloadInfo info);

    void onChunkProgress(int downloadId, int chunkIndex, int count, int status);

    void updateChunkOffset(int downloadId, int chunkIndex, int parentChunkIndex, long chunkOffset);

    void updateChunkBytes(int downloadId, int chunkIndex, long chunkOffset);

    void replaceChunks(int downloadId, List<DownloadChunk> chunks);

    void clearChunks(int downloadId, List<DownloadChunk> chunkList);

    void onChunkRemoved(DownloadChunk chunk);

    void addChunk(DownloadChunk chunk);

    boolean putChunkRecords(int downloadId, Map<Long, ChunkRecord> records);

    boolean saveInfo(DownloadInfo info);

    boolean isSupported();

    DownloadInfo pauseInfo(int id, long totalBytes);

    DownloadInfo getInfo(int id);

    DownloadInfo restartInfo(int id, long totalBytes);

    DownloadInfo markInfoPrepared(int id);

    DownloadInfo markInfoWaiting(int id);

    DownloadInfo markInfoCompleted(int id);

    DownloadInfo markInfoDeleted(int id);

    DownloadInfo failInfo(int id, long totalBytes);

    Map<Long, ChunkRecord> getChunkRecords(int downloadId);

    void removeChunkRecords(int downloadId);

    void removeChunks(int id);

    boolean removeAllById(int downloadId);

    List<ChunkRecord> getChunkRecordList(int downloadId);

    boolean isClosed();

    void clearAll();

    boolean removeInfo(int id);

    List<DownloadInfo> getAllInfos();

    List<DownloadChunk> getChunks(int id);

    List<DownloadInfo> getValidInfosByName(String name);

    List<DownloadInfo> getPausedInfosByName(String name);

    List<DownloadInfo> getFailedInfosByName(String name);
}
