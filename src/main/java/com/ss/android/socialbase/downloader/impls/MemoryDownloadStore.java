/*
 * Keeps download records only in memory, in three SparseArrays keyed by download id: infos, chunk
 * lists and chunk-record maps. Each status method looks up an info with getInfo and changes that
 * same object, so any holder of it sees the change, and it returns null for an unknown id. Chunks
 * are stored in one flat list per download, and replaceChunks appends each parent's children after
 * it; the offset updates search these lists. The store reports itself unsupported and never
 * closed, and several chunk hooks do nothing.
 */
package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.d.DownloadStatusUtils;
import com.ss.android.socialbase.downloader.downloader.DownloadStore;
import com.ss.android.socialbase.downloader.g.ChunkRecord;
import com.ss.android.socialbase.downloader.l.DownloadChunk;
import com.ss.android.socialbase.downloader.l.DownloadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MemoryDownloadStore 内存实现的DownloadStore
 */
public final class MemoryDownloadStore implements DownloadStore {

    /**
     * Live map from id to info: saveInfo replaces an entry by id, and removeInfo or clearAll drop
     * entries.
     */
    private final SparseArray<DownloadInfo> downloadInfos = new SparseArray<DownloadInfo>();
    /**
     * Per-download lists built by addChunk from each chunk's own download id. removeChunks drops
     * the whole list at once.
     */
    private final SparseArray<List<DownloadChunk>> chunkLists = new SparseArray<List<DownloadChunk>>();
    /**
     * Holds the exact Map given to putChunkRecords. clearAll leaves it alone; only
     * removeChunkRecords and removeAllById empty it.
     */
    private final SparseArray<Map<Long, ChunkRecord>> chunkRecords = new SparseArray<Map<Long, ChunkRecord>>();

    /**
     * Returns the live array rather than a copy, and does so without taking the store's lock.
     */
    public SparseArray<DownloadInfo> getDownloadInfos() {
        return downloadInfos;
    }

    @Override
    public synchronized DownloadInfo updateInfoCode(int id, int code) {
        DownloadInfo downloadInfo = getInfo(id);
        if (downloadInfo != null) {
            downloadInfo.setCode(code);
        }
        return downloadInfo;
    }

    @Override
    public DownloadInfo resumeInfo(int id, long totalBytes) {
        DownloadInfo downloadInfo = getInfo(id);
        if (downloadInfo != null) {
            downloadInfo.setTotalBytes(totalBytes, false);
            // Status is forced to 4 only when it is none of -3, -2 or -4 and DownloadStatusUtils
            // does not call it valid. For example, an info at -3 after pauseInfo keeps -3, but its
            // total bytes are still updated.
            if (downloadInfo.getStatus() != -3 && downloadInfo.getStatus() != -2 && !DownloadStatusUtils.isValidStatus(downloadInfo.getStatus()) && downloadInfo.getStatus() != -4) {
                downloadInfo.setStatus(4);
            }
        }

        return downloadInfo;
    }

    @Override
    public DownloadInfo markInfoStarted(int id, long updateTime, String logExtra, String baseTempName) {
        DownloadInfo downloadInfo = getInfo(id);
        if (downloadInfo != null) {
            downloadInfo.setUpdateTime(updateTime);
            downloadInfo.setLogExtra(logExtra);
            // The temp name is filled only once: a stored non-empty name is kept, and an empty
            // incoming name never clears it.
            if (TextUtils.isEmpty(downloadInfo.getBaseTempName()) && !TextUtils.isEmpty(baseTempName)) {
                downloadInfo.setBaseTempName(baseTempName);
            }
            downloadInfo.setStatus(3);
        }

        return downloadInfo;
    }

