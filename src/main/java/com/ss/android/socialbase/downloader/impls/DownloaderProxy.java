/*
 * Exposes a Downloader through the DownloaderServiceStub interface by forwarding each call to one
 * DefaultDownloader built with true. Requests, responses, record requests, status info, snapshots
 * and results are converted by DownloadConverter in the direction of the call, and int priorities
 * go through DownloadUtils.toStartPriority. Info and chunk objects pass through unchanged. Two
 * methods skip the wrapped instance and use the DownloaderManager singleton, and a few stub
 * methods map onto downloader methods with other names.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Notification;

import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.DownloaderManager;
import com.ss.android.socialbase.downloader.downloader.DownloaderServiceStub;
import com.ss.android.socialbase.downloader.f.DownloadRecordRequest;
import com.ss.android.socialbase.downloader.f.DownloadRequest;
import com.ss.android.socialbase.downloader.f.DownloadResponse;
import com.ss.android.socialbase.downloader.f.DownloadResult;
import com.ss.android.socialbase.downloader.f.DownloadSnapshot;
import com.ss.android.socialbase.downloader.l.DownloadChunk;
import com.ss.android.socialbase.downloader.l.DownloadInfo;
import com.ss.android.socialbase.downloader.l.DownloadStatusInfo;
import com.ss.android.socialbase.downloader.n.DownloadConverter;
import com.ss.android.socialbase.downloader.n.DownloadUtils;

import java.util.List;

/**
 * DownloaderProxy 是进程内下载器代理
 */
public class DownloaderProxy extends DownloaderServiceStub {

    /**
     * Set once in the constructor and never replaced. This is the proxy's own instance, separate
     * from the DefaultDownloader that DownloaderHolder caches.
     */
    private final Downloader downloader;

    public DownloaderProxy() {
        downloader = new DefaultDownloader(true);
    }

    /**
     * Queries like this one return the wrapped downloader's value as is, so null or empty results
     * follow its rules and not the proxy's.
     */
    @Override
    public int getStatusByName(String name, String savePath) {
        return downloader.getStatusByName(name, savePath);
    }

    @Override
    public List<DownloadInfo> getInfosByName(String name) {
        return downloader.getInfosByName(name);
    }

    @Override
    public void startAll() {
        downloader.startAll();
    }

    @Override
    public void startTask(int downloadId) {
        downloader.startTask(downloadId);
    }

    @Override
    public void setTaskCode(int downloadId, int flag) {
        downloader.setTaskCode(downloadId, flag);
    }

    @Override
    public void updateChunkState(int id, int parentStatus, int newStatus, int errcode) {
        downloader.updateChunkState(id, parentStatus, newStatus, errcode);
    }

    @Override
    public void updateChunkOffset(int id, int parentStatus, int newStatus, long offset) {
        downloader.updateChunkOffset(id, parentStatus, newStatus, offset);
    }

    /**
     * The long third argument is forwarded unchanged, and no chunk update is converted on the way
     * through.
     */
    @Override
    public void updateChunkBytes(int id, int newStatus, long oldStatus) {
        downloader.updateChunkBytes(id, newStatus, oldStatus);
    }

    @Override
    public void startChunkDownload(int id, int chunkIndex, DownloadRequest request, int startPriority, boolean insistFailResume) {
        // The stub's DownloadRequest is converted before the call, and the raw int priority is
        // mapped by DownloadUtils.toStartPriority, so the caller never builds the downloader's own
        // request or priority value.
        downloader.startChunkDownload(id, chunkIndex, DownloadConverter.convert(request), DownloadUtils.toStartPriority(startPriority), insistFailResume);
    }

    @Override
    public void startChunkDownloadWithRetry(int id, int chunkIndex, DownloadRequest request, int startPriority, boolean insistFailResume, boolean insistFailHidden) {
        // Uses the same conversions as startChunkDownload and also passes insistFailHidden as the
        // last argument.
        downloader.startChunkDownloadWithRetry(id, chunkIndex, DownloadConverter.convert(request), DownloadUtils.toStartPriority(startPriority), insistFailResume, insistFailHidden);
    }

    @Override
    public void startChunkDownloadAsync(int id, int chunkIndex, DownloadRequest request, int startPriority, boolean insistFailResume) {
        // Uses the same conversions as startChunkDownload; only the target downloader method
        // differs.
        downloader.startChunkDownloadAsync(id, chunkIndex, DownloadConverter.convert(request), DownloadUtils.toStartPriority(startPriority), insistFailResume);
    }

    @Override
    public void setTaskLength(int downloadId, long length) {
        downloader.setTaskLength(downloadId, length);
    }

    @Override
    public void setNotification(int downloadId, Notification notification) {
        downloader.setNotification(downloadId, notification);
    }

    @Override
    public void setResponse(int downloadId, DownloadResponse response) {
        // The response is converted into the downloader's form before it is stored, and
        // getResponse below converts it back the other way.
        downloader.setResponse(downloadId, DownloadConverter.convert(response));
    }

    @Override
    public void saveChunks(int downloadId, List<DownloadChunk> chunkList) {
        // The chunk list is passed by reference, so the downloader receives the caller's list
        // object.
        downloader.saveChunks(downloadId, chunkList);
    }

    @Override
    public void setTaskFlag(int downloadId, boolean resetTask) {
        downloader.setTaskFlag(downloadId, resetTask);
    }

