/*
 * Renders one image through a native helper, addressed by a long handle, inside a GLSurfaceView,
 * and turns touch gestures into native orientation, field-of-view and refocus calls. The GL thread
 * creates the helper in onSurfaceCreated, sizes it in onSurfaceChanged and draws in onDrawFrame.
 * There, pending crop changes are sent, and a requested screenshot renders one frame into an
 * offscreen framebuffer and reads it back. Depth preparation and layer blending run on worker
 * threads, each with its own EglCore built from the renderer's EGL context. A lock and two flags
 * decide whether the native helper is freed at once or by the preparation worker once it finishes.
 * Native completion events arrive as task name strings and are forwarded to the refocus, capture
 * and screenshot listeners.
 */
package com.sydalix.meidacore.renderer;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;

import com.sydalix.common.AppConstant;
import com.sydalix.common.util.FileUtil;
import com.sydalix.meidacore.bean.CropParam;
import com.sydalix.meidacore.bean.RefocusParam;
import com.sydalix.meidacore.gles.EglCore;
import com.sydalix.meidacore.gles.RectShape;
import com.sydalix.meidacore.util.GLUtil;
import com.sydalix.meidacore.util.NativeLibraries;
import com.sydalix.meidacore.view.GestureListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements GestureListener so the view's gestures drive rotation, zoom and tap-to-refocus
 * directly.
 */
public class CircusRenderer extends Renderer implements GestureListener {

    private final static String TAG = "CircusRenderer";

    public static final float ACCURACY = 0.0001f;

    /**
     * Status values stored in mStatus by updateStatus. PREPARING_CIRCUS is the initial value, and
     * together with mCircusPrepared it decides whether the native helper may be freed at once.
     */
    public final static int PREPARING_CIRCUS = 0;
    public final static int READY = 2;
    public final static int REFOCUS = 3;
    public static final int CROP = 4;
    public static final int DONE = 5;
    public static final int AUTO_SHOW = 5;

    public final static int DEFAULT_BLUR_STRENGTH = 50;
    /**
     * Height-to-width ratio of the initial viewport. With 1 the viewport is square, so a 1080-wide
     * surface gives a 1080x1080 initial viewport, and onDrawFrame divides the crop center's y by
     * it.
     */
    public final static float RATIO = 1f;
    /**
     * Field of view at zero zoom. onScale subtracts a third of it per unit of scale delta, and
     * resetRotate restores it.
     */
    private final float DEFAULT_FOV = 130f;
    public static final float DEFAULT_SCALE = 1f;
    private Context mContext;
    static {
        NativeLibraries.loadMediaCoreLibrariesOnce();
    }

    private String mImagePath;
    /**
     * Handle returned by nativeInit. 0 means no helper has been created, and every native call
     * passes this handle as its first argument.
     */
    private long mCircusHelperPtr = 0;
    private boolean mIfCalDepth = true;
    /**
     * Set by destroy while preparation may still be running. The preparation worker reads it under
     * mNativeDestroyLock and frees the helper itself.
     */
    private boolean mPendingNativeDestroy = false;
    /**
     * Becomes true, under the lock, once nativePrepareCircus has returned on the worker thread.
     */
    private boolean mCircusPrepared = false;
    private final Object mNativeDestroyLock = new Object();

    /**
     * Callbacks for refocus and preparation events. Some are invoked from worker threads
     * (onCircusPrepared, and onDefocusSpecificFinished after blending) and some from the GL thread
     * (onCropMatrixUpdated), so implementations should not assume the main thread.
     */
    public interface RefocusEventListener {

        void onDefocusStart();

        void onDefocusArray2Finished();

        void onDefocusSpecificFinished();

        void onChangeSkyFinished();

        void onChangeHumanFinished();

        void onTestAPIsFinished();

        void onOffsetFinished();

        void onScaleFinished();

        void onError(String error);

        void updateImageAreaInWindow(RectF displayAreaInWindow);

        void onCircusPrepared();

        void onCropMatrixUpdated();
    }

    /**
     * Set in the constructor. genOutputFBO sizes the offscreen framebuffer from its width.
     */
    private Size mPictureResolution = null;
    private Size mSurfaceSize = null;
    /**
     * Set in onSurfaceChanged to the surface width by the width times RATIO. Crop and tap mapping
     * use it as their reference size, so those methods need onSurfaceChanged to have run first.
     */
    private Size mInitialViewportSize = null;
    private RectF mInitCropRect = new RectF();
    /**
     * Window rectangle of the image under mCropParamTillDone, computed by
     * updateCurrentViewPortRect.
     */
    private RectF mViewportRectFBeforeDone = new RectF(0, 0, 0, 0);
    /**
     * Last tapped point in normalized image coordinates. It stays null until the first tap in
     * REFOCUS status, and setBlurStrength reuses it to redo the refocus.
     */
    PointF pointOnFrameBuffer;
    private RefocusParam mRefocusParam = new RefocusParam();
    /**
     * Defaults to offset (0,0) and scale 1. Its mask area stays empty until the first
     * onSurfaceChanged fills it.
     */
    private CropParam mCropParamTillDone = new CropParam(new PointF(0, 0), 1.0f);
    private CropParam mCurrentCropParam = new CropParam(new PointF(0, 0), 1.0f);

    /**
     * Kept on the Java side so that a helper created by onSurfaceCreated receives the current
     * field of view.
     */
    private float mFov = DEFAULT_FOV;
    private int mStatus = PREPARING_CIRCUS;

