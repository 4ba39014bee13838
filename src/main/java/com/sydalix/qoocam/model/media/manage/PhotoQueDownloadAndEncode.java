/*
 * Downloads a queue of photos and feeds each one into a single fisheye-to-equirectangular video
 * encoder, so the whole set becomes one video. The first queueDownload fixes the display name and
 * the output path. startDownload builds the encoder, which writes to a .TMP path, and then starts
 * the base download. Each download result for event 8194 hands the current .TMP file on. The first
 * file builds a QooCamStitcher, whose stabilization callback starts the encoder. Later files go
 * straight to the encoder. When pollNext returns false, the encoder's stop flag is set. The
 * encoder listener renames the .TMP file to the final name on FINISH and deletes it on CANCEL.
 */
package com.sydalix.qoocam.model.media.manage;

import android.graphics.BitmapFactory;
import android.util.Size;

import com.sydalix.common.util.FileUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.bean.VideoMetaData;
import com.sydalix.meidacore.converter.AsyncTaskListener;
import com.sydalix.meidacore.converter.FishEyeImageSetsToEquiVideoEncoder;
import com.sydalix.meidacore.renderer.QooCamStitcher;
import com.sydalix.meidacore.transform.RenderConfig;
import com.sydalix.qoocam.model.camera.LensUtil;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 下载，拼接，矫正
 *
 */

public class PhotoQueDownloadAndEncode extends DownloadQueueImpl {
    /**
     * Queue size taken at startDownload and used to scale encoder progress.
     */
    private int workCount;
    private IDownloadQueue.IOnProgressListener mIOnProgressListener;
    private IDownloadQueue.IDownLoadStateListener mIDownLoadStateListener;

    private FishEyeImageSetsToEquiVideoEncoder mVideoEncoder = null;

    /**
     * Set only by the first queueDownload call, so later files cannot change the video's path.
     */
    private String mOutVideoPath = null;
    private String mName = null;

    /**
     * True from startDownload until the encoder reports FINISH or stopAll runs.
     */
    private boolean isDownloading = false;
    /**
     * Passed to the stitcher. Only videoPath is filled in here.
     */
    private VideoMetaData mMetaData = new VideoMetaData(null, -1, -1, -1L);
    private QooCamStitcher mQooCamStitcher = null;


    @Override
    public boolean queueDownload(String name, Object... url) {
        // Callers must pass url with a String at index 1, from which the video file name is
        // derived, and the output directory at index 5.
        String index = (String) url[1];
        String modeFilePath = FileUtils.changeTimepalsePhotoName(FileUtils.getFileName(index));
        if (mName == null) {
            mName = name;
        }
        if (mOutVideoPath == null) {
            mOutVideoPath = url[5] + File.separator + modeFilePath;
            LogU.d("mOutVideoPath " + mOutVideoPath);
        }

        return super.queueDownload(name, url);
    }

    @Override
    public void cancelDownload(String url) {
        super.cancelDownload(url);
        // Cancels the whole encoder, whichever url was cancelled.
        cancelEncoder();

    }

    @Override
    public void stopAll() {
        cancelEncoder();
        super.stopAll();

        isDownloading = false;
    }

    @Override
    public boolean startDownload() {
        LogU.d(" startDownload ");
        this.isDownloading = true;
        // Read before the base download starts, so it counts every queued file.
        workCount = getDownloadFileSize();
        // The encoder must exist before any download result arrives, because processDownloadResult
        // and the stitcher callback both use mVideoEncoder.
        startEncode(mOutVideoPath + ".TMP");
        return super.startDownload();
    }

    @Override
    public void setProgressListener(IDownloadQueue.IOnProgressListener progressListener) {
        this.mIOnProgressListener = progressListener;
    }

    @Override
    public void setDownloadStateListener(IDownloadQueue.IDownLoadStateListener mIDownLoadStateListener) {
        this.mIDownLoadStateListener = mIDownLoadStateListener;
    }

    /**
     * Runs once, for the first downloaded photo. The encoder is started only when the stitcher
     * reports stabilization prepared.
     */
    private void setupQooCamStitcher(final String inputFilePath) {
        LogU.d("setupQooCamStitcher ");
        mQooCamStitcher = new QooCamStitcher();
        mMetaData.videoPath = inputFilePath;
        mQooCamStitcher.setStabilizationPreparedListener(new QooCamStitcher.StabilizationPreparedListener() {
            @Override
            public void stabilizationPrepared() {
                LogU.d("stabilizationPrepared ");
                mVideoEncoder.setQooCamStitcher(mQooCamStitcher);
                mVideoEncoder.start();

                // The first photo arrived before the encoder was started, so it is encoded here
                // rather than in processDownloadResult.
                encodeFile(inputFilePath);

                // pollNext false means no further work, so the encoder is told to stop after the
                // queued files.
                boolean enableCommon = pollNext();
                if (!enableCommon) {
                    setStopEncode();
                }
            }
        });

        List<String> lensParams = new ArrayList<>();
        LensUtil.getLensParams(Media.MEDIA_TYPE_PHOTO, inputFilePath, lensParams);
        LogU.d("lensParamStrList  size " + lensParams.size());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image bounds; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inputFilePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int layout;
        // Wider-than-tall images use layout 1. Square or portrait images use layout 0.
        if (width > height) {
            layout = 1;
        } else {
            layout = 0;
        }
        LogU.d("layoutMode " + layout);
        mQooCamStitcher.setLensParamList(lensParams, layout);
        mQooCamStitcher.setMataData(mMetaData);
        mQooCamStitcher.start(inputFilePath);
    }

