/*
 * Keeps a queue of template URLs and downloads them one at a time with OkGo into
 * FileUtils.TEMPLATE_DIR. submitWorker only enqueues, so nothing runs until startDownload takes
 * the next URL. fileDownload then either moves straight on, when the file is already on disk, or
 * starts a download whose error and finish callbacks call startDownload again. The queue therefore
 * drains as a chain that stops when poll returns null.
 */
package com.sydalix.qoocam.model.template;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.sydalix.qoocam.model.media.manage.FileUtils;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

public class DownloadTemplateManager {
    private static DownloadTemplateManager instance = null;
    private Queue<String> mDownloadQueue = new LinkedBlockingDeque<>();

    /**
     * Creates the single instance on the first call; later calls return the same object, so every
     * caller shares one queue.
     */
    public static DownloadTemplateManager getInstance() {
        if (instance == null) {
            instance = new DownloadTemplateManager();
        }
        return instance;
    }

    private DownloadTemplateManager() {

    }

    public void submitWorker(String url) {
        mDownloadQueue.offer(url);
    }

    public void startDownload() {
        String url = mDownloadQueue.poll();
        if(url != null){
            fileDownload(url);
        }
    }

    /**
     * 下载模版
     */
    public void fileDownload(String url) {
        final String filename = FileUtils.getFileName(url);
        final File fileExt = new File(FileUtils.TEMPLATE_DIR + filename);
        // A file already on disk counts as done, so the chain moves on at once without a request.
        if(fileExt.exists()){//模版已经存在
            startDownload();
        }else{
            // Tags the request with this manager so OkGo can find the request by that tag.
            OkGo.<File>get(url)
                    .tag(this)
                    .execute(new FileCallback(FileUtils.TEMPLATE_DIR, filename) {  //文件下载时需要指定下载的文件目录和文件名
                        @Override
                        public void onSuccess(Response<File> response) {
                            // 下载成功后 response.body().getPath() 即为文件的绝对路径
                        }

                        @Override
                        public void onError(Response<File> response) {
                            super.onError(response);
                            startDownload();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            startDownload();
                        }



                    });
        }


    }

    public void stopDownload(){
    }

}