    private RefocusEventListener mRefocusEventListener;
    private Renderer.CaptureListener mScreenshotListener = null;
    private String mScreenshotFilePath = null;
    private ByteBuffer mByteBuffer = null;

    private Renderer.CaptureListener mCaptureListener = null;
    private byte[] mDepthParam = null;
    private byte[] mDepthModel = null;

    /**
     * -1 marks an id that has not been generated; deleteFrameBuffer deletes only ids of 0 or more.
     */
    private int mOutputFrameBufferId = -1;
    private int mOutputFrameTextureId = -1;
    private int mOutputRenderBufferId = -1;

    /**
     * Size of the saved screenshot. onSurfaceChanged replaces it so that the longer side is 2160
     * and the shorter side keeps the surface aspect.
     */
    private Size mOutputSize = new Size(2160, 2160);
    /**
     * Animates crop changes. Its listener, registered in the constructor, writes each animated
     * viewport into mViewPortRect for the next frame and into mCurrentViewportRect for tap
     * mapping.
     */
    private ViewportAnimation mViewportAnimation = new ViewportAnimation();
    /**
     * Viewport to apply on the next frame. onDrawFrame applies it once and then empties it, so an
     * empty rect leaves the GL viewport unchanged.
     */
    private Rect mViewPortRect = new Rect();
    /**
     * Last applied viewport, kept so getNormalizedOnFBO can map taps.
     */
    private Rect mCurrentViewportRect = new Rect();
    /**
     * Window area of the whole image. screenshot derives the output viewport from it.
     */
    private Rect mFullImageViewportRect = new Rect();
    /**
     * Captured on the GL thread in onSurfaceCreated. The preparation and blending threads build
     * their EglCore from it.
     */
    EGLContext mEglContext;
    /**
     * Accumulated angles in degrees. onRotate updates the first two, each clamped to [-80, 80];
     * the third is only ever zeroed, by resetRotate.
     */
    private float[] mRotationAngle = new float[3];



    public void setRefocusEventListener(RefocusEventListener listener) {
        mRefocusEventListener = listener;
    }

    /**
     * Creates a helper at once on the calling thread. onSurfaceCreated later replaces the handle
     * with one built from mImagePath.
     */
    public void prepareCircurRendererWithSrcPath(String path) {
        mCircusHelperPtr = nativeInit(path);
    }

    /**
     * Only records the picture size and wires the viewport animation listener. No native or GL
     * work happens until the surface is created.
     */
    public CircusRenderer(Context context, int width, int height) {
        mContext = context;
        mPictureResolution = new Size(width, height);

        mViewportAnimation.setViewportListener(
            new ViewportAnimation.IViewportListener() {
                @Override
                public void onViewportChange(Rect viewport) {
                    Log.d(TAG, "CircusRenderer onViewportChange " + viewport);
                    mViewPortRect.set(viewport);
                    mCurrentViewportRect.set(viewport);
                }
            }
        );

    }

    /**
     * Reported to the capture listener when the native side finishes the "pano_depth_captured"
     * task.
     */
    private String m3DPhotoPathDir="";

    /**
     * When true, each screenshot gets the logo drawn over the rendered image before readback.
     */
    private boolean mPlaneWatermarkSwitch = true;
    private RectShape mRectLogo = null;
    /**
     * Loaded on the first watermark; -1 means the texture is not loaded.
     */
    private int mLogoTextureId = -1;

    public void setPlaneWatermarkSwitch(boolean isWatermark) {
        mPlaneWatermarkSwitch = isWatermark;
    }

    /**
     * Stores the status before acting, so gestures that check mStatus see the new mode at once.
     * READY and REFOCUS reapply a stored refocus (strength, then point) if one was made, and CROP
     * sends the saved offset and scale to the native helper.
     */
    public void updateStatus(int status) {
        Log.d(TAG, "update status " + status);
        mStatus = status;
        switch (status) {
            case READY:
                if (mRefocusParam.isHasRefocused()) {
                    setBlurStrength((int) mRefocusParam.getStrength());
                    defocusSpecific(mRefocusParam.getPoint().x, mRefocusParam.getPoint().y, mRefocusParam.getIfHasContent());
                }
                break;
            case CROP:
                Log.d(TAG, "dev nativeUpdate called 4");
                nativeUpdatePositionForPanoCylindrical(mCircusHelperPtr, mCropParamTillDone.getOffsetPoint().x, mCropParamTillDone.getOffsetPoint().y, mCropParamTillDone.getScale());
                break;
            case REFOCUS:
                Log.d(TAG, "updateStatus mRefocusParam= " + mRefocusParam);
                if (mRefocusParam.isHasRefocused()) {
                    setBlurStrength((int) mRefocusParam.getStrength());
                    defocusSpecific(mRefocusParam.getPoint().x, mRefocusParam.getPoint().y, mRefocusParam.getIfHasContent());
                }

                break;

        }
    }

    @Override
    public void onSingleTapUp(float x, float y) {

        Log.d(TAG, "dev onSingleTapUp x = " + x + " y = " + y + " mStatus = " + mStatus);
        if (mStatus == REFOCUS) {
            if (mRefocusEventListener != null) {
                mRefocusEventListener.onDefocusStart();
            }
            pointOnFrameBuffer = getNormalizedOnFBO(new PointF(x, y));
            Log.d(TAG, "dev specific xOnFBO = " + pointOnFrameBuffer.x + " yOnFBO = " + pointOnFrameBuffer.y);
            defocusSpecific(pointOnFrameBuffer.x, pointOnFrameBuffer.y, true);
        }

    }

