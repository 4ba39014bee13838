// Stands in for the missing part of the ByteDance downloader fragment (com.ss.android.socialbase.downloader):
// the downloader that DownloaderProxy, DownloaderHolder and DelegatedTaskRunnable talk to.
package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;

import com.ss.android.socialbase.downloader.f.DownloadRecordRequest;
import com.ss.android.socialbase.downloader.f.DownloadRequest;
import com.ss.android.socialbase.downloader.f.DownloadResponse;
import com.ss.android.socialbase.downloader.f.DownloadResult;
import com.ss.android.socialbase.downloader.f.DownloadSnapshot;
import com.ss.android.socialbase.downloader.l.DownloadChunk;
import com.ss.android.socialbase.downloader.l.DownloadInfo;
import com.ss.android.socialbase.downloader.l.DownloadStatusInfo;

import java.util.List;

public interface Downloader {
    int getStatusByName(String name, String savePath);
    List<DownloadInfo> getInfosByName(String name);
    void startAll();
    void startTask(int downloadId);
    void setTaskCode(int downloadId, int code);
    void updateChunkState(int id, int chunkIndex, int status, int errorCode);
    void updateChunkOffset(int id, int chunkIndex, int parentChunkIndex, long offset);
    void updateChunkBytes(int id, int chunkIndex, long offset);
    void startChunkDownload(int id, int chunkIndex, DownloadRequest request, int startPriority, boolean insistFailResume);
    void startChunkDownloadWithRetry(int id, int chunkIndex, DownloadRequest request, int startPriority, boolean insistFailResume, boolean insistFailHidden);
    void startChunkDownloadAsync(int id, int chunkIndex, DownloadRequest request, int startPriority, boolean insistFailResume);
    void setTaskLength(int downloadId, long length);
    void setNotification(int downloadId, Notification notification);
    void setResponse(int downloadId, DownloadResponse response);
    void saveChunks(int downloadId, List<DownloadChunk> chunkList);
    void setTaskFlag(int downloadId, boolean resetTask);
    void setRecordRequest(DownloadRecordRequest recordRequest);
    void saveStatusInfo(DownloadStatusInfo statusInfo);
    void addChunk(DownloadChunk chunk);
    void addUrls(List<String> urls);
    void setFlag(boolean throwThread);
    boolean saveInfo(DownloadInfo info);
    DownloadInfo getInfoByNameAndPath(String name, String savePath);
    List<DownloadInfo> getAllInfos();
    List<DownloadInfo> getValidInfosByName(String name);
    void removeUrls(List<String> urls);
    boolean isTaskRunning(int downloadId);
    boolean persistInfo(DownloadInfo info);
    void replaceChunks(int downloadId, List<DownloadChunk> chunkList);
    boolean isIdle();
    List<DownloadInfo> getPausedInfosByName(String name);
    void stopTask(int downloadId);
    void setTaskDisabled(int downloadId, boolean disabled);
    boolean isRunningAny();
    List<DownloadInfo> getFailedInfosByName(String name);
    void removeTask(int downloadId);
    void clearAll();
    List<DownloadInfo> getInfosByNameAndStatus(String name);
    long getTaskLength(int downloadId);
    boolean isReady();
    int getTaskCode(int downloadId);
    boolean isTaskDone(int downloadId);
    DownloadInfo getInfoById(int downloadId);
    List<DownloadChunk> getChunks(int id);
    void resetTask(int downloadId);
    boolean checkTask(int downloadId);
    void removeTaskRecords(int downloadId);
    boolean isTaskPaused(int id);
    void pauseTask(int id);
    boolean isTaskFinished(int id);
    DownloadResponse getResponse(int downloadId);
    DownloadSnapshot getSnapshot(int id);
    DownloadResult getResult(int id);
}
