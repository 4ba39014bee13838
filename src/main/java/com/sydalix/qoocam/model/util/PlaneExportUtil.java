/*
 * Exports edited media from an editing session and reports progress, errors and results through
 * the given OnSourceConverterListener. Each entry point first builds a PlaneEffectRender with
 * setupRenderer, which copies the filter, special effects, stabilisation and convergence settings
 * from ExportParams. Video and image-to-video exports then wire that renderer into a
 * GPUMp4Composer, start it, and return it to the caller. Still images are instead transformed on
 * an io thread and written out as JPEG. After a successful write, addStabInfoToFile can copy
 * stabilisation tags from the source into the output file.
 */
package com.sydalix.qoocam.model.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;

import com.sydalix.common.util.FileUtil;
import com.sydalix.meidacore.composer.DefaultAudioComposerFactory;
import com.sydalix.meidacore.composer.DefaultVideoComposerFactory;
import com.sydalix.meidacore.composer.GPUMp4Composer;
import com.sydalix.meidacore.converter.PictureConverterThread;
import com.sydalix.meidacore.decoder.SpecialEffectDecoder;
import com.sydalix.meidacore.decoder.mini.IEffectTrackDecoder;
import com.sydalix.meidacore.parser.SupportExtension;
import com.sydalix.meidacore.renderer.PlaneEffectImageRender;
import com.sydalix.meidacore.renderer.PlaneEffectRender;
import com.sydalix.meidacore.renderer.PlaneEffectVideoRender;
import com.sydalix.meidacore.renderer.SpecialEffectRenderer;
import com.sydalix.meidacore.renderer.StereoStabRenderer;
import com.sydalix.meidacore.tag.TagInfo;
import com.sydalix.meidacore.transform.PlaneImageTransformRenderer;
import com.sydalix.meidacore.transform.timepoint.TimePoint;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.share.ExportParams;
import com.sydalix.qoocam.ui.presenter.activity.edit.IPlaneSourceExportManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlaneExportUtil {

    /**
     * Exports a trimmed, effect-rendered MP4 at the source video's resolution and returns the
     * started composer, or null when the size or output path cannot be found. Video and audio use
     * the same start and end times from exportParams, so the two tracks cover the same span.
     */
    public static GPUMp4Composer exportVideo(final Context context, final ExportParams exportParams,
                                       final IPlaneSourceExportManager.OnSourceConverterListener mSourceConverterListener){
        final PlaneEffectVideoRender videoRenderer = new PlaneEffectVideoRender(context);
        setupRenderer(context, videoRenderer, exportParams);
        // A null size means the source resolution could not be read, so the export stops before
        // any composer is built.
        final Size videoSize = (FileUtils.getVideoResolution(exportParams.getSourcePath()));
        if(videoSize == null){
            if (mSourceConverterListener != null) {
                mSourceConverterListener.onError("videoSize is null");
            }
            return null;
        }
        // The returned size equals the source size, so this check only fires when the source
        // reports a width of zero or less.
        Size outVideoSize = getVideoSizeByExportType(videoRenderer,videoSize.getWidth(),videoSize.getHeight());
        if (outVideoSize.getWidth() <= 0){
            if (mSourceConverterListener != null) {
                mSourceConverterListener.onError("out videoSize width is 0");
            }
            return null;
        }

        final String outPath = FileUtils.getOutputFileName(exportParams.getSourcePath(), ".mp4");
        if (outPath == null) {
            return null;
        }
        videoRenderer.setFitXY(true);
        // Each special effect already attached to the renderer by setupRenderer is wrapped in a
        // SpecialEffectDecoder, so the composer decodes the effect tracks alongside the main
        // input.
        DefaultVideoComposerFactory videoComposerFactory = new DefaultVideoComposerFactory.Builder()
                .renderer(videoRenderer)
                .outputSize(outVideoSize)
                .inputPath(exportParams.getSourcePath())
                .effects(getEffects(videoRenderer.getSpecialEffects()))
                .trimTime(exportParams.getStartTimeUs(),exportParams.getEndTimeUs())
                .build();
        final DefaultAudioComposerFactory audioComposerFactory = new DefaultAudioComposerFactory.Builder()
                .backgroundAudioUrl(exportParams.getBackgroundAudioPath())
                .backgroundAudioVolume(exportParams.getBackgroundAudioVolume())
                .isMute(!exportParams.hasAudio())
                .trimTime(exportParams.getStartTimeUs(),exportParams.getEndTimeUs())
                .build();
        GPUMp4Composer videoComposer = new GPUMp4Composer.Builder()
                .inputPath(exportParams.getSourcePath())
                .outputPath(outPath)
                .videoComposerFactory(videoComposerFactory)
                .audioComposerFactory(audioComposerFactory)
                .build();

        videoComposer.start(new GPUMp4Composer.Listener() {
            @Override
            public void onProgress(double progress) {
                if (mSourceConverterListener != null) {
                    mSourceConverterListener.onProgressUpdate((float) progress);
                }
            }

            @Override
            public void onCompleted(boolean isCompleted) {
                // A run that ends without completing leaves a partial file, which is deleted
                // before the listener hears the result.
                if (!isCompleted) {
                    File file = new File(outPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                FileManager.getInstance().changeFileList(outPath, 101);
                if (mSourceConverterListener != null) {
                    mSourceConverterListener.onComplete(outPath, exportParams.getType(), isCompleted);
                }
            }

            @Override
            public void onFailed(Exception exception) {
                // On failure the output is removed. The listener gets the exception message, or an
                // empty string when no exception object was passed.
                File file = new File(outPath);
                if (file.exists()) {
                    file.delete();
                }
                if (mSourceConverterListener != null) {
                    mSourceConverterListener.onError(exception == null ? "" : exception.getMessage());
                }
            }
        });
        return videoComposer;
    }

    /**
     * Renders a still image with its effects into an MP4 at a fixed 3840x1440 size. No audio
     * factory and no trim time are set here.
     */
    public static GPUMp4Composer exportImageToVideo(final Context context, final ExportParams exportParams,
                                        final IPlaneSourceExportManager.OnSourceConverterListener mSourceConverterListener){

        final PlaneEffectImageRender imageRenderer = new PlaneEffectImageRender(context);
        setupRenderer(context, imageRenderer, exportParams);
        // The decoded bitmap is handed to the renderer as the picture that every output frame is
        // drawn from.
        final Bitmap source = BitmapFactory.decodeFile(exportParams.getSourcePath());
        imageRenderer.setBitmap(source);

        // The first special effect is required because its source becomes the composer's input
        // path; without it there is no media stream to drive the encode.
        final SpecialEffectRenderer specialEffectRenderer = imageRenderer.getSpecialEffect(0);
        if(specialEffectRenderer == null){
            if (mSourceConverterListener != null) {
                mSourceConverterListener.onError("specialEffectRenderer is null");
            }
            return null;
        }
        final Size videoSize = new Size(3840,1440);
        Size outVideoSize = getVideoSizeByExportType(imageRenderer,videoSize.getWidth(),videoSize.getHeight());
        if (outVideoSize.getWidth() <= 0){
            if (mSourceConverterListener != null) {
                mSourceConverterListener.onError("videoSize width is 0");
            }
            return null;
        }


        imageRenderer.setFitXY(true);
        // The bitrate is set explicitly from Constants here, whereas the video export leaves it to
        // the factory.
        DefaultVideoComposerFactory videoComposerFactory = new DefaultVideoComposerFactory.Builder()
                .renderer(imageRenderer)
                .outputSize(outVideoSize)
                .videoBitrate(Constants.EGO_VIDEO_BITRATE)
                .build();

        final String outPath = FileUtils.getOutputFileName(exportParams.getSourcePath(), ".mp4");
        if (outPath == null) {
            return null;
        }
        GPUMp4Composer videoComposer = new GPUMp4Composer.Builder()
                .inputPath(specialEffectRenderer.getSource())
                .outputPath(outPath)
                .videoComposerFactory(videoComposerFactory)
                .build();
        videoComposer.start(new GPUMp4Composer.Listener() {
            @Override
            public void onProgress(double progress) {
                if (mSourceConverterListener != null) {
                    mSourceConverterListener.onProgressUpdate((float) progress);
                }
            }

            @Override
            public void onCompleted(boolean isCompleted) {
                // Same cleanup rule as the video export: an incomplete output file is deleted,
                // then the file list is updated and the listener is told the completion flag.
                if (!isCompleted) {
                    File file = new File(outPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                FileManager.getInstance().changeFileList(outPath, 101);
                if (mSourceConverterListener != null) {
                    mSourceConverterListener.onComplete(outPath, exportParams.getType(), isCompleted);
                }
            }

            @Override
            public void onFailed(Exception exception) {
                File file = new File(outPath);
                if (file.exists()) {
                    file.delete();
                }
                if (mSourceConverterListener != null) {
                    mSourceConverterListener.onError(exception == null ? "" : exception.getMessage());
                }
            }
        });
        return videoComposer;

    }

    /**
     * Applies the renderer's effects to a still image and saves the result as a JPEG beside the
     * source. The heavy work runs on an io thread, and the result reaches the listener on the main
     * thread. showLoading is called before any work starts.
     */
    public static void exportImage(final Context context, final ExportParams exportParams,
                                   final IPlaneSourceExportManager.OnSourceConverterListener mSourceConverterListener){
        mSourceConverterListener.showLoading();
        final PlaneEffectImageRender imageRenderer = new PlaneEffectImageRender(context);
        setupRenderer(context, imageRenderer, exportParams);
        Observable.just(imageRenderer)
                .map(new Function<PlaneEffectImageRender, String>() {
                    @Override
                    public String apply(PlaneEffectImageRender imageRenderer) throws Exception {
                        // The output keeps the source picture's resolution. For example, a
                        // 4000x3000 source gives outputSize {4000, 3000}.
                        Size videoSize = (FileUtils.getPictureResolution(exportParams.getSourcePath()));
                        if(videoSize == null){
                            return null;
                        }
                        int[] outputSize = exportPictureSize(imageRenderer,videoSize.getWidth(),videoSize.getHeight());
                        // The transform renderer wraps the configured image renderer, so the
                        // filter, effects and stabilisation set by setupRenderer all apply to the
                        // converted bitmap.
                        PlaneImageTransformRenderer transformRenderer = new PlaneImageTransformRenderer(imageRenderer);
                        PictureConverterThread converterThread = new PictureConverterThread(BitmapFactory.decodeFile(exportParams.getSourcePath()),transformRenderer);
                        converterThread.setOutputSize(outputSize[0], outputSize[1]);
                        Bitmap outBitmap = converterThread.tansformBitmap(false);
                        String dstPath = FileUtils.getOutputFileName(exportParams.getSourcePath(), ".jpg");
                        FileUtil.saveImage(outBitmap, dstPath);
                        // The output bitmap is recycled once saved to free its pixel memory; it
                        // must not be used after this line.
                        outBitmap.recycle();
                        return dstPath;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(outPath -> {
                    // An empty path is reported as an error. A real path is registered with
                    // FileManager and then reported as a completed export.
                    if(TextUtils.isEmpty(outPath)){
                        if (mSourceConverterListener != null) {
                            mSourceConverterListener.onError("outPath is null");
                        }
                    }else{
                        FileManager.getInstance().changeFileList(outPath, 101);
                        mSourceConverterListener.onComplete(outPath, exportParams.getType(), true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mSourceConverterListener.onError(throwable.getMessage());
                    }
                });
    }

    /**
     * Copies the source file's stabilisation tag into the exported file, upgrading its flags to
     * match what was applied during export. The output's extension decides between the video and
     * JPEG tag writers. The returned info may be null, and it is returned whether or not the write
     * succeeded.
     */
    public static TagInfo.StabInfo addStabInfoToFile(ExportParams exportParams, String out){
        boolean isVideo = SupportExtension.isVideo(out);

        TagInfo tmpInfo = new TagInfo(exportParams.getSourcePath(),isVideo);
        TagInfo.StabInfo stabInfo = tmpInfo.getStabInfo();
        if(stabInfo != null){
            boolean isOpenStab = exportParams.isOpenAntiShake();
            int stabMode = exportParams.getStabMode();
            // Flags are only ever raised, never cleared, and only for a stabilizable source. For
            // example, with anti-shake on and stabMode 1, isRectified becomes true and
            // isStabilized stays as it was; with stabMode 2, both become true.
            if (stabInfo.isStabilizable) {
                if (stabInfo.isRectified || isOpenStab) {
                    stabInfo.isRectified = true;
                }
                if (stabInfo.isStabilized || (stabMode > 1 && isOpenStab)) {
                    stabInfo.isStabilized = true;
                }
            }
        }
        boolean bAddStab = false;
        if(stabInfo != null){
            if(isVideo){
                bAddStab = TagInfo.addStabInfo(out, stabInfo);
            }else{
                bAddStab = tmpInfo.addJpgStabInfo(out,stabInfo,false);
            }
            Log.e("wuhan","bAddStab: " + bAddStab + ",export: " + stabInfo);
        }
        return stabInfo;
    }

    /**
     * Configures a renderer from the export params; null params leave the renderer untouched.
     * Effects keep the order of the params list, so the effect at index 0 is the first non-null
     * entry. The same setup runs for every export path, so previews and exports share one
     * configuration rule.
     */
    public static void setupRenderer(Context context,PlaneEffectRender renderer,ExportParams exportParams){
        if(exportParams == null){
            return;
        }
        renderer.setFilterType(exportParams.getFilterMode());
        List<SpecialEffectRenderer> specialEffectRenderers = new ArrayList<>();
        List<ExportParams.SpecialEffectParams> specialEffectParams = exportParams.getSpecialEffects();
        if(specialEffectParams != null && !specialEffectParams.isEmpty()){
            for(ExportParams.SpecialEffectParams specialEffectsParam: specialEffectParams){
                if(specialEffectsParam != null){
                    SpecialEffectRenderer specialEffectRenderer = new SpecialEffectRenderer(context, false);
                    specialEffectRenderer.setSource(specialEffectsParam.getSourcePath());
                    // A time window is attached only when the end is positive and after the start.
                    // For example, start 1000000 and end 3000000 sets a window, while an end of 0
                    // leaves the effect with no window.
                    if(specialEffectsParam.getEndTimeUs() > 0 && specialEffectsParam.getEndTimeUs() > specialEffectsParam.getStartTimeUs()){
                        TimePoint timePoint = new TimePoint();
                        timePoint.timeus = specialEffectsParam.getStartTimeUs();
                        timePoint.end_timeus = specialEffectsParam.getEndTimeUs();
                        specialEffectRenderer.setTimePoint(timePoint);
                    }
                    specialEffectRenderers.add(specialEffectRenderer);
                }
            }
        }
        if(!specialEffectRenderers.isEmpty()){
            renderer.addAllSpecialEffect(specialEffectRenderers);
        }
        // Stereo stabilisation needs both the anti-shake flag and the static stab handler held on
        // ExportParams. If either is missing, the renderer runs without stabilisation and the stab
        // mode is not applied.
        if(exportParams.isOpenAntiShake() && ExportParams.mStabHandler != null) {
            StereoStabRenderer dvrStabRenderer = new StereoStabRenderer();
            dvrStabRenderer.setStabHandler(ExportParams.mStabHandler);
            renderer.setStereoStabRenderer(dvrStabRenderer);
            renderer.setStabMode(exportParams.getStabMode());
            renderer.setEnableStereoStab(true);
        }
        // A convergence of zero skips this block, so the display width and height ratios are only
        // applied together with a non-zero convergence.
        if(exportParams.getConvergenceProgress() != 0){
            renderer.setConvergence(exportParams.getConvergenceProgress());
            renderer.setDisWidthRatio(exportParams.getDisWidthRatio());
            renderer.setDisHeightRatio(exportParams.getDisHeightRatio());
        }
    }

    /**
     * Sets the renderer to fit-XY and returns the original dimensions unchanged; for example, 3840
     * by 1440 gives Size(3840, 1440).
     */
    public static Size getVideoSizeByExportType(PlaneEffectRender renderer,int originWidth,int originHeight){
        renderer.setFitXY(true);
        return new Size(originWidth,originHeight);
    }

    /**
     * Tells the renderer the source dimensions before switching it to fit-XY, and returns them as
     * {width, height} unchanged.
     */
    public static int[] exportPictureSize(PlaneEffectImageRender imageRenderer,int originWidth,int originHeight){
        imageRenderer.onBitmapSourceChanged(null,originWidth,originHeight);
        int[] output = new int[2];
        imageRenderer.setFitXY(true);
        output[0] = originWidth;
        output[1] = originHeight;
        return output;
    }

    /**
     * Builds one decoder per effect renderer, in list order. A null or empty list gives an empty
     * list, never null.
     */
    public static List<IEffectTrackDecoder> getEffects(List<SpecialEffectRenderer> rendererList){
        List<IEffectTrackDecoder> trackDecoders = new ArrayList<>();
        if(rendererList!=null && !rendererList.isEmpty()){
            for(SpecialEffectRenderer specialEffectRenderer:rendererList){
                trackDecoders.add(new SpecialEffectDecoder(specialEffectRenderer));
            }
        }
        return trackDecoders;
    }

}