    @Override
    public void setRecordRequest(DownloadRecordRequest recordRequest) {
        // Converted by DownloadConverter like the other request types before it reaches the
        // downloader.
        downloader.setRecordRequest(DownloadConverter.convert(recordRequest));
    }

    @Override
    public void saveStatusInfo(DownloadStatusInfo statusInfo) {
        // Status info is converted before saving, and the call returns nothing.
        downloader.saveStatusInfo(DownloadConverter.convert(statusInfo));
    }

    @Override
    public void addChunk(DownloadChunk downloadChunk) {
        downloader.addChunk(downloadChunk);
    }

    @Override
    public void addUrls(List<String> urls) {
        downloader.addUrls(urls);
    }

    @Override
    public void setFlag(boolean throwThread) {
        downloader.setFlag(throwThread);
    }

    @Override
    public boolean saveInfo(DownloadInfo info) {
        return downloader.saveInfo(info);
    }

    @Override
    public DownloadInfo getInfoByNameAndPath(String name, String savePath) {
        return downloader.getInfoByNameAndPath(name, savePath);
    }

    @Override
    public List<DownloadInfo> getAllInfos() {
        return downloader.getAllInfos();
    }

    @Override
    public List<DownloadInfo> getValidInfosByName(String name) {
        return downloader.getValidInfosByName(name);
    }

    @Override
    public void removeUrls(List<String> urls) {
        downloader.removeUrls(urls);
    }

    @Override
    public boolean isTaskRunning(int downloadId) {
        return downloader.isTaskRunning(downloadId);
    }

    @Override
    public boolean persistInfo(DownloadInfo info) {
        return downloader.persistInfo(info);
    }

    @Override
    public void replaceChunks(int downloadId, List<DownloadChunk> chunkList) {
        downloader.replaceChunks(downloadId, chunkList);
    }

    @Override
    public boolean isIdle() {
        return downloader.isIdle();
    }

    @Override
    public List<DownloadInfo> getPausedInfosByName(String name) {
        return downloader.getPausedInfosByName(name);
    }

    @Override
    public void stopTask(int downloadId) {
        downloader.stopTask(downloadId);
    }

    @Override
    public void setTaskDisabled(int downloadId, boolean disabled) {
        downloader.setTaskDisabled(downloadId, disabled);
    }

    @Override
    public void updateTaskDisabled(int downloadId, boolean disabled) {
        // Forwards to setTaskDisabled, so through this proxy updateTaskDisabled and
        // setTaskDisabled have the same effect.
        downloader.setTaskDisabled(downloadId, disabled);
    }

    @Override
    public boolean isRunningAny() {
        return downloader.isRunningAny();
    }

    @Override
    public List<DownloadInfo> getFailedInfosByName(String name) {
        return downloader.getFailedInfosByName(name);
    }

    @Override
    public void removeTask(int downloadId) {
        downloader.removeTask(downloadId);
    }

    @Override
    public void setTaskManaged(int downloadId, boolean isManaged) {
        // Goes to the DownloaderManager singleton and not to the wrapped downloader, so this flag
        // bypasses the proxy's own DefaultDownloader.
        DownloaderManager.getInstance().setTaskManaged(downloadId, isManaged);
    }

    @Override
    public void clearAll() {
        downloader.clearAll();
    }

    @Override
    public List<DownloadInfo> getInfosByNameAndStatus(String name) {
        return downloader.getInfosByNameAndStatus(name);
    }

    @Override
    public long getTaskLength(int downloadId) {
        return downloader.getTaskLength(downloadId);
    }

    @Override
    public boolean isReady() {
        return downloader.isReady();
    }

    @Override
    public int getTaskCode(int downloadId) {
        return downloader.getTaskCode(downloadId);
    }

    @Override
    public boolean isTaskDone(int downloadId) {
        return downloader.isTaskDone(downloadId);
    }

    @Override
    public DownloadInfo getInfoById(int downloadId) {
        return downloader.getInfoById(downloadId);
    }

    @Override
    public List<DownloadChunk> getChunks(int id) {
        return downloader.getChunks(id);
    }

    @Override
    public void resetTask(int downloadId) {
        downloader.resetTask(downloadId);
    }

    @Override
    public boolean isTaskValid(int downloadId) {
        // Validity is answered by checkTask, the same call DelegatedTaskRunnable makes, and its
        // boolean is returned.
        return downloader.checkTask(downloadId);
    }

    @Override
    public void removeTaskRecords(int downloadId) {
        downloader.removeTaskRecords(downloadId);
    }

    @Override
    public int getManagerTaskCode(int downloadId) {
        // Reads the code from the DownloaderManager singleton, while getTaskCode above asks the
        // wrapped downloader, so the two values come from different objects.
        return DownloaderManager.getInstance().getTaskCode(downloadId);
    }

    @Override
    public boolean isTaskPaused(int id) {
        return downloader.isTaskPaused(id);
    }

    @Override
    public void pauseTask(int id) {
        downloader.pauseTask(id);
    }

    @Override
    public boolean isTaskFinished(int id) {
        return downloader.isTaskFinished(id);
    }

    @Override
    public DownloadResponse getResponse(int downloadId) {
        // This method and the two after it convert the downloader's result back into the stub's
        // type, the reverse of the request conversions above.
        return DownloadConverter.convert(downloader.getResponse(downloadId));
    }

    @Override
    public DownloadSnapshot getSnapshot(int id) {
        return DownloadConverter.convert(downloader.getSnapshot(id));
    }

    @Override
    public DownloadResult getResult(int id) {
        return DownloadConverter.convert(downloader.getResult(id));
    }

}
