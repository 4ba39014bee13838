// Stands in for OkServer 2.x (com.lzy.net:okserver, not served by Maven Central): the download manager;
// tasks are kept by tag and run three at a time.
package com.lzy.okserver;

import android.os.Environment;

import com.lzy.okgo.request.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();

    /**
     * Tasks live only in memory here; OkServer also stores them in its database so they can be
     * restored after a restart.
     */
    private final Map<String, DownloadTask> taskMap = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private String folder = Environment.getExternalStorageDirectory() + File.separator + "download" + File.separator;

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /** The saved task of this tag, or a new one that downloads the request. */
    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        synchronized (INSTANCE.taskMap) {
            DownloadTask task = INSTANCE.taskMap.get(tag);
            // A new task joins the map only when save() is called, while OkDownload puts it in the
            // map at once.
            return task != null ? task : new DownloadTask(tag, request);
        }
    }

    /** Folder of the tasks made after this call. */
    public OkDownload setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    public String getFolder() {
        return folder;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public void addTask(String tag, DownloadTask task) {
        synchronized (taskMap) {
            taskMap.put(tag, task);
        }
    }

    public void removeTask(String tag) {
        synchronized (taskMap) {
            taskMap.remove(tag);
        }
    }

    /** Stops and removes every task; their files stay. */
    public void removeAll() {
        ArrayList<DownloadTask> tasks;
        synchronized (taskMap) {
            tasks = new ArrayList<>(taskMap.values());
        }
        for (DownloadTask task : tasks) task.remove();
    }
}
