/*
 * Exports an edited 2D video to MP4. It reads the source resolution, derives the output size from
 * the export type, and composes the trimmed video with the renderer's special effects plus an
 * audio track built from the background audio, its volume and the mute setting. Progress,
 * completion and failure from GPUMp4Composer are passed on to mSourceConverterListener, and a
 * failed output file is deleted. The composer is kept in a field so that cancelExportMedia can
 * stop it.
 */
package com.sydalix.qoocam.ui.presenter.activity.edit;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.util.Size;

import com.sydalix.meidacore.composer.DefaultAudioComposerFactory;
import com.sydalix.meidacore.composer.DefaultVideoComposerFactory;
import com.sydalix.meidacore.composer.GPUMp4Composer;
import com.sydalix.meidacore.renderer.PlaneEffectImageRender;
import com.sydalix.meidacore.renderer.PlaneEffectRender;
import com.sydalix.meidacore.renderer.PlaneEffectVideoRender;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.share.ExportParams;
import com.sydalix.qoocam.model.share.ShareItem;
import com.sydalix.qoocam.model.util.PlaneExportUtil;

import java.io.File;

/**
 * export 2D video
 *
 */

public class PlaneVideoExportManager extends AbstractPlaneSourceExportManager<PlaneEffectRender> {
    /**
     * Assigned by exportMedia, and cancelExportMedia stops it; before any export it is null.
     */
    private GPUMp4Composer mGPUMp4Composer;

    public PlaneVideoExportManager(GLSurfaceView mGLSurfaceView, ExportParams mExportParams, String sharePlatform) {
        super(mGLSurfaceView, mExportParams,  sharePlatform);
    }

    @Override
    protected PlaneEffectImageRender initRenderer(ExportParams mExportParams) {
        // exportMedia builds its own PlaneEffectVideoRender, so the renderer returned here is not
        // the one used for exporting.
        PlaneEffectImageRender videoRenderer = new PlaneEffectImageRender(mContext);
        videoRenderer.showRight();
        return videoRenderer;
    }

    @Override
    public synchronized void rePlay() {
        // Only writes a log line; nothing is restarted.
        Log.e("SourceExportManager", "rePlay: " );
    }

    @Override
    public void exportMedia(final String sharePlatform) {
        PlaneEffectVideoRender render = new PlaneEffectVideoRender(mContext);
        setupRenderer(render, mExportParams,false);//初始化planeRender
        // If the source resolution can't be read, the listener gets an error and no composer is
        // built.
        Size videoSize = FileUtils.getVideoResolution(mExportParams.getSourcePath());
        if(videoSize==null){
            if(mSourceConverterListener!=null){
                mSourceConverterListener.onError("videoSize is null");
            }
            return;
        }
        // The output size comes from the source size and mExportType. A width of zero or less
        // stops the export before composing.
        videoSize = getVideoSizeByExportType(render, videoSize.getWidth(), videoSize.getHeight());
        if(videoSize.getWidth()<=0){
            if(mSourceConverterListener!=null){
                mSourceConverterListener.onError("out videoSize width is 0");
            }
            return;
        }
        render.setFitXY(true);
        Size sarSize = null;
        if (ShareItem.Text.YOUTUBE.equals(sharePlatform) && mExportType == 1) {
            sarSize = new Size(1, 2);
        }
        Log.e("SourceExportManager", "sarSize: " + sarSize);
        // The video is trimmed to the start and end times in microseconds, and the renderer's
        // special effects are converted by PlaneExportUtil into composer effects.
        final DefaultVideoComposerFactory videoComposerFactory = new DefaultVideoComposerFactory.Builder()
                .renderer(render)
                .outputSize(videoSize)
                .inputPath(mExportParams.getSourcePath())
                .effects(PlaneExportUtil.getEffects(render.getSpecialEffects()))
                .trimTime(mExportParams.getStartTimeUs(),mExportParams.getEndTimeUs())
                .build();

        // The audio uses the same trim window as the video so the two stay aligned, and it is
        // muted when the export parameters say there is no audio.
        DefaultAudioComposerFactory audioComposerFactory = new DefaultAudioComposerFactory.Builder()
                .backgroundAudioUrl(mExportParams.getBackgroundAudioPath())
                .backgroundAudioVolume(mExportParams.getBackgroundAudioVolume())
                .isMute(!mExportParams.hasAudio())
                .trimTime(mExportParams.getStartTimeUs(),mExportParams.getEndTimeUs())
                .build();

        mGPUMp4Composer = new GPUMp4Composer.Builder()
                .inputPath(mExportParams.getSourcePath())
                .outputPath(getOutputFileName(".mp4"))
                .videoComposerFactory(videoComposerFactory)
                .audioComposerFactory(audioComposerFactory)
                .build();

        mGPUMp4Composer.start(new GPUMp4Composer.Listener() {
            @Override
            public void onProgress(double progress) {
                if(mSourceConverterListener!=null){
                    mSourceConverterListener.onProgressUpdate((float) progress);
                }
            }

            @Override
            public void onCompleted(boolean success) {
                // An unsuccessful finish deletes any partly written MP4.
                if (!success) {
                    File outputFile = new File(mOutputPath);
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                }
                boolean needListChange = true;
                // For YouTube with mExportType 2, a successful file is not added to the file list,
                // but onComplete is still delivered.
                if (sharePlatform.equals(ShareItem.Text.YOUTUBE) && mExportType == 2) {
                    needListChange = false;
                }
                if (success && needListChange) {
                    FileManager.getInstance().changeFileList(mOutputPath, 101);
                }
                //导出完成
                if (mSourceConverterListener != null) {
                    mSourceConverterListener.onComplete(mOutputPath, mExportParams.getType(), success);
                }
            }

            @Override
            public void onFailed(Exception exception) {
                // Failure also deletes the partial file. A null exception becomes an empty error
                // message.
                File outputFile = new File(mOutputPath);
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                if (mSourceConverterListener != null) {
                    mSourceConverterListener.onError(exception == null ? "" : exception.getMessage());
                }
            }
        });
    }

    @Override
    public void cancelExportMedia() {
        // Does nothing if exportMedia has not built a composer yet.
        if (mGPUMp4Composer != null) {
            mGPUMp4Composer.cancel();
        }
    }

}