    @Override
    public void onDown() {
        Log.d(TAG, "onDown. omit.");
    }

    @Override
    public float onScale(float factorDelta, float focusX) {
        Log.d(TAG, "dev onScale called scale = " + factorDelta + " mStatus " + mStatus);
        float fov = (DEFAULT_FOV - (factorDelta) * DEFAULT_FOV / 3);
        setFov(fov);
        mFov = fov;
        return factorDelta;
    }

    @Override
    public void onRotate(float rotateX, float rotateY, float velocityX, float velocityY) {
        Log.d(TAG, "dev onRotate called mStatus = " + mStatus + " x = " + rotateX + " y = " + rotateY);
        float x = mRotationAngle[0] + rotateX / 10f;
        float y = mRotationAngle[1] + rotateY / 10f;
        if (x > 80f) {
            x = 80f;

        } else if (x < -80f) {
            x = -80f;

        }
        if (y > 80f) {
            y = 80f;
        } else if (y < -80f) {
            y = -80f;
        }

        // The native side receives absolute angles, not deltas, which is why the sums are kept in
        // mRotationAngle; position and third angle are sent as zero.
        nativeSetOrientation(mCircusHelperPtr, 0, 0, x, y, 0);
        mRotationAngle[0] = x;
        mRotationAngle[1] = y;
    }

    @Override
    public void onRotateRoll(float rotateY) {

    }

    @Override
    public void onRotateEnd(MotionEvent event) {
        Log.d(TAG, "onRotateEnd: " + event);
        nativeRotateEnd(mCircusHelperPtr);
    }

    @Override
    public void onNewFrame() {

    }

    /**
     * Maps a window point through the current viewport and the normalized crop rectangle to image
     * coordinates in [0, 1], with y flipped to bottom-up GL order. For example, with viewport left
     * 0 and width 1080, crop left 0 and width 1, and initial width 1080, x = 540 gives 0.5; y =
     * 270 in a 1080-high viewport at top 0 gives 1 - 0.25 = 0.75.
     */
    private PointF getNormalizedOnFBO(PointF pointF) {
        PointF result = new PointF();
        result.x = (((pointF.x - mCurrentViewportRect.left * 1.0f) * mCropNormalizedRect.width() * mInitialViewportSize.getWidth() / mCurrentViewportRect.width()) + mCropNormalizedRect.left * mInitialViewportSize.getWidth()) / mInitialViewportSize.getWidth();
        result.y = 1 - (((pointF.y - mCurrentViewportRect.top * 1.0f) * mCropNormalizedRect.height() * mInitialViewportSize.getHeight() / mCurrentViewportRect.height()) + mCropNormalizedRect.top * mInitialViewportSize.getHeight()) / mInitialViewportSize.getHeight();

        // A coordinate outside [0, 1] becomes 0 rather than being clamped to the nearest edge.
        if (result.x < 0 || result.x > 1) {
            result.x = 0;
        }

        if (result.y < 0 || result.y > 1) {
            result.y = 0;
        }
        return result;

    }


    /**
     * The stitcher handle is not stored, so it reaches only the helper that exists when this
     * method is called.
     */
    public void setQooCamStitcher(long stitcherPtr){
        nativeSetQooCamStitcherPtr(mCircusHelperPtr, stitcherPtr);
    }

    /**
     * Centers the initial viewport vertically in the surface and applies it as a normalized crop
     * without animation. A 1080x1920 surface with a 1080x1080 initial viewport gives (0, 420,
     * 1080, 1500), which normalizes to (0, 0.219, 1, 0.781).
     */
    public void resetCrop() {
        Rect rect = new Rect(0, (mSurfaceSize.getHeight() - mInitialViewportSize.getHeight()) / 2, mInitialViewportSize.getWidth(), (mSurfaceSize.getHeight() + mInitialViewportSize.getHeight()) / 2);
        Log.d(TAG, "resetCrop " + rect);
        updateCropRect(new RectF(rect.left * 1.0f / mSurfaceSize.getWidth(), rect.top * 1.0f / mSurfaceSize.getHeight(), rect.right * 1.0f / mSurfaceSize.getWidth(), rect.bottom * 1.0f / mSurfaceSize.getHeight()), false);
    }

    public void toggleScissor(boolean enable) {
        Log.d(TAG, "toggleScissor " + enable);
    }

    /**
     * Drops the stored refocus so that later READY or REFOCUS status changes do not reapply it,
     * resets the native side and switches to showing the original image.
     */
    public void resetRefocus() {
        mRefocusParam = new RefocusParam();
        nativeResetRefocus(mCircusHelperPtr);
        setIfShowOriginal(true);
    }

    /**
     * Zeroes all three angles and sends them, then restores the default field of view; mFov
     * follows through setFov.
     */
    public void resetRotate() {
        for (int i = 0; i < mRotationAngle.length; i++) {
            mRotationAngle[i] = 0;
        }
        nativeSetOrientation(mCircusHelperPtr, 0, 0, mRotationAngle[0], mRotationAngle[1], mRotationAngle[2]);
        setFov(DEFAULT_FOV);

    }

