// Stands in for the missing part of the ByteDance downloader fragment (com.ss.android.socialbase.downloader):
// the in-process downloader. It keeps every record and chunk in the fragment's MemoryDownloadStore; the
// transfer engine is not part of the fragment, so a task asked to start or to download a chunk is marked
// failed (status -2) instead of transferring.
package com.ss.android.socialbase.downloader.impls;

import android.app.Notification;

import com.ss.android.socialbase.downloader.d.DownloadStatusUtils;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.f.DownloadRecordRequest;
import com.ss.android.socialbase.downloader.f.DownloadRequest;
import com.ss.android.socialbase.downloader.f.DownloadResponse;
import com.ss.android.socialbase.downloader.f.DownloadResult;
import com.ss.android.socialbase.downloader.f.DownloadSnapshot;
import com.ss.android.socialbase.downloader.l.DownloadChunk;
import com.ss.android.socialbase.downloader.l.DownloadInfo;
import com.ss.android.socialbase.downloader.l.DownloadStatusInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultDownloader implements Downloader {
    private final boolean mainProcess;
    private final MemoryDownloadStore store = new MemoryDownloadStore();
    private final Map<Integer, DownloadResponse> responses = new ConcurrentHashMap<>();
    private final Map<Integer, Notification> notifications = new ConcurrentHashMap<>();
    private final Set<Integer> disabled = ConcurrentHashMap.newKeySet();
    private final List<String> urls = new CopyOnWriteArrayList<>();
    private volatile boolean throwThread;
    private volatile DownloadRecordRequest recordRequest;

    public DefaultDownloader() {
        this(false);
    }

    public DefaultDownloader(boolean mainProcess) {
        this.mainProcess = mainProcess;
    }

    private void fail(int id) {
        DownloadInfo info = store.getInfo(id);
        if (info != null && !disabled.contains(id)) store.failInfo(id, info.getTotalBytes());
    }

    @Override public int getStatusByName(String name, String savePath) {
        DownloadInfo info = getInfoByNameAndPath(name, savePath);
        return info == null ? 0 : info.getStatus();
    }
    @Override public List<DownloadInfo> getInfosByName(String name) { return store.findInfosByName(name); }
    @Override public void startAll() {
        List<DownloadInfo> all = store.getAllInfos();
        if (all != null) for (DownloadInfo info : all) startTask(info.getId());
    }
    @Override public void startTask(int downloadId) { fail(downloadId); }
    @Override public void setTaskCode(int downloadId, int code) { store.updateInfoCode(downloadId, code); }
    @Override public void updateChunkState(int id, int chunkIndex, int status, int errorCode) { store.onChunkProgress(id, chunkIndex, errorCode, status); }
    @Override public void updateChunkOffset(int id, int chunkIndex, int parentChunkIndex, long offset) { store.updateChunkOffset(id, chunkIndex, parentChunkIndex, offset); }
    @Override public void updateChunkBytes(int id, int chunkIndex, long offset) { store.updateChunkBytes(id, chunkIndex, offset); }
    @Override public void startChunkDownload(int id, int chunkIndex, DownloadRequest request, int startPriority, boolean insistFailResume) { fail(id); }
    @Override public void startChunkDownloadWithRetry(int id, int chunkIndex, DownloadRequest request, int startPriority, boolean insistFailResume, boolean insistFailHidden) { fail(id); }
    @Override public void startChunkDownloadAsync(int id, int chunkIndex, DownloadRequest request, int startPriority, boolean insistFailResume) { fail(id); }
    @Override public void setTaskLength(int downloadId, long length) {
        DownloadInfo info = store.getInfo(downloadId);
        if (info != null) info.setTotalBytes(length, true);
    }
    @Override public void setNotification(int downloadId, Notification notification) {
        if (notification == null) notifications.remove(downloadId); else notifications.put(downloadId, notification);
    }
    @Override public void setResponse(int downloadId, DownloadResponse response) {
        if (response == null) responses.remove(downloadId); else responses.put(downloadId, response);
    }
    @Override public void saveChunks(int downloadId, List<DownloadChunk> chunkList) { store.replaceChunks(downloadId, chunkList); }
    @Override public void setTaskFlag(int downloadId, boolean resetTask) { if (resetTask) resetTask(downloadId); }
    @Override public void setRecordRequest(DownloadRecordRequest request) { recordRequest = request; }
    @Override public void saveStatusInfo(DownloadStatusInfo statusInfo) { }
    @Override public void addChunk(DownloadChunk chunk) { store.addChunk(chunk); }
    @Override public void addUrls(List<String> list) { if (list != null) urls.addAll(list); }
    @Override public void setFlag(boolean throwThread) { this.throwThread = throwThread; }
    @Override public boolean saveInfo(DownloadInfo info) { return store.saveInfo(info); }
    @Override public DownloadInfo getInfoByNameAndPath(String name, String savePath) {
        for (DownloadInfo info : store.findInfosByName(name)) {
            if (savePath == null ? info.getSavePath() == null : savePath.equals(info.getSavePath())) return info;
        }
        return null;
    }
    @Override public List<DownloadInfo> getAllInfos() { return store.getAllInfos(); }
    @Override public List<DownloadInfo> getValidInfosByName(String name) { return store.getValidInfosByName(name); }
    @Override public void removeUrls(List<String> list) { if (list != null) urls.removeAll(list); }
    @Override public boolean isTaskRunning(int downloadId) {
        DownloadInfo info = store.getInfo(downloadId);
        return info != null && info.isActive();
    }
    @Override public boolean persistInfo(DownloadInfo info) {
        store.persistInfo(info);
        return true;
    }
    @Override public void replaceChunks(int downloadId, List<DownloadChunk> chunkList) { store.replaceChunks(downloadId, chunkList); }
    @Override public boolean isIdle() { return !isRunningAny(); }
    @Override public List<DownloadInfo> getPausedInfosByName(String name) { return store.getPausedInfosByName(name); }
    @Override public void stopTask(int downloadId) { pauseTask(downloadId); }
    @Override public void setTaskDisabled(int downloadId, boolean isDisabled) {
        if (isDisabled) disabled.add(downloadId); else disabled.remove(downloadId);
    }
    @Override public boolean isRunningAny() {
        List<DownloadInfo> all = store.getAllInfos();
        if (all != null) for (DownloadInfo info : all) if (info.isActive()) return true;
        return false;
    }
    @Override public List<DownloadInfo> getFailedInfosByName(String name) { return store.getFailedInfosByName(name); }
    @Override public void removeTask(int downloadId) {
        store.markInfoDeleted(downloadId);
        removeTaskRecords(downloadId);
    }
    @Override public void clearAll() {
        store.clearAll();
        responses.clear();
        notifications.clear();
    }
    @Override public List<DownloadInfo> getInfosByNameAndStatus(String name) {
        List<DownloadInfo> result = new ArrayList<>();
        for (DownloadInfo info : store.findInfosByName(name)) if (DownloadStatusUtils.isValidStatus(info.getStatus())) result.add(info);
        return result;
    }
    @Override public long getTaskLength(int downloadId) {
        DownloadInfo info = store.getInfo(downloadId);
        return info == null ? 0 : info.getTotalBytes();
    }
    @Override public boolean isReady() { return true; }
    @Override public int getTaskCode(int downloadId) {
        DownloadInfo info = store.getInfo(downloadId);
        return info == null ? 0 : info.getCode();
    }
    @Override public boolean isTaskDone(int downloadId) { return isTaskFinished(downloadId); }
    @Override public DownloadInfo getInfoById(int downloadId) { return store.getInfo(downloadId); }
    @Override public List<DownloadChunk> getChunks(int id) { return store.getChunks(id); }
    @Override public void resetTask(int downloadId) {
        DownloadInfo info = store.getInfo(downloadId);
        if (info != null) store.restartInfo(downloadId, info.getTotalBytes());
        store.removeChunks(downloadId);
    }
    @Override public boolean checkTask(int downloadId) { return store.getInfo(downloadId) != null && !disabled.contains(downloadId); }
    @Override public void removeTaskRecords(int downloadId) {
        store.removeAllById(downloadId);
        responses.remove(downloadId);
        notifications.remove(downloadId);
    }
    @Override public boolean isTaskPaused(int id) {
        DownloadInfo info = store.getInfo(id);
        return info != null && info.getStatus() == -3;
    }
    @Override public void pauseTask(int id) {
        DownloadInfo info = store.getInfo(id);
        if (info != null) store.pauseInfo(id, info.getTotalBytes());
    }
    @Override public boolean isTaskFinished(int id) {
        DownloadInfo info = store.getInfo(id);
        return info != null && info.getStatus() == 5;
    }
    @Override public DownloadResponse getResponse(int downloadId) { return responses.get(downloadId); }
    @Override public DownloadSnapshot getSnapshot(int id) { return null; }
    @Override public DownloadResult getResult(int id) { return null; }
}
