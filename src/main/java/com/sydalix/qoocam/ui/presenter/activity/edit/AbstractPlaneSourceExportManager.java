/*
 * Drives export of a plane stereo source through a renderer that subclasses build in initRenderer.
 * The constructor creates the renderer and listens for its texture surface; once the renderer
 * reports initialization, a NetImagePlayBackPlayer is opened on that surface, and each decoded
 * bitmap is cropped and handed to the renderer with its parallel-eye layout. The show methods
 * record a numeric export type, which later drives output size and watermark layout. Pause and
 * resume switch the GL render mode together with the player, release tears down player, surface
 * and renderer in that order, and finished files can be uploaded to the connected camera.
 */
package com.sydalix.qoocam.ui.presenter.activity.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.sydalix.camera.ICamera;
import com.sydalix.camera.IUploadFileCallBack;
import com.sydalix.media.IMediaPlayer;
import com.sydalix.meidacore.renderer.PlaneEffectImageRender;
import com.sydalix.meidacore.renderer.PlaneEffectRender;
import com.sydalix.meidacore.renderer.Renderer;
import com.sydalix.meidacore.renderer.SpecialEffectRenderer;
import com.sydalix.meidacore.renderer.StereoStabRenderer;
import com.sydalix.meidacore.transform.timepoint.TimePoint;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.share.ExportParams;
import com.sydalix.qoocam.model.util.WatermarkUtil;
import com.sydalix.qoocam.player.NetImagePlayBackPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPlaneSourceExportManager<T extends PlaneEffectRender> implements IPlaneSourceExportManager<T> {
    protected static final String TAG = "SourceExportManager";
    protected static final int STATE_RESUME = 0;
    protected static final int STATE_PAUSE = 1;

    /**
     * Bound to the constructing thread's Looper, so that thread must have one; onInitialize then
     * runs there rather than inside the renderer callback.
     */
    protected final Handler mHandler;
    protected final T mRenderer;

    protected GLSurfaceView mGLSurfaceView;
    protected Context mContext;
    // 1: 左右
    protected int mExportType = 1;
    protected ExportParams mExportParams;

    protected int mState = STATE_RESUME;

    /**
     * Written as a side effect of getOutputFileName, so it holds the latest name produced there.
     */
    protected String mOutputPath;

    /**
     * Filled by the renderer's onSurfaceCreated callback; onInitialize hands whatever value it
     * holds to the player.
     */
    protected Surface mSurface;

    protected OnSourceConverterListener mSourceConverterListener;
    protected IMediaPlayer mPlayer;

    protected String mSharePlatform;
    private ICamera mCamera;


    public AbstractPlaneSourceExportManager(GLSurfaceView glSurfaceView, ExportParams exportParams, String sharePlatform) {
        Log.e(TAG, exportParams.toString());
        mHandler = new Handler(Looper.myLooper());
        mGLSurfaceView = glSurfaceView;
        mContext = glSurfaceView.getContext();

        mExportParams = exportParams;
        mSharePlatform = sharePlatform;

        //导出的Render可以和预览的分开
        mRenderer = initRenderer(exportParams);

        // A convergence of exactly 0 counts as unset, so the crop ratios are then left at the
        // renderer's own values as well.
        if (mExportParams.getConvergenceProgress() != 0.0f) {
            mRenderer.setConvergence(mExportParams.getConvergenceProgress());
            mRenderer.setDisWidthRatio(mExportParams.getDisWidthRatio());
            mRenderer.setDisHeightRatio(mExportParams.getDisHeightRatio());
        }

        mRenderer.setTextureSurfaceListener(new Renderer.TextureSurfaceListener() {
            @Override
            public void onSurfaceCreated(Surface surface) {
                mSurface = surface;
            }

            @Override
            public void onInitialize() {
                // Posting moves player setup off the renderer callback and onto mHandler's looper
                // thread.
                mHandler.post(AbstractPlaneSourceExportManager.this::onInitialize);
            }
        });
    }


    @Override
    public void setOnSourceConverterListener(OnSourceConverterListener sourceConverterListener) {
        mSourceConverterListener = sourceConverterListener;
    }

    private void onInitialize() {
        Log.e(TAG, "onInitialize: ");
        NetImagePlayBackPlayer player = new NetImagePlayBackPlayer();
        mPlayer = player;
        try {
            player.setSurface(mSurface);
            // The preview path wins over the original source whenever it is non-empty.
            // prepareAsync returns before the source is ready, and the bitmap listener is attached
            // right after it.
            if(TextUtils.isEmpty(mExportParams.getVideoPreviewPath())){
                player.setDataSource(mExportParams.getSourcePath());
            }else{
                player.setDataSource(mExportParams.getVideoPreviewPath());
            }
            player.prepareAsync();
            player.setOnBitmapSourceChangedListener(new IMediaPlayer.IOnBitmapSourceChangedListener() {
                @Override
                public void onBitmapSourceChanged(Bitmap bitmap, int width, int height) {
                    //不管图片多宽，把它们裁一下
                    int displayWidth = (int) (width - width * mRenderer.getDisWidthRatio());
                    // Each side is cropped by its ratio. For example, a 4000x2000 bitmap with
                    // width ratio 0.1 and height ratio 0.05 becomes 3600x1900.
                    int displayHeight = (int) (height - height * mRenderer.getDisHeightRatio());
                    Log.e(TAG, "onBitmapSourceChanged width: " + width + ",height: " + height);
                    ((PlaneEffectImageRender) mRenderer).onBitmapSourceChanged(bitmap, displayWidth, displayHeight);
                    // The parallel-eye ratio is set from the cropped width but the uncropped
                    // height.
                    mRenderer.setupParallelEyeRatio(displayWidth, height);
                    mRenderer.setParallelEyeLeftStart(mExportParams.getParallelEyeLeftStart());

                    initWatermark(mRenderer);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化水印
     */
    private void initWatermark(PlaneEffectRender renderer) {
        // Resolution is read from the source file, not the decoded bitmap; a null result skips the
        // watermark entirely.
        Size pictureResolution = FileUtils.getPictureResolution(mExportParams.getSourcePath());
        if (hasWatermark() && pictureResolution != null) {
            renderer.setShowWatermark(true);
            // Width is the cropped source width, and both watermarks are sized from it. For
            // example, 4000 px with ratio 0.1 gives 3600, and the standard watermark is drawn 1800
            // px wide.
            int width = (int) (pictureResolution.getWidth() - renderer.getDisWidthRatio() * pictureResolution.getWidth());

            WatermarkUtil.PhotoExportWatermarkInfo info = WatermarkUtil.getDefaultPhotoExportWatermarkInfo(mExportParams.getSourcePath(),width/ 2);
            Bitmap bitmap = WatermarkUtil.getPhotoExportWatermark(width/ 2,640, info);
            renderer.setWatermark(bitmap);

            // The parallel-eye width is the ratio times twice the cropped width, then halved when
            // drawn, so the bitmap ends up ratio times width. With ratio 0.5 and width 3600, isw
            // is 3600 and the bitmap is 1800 wide.
            int isw = (int) (renderer.getParallelEyeRatio() * width * 2);
            info = WatermarkUtil.getParallelEyePhotoExportWatermarkInfo(mExportParams.getSourcePath());
            bitmap = WatermarkUtil.getPhotoExportWatermark( isw/ 2,426, info);
            renderer.setParallelEyeWatermark(bitmap);


        }
    }


    /**
     * Chooses the watermark for the current export type and grows videoRatio[1] in place by its
     * height. It returns with no watermark set if the cropped width, or for type 3 the
     * parallel-eye width, truncates to zero or less.
     */
    protected void initWatermarkByExportType(PlaneEffectRender renderer, int[] videoRatio, int videoWidth) {
        if (hasWatermark()) {
            renderer.setShowWatermark(true);
            int width = (int) (videoWidth - renderer.getDisWidthRatio() * videoWidth);
            if (width <= 0) {
                return;
            }
            if (mExportType == 3) {
                int isw = (int) (renderer.getParallelEyeRatio() * width * 2);
                if (isw <= 0) {
                    return;
                }
                WatermarkUtil.PhotoExportWatermarkInfo info = WatermarkUtil.getParallelEyePhotoExportWatermarkInfo(mExportParams.getSourcePath());
                Bitmap bitmap = WatermarkUtil.getPhotoExportWatermark(isw / 2, 426,info);
                renderer.setParallelEyeWatermark(bitmap);
                videoRatio[ 1 ] += bitmap.getHeight();
            } else {
                WatermarkUtil.PhotoExportWatermarkInfo info = WatermarkUtil.getDefaultPhotoExportWatermarkInfo(mExportParams.getSourcePath(),width/ 2);
                Bitmap bitmap = WatermarkUtil.getPhotoExportWatermark(width / 2,640, info);
                renderer.setWatermark(bitmap);
                // Type 4 doubles the height in getVideoSizeByExportType, and here it reserves the
                // watermark height twice to match.
                if (mExportType == 4) {
                    videoRatio[ 1 ] += bitmap.getHeight() * 2;
                } else {
                    videoRatio[ 1 ] += bitmap.getHeight();
                }
            }
        }
    }

    /**
     * 水印当前关闭
     */
    private boolean hasWatermark() {
        return false;
    }


    @Override
    public T getRenderer() {
        return mRenderer;
    }

    /**
     * Runs inside the base constructor, before any subclass field initializer, so implementations
     * should rely only on the argument.
     */
    protected abstract T initRenderer(ExportParams exportParams);

    /**
     * Copies filter, special effects, stabilization and convergence from exportParams onto the
     * given renderer; null params leave it untouched. isOpenGLESThread is passed to every
     * SpecialEffectRenderer created here.
     */
    protected void setupRenderer(PlaneEffectRender renderer, ExportParams exportParams, boolean isOpenGLESThread) {
        if (exportParams != null) {
            renderer.setFilterType(exportParams.getFilterMode());

            List<SpecialEffectRenderer> effectRenderers = new ArrayList<>();
            List<ExportParams.SpecialEffectParams> effectParams = exportParams.getSpecialEffects();
            if (effectParams != null && !effectParams.isEmpty()) {
                for (ExportParams.SpecialEffectParams param : effectParams) {
                    if (param != null) {
                        SpecialEffectRenderer effectRenderer = new SpecialEffectRenderer(mContext,isOpenGLESThread);
                        effectRenderer.setSource(param.getSourcePath());
                        // A time window is attached only when the end is positive and after the
                        // start. For example, start 2000000 with end 0 leaves the effect without a
                        // TimePoint.
                        if (param.getEndTimeUs() > 0 && param.getEndTimeUs() > param.getStartTimeUs()) {
                            TimePoint pts = new TimePoint();
                            pts.timeus = param.getStartTimeUs();
                            pts.end_timeus = param.getEndTimeUs();
                            effectRenderer.setTimePoint(pts);
                        }
                        effectRenderers.add(effectRenderer);
                    }
                }
            }

            if (!effectRenderers.isEmpty()) {
                renderer.addAllSpecialEffect(effectRenderers);
            }

            // Stabilization needs both the flag and the shared static stab handler; if either is
            // missing, no stab renderer is attached.
            if(exportParams.isOpenAntiShake()  && ExportParams.mStabHandler != null) {
                StereoStabRenderer stabRenderer = new StereoStabRenderer();
                stabRenderer.setStabHandler(ExportParams.mStabHandler);
                renderer.setStereoStabRenderer(stabRenderer);
                renderer.setStabMode(exportParams.getStabMode());
                renderer.setEnableStereoStab(true);
            }

            if (exportParams.getConvergenceProgress() != 0.0f) {
                renderer.setConvergence(exportParams.getConvergenceProgress());
                renderer.setDisWidthRatio(exportParams.getDisWidthRatio());
                renderer.setDisHeightRatio(exportParams.getDisHeightRatio());
            }
        }
    }

    /**
     * Maps the export type to an output size and switches the renderer's view. Type 0 shows the
     * right view at half width, 2 halves the width, 3 sets up parallel-eye mode, 4 shows top and
     * bottom at half width and double height, and 1 keeps the size. For example, 3840x1920 becomes
     * 1920x3840 for type 4.
     */
    protected Size getVideoSizeByExportType(PlaneEffectRender renderer, int displayWidth, int displayHeight) {
        if (mExportType == 0) {
            renderer.showRight();
            displayWidth = displayWidth / 2;
        } else if (mExportType == 2) {
            displayWidth = displayWidth / 2;
        } else if (mExportType == 3) {
            // The parallel-eye ratio is computed from the width after the crop ratio is removed,
            // matching onBitmapSourceChanged.
            renderer.setupParallelEyeRatio((int) (displayWidth - renderer.getDisWidthRatio() * displayWidth), displayHeight);
            renderer.setParallelEyeLeftStart(mExportParams.getParallelEyeLeftStart());
            renderer.showParallelEye();
            float ratio = renderer.getContentRatio();
            // 宽大于高时按内容比例重算宽度
            if (displayWidth > displayHeight) {
                // For example, with width 3840, height 1920 and content ratio 1.5, the width
                // becomes 2880. Portrait or square input keeps its width.
                displayWidth = (int) (ratio * displayHeight);
            }
        } else if (mExportType == 4) {
            renderer.showTopAndBottom();
            displayWidth = displayWidth / 2;
            displayHeight = displayHeight * 2;
        }
        return new Size(displayWidth, displayHeight);
    }

    /**
     * Each call overwrites mOutputPath with the newly built name.
     */
    protected String getOutputFileName(String extName) {
        mOutputPath = FileUtils.getOutputFileName(mExportParams.getSourcePath(), extName);
        return mOutputPath;
    }

    @Override
    public void showLeftRightMode() {
        // Each show method stores mExportType before switching the renderer; sizing and watermark
        // code later read that stored value.
        mExportType = 1;
        mRenderer.showLeftAndRight();
    }

    @Override
    public void showRight() {
        mExportType = 0;
        mRenderer.showRight();
    }

    @Override
    public void showParallelEye() {
        mExportType = 3;
        mRenderer.showParallelEye();
    }

    @Override
    public void showHalfSize() {
        mExportType = 2;
        mRenderer.showHalfSize();
    }

    @Override
    public void showTopAndBottom() {
        mExportType = 4;
        mRenderer.showTopAndBottom();
    }

    @Override
    public int getExportType() {
        return mExportType;
    }

    @Override
    public void pause() {
        // Render-when-dirty stops continuous redraws; the player is paused only if it is actually
        // playing.
        pauseRenderer();
        mState = STATE_PAUSE;

        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    @Override
    public void resume() {
        resumeRenderer();
        mState = STATE_RESUME;


        // The isPlaying check keeps a repeated resume from calling start on a player that is
        // already running.
        if (mPlayer != null && !mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    protected void pauseRenderer() {
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    protected void resumeRenderer() {
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void release() {
        pauseRenderer();

        if (mPlayer != null) {
            // Stop and release each have their own try, so a failure in one still lets the surface
            // release and renderer destroy run.
            try {
                mPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the reference makes later pause or resume calls skip the player.
            mPlayer = null;
        }

        if (mSurface != null) {
            try {
                mSurface.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mRenderer.destroy();
    }

    /**
     * 将文件传输到设备上
     */
    @Override
    public void transferFileToEgoCamera(String path, IUploadFileCallBack callBack) {
        // Media type 0 maps to VIDEO, 1 to PHOTO and anything else to an empty string. An empty
        // path returns before the camera is contacted.
        String type = getFileType(mExportParams.getType());
        if (path.isEmpty()) {
            return;
        }
        // A photo with special effects is uploaded as VIDEO, so getSpecialEffects must be non-null
        // whenever the type is PHOTO.
        if (type.equals("PHOTO") && mExportParams.getSpecialEffects().size() > 0) {
            type = "VIDEO";
        }

        // Fetches the current camera on every transfer and keeps it, so cancelTransfer stops the
        // upload on that same camera.
        mCamera = CameraManager.getInstance().getCamera();
        mCamera.startUploadFile(path, type, callBack);
    }

    @Override
    public void cancelTransfer() {
        // Falls back to the current camera when no transfer has been started through this object.
        if (mCamera == null) {
            mCamera = CameraManager.getInstance().getCamera();
        }
        mCamera.stopUploadFile(null);
    }

    private String getFileType(int mediaType) {
        switch (mediaType) {
            case 0:
                return "VIDEO";
            case 1:
                return "PHOTO";
        }
        return "";
    }
}