    @Override
    public synchronized List<DownloadInfo> findInfosByName(String name) {
        List<DownloadInfo> result = new ArrayList<DownloadInfo>();

        try {
            DownloadInfo downloadInfo;
            final int size = downloadInfos.size();
            for (int i = 0; i < size; i++) {
                downloadInfo = downloadInfos.valueAt(i);
                // Matches the exact name, not the group name that the ByName filters below use. A
                // null name gives an empty list rather than null.
                if (name != null && name.equals(downloadInfo.getName())) {
                    result.add(downloadInfo);
                }
            }
        } catch (Exception e) {
            // If the scan throws, the error is printed and the entries gathered so far are
            // returned.
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void persistInfo(DownloadInfo info) {
        // In memory this only stores the object through saveInfo, and saveInfo's boolean is
        // dropped.
        saveInfo(info);
    }

    /**
     * Does nothing, so chunk progress reports are not recorded.
     */
    @Override
    public void onChunkProgress(int downloadId, int chunkIndex, int count, int status) {

    }

    @Override
    public synchronized void updateChunkOffset(int downloadId, int chunkIndex, int parentChunkIndex, long chunkOffset) {
        List<DownloadChunk> chunkList = getChunks(downloadId);
        if (chunkList == null) return;

        // 只处理第一个匹配的父分片
        for (DownloadChunk chunk : chunkList) {
            // Only a parent whose hasChildren() is true is searched; the loop stops at the first
            // parent with a matching index, even when no child matches.
            if (chunk != null && chunk.getChunkIndex() == parentChunkIndex && chunk.hasChildren()) {
                if (chunk.getChildren() != null) {
                    for (DownloadChunk child : chunk.getChildren()) {
                        if (child != null && child.getChunkIndex() == chunkIndex) {
                            // Only the first child with the index is updated; the parent's own
                            // offset is left alone.
                            child.setCurrentOffset(chunkOffset);
                            return;
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public synchronized void updateChunkBytes(int downloadId, int chunkIndex, long chunkOffset) {
        List<DownloadChunk> chunkList = getChunks(downloadId);
        if (chunkList == null) return;
        // The list is flat, with children placed after their parent by replaceChunks. So the first
        // entry in insertion order with a matching index is updated, whether it is a parent or a
        // child.
        for (DownloadChunk chunk : chunkList) {
            if (chunk != null && chunk.getChunkIndex() == chunkIndex) {
                chunk.setCurrentOffset(chunkOffset);
                return;
            }
        }
    }

    @Override
    public synchronized void replaceChunks(int downloadId, List<DownloadChunk> chunks) {
        // A null list leaves the stored chunks untouched, while a non-null empty list clears them.
        if (chunks == null) {
            return;
        }
        removeChunks(downloadId);

        for (DownloadChunk chunk : chunks) {
            if (chunk != null) {
                addChunk(chunk);
                // Children are added as separate entries under their own getDownloadId, so a
                // parent with two children gives three entries.
                if (chunk.hasChildren()) {
                    for (DownloadChunk child : chunk.getChildren()) {
                        addChunk(child);
                    }
                }
            }
        }
    }

    @Override
    public void clearChunks(int downloadId, List<DownloadChunk> chunkList) {
    }

    @Override
    public void onChunkRemoved(DownloadChunk chunk) {

    }

    @Override
    public synchronized void addChunk(DownloadChunk chunk) {
        // The key comes from the chunk itself, not from a caller-supplied id. The list is created
        // on first use, and a duplicate chunk is appended again rather than merged.
        final int downloadId = chunk.getDownloadId();
        List<DownloadChunk> list = chunkLists.get(downloadId);
        if (list == null) {
            list = new ArrayList<DownloadChunk>();
            chunkLists.put(downloadId, list);
        }
        list.add(chunk);
    }

    @Override
    public synchronized boolean putChunkRecords(int downloadId, Map<Long, ChunkRecord> records) {
        // Stores the caller's map reference in place of any earlier map for the id, and always
        // reports false.
        chunkRecords.put(downloadId, records);
        return false;
    }

    /**
     * 返回该id此前是否已有记录，info为null时返回true
     */
    @Override
    public synchronized boolean saveInfo(DownloadInfo info) {
        // For example, saving id 7 twice returns false and then true, and the second object
        // replaces the first.
        if (info == null) {
            return true;
        }
        DownloadInfo saved = downloadInfos.get(info.getId());
        boolean result = saved != null;
        downloadInfos.put(info.getId(), info);
        return result;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public DownloadInfo pauseInfo(int id, long totalBytes) {
        DownloadInfo downloadInfo = getInfo(id);
        if (downloadInfo != null) {
            downloadInfo.setTotalBytes(totalBytes, false);
            // -3 is the status that getPausedInfosByName filters on and that resumeInfo leaves
            // unchanged. Pausing also clears the active and resumable flags.
            downloadInfo.setStatus(-3);
            downloadInfo.setActive(false);
            downloadInfo.setResumable(false);
        }
        return downloadInfo;
    }

    @Override
    public synchronized DownloadInfo getInfo(int id) {
        DownloadInfo downloadInfo = null;
        // A lookup error is printed, and null is returned as for an unknown id.
        try {
            downloadInfo = downloadInfos.get(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadInfo;
    }

    @Override
    public DownloadInfo restartInfo(int id, long totalBytes) {
        DownloadInfo downloadInfo = getInfo(id);
        if (downloadInfo != null) {
            downloadInfo.setTotalBytes(totalBytes, false);
            // Unlike pauseInfo, restarting leaves the resumable flag as it was and only clears
            // active.
            downloadInfo.setStatus(-1);
            downloadInfo.setActive(false);
        }

        return downloadInfo;
    }

    @Override
    public DownloadInfo markInfoPrepared(int id) {
        DownloadInfo downloadInfo = getInfo(id);
        if (downloadInfo != null) {
            downloadInfo.setStatus(1);
        }
        return downloadInfo;
    }

    @Override
    public DownloadInfo markInfoWaiting(int id) {
        DownloadInfo downloadInfo = getInfo(id);
        if (downloadInfo != null) {
            downloadInfo.setStatus(2);
        }

        return downloadInfo;
    }

    @Override
    public DownloadInfo markInfoCompleted(int id) {
        DownloadInfo downloadInfo = getInfo(id);
        if (downloadInfo != null) {
            // Completion also clears active, while markInfoDeleted below changes only the status.
            downloadInfo.setStatus(5);
            downloadInfo.setActive(false);
        }

        return downloadInfo;
    }

    @Override
    public DownloadInfo markInfoDeleted(int id) {
        DownloadInfo downloadInfo = getInfo(id);
        if (downloadInfo != null) {
            downloadInfo.setStatus(-7);
        }

        return downloadInfo;
    }

    @Override
    public DownloadInfo failInfo(int id, long totalBytes) {
        DownloadInfo downloadInfo = getInfo(id);
        if (downloadInfo != null) {
            downloadInfo.setTotalBytes(totalBytes, false);
            // -2 is kept by resumeInfo, and the active flag is not touched on failure.
            downloadInfo.setStatus(-2);
        }
        return downloadInfo;
    }

    @Override
    public synchronized Map<Long, ChunkRecord> getChunkRecords(int downloadId) {
        return chunkRecords.get(downloadId);
    }

    @Override
    public synchronized void removeChunkRecords(int downloadId) {
        chunkRecords.remove(downloadId);
    }

    @Override
    public synchronized void removeChunks(int id) {
        chunkLists.remove(id);
    }

    @Override
    public boolean removeAllById(int downloadId) {
        // The three removals each lock on their own rather than as one step, and the result is
        // true even when the id was absent.
        removeInfo(downloadId);
        removeChunks(downloadId);
        removeChunkRecords(downloadId);
        return true;
    }

    @Override
    public synchronized List<ChunkRecord> getChunkRecordList(int downloadId) {
        Map<Long, ChunkRecord> recordMap = chunkRecords.get(downloadId);
        // A missing map and an empty map both give null. Otherwise the result is a new list of the
        // values in the map's iteration order.
        if (recordMap == null || recordMap.isEmpty()) {
            return null;
        }
        return new ArrayList<>(recordMap.values());
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public synchronized void clearAll() {
        // chunkRecords is not cleared here, so chunk records outlive clearAll.
        downloadInfos.clear();
        chunkLists.clear();
    }

    @Override
    public synchronized boolean removeInfo(int id) {
        downloadInfos.remove(id);
        return true;
    }

    @Override
    public synchronized List<DownloadInfo> getAllInfos() {
        // An empty store gives null, not an empty list, and null values are skipped.
        if (downloadInfos.size() == 0) {
            return null;
        }

        List<DownloadInfo> downloadInfoList = new ArrayList<>(downloadInfos.size());

        DownloadInfo downloadInfo;
        for (int i = 0; i < downloadInfos.size(); i++) {
            downloadInfo = downloadInfos.valueAt(i);
            if (downloadInfo != null) {
                downloadInfoList.add(downloadInfo);
            }
        }

        return downloadInfoList;
    }

    @Override
    public synchronized List<DownloadChunk> getChunks(int id) {
        // Returns the stored list itself, so a caller that changes it changes the store.
        return chunkLists.get(id);
    }

    @Override
    public synchronized List<DownloadInfo> getValidInfosByName(String name) {
        // An empty name or an empty store gives null; otherwise the result may be an empty list.
        // Entries match on group name and DownloadStatusUtils.isValidStatus.
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        if (downloadInfos.size() == 0) {
            return null;
        }

        List<DownloadInfo> downloadInfoList = new ArrayList<>();

        for (int i = 0; i < downloadInfos.size(); i++) {
            int key = downloadInfos.keyAt(i);
            // Taking keyAt and then get(key) gives the same entry as valueAt(i).
            DownloadInfo infoVal = downloadInfos.get(key);
            if (infoVal != null && !TextUtils.isEmpty(infoVal.getGroupName()) && infoVal.getGroupName().equals(name) && DownloadStatusUtils.isValidStatus(infoVal.getStatus())) {
                downloadInfoList.add(infoVal);
            }
        }

        return downloadInfoList;
    }

    @Override
    public synchronized List<DownloadInfo> getPausedInfosByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        if (downloadInfos.size() == 0) {
            return null;
        }

        List<DownloadInfo> downloadInfoList = new ArrayList<>();

        for (int i = 0; i < downloadInfos.size(); i++) {
            int key = downloadInfos.keyAt(i);
            DownloadInfo infoVal = downloadInfos.get(key);
            // Only infos at -3, the status pauseInfo sets, count as paused.
            if (infoVal != null && !TextUtils.isEmpty(infoVal.getGroupName()) && infoVal.getGroupName().equals(name) && infoVal.getStatus() == -3) {
                downloadInfoList.add(infoVal);
            }
        }

        return downloadInfoList;
    }

    @Override
    public synchronized List<DownloadInfo> getFailedInfosByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        if (downloadInfos.size() == 0) {
            return null;
        }

        List<DownloadInfo> downloadInfoList = new ArrayList<>();

        for (int i = 0; i < downloadInfos.size(); i++) {
            int key = downloadInfos.keyAt(i);
            DownloadInfo infoVal = downloadInfos.get(key);
            // The failed check is left to DownloadStatusUtils.isFailedStatus, with the same null
            // rules as the two filters above.
            if (infoVal != null && !TextUtils.isEmpty(infoVal.getGroupName()) && infoVal.getGroupName().equals(name) && DownloadStatusUtils.isFailedStatus(infoVal.getStatus())) {
                downloadInfoList.add(infoVal);
            }
        }

        return downloadInfoList;
    }

    /**
     * Returns the live chunk-list array without the store's lock.
     */
    public SparseArray<List<DownloadChunk>> getChunkLists() {
        return chunkLists;
    }
}