    @Override
    public void setSurfaceView(GLSurfaceView surfaceView) {
        super.setSurfaceView(surfaceView);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // A recreated surface (after pause and resume) makes a new helper, so the previous one is
        // destroyed first, under the same rule as destroy().
        synchronized (mNativeDestroyLock) {
            if (mCircusHelperPtr != 0 && (mStatus != PREPARING_CIRCUS || mCircusPrepared)) {
                nativeDestroy(mCircusHelperPtr);
            }
        }
        super.onSurfaceCreated(gl10, eglConfig);
        // The helper is rebuilt from mImagePath, so setImagePath has to be called before the
        // surface is created. The saved field of view is reapplied and the output framebuffer is
        // generated on this GL thread.
        mCircusHelperPtr = nativeInit(mImagePath);
        nativeSetFov(mCircusHelperPtr, mFov);
        genOutputFBO();
        if (mSurfaceListener != null) {
            mSurfaceListener.onInitialize();
        }
        // Captured here because the renderer's context is current on this thread. The worker below
        // and the one in defocusSpecific build their EglCore from it.
        mEglContext = EGL14.eglGetCurrentContext();

        // Preparation runs off the GL thread. The worker polls every 10 ms until setDepthParams
        // has supplied the model, then passes the depth data and prepares the helper with its own
        // 256x256 offscreen surface current.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (mDepthModel == null) {
                                Thread.sleep(10);
                            }
                            nativeSetDepthParams(mCircusHelperPtr, mDepthParam, mDepthModel);
                            EglCore eglCore = new EglCore(mEglContext, 0);

                            EGLSurface surface =  eglCore.createOffscreenSurface(256,256);
                            eglCore.makeCurrent(surface);

                            nativePrepareCircus(mCircusHelperPtr);

                            // The listener hears of preparation before mCircusPrepared is set. A
                            // destroy during the callback in PREPARING_CIRCUS status therefore
                            // still takes the deferred path and is carried out just below.
                            if (mRefocusEventListener != null) {
                                mRefocusEventListener.onCircusPrepared();
                            }

                            // Setting the flag and checking for a pending destroy share the lock
                            // that destroy uses, so a destroy requested during preparation is
                            // carried out here instead of in destroy.
                            synchronized (mNativeDestroyLock) {
                                mCircusPrepared = true;
                                if (mPendingNativeDestroy) {
                                    nativeDestroy(mCircusHelperPtr);
                                }
                            }

