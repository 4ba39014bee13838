/*
 * Builds the more-self composite. startWork takes FileManager's photo list and either uses the
 * local paths directly or downloads the photos into a per-camera folder and waits for the
 * downloader's all-finished event; then it runs mergePhotos on a worker thread. mergePhotos
 * decodes every shot, keeps at each pixel the shot farthest from the per-channel median, and saves
 * the result. The one shared instance holds a single callback that receives the outcome.
 */
package com.sydalix.qoocam.model.template;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sydalix.common.util.LogU;
import com.sydalix.common.util.ThreadPoolManager;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.DownLoadManager;
import com.sydalix.qoocam.model.media.manage.DownloadWorker;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * "More self" template: the photos shot for it (FileManager's more-self list) are merged into one
 * picture that shows the moving subject once from every shot, saved at PhotosynthBean.mSavePath.
 * Photos still on the camera are downloaded first.
 */
public class MoreSelfManager {
    public interface ProcessCallBack {
        void progressComplete(boolean result);
    }

    /**
     * Created lazily under the class lock in getInstance; every caller shares it, so a later
     * setProcessCallBack replaces the earlier receiver.
     */
    private static MoreSelfManager mInstance;
    private ProcessCallBack mProcessCallBack;

    private MoreSelfManager() {
    }

    public static synchronized MoreSelfManager getInstance() {
        if (mInstance == null) {
            mInstance = new MoreSelfManager();
        }
        return mInstance;
    }

    public void setProcessCallBack(ProcessCallBack processCallBack) {
        mProcessCallBack = processCallBack;
    }

    /**
     * @param bean             where the merged picture goes
     * @param downloadFromCamera true when the photos are on the camera and must be downloaded
     *                         into the camera download folder first; false when they are local
     */
    public void startWork(final PhotosynthBean bean, boolean downloadFromCamera) {
        final List<Media> photos = FileManager.getInstance().getMoreSelfMediaList();
        // With nothing to merge, the callback gets false at once, on the calling thread.
        if (photos == null || photos.isEmpty()) {
            notifyComplete(false);
            return;
        }
        FileManager.getInstance().moreSelfMediaListSort();
        if (!downloadFromCamera) {
            final List<String> paths = new ArrayList<>();
            for (Media photo : photos) {
                paths.add(photo.getUri());
            }
            // Local media URIs are handed to decodeFile as file paths; merging runs off the
            // calling thread because it reads every pixel of every shot.
            ThreadPoolManager.executeTaskInThread(() -> notifyComplete(mergePhotos(paths, bean.mSavePath)));
            return;
        }
        // Downloads go into the camera download folder plus the camera's name, and each merge path
        // is that folder plus the media name, so the two must agree.
        final String dir = FileUtils.getCameraDownloadDir() + File.separator
                + CameraManager.getInstance().getCamera().getName() + File.separator;
        final List<String> paths = new ArrayList<>();
        for (Media photo : photos) {
            paths.add(dir + photo.getName());
        }
        final DownLoadManager downLoadManager = DownLoadManager.getInstance();
        // The listener is registered before the download starts, so the all-finished event cannot
        // arrive before anyone is listening.
        downLoadManager.registerDownloadStateListener(new DownLoadManager.IDownLoadListener() {
            @Override
            public void onProgressChanged(String name, int progress) {
            }

            @Override
            public void onDownLoadStateChange(String name, DownloadWorker.DOWNLOAD_STATE state) {
                if (state == DownloadWorker.DOWNLOAD_STATE.ALL_FINISH) {
                    // The listener removes itself, so a later download batch does not trigger
                    // another merge.
                    downLoadManager.unRegisterDownloadStateListener(this);
                    ThreadPoolManager.executeTaskInThread(() -> notifyComplete(mergePhotos(paths, bean.mSavePath)));
                }
            }
        });
        downLoadManager.download(new ArrayList<>(photos), dir);
        downLoadManager.startDownload();
    }

    private void notifyComplete(boolean result) {
        if (mProcessCallBack != null) {
            mProcessCallBack.progressComplete(result);
        }
    }

    /**
     * Shots taken from one place differ only where the subject stood. For each pixel the median
     * of all shots is the background; the shot whose pixel differs most from it shows the subject
     * there, so its pixel is kept. All shots must have the same size.
     */
    public static boolean mergePhotos(List<String> paths, String savePath) {
        // All shots are decoded at full size and held in memory together until the finally block
        // recycles them.
        Bitmap[] shots = new Bitmap[paths.size()];
        try {
            for (int i = 0; i < shots.length; i++) {
                shots[i] = BitmapFactory.decodeFile(paths.get(i));
                // The first shot is compared with itself, so it fails only when it cannot be
                // decoded; any later shot of a different size ends the merge with false.
                if (shots[i] == null || shots[i].getWidth() != shots[0].getWidth()
                        || shots[i].getHeight() != shots[0].getHeight()) {
                    LogU.e("more self: cannot use " + paths.get(i));
                    return false;
                }
            }
            int width = shots[0].getWidth();
            int height = shots[0].getHeight();
            // Only one row per shot is copied out at a time, so the pixel buffers cost shots ×
            // width ints rather than whole images.
            int[][] rows = new int[shots.length][width];
            int[] out = new int[width];
            int[] r = new int[shots.length], g = new int[shots.length], b = new int[shots.length];
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < height; y++) {
                for (int i = 0; i < shots.length; i++) {
                    shots[i].getPixels(rows[i], 0, width, 0, y, width, 1);
                }
                for (int x = 0; x < width; x++) {
                    for (int i = 0; i < shots.length; i++) {
                        int c = rows[i][x];
                        r[i] = (c >> 16) & 0xff;
                        g[i] = (c >> 8) & 0xff;
                        b[i] = c & 0xff;
                    }
                    int mr = median(r), mg = median(g), mb = median(b);
                    int best = 0, bestDiff = -1;
                    for (int i = 0; i < shots.length; i++) {
                        int diff = Math.abs(r[i] - mr) + Math.abs(g[i] - mg) + Math.abs(b[i] - mb);
                        // Example with three shots whose pixels are (10,10,10), (12,10,10) and
                        // (200,50,50): the medians are 12, 10 and 10, the diffs are 2, 0 and 268,
                        // so the third shot's pixel is kept. Strict > keeps the earliest shot on a
                        // tie.
                        if (diff > bestDiff) {
                            bestDiff = diff;
                            best = i;
                        }
                    }
                    // The chosen pixel is made fully opaque whatever alpha its shot had; alpha
                    // plays no part in the comparison.
                    out[x] = rows[best][x] | 0xff000000;
                }
                result.setPixels(out, 0, width, 0, y, width, 1);
            }
            FileUtils.saveImage(result, savePath, true);
            // Success means the file exists at savePath after saving; an exception from decoding
            // or saving yields false.
            return new File(savePath).exists();
        } catch (IOException | RuntimeException e) {
            LogU.e(e);
            return false;
        } finally {
            // Runs on every exit, including the size-mismatch return, so decoded shots never
            // outlive the call.
            for (Bitmap shot : shots) {
                if (shot != null) {
                    shot.recycle();
                }
            }
        }
    }

    private static int median(int[] values) {
        int[] sorted = values.clone();
        Arrays.sort(sorted);
        // Takes the middle of a sorted copy, so the caller's array keeps its order; for an even
        // count it is the upper middle, e.g. [1,2,3,4] gives 3.
        return sorted[sorted.length / 2];
    }
}
