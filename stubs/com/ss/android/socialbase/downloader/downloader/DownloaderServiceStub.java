// Stands in for the missing part of the ByteDance downloader fragment (com.ss.android.socialbase.downloader):
// the service-side face of a downloader, as DownloaderProxy serves it inside this process.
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

public abstract class DownloaderServiceStub {
    public abstract int getStatusByName(String name, String savePath);

    public abstract List<DownloadInfo> getInfosByName(String name);

    public abstract void startAll();

    public abstract void startTask(int downloadId);

    public abstract void setTaskCode(int downloadId, int flag);

    public abstract void updateChunkState(int id, int chunkIndex, int status, int errorCode);

    public abstract void updateChunkOffset(int id, int chunkIndex, int parentChunkIndex, long offset);

    public abstract void updateChunkBytes(int id, int chunkIndex, long offset);

    public abstract void startChunkDownload(int id, int chunkIndex, DownloadRequest request, int startPriority, boolean insistFailResume);

    public abstract void startChunkDownloadWithRetry(int id, int chunkIndex, DownloadRequest request, int startPriority, boolean insistFailResume, boolean insistFailHidden);

    public abstract void startChunkDownloadAsync(int id, int chunkIndex, DownloadRequest request, int startPriority, boolean insistFailResume);

    public abstract void setTaskLength(int downloadId, long length);

    public abstract void setNotification(int downloadId, Notification notification);

    public abstract void setResponse(int downloadId, DownloadResponse response);

    public abstract void saveChunks(int downloadId, List<DownloadChunk> chunkList);

    public abstract void setTaskFlag(int downloadId, boolean resetTask);

    public abstract void setRecordRequest(DownloadRecordRequest recordRequest);

    public abstract void saveStatusInfo(DownloadStatusInfo statusInfo);

    public abstract void addChunk(DownloadChunk downloadChunk);

    public abstract void addUrls(List<String> urls);

    public abstract void setFlag(boolean throwThread);

    public abstract boolean saveInfo(DownloadInfo info);

    public abstract DownloadInfo getInfoByNameAndPath(String name, String savePath);

    public abstract List<DownloadInfo> getAllInfos();

    public abstract List<DownloadInfo> getValidInfosByName(String name);

    public abstract void removeUrls(List<String> urls);

    public abstract boolean isTaskRunning(int downloadId);

    public abstract boolean persistInfo(DownloadInfo info);

    public abstract void replaceChunks(int downloadId, List<DownloadChunk> chunkList);

    public abstract boolean isIdle();

    public abstract List<DownloadInfo> getPausedInfosByName(String name);

    public abstract void stopTask(int downloadId);

    public abstract void setTaskDisabled(int downloadId, boolean disabled);

    public abstract void updateTaskDisabled(int downloadId, boolean disabled);

    public abstract boolean isRunningAny();

    public abstract List<DownloadInfo> getFailedInfosByName(String name);

    public abstract void removeTask(int downloadId);

    public abstract void setTaskManaged(int downloadId, boolean isManaged);

    public abstract void clearAll();

    public abstract List<DownloadInfo> getInfosByNameAndStatus(String name);

    public abstract long getTaskLength(int downloadId);

    public abstract boolean isReady();

    public abstract int getTaskCode(int downloadId);

    public abstract boolean isTaskDone(int downloadId);

    public abstract DownloadInfo getInfoById(int downloadId);

    public abstract List<DownloadChunk> getChunks(int id);

    public abstract void resetTask(int downloadId);

    public abstract boolean isTaskValid(int downloadId);

    public abstract void removeTaskRecords(int downloadId);

    public abstract int getManagerTaskCode(int downloadId);

    public abstract boolean isTaskPaused(int id);

    public abstract void pauseTask(int id);

    public abstract boolean isTaskFinished(int id);

    public abstract DownloadResponse getResponse(int downloadId);

    public abstract DownloadSnapshot getSnapshot(int id);

    public abstract DownloadResult getResult(int id);
}