                            eglCore.releaseSurface(surface);
                            eglCore.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "Cannot generate depth: " + e.getMessage());
                        }
                    }
                }
        ).start();

    }


    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        mSurfaceSize = new Size(width, height);
        Log.d(TAG, "onSurfaceChanged w = " + width + " h= " + height);
        mInitialViewportSize = new Size(width, (int) (width * RATIO));
        Log.d(TAG, "mInitialViewportSize " + mInitialViewportSize);

        mViewPortRect = new Rect(0, 0, width, height);
        mFullImageViewportRect.set(mViewPortRect);
        mCurrentViewportRect.set(mViewPortRect);
        mViewportAnimation.setSurfaceSize(mSurfaceSize);
        // The mask area starts empty (width below 1). Only the first call after construction
        // computes the image rectangle from the crop params and keeps it as the initial crop rect;
        // later size changes leave both alone.
        if (mCropParamTillDone.getMaskArea().width() < 1) {
            updateCurrentViewPortRect();
            mCropParamTillDone.setMaskArea(mViewportRectFBeforeDone);
            mInitCropRect.set(mViewportRectFBeforeDone);
            Log.d(TAG, "dev mCropParamTillDone = " + mCropParamTillDone);
        }

        // The longer side becomes 2160 and the aspect is kept; a 1080x1920 surface gives
        // 1215x2160, since 2160/1920*1080 = 1215.
        if (width > height) {
            mOutputSize = new Size(2160, (int) (2160f / width * height));
        } else {
            mOutputSize = new Size((int) (2160f / height * width), 2160);
        }

        // Uses the helper created by onSurfaceCreated, which GLSurfaceView calls before this
        // method on the GL thread.
        nativeResize(mCircusHelperPtr, width, height);

    }

    /**
     * Set by screenshot and read and cleared by onDrawFrame on the GL thread; one true value
     * yields one saved frame.
     */
    private boolean mSaving = false;

    /**
     * Screenshot region in output-size pixels. It sets the GL viewport, the readback size and the
     * saved image size.
     */
    private Rect mOutputViewPort = new Rect();

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        if (mSaving) {

            // The window viewport is saved so it can be restored after the offscreen pass.
            int[] lastViewport = new int[4];
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, lastViewport, 0);
            Log.d(TAG, "onDrawFrame saving viewport " + lastViewport[0] + " " + lastViewport[1] + " " + lastViewport[2] + " " + lastViewport[3]);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOutputFrameBufferId);



            GLES20.glViewport(mOutputViewPort.left, mOutputViewPort.top, mOutputViewPort.width(), mOutputViewPort.height());
            Log.d(TAG, "onDrawFrame saving mOutputViewPort " + mOutputViewPort);

            GLES20.glClearColor(0.2f,0.3f,0.3f,0.5f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            nativeRender(mCircusHelperPtr);

            // The logo is drawn after the scene, so blending puts it on top, and before
            // glReadPixels, so it is in the saved pixels.
            if (mPlaneWatermarkSwitch) {
                setLogoWatermark();
            }

            // Reads into the buffer that screenshot sized as width*height*4 bytes of RGBA;
            // saveImage then writes it out on another thread.
            GLES20.glReadPixels(mOutputViewPort.left, mOutputViewPort.top, mOutputViewPort.width(), mOutputViewPort.height(),
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mByteBuffer);
            saveImage();
            // Cleared right after the readback so that the next frame takes the normal path.
            mSaving = false;
            GLES20.glViewport(lastViewport[0], lastViewport[1], lastViewport[2], lastViewport[3]);
        } else {
            // Binds the default framebuffer, because the saving path leaves the output framebuffer
            // bound.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);
            if (!mViewPortRect.isEmpty()) {
                Log.d(TAG, "onDrawFrame " + mViewPortRect);
                // The crop flag is checked under the same lock that updateCropRect takes to set
                // it.
                synchronized (mCropRectUpdatedFlagMtx) {
                    if (mPendingUpdateCropRect) {
                        // Converts the normalized crop center from a top-left [0, 1] origin to
                        // [-1, 1] with y up, so a crop centered at (0.5, 0.25) gives (0, 0.5). The
                        // size sent is the crop size scaled by the surface over the initial
                        // viewport, so a full-width crop on a 1080-wide surface stays 1.
                        float centerX = (mCropNormalizedRect.centerX() - 0.5f) * 2f;
                        float centerY = (0.5f - mCropNormalizedRect.centerY()) * 2f / RATIO;
                        nativeUpdateCropRect(mCircusHelperPtr, centerX, centerY, mCropNormalizedRect.width() * mSurfaceSize.getWidth() / mInitialViewportSize.getWidth(), mCropNormalizedRect.height() * mSurfaceSize.getHeight() / mInitialViewportSize.getHeight());
                        mPendingUpdateCropRect = false;
                        // Marks that the listener must hear of the new crop once a frame has been
                        // rendered with it.
                        mPendingUpdateCropMask = true;

                    }
                }

                // Applied once and then emptied, so later frames keep this GL viewport until the
                // animation listener or onSurfaceChanged supplies a new one.
                GLES20.glViewport(mViewPortRect.left, mViewPortRect.top, mViewPortRect.width(), mViewPortRect.height());
                mViewPortRect.setEmpty();
            }

            GLES20.glClearColor(0,0,0,0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            nativeRender(mCircusHelperPtr);
            // Notified after nativeRender, so the listener runs on the GL thread after the first
            // frame drawn with the new crop.
            if (mPendingUpdateCropMask) {
                mPendingUpdateCropMask = false;
                if (mRefocusEventListener != null) {
                    mRefocusEventListener.onCropMatrixUpdated();
                }
            }
        }
    }

    /**
     * Creates the logo shape and texture on the GL thread the first time a watermarked screenshot
     * is taken, then draws with alpha blending into a small viewport inside the output region. An
     * output viewport 1215 wide gives a logo viewport of 243 by 75 pixels.
     */
    private void setLogoWatermark() {
        if (mRectLogo == null) {
            mRectLogo = new RectShape();
        }

        if (mLogoTextureId < 0) {
            mLogoTextureId = GLUtil.loadTexture(mContext, "bt_video_logo");
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        //logo 宽度为输出图像宽度的1/5，距左下角34像素
        GLES20.glViewport(mOutputViewPort.left + 34, 34, mOutputViewPort.width() / 5, (int)( (mOutputViewPort.width() / 5) / 3.22));
        mRectLogo.draw(mLogoTextureId);

    }

    /**
     * Writes the read-back pixels, at the output viewport size, to mScreenshotFilePath on a new
     * thread, then reports the path to the screenshot listener.
     */
    private void saveImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "saveImage mOutputViewPort " + mOutputViewPort + "");
                try {
                    FileUtil.saveImage(mByteBuffer, mOutputViewPort.width(), mOutputViewPort.height(), mScreenshotFilePath, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mScreenshotListener != null) {
                        mScreenshotListener.onError(mScreenshotFilePath, e.getMessage());
                    }
                }
                Log.d(TAG, "saveImage");
                if (mScreenshotListener != null) {
                    mScreenshotListener.onComplete(mScreenshotFilePath);
                }
            }
        }).start();
    }

    /**
     * Only schedules the capture, which happens on the next onDrawFrame. It takes the full-image
     * viewport (from the animation when that has one), scales it from surface pixels to output
     * pixels and allocates a direct RGBA buffer. With a 1080x1920 surface, 1215x2160 output and
     * viewport (0, 420, 1080, 1500), the result is (0, 472, 1215, 1687) and a buffer of
     * 1215*1215*4 bytes.
     */
    public void screenshot(String filePath, Renderer.CaptureListener listener) {
        Log.d(TAG, "screen shot " + filePath + " \n viewport " + mViewportAnimation.getFullImageViewPortRect());
        if (!mViewportAnimation.getFullImageViewPortRect().isEmpty()) {
            mFullImageViewportRect.set(mViewportAnimation.getFullImageViewPortRect());
        }

        mOutputViewPort = new Rect((int) (mFullImageViewportRect.left * 1.0f / mSurfaceSize.getWidth() * mOutputSize.getWidth()), (int) (mFullImageViewportRect.top * 1.0f / mSurfaceSize.getHeight() * mOutputSize.getHeight()),
                (int) (mFullImageViewportRect.right * 1.0f / mSurfaceSize.getWidth() * mOutputSize.getWidth()), (int) (
                mFullImageViewportRect.bottom * 1.0f / mSurfaceSize.getHeight() * mOutputSize.getHeight()));
        mSaving = true;
        mScreenshotFilePath = filePath;
        // Native byte order and position 0 prepare the buffer for glReadPixels.
        mByteBuffer = ByteBuffer.allocateDirect(mOutputViewPort.width() * mOutputViewPort.height() * 4);
        mByteBuffer.order(ByteOrder.nativeOrder());
        mByteBuffer.position(0);
        mScreenshotListener = listener;
    }

    /**
     * Creates a framebuffer with render buffer and RGBA texture attachments, with both sides half
     * the picture width (4000 wide gives 2000x2000). It stores the three ids for onDrawFrame and
     * deleteFrameBuffer.
     */
    private void genOutputFBO() {
        int[] frameBuffer = new int[1];
        int[] renderBuffer = new int[1];
        int[] textureBuffer = new int[1];
        GLUtil.genFrameBuffer(frameBuffer, renderBuffer, textureBuffer, mPictureResolution.getWidth() / 2, mPictureResolution.getWidth() / 2, GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
        mOutputFrameBufferId = frameBuffer[0];
        mOutputFrameTextureId = textureBuffer[0];
        mOutputRenderBufferId = renderBuffer[0];
        Log.d(TAG, "mOutputFrameBufferId " + mOutputFrameBufferId + " mOutputFrameTextureId " + mOutputFrameTextureId + " mOutputRenderBufferId " +
                mOutputRenderBufferId);
        Log.d(TAG, "genOutputFBO pictureResolution " + mPictureResolution.getWidth() + "x" + mPictureResolution.getHeight());


        mOutputFrameBufferId = frameBuffer[0];
        mOutputFrameTextureId = textureBuffer[0];
        mOutputRenderBufferId = renderBuffer[0];

    }

    /**
     * Starts a native capture. Completion arrives through taskFinishedFromNative as
     * "capture_finish", which reports an empty path to this listener.
     */
    public void capture(String filePath, Renderer.CaptureListener listener) {
        nativeCapture(mCircusHelperPtr, filePath);
        mCaptureListener = listener;
    }

    /**
     * Deletes only ids that were generated, and needs the renderer's GL context current on the
     * calling thread.
     */
    private void deleteFrameBuffer() {
        if (mOutputFrameBufferId >= 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{mOutputFrameBufferId}, 0);
        }
        if (mOutputRenderBufferId >= 0) {
            GLES20.glDeleteRenderbuffers(1, new int[]{mOutputRenderBufferId}, 0);
        }
        if (mOutputFrameTextureId >= 0) {
            GLES20.glDeleteTextures(1, new int[]{mOutputFrameTextureId}, 0);
        }
    }

    /**
     * Stores the arrays only when both are non-null. The preparation worker in onSurfaceCreated
     * waits for mDepthModel to become non-null.
     */
    public void setDepthParams(byte[] depthParam, byte[] depthModel) {
        if (depthParam != null && depthModel != null) {
            mDepthParam = depthParam;
            mDepthModel = depthModel;
            Log.d(TAG, "dbg depth param set");
        } else {
            Log.d(TAG, "dbg depth param invalid");
        }


    }

    /**
     * Runs on the calling thread: it passes the stored arrays again, then generates the
     * depth-based image natively.
     */
    public void generateDepth() {

        nativeSetDepthParams(mCircusHelperPtr, mDepthParam, mDepthModel);
        nativeGen3DEquiWithDepth(mCircusHelperPtr);
    }

    @Override
    public void destroy() {
        Log.d(TAG, "dev circusRenderer destroy called");
        super.destroy();
        // While preparation may still be running on its worker thread, the native object is not
        // destroyed here. The flag records the request, and the worker destroys it once
        // preparation ends.
        synchronized (mNativeDestroyLock) {
            if (mStatus != PREPARING_CIRCUS || mCircusPrepared) {
                nativeDestroy(mCircusHelperPtr);
            } else {
                mPendingNativeDestroy = true;
            }
        }
        // These GL deletes need the renderer's context current on the thread that calls destroy.
        deleteFrameBuffer();
        // The id is reset so that a later watermark reloads the texture instead of using a deleted
        // one.
        if (mLogoTextureId >= 0) {
            GLES20.glDeleteTextures(1, new int[] {mLogoTextureId}, 0);
            mLogoTextureId = -1;
        }
        if (mRectLogo != null) {
            mRectLogo.release();
            mRectLogo = null;
        }
    }



    /**
     * State 0 starts a new set: the list is cleared before the entry is added, so entries for
     * several cameras accumulate until the next state 0.
     */
    public void setLensParamsForCircus(int cameraIndex, int cameraState, String circusParam) {
        Log.d(TAG, "setLensParamsForCircus cameraIndex " + cameraIndex + " cameraState " + cameraState);
        if (cameraState == 0) {
            mLensHexForCircus.clear();
        }
        LensParamas lensParamas = new LensParamas();
        lensParamas.index = cameraIndex;
        lensParamas.state = cameraState;
        lensParamas.hexLens = circusParam;
        mLensHexForCircus.add(lensParamas);

    }

    /**
     * Takes a crop rect in normalized window coordinates (0 to 1, top-left origin). The rect used
     * for tap mapping changes at once, the viewport animation runs or jumps, and the next frame is
     * flagged to send the crop to the native helper.
     */
    public void updateCropRect(RectF cropRect, boolean animation) {
        mCropNormalizedRect.set(cropRect);
        Log.d(TAG, "dev updateCropRect " + cropRect + " animation = " + animation);
        mViewportAnimation.updateCropRect(cropRect, animation);
        synchronized (mCropRectUpdatedFlagMtx) {
            mPendingUpdateCropRect = true;
        }
    }

    /**
     * The value is always kept in mFov. It is sent only when a helper exists, and otherwise
     * applied when onSurfaceCreated creates one.
     */
    public void setFov(float fov) {
        mFov = fov;
        if (mCircusHelperPtr != 0) {
            nativeSetFov(mCircusHelperPtr, fov);
        }

    }

    /**
     * Read by onSurfaceCreated when it creates the helper.
     */
    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    /**
     * Sets the focus point natively on the caller's thread, with coordinates in normalized image
     * space as from getNormalizedOnFBO. Layers are then blended on a new thread with an 8x8
     * offscreen surface current, and the finish callback fires from that thread only when blending
     * returns true.
     */
    public void defocusSpecific(float x, float y, boolean ifHasContent) {
        Log.d(TAG, "dev specific defocusSpecific called");
        nativeRefocusSpecific(mCircusHelperPtr, x, y, ifHasContent);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EglCore eglCore = new EglCore(mEglContext, 0);
                    EGLSurface surface =  eglCore.createOffscreenSurface(8,8);
                    eglCore.makeCurrent(surface);

                    if (nativeBlendLayers(mCircusHelperPtr)) {
                        defocusSpecificFinishFromNative();
                    }

                    eglCore.releaseSurface(surface);
                    eglCore.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Stores the strength for later reapplication and sends it; once a tap has set
     * pointOnFrameBuffer, the refocus is re-run at that point.
     */
    public void setBlurStrength(int strength) {
        mRefocusParam.setStrength(strength);
        nativeSetBlurStrength(mCircusHelperPtr, strength);
        if (pointOnFrameBuffer != null) {
            defocusSpecific(pointOnFrameBuffer.x, pointOnFrameBuffer.y, true);
        }
    }

    public void setIfCalDepth(boolean isCalDepth) {
        mIfCalDepth = isCalDepth;
    }

    public void setIfShowOriginal(boolean isShowOriginal) {
        nativeSetIfShowOriginal(mCircusHelperPtr, isShowOriginal);
    }

    /**
     * The directory is also kept so that the "pano_depth_captured" completion can report it.
     */
    public void setOutImageDir(String path) {
        m3DPhotoPathDir = path;
        nativeSetOutImageDir(mCircusHelperPtr, path);
    }

    /**
     * The listener is stored before the native call, so a completion reported during the call
     * still finds it.
     */
    public void screenshotAndSaveDepth(Renderer.CaptureListener captureListener) {
        mCaptureListener = captureListener;
        nativeScreenshotWithDepth(mCircusHelperPtr);
    }

    /**
     * 根据剪切参数计算当前窗口中图像的范围，并通知监听者
     */
    private void updateCurrentViewPortRect() {
        // Centers the scaled initial viewport, shifts it by the offset and flips y from the
        // bottom-up offset to window top-down order. A 1080x1920 surface with a 1080x1080 initial
        // viewport, scale 1 and offset (0,0) gives left 0, right 1080, bottom 1920 - 420 = 1500
        // and top 420.
        float left = mInitialViewportSize.getWidth() * (1 - mCropParamTillDone.getScale()) / 2 + mCropParamTillDone.getOffsetPoint().x;
        float right = left + mInitialViewportSize.getWidth() * mCropParamTillDone.getScale();
        float bottom = mSurfaceSize.getHeight() - ((mSurfaceSize.getHeight() - mInitialViewportSize.getHeight() * mCropParamTillDone.getScale()) / 2 + mCropParamTillDone.getOffsetPoint().y);
        float top = bottom - mInitialViewportSize.getHeight() * mCropParamTillDone.getScale();
        mViewportRectFBeforeDone.set(left, top, right, bottom);
        Log.d(TAG, "mViewportRectFBeforeDone=  " + mViewportRectFBeforeDone);
        RectF mCurrentImagedisplayInWindow = new RectF();
        // The copy passed to the listener is clipped to the surface at left, top and bottom, and
        // to the initial viewport width at right.
        mCurrentImagedisplayInWindow.left = mViewportRectFBeforeDone.left > 0 ? mViewportRectFBeforeDone.left : 0;
        mCurrentImagedisplayInWindow.bottom = mViewportRectFBeforeDone.bottom < mSurfaceSize.getHeight() ? mViewportRectFBeforeDone.bottom : mSurfaceSize.getHeight();
        mCurrentImagedisplayInWindow.top = mViewportRectFBeforeDone.bottom - mInitialViewportSize.getHeight() * mCropParamTillDone.getScale();
        if (mCurrentImagedisplayInWindow.top < 0) {
            mCurrentImagedisplayInWindow.top = 0;
        }
        mCurrentImagedisplayInWindow.right = mViewportRectFBeforeDone.left + mInitialViewportSize.getWidth() * mCropParamTillDone.getScale();
        if (mCurrentImagedisplayInWindow.right > mInitialViewportSize.getWidth()) {
            mCurrentImagedisplayInWindow.right = mInitialViewportSize.getWidth();
        }

        if (mRefocusEventListener != null) {
            mRefocusEventListener.updateImageAreaInWindow(mCurrentImagedisplayInWindow);
        }
    }

    /**
     * Also reached from taskFinishedFromNative, so the listener hears this on the blending thread
     * or on whichever thread delivers the native task.
     */
    private void defocusSpecificFinishFromNative() {
        Log.d(TAG, "defocus specific finished");
        if (mRefocusEventListener != null) {
            mRefocusEventListener.onDefocusSpecificFinished();
        }
    }

    private void blurArrayFinishedFromNative() {
        Log.d(TAG, "defocusArray2 finished");
        if (mRefocusEventListener != null) {
            mRefocusEventListener.onDefocusArray2Finished();
        }
    }

    /**
     * Assigns through set() on the existing object rather than replacing the reference. The stored
     * values are reapplied on the next READY or REFOCUS status.
     */
    public void setRefocusParam(RefocusParam refocusParam) {
        Log.d(TAG, "setRefocus Parama ");
        mRefocusParam.set(refocusParam);
    }

    public void setCropParam(CropParam cropParam) {
        Log.d(TAG, "setCrop params " + cropParam);
    }

    /**
     * Returns the field itself, so callers see later changes to it.
     */
    public CropParam getCropParam() {
        return mCropParamTillDone;
    }

    public RefocusParam getRefocusParam() {
        return mRefocusParam;
    }

    /**
     * Dispatches on the task name and ignores unknown names. "screen_shot_finish" reports a fixed
     * file under the app's private root to the screenshot listener, and "capture_finish" reports
     * an empty path.
     */
    public void taskFinishedFromNative(String taskName) {
        Log.d(TAG, "dev taskFinishedFromNative " + taskName);
        switch (taskName) {
            case "pano_depth_captured":
                if (mCaptureListener != null) {
                    mCaptureListener.onComplete(m3DPhotoPathDir);
                }
                break;
            case "defocus_specific_finished":
                defocusSpecificFinishFromNative();
                break;

            case "blur_array_finish":
                blurArrayFinishedFromNative();
                break;
            case "screen_shot_finish":
                Log.d(TAG, "dev scren_shot_finish");
                if (mScreenshotListener != null) {
                    mScreenshotListener.onComplete(AppConstant.ROOT_DIR_XEME_PRIVATE + "/Test/blured.jpg");
                }
                break;
            case "capture_finish":
                if (mCaptureListener != null) {
                    mCaptureListener.onComplete("");
                }
                break;
        }
    }

    /**
     * Starts as the whole unit square; getNormalizedOnFBO and onDrawFrame read it.
     */
    RectF mCropNormalizedRect = new RectF(0, 0, 1, 1);

    /**
     * Set by updateCropRect and consumed by onDrawFrame, both under mCropRectUpdatedFlagMtx.
     */
    boolean mPendingUpdateCropRect = false;
    /**
     * Set and cleared on the GL thread in onDrawFrame, so the listener is notified after the frame
     * that sent the crop has been rendered.
     */
    boolean mPendingUpdateCropMask = false;
    Object mCropRectUpdatedFlagMtx = new Object();
    private List<LensParamas> mLensHex = new ArrayList<>();
    /**
     * Filled by setLensParamsForCircus.
     */
    private List<LensParamas> mLensHexForCircus = new ArrayList<>();

    private native int nativeGetScreenshotState(long ptr);

    /**
     * Returns the helper handle stored in mCircusHelperPtr.
     */
    private native long nativeInit(String imagePath);

    private native void nativePrepareCircus(long ptr);

    private native void nativeResize(long circusHelperPtr, int width, int height);

    private native void nativeDestroy(long circusHelperPtr);

    private native void nativeSetOrientation(long circusHelperPtr, float x, float y, float angleX, float angleY, float angleZ);

    private native void nativeSetBlurStrength(long circusHelperPtr, int strength);

    private native void nativeSetIfShowOriginal(long circusHelperPtr, boolean isFlat);

    private native void nativeSetOutImageDir(long circusHelperPtr, String outImageDir);

    private native void nativeSetDepthParams(long circusHelperPtr, byte[] depthParams, byte[] depthModel);

    private native void nativeGen3DEquiWithDepth(long circusHelperPtr);

    private native void nativeToggleScissor(long circusHelperPtr, boolean enable);

    private native void nativeScreenshotWithDepth(long circusHelperPtr);

    private native void nativeResetRefocus(long circusHelperPtr);

    private native void nativeRotateEnd(long circusHelperPtr);

    private native void nativeCapture(long circusHelperPtr, String filePath);

    private native void nativeRender(long circusHelperPtr);

    private native void nativeUpdateCropRect(long circusHelperPtr, float normalizedX, float normalizedY, float normalizedWidth, float normalizedHeight);

    private native void nativeUpdateCropBox(long circusHelperPtr, float x0, float y0, float x1, float y1);

    private native void nativeScreenshot(long circusHelperPtr);

    private native void nativeSetMediaSourceSize(long circusHelperPtr, int width, int height);

    private native void nativeUpdatePositionForPanoCylindrical(long circusHelperPtr, float X, float Y, float sf);

    private native void nativeRefocusSpecific(long circusHelperPtr, float x, float y, boolean ifHasContent);

    private native void nativeSetFov(long rendererPtr, float fov);

    /**
     * defocusSpecific fires the finish callback only when this returns true.
     */
    private native boolean nativeBlendLayers(long rendererPtr);

    private native void nativeSetQooCamStitcherPtr(long circusHelperPtr, long stitcherPtr);

    /**
     * One lens entry: camera index, state and lens string. mappingType stays -1 unless set
     * elsewhere, since setLensParamsForCircus does not set it.
     */
    class LensParamas {
        int index;
        int state;
        String hexLens;
        int mappingType = -1;
    }
}