    @Override
    protected void processDownloadResult(int event, float progress, Object value) {
        switch (event) {
            case 8194:
                if (mQooCamStitcher == null) {
                    // The stitcher is still null, so this is the first file.
                    setupQooCamStitcher(getCurWork().saveUrl + ".TMP");
                } else {
                    encodeFile(getCurWork().saveUrl + ".TMP");
                    boolean enableCommon = pollNext();
                    if (!enableCommon) {
                        setStopEncode();
                    }
                }
                break;
            // Reports ERROR for the current work's name. The encoder is not stopped here.
            case -1:
                if (mIDownLoadStateListener != null) {
                    mIDownLoadStateListener.onDownLoadStateChange(getCurWork().name, DownloadWorker.DOWNLOAD_STATE.ERROR);
                }
                break;
        }
    }

    @Override
    public boolean isDownloading() {
        return isDownloading;
    }

    public void startEncode(String outVideo) {
        mVideoEncoder = new FishEyeImageSetsToEquiVideoEncoder();
        RenderConfig renderConfig = new RenderConfig();
        renderConfig.flowEnable = true;
        // Stabilization follows the global setting at the time encoding starts.
        renderConfig.projectionOutputType = 1;
        boolean isStablizationSwitch = GlobalSetting.getInstance().isStablizationSwitch();
        renderConfig.stablization = isStablizationSwitch;
        mVideoEncoder.setRenderConfig(renderConfig);
        mVideoEncoder.setListener(new AsyncTaskListener() {
            @Override
            public void onStateChange(Object object, STATE state) {
                //UI显示完成状态
                LogU.d(" task= " + object + " state= " + state);
                // Built from mOutVideoPath, not from outVideo. startDownload passes the same
                // mOutVideoPath plus ".TMP", so the two match.
                File saveTmpFile = new File(mOutVideoPath + ".TMP");
                if (state == STATE.FINISH) {
                    if (saveTmpFile.exists()) {
                        saveTmpFile.renameTo(new File(mOutVideoPath));
                    }
                    FileManager.getInstance().changeFileList(mOutVideoPath, 100);
                    String FileName = FileUtil.getFileName(mOutVideoPath);
                    if (mIDownLoadStateListener != null) {
                        // The whole queue yields one file, so FINISH and ALL_FINISH are both sent
                        // under the video's file name.
                        mIDownLoadStateListener.onDownLoadStateChange(FileName, DownloadWorker.DOWNLOAD_STATE.FINISH);
                        mIDownLoadStateListener.onDownLoadStateChange(FileName, DownloadWorker.DOWNLOAD_STATE.ALL_FINISH);
                    }
                    isDownloading = false;
                } else if (state == STATE.CANCEL) {
                    if (saveTmpFile.exists()) {
                        saveTmpFile.delete();
                    }
                }
            }

            @Override
            public void onProgressChange(Object object, float progress) {
                LogU.d(" progress " + progress);
                // Progress is divided by the file count, with a floor of 32. Example: with 10
                // files, progress 16 gives 16/32 = 0.5, reported as 50. With 40 files, progress 20
                // gives 20/40 = 0.5, also reported as 50.
                int maxSizeFile = workCount;
                if (maxSizeFile < 32) {
                    maxSizeFile = 32;
                }
                progress = progress / maxSizeFile;
                if (mIOnProgressListener != null) {
                    mIOnProgressListener.onProgressChanged(mName, (int) (progress * 100));
                }
            }
        });

        // The output size is fixed, whatever the input photo size.
        Size videoSize = new Size(3840, 1920);
        mVideoEncoder.setVideoSize(videoSize);
        mVideoEncoder.setOutputVideoPath(outVideo);
    }

    public void encodeFile(String input) {
        LogU.d("filePath " + input);
        mVideoEncoder.encodeFile(input);
    }

    public void setStopEncode() {
        LogU.d(" setStopEncode " + mVideoEncoder);

        // Null check because this can run before startDownload has created the encoder.
        if (mVideoEncoder != null) {
            mVideoEncoder.setStopFlag(true);
        }
    }

    public void cancelEncoder() {
        if (mVideoEncoder != null) {
            mVideoEncoder.cancel();
        }
    }
}
