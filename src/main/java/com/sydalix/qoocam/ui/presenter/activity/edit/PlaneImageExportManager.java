/*
 * Exports an edited still picture in one of two ways: as a JPEG, or, when the export parameters
 * carry special effects, as an MP4 composed from the first effect's source with the picture drawn
 * by the renderer. exportMedia chooses the route. exportVideo hands the work to a GPUMp4Composer
 * and passes its progress, completion and failure on to mSourceConverterListener. exportImage does
 * the decoding, sizing, watermarking and transform on an RxJava io thread and reports the result
 * on the main thread. exportPictureSize sets the renderer's view mode and the output size from
 * mExportType, and only the MP4 route can be cancelled.
 */
package com.sydalix.qoocam.ui.presenter.activity.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;

import com.sydalix.common.util.FileUtil;
import com.sydalix.meidacore.composer.DefaultVideoComposerFactory;
import com.sydalix.meidacore.composer.GPUMp4Composer;
import com.sydalix.meidacore.converter.PictureConverterThread;
import com.sydalix.meidacore.renderer.PlaneEffectImageRender;
import com.sydalix.meidacore.renderer.PlaneEffectRender;
import com.sydalix.meidacore.renderer.SpecialEffectRenderer;
import com.sydalix.meidacore.transform.PlaneImageTransformRenderer;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.share.ExportParams;
import com.sydalix.qoocam.model.share.ShareItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * 导出图片
 *
 */

public class PlaneImageExportManager extends AbstractPlaneSourceExportManager<PlaneEffectRender> {
    /**
     * Assigned only by exportVideo, so it stays null for JPEG exports and cancelExportMedia then
     * does nothing.
     */
    private GPUMp4Composer mGPUMp4Composer;

    public PlaneImageExportManager(GLSurfaceView mGLSurfaceView, ExportParams mExportParams, String sharePlatform) {
        super(mGLSurfaceView, mExportParams,sharePlatform);
    }

    @Override
    protected PlaneEffectRender initRenderer(ExportParams mExportParams) {
        // Each export path builds its own renderer through setupRenderer, so the renderer returned
        // here is not the one used for exporting.
        PlaneEffectImageRender planePictureRenderer = new PlaneEffectImageRender(mContext);
        planePictureRenderer.showRight();
        return planePictureRenderer;
    }

    @Override
    public void pause() {
            super.pause();
    }

    @Override
    public void resume() {

            super.resume();
    }

    /**
     * Empty, so calling it has no effect for a picture export.
     */
    @Override
    public void rePlay() {

    }

    @Override
    public void exportMedia(String sharePlatform) {
        // A null or empty effects list takes the JPEG route, and any non-empty list takes the MP4
        // route.
        if (mExportParams.getSpecialEffects() != null
                && !mExportParams.getSpecialEffects().isEmpty()) {
            exportVideo(sharePlatform);
        } else {
            exportImage();
        }
    }

    /**
     * export special effect video
     */
    private void exportVideo(final String sharePlatform) {
        final PlaneEffectImageRender render = new PlaneEffectImageRender(mContext);
        setupRenderer(render, mExportParams,false);
        // Decodes the whole source picture into a Bitmap in memory and gives it to the renderer
        // that draws each video frame.
        render.setBitmap(BitmapFactory.decodeFile(mExportParams.getSourcePath()));
        // Only the effect at index 0 is used, and its source becomes the composer's input path.
        // Without it there is nothing to compose, so the listener gets an error and no composer is
        // created.
        SpecialEffectRenderer specialEffectRenderer = render.getSpecialEffect(0);
        if(specialEffectRenderer==null){
            if(mSourceConverterListener!=null){
                mSourceConverterListener.onError("specialEffectRenderer is null");
            }
            return;
        }
        // The 3840x1440 base size is passed through getVideoSizeByExportType, which derives the
        // final size from mExportType. A resulting width of zero or less aborts the export with an
        // error.
        Size videoSize = new Size(3840, 1440);
        videoSize = getVideoSizeByExportType(render, videoSize.getWidth(), videoSize.getHeight());
        if(videoSize.getWidth()<=0){
            if(mSourceConverterListener!=null){
                mSourceConverterListener.onError("videoSize width is 0");
            }
            return;
        }
        render.setFitXY(true);
        final DefaultVideoComposerFactory videoComposerFactory = new DefaultVideoComposerFactory.Builder()
                .renderer(render)
                .outputSize(videoSize)
                .videoBitrate(Constants.EGO_VIDEO_BITRATE)
                .build();
        mGPUMp4Composer = new GPUMp4Composer.Builder()
                .inputPath(specialEffectRenderer.getSource())
                .outputPath(getOutputFileName(".mp4"))
                .videoComposerFactory(videoComposerFactory)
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
                // When composing ends unsuccessfully, any partly written output file is deleted so
                // that no broken MP4 is left behind.
                if(!success){
                    File outputFile = new File(mOutputPath);
                    if(outputFile.exists()){
                        outputFile.delete();
                    }
                }
                boolean needListChange = true;
                // For YouTube with mExportType 1, the file list is not updated even on success,
                // but the listener still gets onComplete.
                if (sharePlatform.equals(ShareItem.Text.YOUTUBE) && mExportType == 1) {
                    needListChange = false;
                }
                if (success && needListChange) {
                    FileManager.getInstance().changeFileList(mOutputPath, 101);
                }
                if(mSourceConverterListener!=null){
                    mSourceConverterListener.onComplete(mOutputPath, mExportParams.getType(),success);
                }
            }

