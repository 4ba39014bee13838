// Stands in for OkGo 3.x (com.lzy.net:okgo, not served by Maven Central): writes the response body to
// destFileDir/destFileName and reports downloadProgress on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) return null;
        // Unlike OkGo's FileCallback, a null or empty destFileDir is not replaced by a default
        // download folder.
        File dir = new File(destFileDir);
        dir.mkdirs();
        // A null destFileName takes the url's last path segment; OkGo first reads a
        // Content-Disposition header.
        String name = destFileName != null ? destFileName : response.request().url().pathSegments()
                .get(response.request().url().pathSize() - 1);
        File file = new File(dir, name);
        final Progress progress = new Progress();
        progress.totalSize = body.contentLength();
        progress.fileName = name;
        progress.filePath = file.getAbsolutePath();
        long lastReport = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                progress.add(len);
                long now = System.currentTimeMillis();
                if (now - lastReport >= 300 || progress.currentSize == progress.totalSize) {
                    lastReport = now;
                    final float fraction = progress.fraction;
                    OkGo.getInstance().getDelivery().post(() -> {
                        progress.fraction = fraction;
                        downloadProgress(progress);
                    });
                }
            }
        }
        return file;
    }
}
