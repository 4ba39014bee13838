// Stands in for OkServer 2.x (com.lzy.net:okserver, not served by Maven Central): one download into
// OkDownload's folder, run by OkHttp on OkDownload's pool.
package com.lzy.okserver.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.Request;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Lacks OkServer's pause(), so only remove() stops a running download.
 */
public class DownloadTask implements Runnable {
    public final Progress progress = new Progress();
    private final Request<File, ?> request;
    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    private volatile Call call;
    private volatile boolean stopped;

    public DownloadTask(String tag, Request<File, ?> request) {
        this.request = request;
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.folder = OkDownload.getInstance().getFolder();
    }

    public DownloadTask register(DownloadListener listener) {
        if (listener != null) listeners.put(listener.tag, listener);
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    /** Keeps the task in OkDownload, where removeAll finds it. */
    public DownloadTask save() {
        OkDownload.getInstance().addTask(progress.tag, this);
        return this;
    }

    public void start() {
        if (progress.status == Progress.NONE || progress.status == Progress.PAUSE || progress.status == Progress.ERROR) {
            stopped = false;
            progress.status = Progress.WAITING;
            post(l -> l.onStart(progress));
            OkDownload.getInstance().getExecutor().execute(this);
        } else if (progress.status == Progress.FINISH) {
            File file = progress.filePath == null ? null : new File(progress.filePath);
            if (file != null && file.exists()) {
                post(l -> l.onFinish(file, progress));
            } else {
                progress.exception = new IOException("file of task " + progress.tag + " is gone");
                post(l -> l.onError(progress));
            }
        }
    }

    /** Stops the transfer, drops the task from OkDownload and tells the listeners. */
    public void remove() {
        stopped = true;
        Call c = call;
        if (c != null) c.cancel();
        OkDownload.getInstance().removeTask(progress.tag);
        post(l -> l.onRemove(progress));
    }

    @Override
    public void run() {
        if (stopped) return;
        progress.status = Progress.LOADING;
        String name = progress.fileName;
        // Without a set name, the name is the url's last path part; OkServer first reads a
        // Content-Disposition header from the answer.
        if (name == null) {
            String path = progress.url.split("\\?")[0];
            name = path.substring(path.lastIndexOf('/') + 1);
            progress.fileName = name;
        }
        File folder = new File(progress.folder);
        folder.mkdirs();
        File file = new File(folder, name);
        progress.filePath = file.getAbsolutePath();
        // Every run starts from byte 0 and overwrites the file, while OkServer resumes a paused or
        // failed download from its saved size with a Range request.
        progress.currentSize = 0;
        progress.fraction = 0;
        try {
            call = request.getRawCall();
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
                progress.totalSize = body.contentLength();
                long lastReport = 0;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while (!stopped && (len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        progress.add(len);
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= 300) {
                            lastReport = now;
                            post(l -> l.onProgress(progress));
                        }
                    }
                }
            }
            if (stopped) return;
            progress.fraction = 1;
            progress.status = Progress.FINISH;
            post(l -> l.onProgress(progress));
            post(l -> l.onFinish(file, progress));
        } catch (IOException e) {
            if (stopped) return;
            progress.status = Progress.ERROR;
            progress.exception = e;
            post(l -> l.onError(progress));
        }
    }

    private interface Event {
        void on(DownloadListener listener);
    }

    private void post(Event event) {
        OkGo.getInstance().getDelivery().post(() -> {
            for (DownloadListener l : new ArrayList<>(listeners.values())) event.on(l);
        });
    }
}