            @Override
            public void onFailed(Exception e) {
                // Failure also removes the partial file. A null exception is reported as an empty
                // message.
                File outputFile = new File(mOutputPath);
                if(outputFile.exists()){
                    outputFile.delete();
                }
                if(mSourceConverterListener!=null){
                    mSourceConverterListener.onError(e==null?"":e.getMessage());
                }
            }
        });
    }

    /**
     * export media
     */
    public void exportImage() {
        // Runs on the caller's thread before the background work is subscribed, so the loading
        // state appears at once.
        mSourceConverterListener.showLoading();
        final PlaneEffectImageRender render = new PlaneEffectImageRender(mContext);
        setupRenderer(render, mExportParams,false);
        // Wrapping the renderer in Observable.just lets the map step run on Schedulers.io through
        // subscribeOn, and the result comes back on the main thread through observeOn.
        Observable<PlaneEffectImageRender> observable = Observable.just(render);
        observable.map(new Function<PlaneEffectImageRender, String>() {
            @Override
            public String apply(PlaneEffectImageRender render) throws Exception {
                Size sourceSize = FileUtils.getPictureResolution(mExportParams.getSourcePath());
                if(sourceSize==null){
                    return null;
                }
                // exportPictureSize also switches the renderer's view mode, so it must run before
                // the watermark is set up. The watermark then sees the final output size together
                // with the source width.
                int[] outputSize = exportPictureSize(render, sourceSize.getWidth(), sourceSize.getHeight());
                initWatermarkByExportType(render, outputSize, sourceSize.getWidth());
               //水印by导出类型
                PlaneImageTransformRenderer transformRenderer = new PlaneImageTransformRenderer(render);
                // The converter gets a fresh decode of the source and the transform wrapper around
                // the configured renderer. setOutputSize has to be called before tansformBitmap so
                // the bitmap is rendered at the export size.
                PictureConverterThread pictureConverterThread = new PictureConverterThread(
                        BitmapFactory.decodeFile(mExportParams.getSourcePath()), transformRenderer);
                pictureConverterThread.setOutputSize(outputSize[0], outputSize[1]);
                Log.e("SourceExportManager", "exportImage w: " + outputSize[0] + ",h: " + outputSize[1]);
                Bitmap result = pictureConverterThread.tansformBitmap(false);
                String outPath = getOutputFileName(".jpg");
                FileUtil.saveImage(result, outPath);
                // The result is recycled right after it is saved, so its pixels can't be used
                // afterwards; only the file path is passed on.
                result.recycle();
                return outPath;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(outPath -> {
                    if(TextUtils.isEmpty(outPath)){
                        if(mSourceConverterListener!=null){
                            mSourceConverterListener.onError("outPath is null");
                        }
                    }else {
                        // On success the new JPEG is registered in the file list before the
                        // listener is told, with success always true on this path.
                        FileManager.getInstance().changeFileList(outPath, 101);
                        mSourceConverterListener.onComplete(outPath, mExportParams.getType(),true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any exception thrown in the map step, including decode or save failures,
                        // ends up here as an error message.
                        mSourceConverterListener.onError(throwable.getMessage());
                    }
                });
    }

    /**
     * export picture size
     */
    private int[] exportPictureSize(PlaneEffectImageRender render, int sourceWidth, int sourceHeight) {
        // Gives the renderer the source dimensions before a mode is chosen. For a 4000x1500
        // source, type 0 shows the right view at 2000x1500, type 2 gives 2000x1500 with no mode
        // change, type 1 gives 4000x1500, type 4 gives 2000x3000 top-and-bottom, and any other
        // type uses parallel-eye at a fixed size.
        render.onBitmapSourceChanged(null, sourceWidth, sourceHeight);
        int[] outputSize = new int[2];
        render.setFitXY(true);
        if (mExportType == 0) {
            render.showRight();
            outputSize[0] = sourceWidth / 2;
            outputSize[1] = sourceHeight;
        } else if (mExportType == 2) {
            outputSize[0] = sourceWidth / 2;
            outputSize[1] = sourceHeight;
        } else if (mExportType == 1) {
            outputSize[0] = sourceWidth;
            outputSize[1] = sourceHeight;
        } else if (mExportType == 4) {
            render.showTopAndBottom();
            outputSize[0] = sourceWidth / 2;
            outputSize[1] = sourceHeight * 2;
        } else {
            // midLeft is the source width minus its ratio share, truncated to int. For example, a
            // width of 4000 and a ratio of 0.1 give a distance of 400 and a midLeft of 3600.
            float distance = sourceWidth * render.getDisWidthRatio();
            float midLeft = sourceWidth - distance;
            render.setupParallelEyeRatio((int) midLeft, sourceHeight);
            render.setParallelEyeLeftStart(mExportParams.getParallelEyeLeftStart());
            render.showParallelEye();
            // In parallel-eye mode the output is always 5328x2997, whatever the source size.
            outputSize[0] = 5328;
            outputSize[1] = 2997;
        }
        return outputSize;
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * cancel export media
     */
    @Override
    public void cancelExportMedia(){
        // Only the MP4 composer can be stopped, so a JPEG export already running finishes anyway.
        if(mGPUMp4Composer!=null){
            mGPUMp4Composer.cancel();
        }
    }

}
