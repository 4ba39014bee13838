/*
 * Connects a GLSurfaceView to a native rendering helper. The helper is created when the surface is
 * created, receives surface size, field of view, orientation, crop and refocus settings, and draws
 * each frame. Gestures arrive through RenderView.GestureListener: taps refocus, pinches change the
 * field of view, and drags rotate the view. Slow native work (depth preparation and layer
 * blending) runs on background threads with offscreen EGL surfaces that share the renderer's
 * context, and results come back through RefocusEventListener and taskFinishedFromNative. Crop and
 * screenshot requests only set flags or fields, and the next onDrawFrame on the GL thread acts on
 * them. Call setImagePath before the surface is created, and call setDepthParams, because
 * preparation waits for the depth model.
 */
package com.sydalix.sdk.renderer;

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

import com.sydalix.apollo.R;
import com.sydalix.apollo.sdk.bean.CropParam;
import com.sydalix.apollo.sdk.bean.RefocusParam;
import com.sydalix.apollo.sdk.gles.EglCore;
import com.sydalix.apollo.sdk.gles.RectShape;
import com.sydalix.apollo.sdk.util.FileUtil;
import com.sydalix.apollo.sdk.util.GLUtil;
import com.sydalix.apollo.sdk.view.RenderView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Callers may touch its state from the UI thread, the GL thread and worker threads, so only the
 * crop flags and the destroy bookkeeping are guarded by locks.
 */
public class CircusRenderer extends Renderer implements RenderView.GestureListener {
    private static final String TAG = "CircusRenderer";
    public static final float ACCURACY = 0.0001f;
    private final float DEFAULT_FOV = 110;
    public static final float DEFAULT_SCALE = 1.0f;
    /**
     * Handle returned by nativeInit. It stays 0 until onSurfaceCreated runs, and only setFov
     * checks for 0 before calling native code.
     */
    private long mCircusHelperPtr = 0;
    private Context mContext;
    private CircusRenderer.RefocusEventListener mRefocusEventListener;
    private boolean mIfCalDepth = true;

    /**
     * Set by destroy() while preparation is still running. The preparing thread then calls
     * nativeDestroy itself once nativePrepareCircus returns.
     */
    private boolean mPendingNativeDestroy = false;
    /**
     * Set under mNativeDestroyLock after nativePrepareCircus finishes. Together with mStatus it
     * decides whether destroy may free the helper immediately.
     */
    private boolean mCircusPrepared = false;
    private final Object mNativeDestroyLock = new Object();
    private Size mPictureResolution = null;
    private Size mSurfaceSize = null;
    private Size mInitialViewportSize = null;
    private RectF mInitCropRect = new RectF();

    /**
     * Window-space rect that the image occupies for the current crop offset and scale, filled by
     * updateCurrentViewPortRect.
     */
    private RectF mViewportRectFBeforeDone = new RectF(0.0f,0.0f,0.0f,0.0f);
    private RefocusParam mRefocusParam = new RefocusParam();
    /**
     * Crop offset and scale that updateStatus(CROP) sends to native code. Its mask area is set on
     * the first onSurfaceChanged.
     */
    private CropParam mCropParamTillDone = new CropParam(new PointF(0.0f,0.0f),DEFAULT_SCALE);
    private CropParam mCurrentCropParam = new CropParam(new PointF(0.0f,0.0f),DEFAULT_SCALE);
    /**
     * Field of view in degrees that is pushed to the helper right after nativeInit, so a value set
     * before the surface exists is not lost.
     */
    private float mFov = 110f;

    //RenderView three gesture interface
    PointF pointOnFrameBuffer;

    /**
     * Context captured on the GL thread in onSurfaceCreated. Background threads build EglCore
     * instances that share it, which is why defocusSpecific only works after the surface is
     * created.
     */
    EGLContext mEglContext;

    private String mImagePath;
    private List<CircusRenderer.LensParamas> mLensHexForCircus = new ArrayList<>();
    /**
     * Starts at PREPARING_CIRCUS (0). Both destroy() and onSurfaceCreated treat 0 together with
     * mCircusPrepared false as "preparation still running".
     */
    private int mStatus = PREPARING_CIRCUS;
    public static final int PREPARING_CIRCUS = 0;
    public static final int DONE = 5;
    public static final int READY = 2;
    public static final int REFOCUS = 3;
    public static final int CROP = 4;
    public static final int AUTO_SHOW = 5;
    public static final float RATIO = 1.0f;
    private Renderer.CaptureListener mScreenshotListener = null;
    private String mScreenshotFilePath = null;
    private ByteBuffer mByteBuffer = null;
    private Renderer.CaptureListener mCaptureListener = null;
    private byte[] mDepthParam = null;
    private byte[] mDepthModel = null;
    private int mOutputFrameBufferId = -1;
    private int mOutputFrameTextureId = -1;
    private int mOutputRenderBufferId = -1;
    /**
     * Pixel size of the saved screenshot. onSurfaceChanged recomputes it so the longer side is
     * 2160 and the aspect ratio matches the surface.
     */
    private Size mOutputSize = new Size(2160, 2160);
    private ViewportAnimation mViewportAnimation = new ViewportAnimation();
    /**
     * Viewport waiting to be applied by the next onDrawFrame. That frame empties it, so glViewport
     * runs only when the viewport has changed.
     */
    private Rect mViewPortRect = new Rect();
    /**
     * Last applied viewport. getNormalizedOnFBO uses it to map taps, so it has to keep its value
     * after mViewPortRect is cleared.
     */
    private Rect mCurrentViewportRect = new Rect();
    /**
     * Viewport of the whole image. screenshot() scales it to mOutputSize to get the saved region.
     */
    private Rect mFullImageViewportRect = new Rect();
    /**
     * Angles passed as the third and fourth nativeSetOrientation arguments. Index 0 and index 1
     * are each clamped to [-80, 80] degrees, and index 2 is only ever set to 0.
     */
    private float[] mRotationAngle = new float[3];
    /**
     * Last accepted pinch scale. The value 2.0 matches the default field of view of 110, because
     * onScale maps scale 2 to 110.
     */
    private float mScale = 2.0f;
    public static final int DEFAULT_BLUR_STRENGTH = 50;
    private RectShape mRectLogo = null;
    private int mLogoTextureId = -1;
    private boolean mPlaneWatermarkSwitch = true;
    private boolean mSaving = false;
    private Rect mOutputViewPort = new Rect();
    private List<CircusRenderer.LensParamas> mLensHex = new ArrayList();
    /**
     * Crop rect normalized to the surface, with origin at the top-left. It is written by
     * updateCropRect and read on the GL thread.
     */
    RectF mCropNormalizedRect = new RectF(0,0,1.0f,1.0f);
    /**
     * Set by updateCropRect and cleared in onDrawFrame, always under mCropRectUpdatedFlagMtx,
     * since the two run on different threads.
     */
    boolean mPendingUpdateCropRect = false;
    /**
     * Only touched on the GL thread. It delays onCropMatrixUpdated until after a frame has been
     * rendered with the new crop.
     */
    boolean mPendingUpdateCropMask = false;
    Object mCropRectUpdatedFlagMtx = new Object();

    private String m3DPhotoPathDir = "";

    static {
        // Loads the native library when the class is first used. The native methods below fail
        // without it.
        System.loadLibrary("sydalix-apollo");
    }

    public CircusRenderer(Context context, int pictureWidth, int pictureHeight) {
        this.mContext = context;
        this.mPictureResolution = new Size(pictureWidth, pictureHeight);
        // Animation callbacks update both viewport fields. One is applied on the next draw, and
        // the other keeps tap mapping in step with what is shown.
        this.mViewportAnimation.setViewportListener(new ViewportAnimation.IViewportListener() {
            public void onViewportChange(Rect rect) {
                Log.d("CircusRenderer", "CircusRenderer onViewportChange " + rect);
                CircusRenderer.this.mViewPortRect.set(rect);
                CircusRenderer.this.mCurrentViewportRect.set(rect);
            }
        });
    }

    public void setRefocusEventListener(CircusRenderer.RefocusEventListener refocusEventListener) {
        this.mRefocusEventListener = refocusEventListener;
    }

    public void setPlaneWatermarkSwitch(boolean windowWatermarkSwitch1) {
        this.mPlaneWatermarkSwitch = windowWatermarkSwitch1;
    }

    /**
     * The status is stored first, so any later gesture sees it even for values that trigger no
     * action. REFOCUS and READY re-apply a saved refocus (strength, then point), but only if one
     * has happened since the last resetRefocus. CROP sends the stored crop offset and scale to
     * native code and then falls through to the break.
     */
    public void updateStatus(int status) {
        Log.d("CircusRenderer", "update status " + status);
        this.mStatus = status;
        switch(status) {
            case REFOCUS:
                Log.d("CircusRenderer", "updateStatus mRefocusParam= " + this.mRefocusParam);
                if(this.mRefocusParam.isHasRefocused()) {
                    this.setBlurStrength((int)this.mRefocusParam.getStrength());
                    this.defocusSpecific(this.mRefocusParam.getPoint().x, this.mRefocusParam.getPoint().y, this.mRefocusParam.getIfHasContent());
                }
                break;
            case CROP:
                Log.d("CircusRenderer", "dsj nativeUpdate called 4");
                this.nativeUpdatePositionForPanoCylindrical(this.mCircusHelperPtr, this.mCropParamTillDone.getOffsetPoint().x, this.mCropParamTillDone.getOffsetPoint().y, this.mCropParamTillDone.getScale());
            case 5:
            case 1:
            default:
                break;
            case READY:
                if(this.mRefocusParam.isHasRefocused()) {
                    this.setBlurStrength((int)this.mRefocusParam.getStrength());
                    this.defocusSpecific(this.mRefocusParam.getPoint().x, this.mRefocusParam.getPoint().y, this.mRefocusParam.getIfHasContent());
                }
        }

    }

    /**
     * Only the REFOCUS status reacts to taps. The point is kept in pointOnFrameBuffer so that
     * setBlurStrength can re-run the blur at the same place.
     */
    public void onSingTapUp(float x, float y) {
        Log.d("CircusRenderer", "dsj onSingleTapUp x = " + x + " y = " + y + " mStatus = " + this.mStatus);
        switch(this.mStatus) {

            case REFOCUS:
                if(this.mRefocusEventListener != null)
                    this.mRefocusEventListener.onDefocusStart();
                //1.the point compute
                this.pointOnFrameBuffer = this.getNormalizedOnFBO(new PointF(x, y));
                Log.d("CircusRenderer", "dsj specific xOnFBO = " + this.pointOnFrameBuffer.x + " yOnFBO = " + this.pointOnFrameBuffer.y);
                this.defocusSpecific(this.pointOnFrameBuffer.x, this.pointOnFrameBuffer.y, true);
        }
    }

    public void onDown() {
        Log.d("CircusRenderer", "onDown. omit.");
    }

    /**
     * A jump of more than 0.2 from the last accepted scale is rejected, and the old scale is
     * returned to the caller so it can resync. Otherwise fov = (2 - s) * 110 / 3 + 110. For
     * example, from mScale 2.0 an input of 1.85 is accepted: (0.15 * 110) / 3 = 5.5, giving fov
     * 115.5. Smaller scales therefore widen the view.
     */
    public float onScale(float scaleFactor, float maxScale) {
        Log.d("CircusRenderer", "dsj onScale called scale = " + scaleFactor + " mStatus " + this.mStatus);

        //recover the scale
        if(Math.abs(this.mScale - scaleFactor) > 0.2d) {
            scaleFactor = this.mScale;
        } else {
            float fov = (2.0f - scaleFactor) * 110f / 3.0f + 110f;
            this.setFov(fov);
            this.mScale = scaleFactor;
            this.mFov = fov;

        }

        return scaleFactor;
    }

    //the rotation
    public void onRotate(float deltaX, float deltaY, float velocityX, float velocityY) {
        Log.d("CircusRenderer", "dsj onRotate called mStatus = " + this.mStatus + " x = " + deltaX + " y = " + deltaY);

        /**
         * rotate is for one image, so rotation only changes the yaw and the
         * pitch, the roll keeps same
         */
        float x = this.mRotationAngle[0] + deltaX / 10.0F;
        float y = this.mRotationAngle[1] + deltaY / 10.0F;

        if (x > 80.0F) {
            x = 80.0F;
        } else if (x < -80.0F) {
            x = -80.0F;
        }

        if (y > 80.0F) {
            y = 80.0F;
        } else if (y < -80.0F) {
            y = -80.0F;
        }

        // Only the third and fourth arguments carry angles here. The roll slot gets 0, matching
        // the note above.
        this.nativeSetOrientation(this.mCircusHelperPtr, 0.0F, 0.0F, x, y, 0.0F);
        this.mRotationAngle[0] = x;
        this.mRotationAngle[1] = y;

    }

    public void onRotateRoll(float rotateDegree) {
        //currently no need for roll's rotation.
    }

    public void onRotateEnd(MotionEvent e) {
        Log.d("CircusRenderer", "onRotateEnd: " + e);
        // Lets native code finish the rotation gesture. It is sent once per drag, after the
        // onRotate calls.
        this.nativeRotateEnd(this.mCircusHelperPtr);
    }

    //for onSingleTapUp, change the input x y to the coordinate on frame buffer
    private PointF getNormalizedOnFBO(PointF displayPoint) {
        PointF p = new PointF();
        p.x = (displayPoint.x - mCurrentViewportRect.left * 1.0f) * mCropNormalizedRect.width() * mInitialViewportSize.getWidth()/ mCurrentViewportRect.width() + (mCropNormalizedRect.left * mInitialViewportSize.getWidth());
        p.x = p.x / mInitialViewportSize.getWidth();
        // y is flipped with 1 - value because the framebuffer origin is bottom-left while touch
        // coordinates start at the top.
        p.y = 1.0f - ((displayPoint.y - mCurrentViewportRect.top * 1.0f) * mCropNormalizedRect.height() * mInitialViewportSize.getHeight() / mCurrentViewportRect.height() + (mCropNormalizedRect.top * mInitialViewportSize.getHeight()))/mInitialViewportSize.getHeight();
        //filter the error value

        if(p.x < 0.0f || p.x > 1.0f) {
            p.x = 0.0f;
        }

        if(p.y < 0.0f || p.y > 1.0f) {
            p.y = 0.0f;
        }
        return p;
    }

    //set qoo cam stitcher ptr
    public void setQooCamStitcher(long stitcherPtr) {
        // Needs mCircusHelperPtr, so it is only meaningful after onSurfaceCreated.
        this.nativeSetQooCamStitcherPtr(this.mCircusHelperPtr, stitcherPtr);
    }

    //reset crop
    public void resetCrop() {
        // Centres the initial viewport vertically in the surface and normalizes it. For a
        // 1080x1920 surface with a 1080x1080 initial viewport, the rect is (0,420,1080,1500),
        // which becomes (0, 0.21875, 1, 0.78125).
        Rect rect = new Rect(0, (mSurfaceSize.getHeight() - mInitialViewportSize.getHeight()) / 2, mInitialViewportSize.getWidth(), (mSurfaceSize.getHeight() + mInitialViewportSize.getHeight()) / 2);
        Log.d("CircusRenderer", "resetCrop " + rect);
        this.updateCropRect(new RectF((float) rect.left * 1.0f / (float) mSurfaceSize.getWidth(), (float) rect.top * 1.0f / (float) mSurfaceSize.getHeight(), (float) rect.right * 1.0f / (float) mSurfaceSize.getWidth(), (float) rect.bottom * 1.0f / (float) mSurfaceSize.getHeight()), false);
    }

    //toggle scissor
    public void toggleScissor(boolean openScissor) {

        Log.d("CircusRenderer", "toggleScissor " + openScissor);
    }

    public void resetRefocus() {
        // Replacing the param object clears the saved point and strength, so updateStatus no
        // longer re-applies a refocus. The original image is then shown.
        this.mRefocusParam = new RefocusParam();
        this.nativeResetRefocus(this.mCircusHelperPtr);
        this.setIfShowOriginal(true);
    }

    public void resetRotate() {
        this.mRotationAngle[0] = 0.0f;
        this.mRotationAngle[1] = 0.0f;
        this.mRotationAngle[2] = 0.0f;
        // Zero angles go through the same native call as onRotate. Scale and field of view return
        // to their matching defaults of 2.0 and 110.
        this.nativeSetOrientation(this.mCircusHelperPtr, 0.0F, 0.0F, this.mRotationAngle[0], this.mRotationAngle[1], this.mRotationAngle[2]);
        this.mScale = 2.0f;
        this.setFov(110.0f);
    }

    public void setSurfaceView(GLSurfaceView surfaceView) {
        super.setSurfaceView(surfaceView);
        surfaceView.setRenderMode(0);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A recreated surface (after pause and resume) makes a new helper, so the previous one is
        // destroyed first, under the same rule as destroy().
        synchronized (this.mNativeDestroyLock) {
            // Each surface creation makes a new helper, so the old one is freed first, under the
            // same rule as destroy().
            if (this.mCircusHelperPtr != 0 && (this.mStatus != 0 || this.mCircusPrepared)) {
                this.nativeDestroy(this.mCircusHelperPtr);
            }
        }
        super.onSurfaceCreated(gl, config);
        // nativeInit reads mImagePath, so setImagePath has to be called before the surface is
        // created.
        this.mCircusHelperPtr = this.nativeInit(this.mImagePath);
        this.nativeSetFov(this.mCircusHelperPtr, this.mFov);
        // The output framebuffer needs a current GL context, which exists here on the GL thread.
        this.genOutputFBO();
        if(this.mSurfaceListener != null) {
            this.mSurfaceListener.onInitialize();
        }

        // Captured after base initialization on the GL thread. The preparing thread below and
        // defocusSpecific share this context.
        this.mEglContext = EGL14.eglGetCurrentContext();

        //the below thread waits for the depth model, then prepares the circus on an offscreen surface
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Polls every 10 ms until setDepthParams supplies a model. If none is ever
                    // supplied, preparation never starts.
                    while(CircusRenderer.this.mDepthModel == null) {
                        Thread.sleep(10L);
                    }
                    CircusRenderer.this.nativeSetDepthParams(CircusRenderer.this.mCircusHelperPtr, CircusRenderer.this.mDepthParam, CircusRenderer.this.mDepthModel);

                    EglCore eglCore = new EglCore(CircusRenderer.this.mEglContext, 0);
                    // The small offscreen surface exists only so the shared context can be made
                    // current on this thread for nativePrepareCircus.
                    EGLSurface epsSurface = eglCore.createOffscreenSurface(256, 256);
                    eglCore.makeCurrent(epsSurface);
                    CircusRenderer.this.nativePrepareCircus(CircusRenderer.this.mCircusHelperPtr);
                    // onCircusPrepared runs on this worker thread, not on the GL or UI thread.
                    if(CircusRenderer.this.mRefocusEventListener != null) {
                        CircusRenderer.this.mRefocusEventListener.onCircusPrepared();
                    }
                    // The prepared flag and the pending-destroy check share the lock with
                    // destroy(), so the helper is freed exactly once, whichever side finishes
                    // last.
                    synchronized (CircusRenderer.this.mNativeDestroyLock) {
                        CircusRenderer.this.mCircusPrepared = true;
                        if (CircusRenderer.this.mPendingNativeDestroy) {
                            CircusRenderer.this.nativeDestroy(CircusRenderer.this.mCircusHelperPtr);
                        }
                    }

                    eglCore.releaseSurface(epsSurface);
                    eglCore.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("CircusRenderer", "Cannot generate depth: " + e.getMessage());
                }

            }
        });
        t.start();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        this.mSurfaceSize = new Size(width, height);
        Log.d("CircusRenderer", "onSurfaceChanged w = " + width + " h= " + height);
//        in default, show all
        this.mInitialViewportSize = new Size(width, (int)((float)width * RATIO));
        Log.d("CircusRenderer", "mInitialViewportSize " + this.mInitialViewportSize);

        this.mViewPortRect = new Rect(0, 0, width, height);
        this.mFullImageViewportRect.set(this.mViewPortRect);
        this.mCurrentViewportRect.set(this.mViewPortRect);
        this.mViewportAnimation.setSurfaceSize(this.mSurfaceSize);

        // Runs while the stored mask area is less than one unit wide, such as an empty rect. Later
        // surface changes then keep the existing mask.
        if(this.mCropParamTillDone.getMaskArea().width() < 1.0f) {
            this.updateCurrentViewPortRect();
            this.mCropParamTillDone.setMaskArea(this.mViewportRectFBeforeDone);
            this.mInitCropRect.set(this.mViewportRectFBeforeDone);
            Log.d("CircusRenderer", "dsj mCropParamTillDone = " + this.mCropParamTillDone);
        }

//        mOutputSize
        if(width > height) {
            this.mOutputSize = new Size(2160, (int)((float)2160 / (float)width * (float)height));
        } else {
            this.mOutputSize = new Size((int)((float)2160 / (float)height * (float)width), 2160);
        }

        this.nativeResize(this.mCircusHelperPtr, width, height);
    }


    /**
     * A frame either serves a pending screenshot or draws normally, never both. The default
     * framebuffer is rebound on the next normal frame.
     */
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        if(this.mSaving) {
            //1.get paras for recover
            int[] tmpVp = new int[4];
            // The current viewport is saved so it can be restored after drawing into the output
            // framebuffer.
            GLES20.glGetIntegerv(2978, tmpVp, 0);
            Log.d("CircusRenderer", "onDrawFrame saving viewport " + tmpVp[0] + " " + tmpVp[1] + " " + tmpVp[2] + " " + tmpVp[3]);

            //2.changed for the fbo and the viewport
            GLES20.glBindFramebuffer(36160, this.mOutputFrameBufferId);
            GLES20.glViewport(this.mOutputViewPort.left, this.mOutputViewPort.top, this.mOutputViewPort.width(), this.mOutputViewPort.height());

            Log.d("CircusRenderer", "onDrawFrame saving mOutputViewPort " + this.mOutputViewPort);
            //render to the fbo
            GLES20.glClearColor(0.2f,0.3f,0.3f,0.5f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // The same native render call draws into whichever framebuffer and viewport are bound,
            // so the screenshot matches the on-screen view.
            this.nativeRender(this.mCircusHelperPtr);
            //draw the logo watermark
            if(this.mPlaneWatermarkSwitch) {
                this.setLogoWatermark();
            }

            //read pixel from the fbo
            GLES20.glReadPixels(this.mOutputViewPort.left, this.mOutputViewPort.top, this.mOutputViewPort.width(), this.mOutputViewPort.height(), 6408, 5121, this.mByteBuffer);

            //save the pixel
            this.saveImage();

            this.mSaving = false;
            // recover the viewport
            GLES20.glViewport(tmpVp[0], tmpVp[1], tmpVp[2], tmpVp[3]);
        } else {
            GLES20.glBindFramebuffer(36160, 0);
            if(!this.mViewPortRect.isEmpty()) {
                Log.d("CircusRenderer", "onDrawFrame " + this.mViewPortRect);
                // The crop is turned into centre and size relative to the initial viewport. For
                // the reset crop (0, 0.21875, 1, 0.78125) on 1080x1920, the centre is (0,0) and
                // the size is (1, 0.5625 * 1920 / 1080 = 1).
                synchronized (this.mCropRectUpdatedFlagMtx) {
                    if(this.mPendingUpdateCropRect) {
                        float cropCenterX = (this.mCropNormalizedRect.centerX() - 0.5f) * 2.0f;
                        // The centre is mapped from [0,1] to [-1,1], with y flipped because crop y
                        // grows downward.
                        float cropCenterY = (0.5f - this.mCropNormalizedRect.centerY()) * 2.0f / RATIO;

                        this.nativeUpdateCropRect(this.mCircusHelperPtr, cropCenterX, cropCenterY, this.mCropNormalizedRect.width() * this.mSurfaceSize.getWidth() / this.mInitialViewportSize.getWidth(), this.mCropNormalizedRect.height() * this.mSurfaceSize.getHeight() / this.mInitialViewportSize.getHeight());
                        this.mPendingUpdateCropRect = false;
                        // The listener is told about the new crop only after the render below has
                        // used it.
                        this.mPendingUpdateCropMask = true;
                    }
                }

                GLES20.glViewport(this.mViewPortRect.left, this.mViewPortRect.top, this.mViewPortRect.width(), this.mViewPortRect.height());
                this.mViewPortRect.setEmpty();
            }
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
            GLES20.glClear(16640);
            this.nativeRender(this.mCircusHelperPtr);
            if(this.mPendingUpdateCropMask) {
                this.mPendingUpdateCropMask = false;
                if(this.mRefocusEventListener != null) {
                    this.mRefocusEventListener.onCropMatrixUpdated();
                }
            }
        }
    }

    /**
     * The shape and texture are created on first use, on the GL thread, and freed in destroy().
     */
    private void setLogoWatermark()
    {
        if (this.mRectLogo == null) {
            this.mRectLogo = new RectShape();
        }

        if (this.mLogoTextureId < 0) {
            this.mLogoTextureId = GLUtil.loadTexture(null, R.drawable.bt_video_logo);
        }
        int add = 34;
        GLES20.glEnable(3042);
        GLES20.glBlendFunc(770, 771);

        // The logo sits 34 pixels in from the output region's left edge and from the bottom, one
        // fifth of the region's width wide, with a 3.7:1 ratio. For example, a width of 1215 gives
        // 243x65.
        GLES20.glViewport(this.mOutputViewPort.left + add, add, this.mOutputViewPort.width() / 5, (int)(this.mOutputViewPort.width() / 5 / 3.7D));


        this.mRectLogo.draw(this.mLogoTextureId);
    }

    /**
     * Encodes mByteBuffer with the output viewport's size and reports the result to
     * mScreenshotListener from the worker thread.
     */
    private void saveImage() {
        new Thread(new Runnable() {
            public void run() {
                Log.d("CircusRenderer", "saveImage mOutputViewPort " + String.valueOf(CircusRenderer.this.mOutputViewPort));

                try {
                    FileUtil.saveImage(CircusRenderer.this.mByteBuffer, CircusRenderer.this.mOutputViewPort.width(), CircusRenderer.this.mOutputViewPort.height(), CircusRenderer.this.mScreenshotFilePath, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    if(CircusRenderer.this.mScreenshotListener != null) {
                        CircusRenderer.this.mScreenshotListener.onError(CircusRenderer.this.mScreenshotFilePath, e.getMessage());
                    }
                }

                    Log.d("CircusRenderer", "saveImage");
                    if(CircusRenderer.this.mScreenshotListener != null) {
                        CircusRenderer.this.mScreenshotListener.onComplete(CircusRenderer.this.mScreenshotFilePath);
                    }

            }
        }).start();
    }

    public void screenshot(String filePath, Renderer.CaptureListener listener) {
        Log.d("CircusRenderer", "screen shot " + filePath + " \n viewport " + this.mViewportAnimation.getFullImageViewPortRect());
        //1.get the viewport
        if(!this.mViewportAnimation.getFullImageViewPortRect().isEmpty()) {
            this.mFullImageViewportRect.set(this.mViewportAnimation.getFullImageViewPortRect());
        }

        //2.generate the rect for output frame buffer
        this.mOutputViewPort = new Rect((int)((float)this.mFullImageViewportRect.left * 1.0F / (float)this.mSurfaceSize.getWidth() * (float)this.mOutputSize.getWidth()), (int)((float)this.mFullImageViewportRect.top * 1.0F / (float)this.mSurfaceSize.getHeight() * (float)this.mOutputSize.getHeight()), (int)((float)this.mFullImageViewportRect.right * 1.0F / (float)this.mSurfaceSize.getWidth() * (float)this.mOutputSize.getWidth()), (int)((float)this.mFullImageViewportRect.bottom * 1.0F / (float)this.mSurfaceSize.getHeight() * (float)this.mOutputSize.getHeight()));

        //3.for call in onDrawFrame
        this.mSaving = true;
        this.mScreenshotFilePath = filePath;
        // A direct buffer in native byte order, 4 bytes per pixel, is what glReadPixels writes
        // into.
        this.mByteBuffer = ByteBuffer.allocateDirect(this.mOutputViewPort.width() * this.mOutputViewPort.height() * 4);
        this.mByteBuffer.order(ByteOrder.nativeOrder());
        this.mByteBuffer.position(0);

        this.mScreenshotListener = listener;
    }

    //don't need to pass the param
    private void genOutputFBO() {
        int[] frameBufferId = new int[1];
        int[] renderBufferId = new int[1];
        int[] textureId = new int[1];
        GLUtil.genFrameBuffer(frameBufferId, renderBufferId, textureId, this.mPictureResolution.getWidth() / 2, this.mPictureResolution.getWidth() / 2, 6408, 6408, 5121);
        this.mOutputFrameBufferId = frameBufferId[0];
        this.mOutputFrameTextureId = textureId[0];
        this.mOutputRenderBufferId = renderBufferId[0];
        Log.d("CircusRenderer", "mOutputFrameBufferId " + this.mOutputFrameBufferId + " mOutputFrameTextureId " + this.mOutputFrameTextureId + " mOutputRenderBufferId " + this.mOutputRenderBufferId);
        this.mOutputFrameBufferId = frameBufferId[0];
        this.mOutputFrameTextureId = textureId[0];
        this.mOutputRenderBufferId = renderBufferId[0];
        Log.d("CircusRenderer", "genOutputFBO pictureResolution " + this.mPictureResolution.getWidth() + "x" + this.mPictureResolution.getHeight());
    }

    //main capture function
    public void capture(String filePath, Renderer.CaptureListener listener) {

        // Completion comes back later through taskFinishedFromNative as "capture_finish", which
        // calls mCaptureListener.
        this.nativeCapture(this.mCircusHelperPtr, filePath);
        this.mCaptureListener = listener;

    }

    /**
     * An id of -1 means it was never generated, so it is skipped.
     */
    private void deleteFrameBuffer() {
        if(this.mOutputFrameBufferId >= 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{this.mOutputFrameBufferId}, 0);
        }

        if(this.mOutputRenderBufferId >= 0) {
            GLES20.glDeleteRenderbuffers(1, new int[]{this.mOutputRenderBufferId}, 0);
        }

        if(this.mOutputFrameTextureId >= 0) {
            GLES20.glDeleteTextures(1, new int[]{this.mOutputFrameTextureId}, 0);
        }

    }

    /**
     * Both arrays have to be non-null, otherwise nothing is stored. The params are assigned before
     * the model, which the preparing thread polls for.
     */
    public void setDepthParams(byte[] depthParams, byte[] modelParams) {
        if(depthParams != null && modelParams != null) {
            this.mDepthParam = depthParams;
            this.mDepthModel = modelParams;
            Log.d("CircusRenderer", "xdf depth param set");
        } else {
            Log.d("CircusRenderer", "xdf depth param invalid");
        }

    }

    public void destroy() {
        Log.d("CircusRenderer", "dsj circusRenderer destroy called");
        super.destroy();
        // Status 0 means the circus is still being prepared. In that case the native destroy is
        // recorded as pending, and the preparing thread calls it once preparation ends.
        synchronized (this.mNativeDestroyLock) {
            if (this.mStatus != 0 || this.mCircusPrepared) {
                this.nativeDestroy(this.mCircusHelperPtr);
            } else {
                this.mPendingNativeDestroy = true;
            }
        }

        // These GLES deletions need the renderer's context to be current on the calling thread.
        this.deleteFrameBuffer();
        if(this.mLogoTextureId >= 0) {
            GLES20.glDeleteTextures(1, new int[]{this.mLogoTextureId}, 0);
            this.mLogoTextureId = -1;
        }

        if(this.mRectLogo != null) {
            this.mRectLogo.release();
            this.mRectLogo = null;
        }

    }

    public void setLensParamsForCircus(int cameraIndex, int cameraState, String lensHexString) {
        Log.d("CircusRenderer", "setLensParamsForCircus cameraIndex " + cameraIndex + " cameraState " + cameraState);
        // A state of 0 starts a new set by clearing the list. Every call then appends one entry.
        if(cameraState == 0) {
            this.mLensHexForCircus.clear();
        }

        CircusRenderer.LensParamas lensParamas = new CircusRenderer.LensParamas();
        lensParamas.index = cameraIndex;
        lensParamas.state = cameraState;
        lensParamas.hexLens = lensHexString;
        this.mLensHexForCircus.add(lensParamas);
    }

    /**
     * Records the rect for tap mapping, starts the viewport animation (which reports back through
     * onViewportChange), and flags the next frame to send the crop to native code.
     */
    public void updateCropRect(RectF rect, boolean animation) {
        this.mCropNormalizedRect.set(rect);
        Log.d("CircusRenderer", "dsj updateCropRect " + rect  + " animation = " + animation);
        this.mViewportAnimation.updateCropRect(rect, animation);
        synchronized(this.mCropRectUpdatedFlagMtx) {
            this.mPendingUpdateCropRect = true;
        }
    }

    public void onNewFrame() {
    }

    /**
     * The value is always kept, and it reaches native code now if the helper exists, or in
     * onSurfaceCreated otherwise.
     */
    public void setFov(float fov) {
        this.mFov = fov;
        if(this.mCircusHelperPtr != 0) {
            this.nativeSetFov(this.mCircusHelperPtr, fov);
        }

    }

    public void setImagePath(String path) {
        this.mImagePath = path;
    }

    //bind specific refocus
    public void defocusSpecific(float x, float y, boolean hasContent) {
        Log.d("CircusRenderer", "dsj specific defocusSpecific called");
        this.nativeRefocusSpecific(this.mCircusHelperPtr, x, y, hasContent);
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {

                    EglCore eglCore = new EglCore(CircusRenderer.this.mEglContext, 0);
                    EGLSurface epsSurface = eglCore.createOffscreenSurface(8, 8);
                    eglCore.makeCurrent(epsSurface);
                    boolean isSuccess = CircusRenderer.this.nativeBlendLayers(CircusRenderer.this.mCircusHelperPtr);
                    if(isSuccess) {
                        CircusRenderer.this.defocusSpecificFinishFromNative();
                    }

                    eglCore.releaseSurface(epsSurface);
                    eglCore.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        t.start();
    }

    public void setBlurStrength(int strength) {
        // The strength is stored in mRefocusParam so updateStatus can re-apply it later.
        this.mRefocusParam.setStrength((float)strength);
        this.nativeSetBlurStrength(this.mCircusHelperPtr, strength);
        // Re-runs the refocus at the last tapped point, if a tap has set one.
        if (this.pointOnFrameBuffer != null) {
            this.defocusSpecific(this.pointOnFrameBuffer.x, this.pointOnFrameBuffer.y, true);
        }
    }


    /**
     * @param mIfCalDepth whether to calculate depth
     */
    public void setIfCalDepth(boolean mIfCalDepth) {
        this.mIfCalDepth = mIfCalDepth;
    }

    public void setIfShowOriginal(boolean isShowOrigin) {
        this.
                nativeSetIfShowOriginal(this.mCircusHelperPtr, isShowOrigin);
    }

    public void setOutImageDir(String path) {
        this.m3DPhotoPathDir = path;
        // The directory is also kept in Java, because "pano_depth_captured" reports it to the
        // capture listener.
        this.nativeSetOutImageDir(this.mCircusHelperPtr, path);
    }

    //screen shot
    public void screenshotAndSaveDepth(Renderer.CaptureListener listener) {
        // The listener is stored so the "pano_depth_captured" task can report to it.
        this.mCaptureListener = listener;
        this.nativeScreenshotWithDepth(this.mCircusHelperPtr);
    }



    /**
     * Computes the image's window rect from the crop scale and offset. With scale 1, offset (0,0),
     * a 1080x1080 initial viewport and a 1080x1920 surface, it gives (0,420,1080,1500). The value
     * held in bottom becomes the right edge, bottom2 becomes the bottom, and offset y moves the
     * rect up.
     */
    private void updateCurrentViewPortRect() {
        float x = (float)this.mInitialViewportSize.getWidth() * (1.0f - this.mCropParamTillDone.getScale()) / 2.0f + this.mCropParamTillDone.getOffsetPoint().x;
        float bottom = x + (float)this.mInitialViewportSize.getWidth() * this.mCropParamTillDone.getScale();
        float bottom2 = (float)this.mSurfaceSize.getHeight() - (((float) mSurfaceSize.getHeight() - (float)this.mInitialViewportSize.getHeight() * this.mCropParamTillDone.getScale()) / 2.0F + this.mCropParamTillDone.getOffsetPoint().y);
        float top = bottom2 - (float)mInitialViewportSize.getHeight() * this.mCropParamTillDone.getScale();
        this.mViewportRectFBeforeDone.set(x, top, bottom, bottom2);
        Log.d("CircusRenderer", "mViewportRectFBeforeDone=  " + this.mViewportRectFBeforeDone);
        // A copy clamped to the surface and the initial viewport width is what the listener
        // receives, while the unclamped rect stays in mViewportRectFBeforeDone.
        RectF rectF = new RectF();
        rectF.left = this.mViewportRectFBeforeDone.left > 0.0F?this.mViewportRectFBeforeDone.left:0.0F;
        rectF.bottom = this.mViewportRectFBeforeDone.bottom < (float)this.mSurfaceSize.getHeight()?this.mViewportRectFBeforeDone.bottom:(float)mSurfaceSize.getHeight();
        rectF.top = this.mViewportRectFBeforeDone.bottom - (float)this.mInitialViewportSize.getHeight() * this.mCropParamTillDone.getScale();
        if(rectF.top < 0.0F) {
            rectF.top = 0.0F;
        }

        rectF.right = this.mViewportRectFBeforeDone.left + (float)this.mInitialViewportSize.getWidth() * this.mCropParamTillDone.getScale();
        if(rectF.right > (float)this.mInitialViewportSize.getWidth()) {
            rectF.right = (float)mInitialViewportSize.getWidth();
        }

        if(this.mRefocusEventListener != null) {
            this.mRefocusEventListener.updateImageAreaInWindow(rectF);
        }

    }

    /**
     * notify from native
     */

    //defocus specific finish from native
    private void defocusSpecificFinishFromNative() {
        Log.d("CircusRenderer", "defocus specific finished");
        if(this.mRefocusEventListener != null) {
            this.mRefocusEventListener.onDefocusSpecificFinished();
        }

    }

    //defocus array finish from native
    private void blurArrayFinishedFromNative() {
        Log.d("CircusRenderer", "defocusArray2 finished");
        if(this.mRefocusEventListener != null) {
            this.mRefocusEventListener.onDefocusArray2Finished();
        }

    }

    public void setRefocusParam(RefocusParam param) {
        Log.d("CircusRenderer", "setRefocus Parama ");
        this.mRefocusParam.set(param);
    }

    public void setCropParam(CropParam param) {
        Log.d("CircusRenderer", "setCrop params " + param);

    }

    public CropParam getCropParam() {
        return mCropParamTillDone;
    }

    public RefocusParam getRefocusParam() {
        return this.mRefocusParam;
    }


    //lens parameters of one camera
    class LensParamas {
        String hexLens;
        int index;
        int state;
        int mappingType = -1;

        LensParamas() {
        }
    }



    //called from native when a task finishes
    public void taskFinishedFromNative(String method) {
        Log.d("CircusRenderer", "dsj taskFinishedFromNative " + method);
        switch (method) {
            case "screen_shot_finish":
                Log.d("CircusRenderer", "dsj scren_shot_finish");
                if(this.mScreenshotListener != null) {
                    // A fixed path string is reported here, not mScreenshotFilePath.
                    this.mScreenshotListener.onComplete("/sdcard/xeme/Test/blured.jpg");
                }
                break;
            case "blur_array_finish":
                this.blurArrayFinishedFromNative();
                break;
            case "defocus_specific_finished":
                this.defocusSpecificFinishFromNative();
                break;
            case "capture_finish":
                if (this.mCaptureListener != null) {
                    this.mCaptureListener.onComplete("");
                }
                break;
            case "pano_depth_captured":
                if (this.mCaptureListener != null) {
                    this.mCaptureListener.onComplete(this.m3DPhotoPathDir);
                }
                break;
            default:
                break;
        }
    }

    //get screen shot state from native
    private native int nativeGetScreenshotState(long helperPtr);

    //for screen shot
    private native void nativeScreenshot(long helperPtr);

    /**
     * Returns the helper handle that every other native call takes as its first argument.
     */
    private native long nativeInit(String imagePath);

    private native void nativeDestroy(long helperPtr);

    private native void nativeRender(long helperPtr);

    private native void nativeSetMediaSourceSize(long helperPtr, int width, int height);

    private native void nativeScreenshotWithDepth(long helperPtr);

    private native void nativePrepareCircus(long circusHelperPtr);

    private native void nativeSetOrientation(long helperPtr, float x, float y, float z, float w, float v);

    private native void nativeRefocusSpecific(long helperPtr, float x, float y, boolean mark);

    private native void nativeSetBlurStrength(long helperPtr, int strength);

    private native void nativeResize(long helperPtr, int width, int height);

    private native void nativeCapture(long helperPtr, String filePath);
    private native void nativeSetIfShowOriginal(long helperPtr, boolean showOriginal);

    private native void nativeUpdateCropBox(long helperPtr, float x, float y, float width, float height);

    private native void nativeUpdateCropRect(long helperPtr, float centerX, float centerY, float width, float height);

    private native void nativeRotateEnd(long helperPtr);

    private native void nativeResetRefocus(long helperPtr);

    private native void nativeToggleScissor(long helperPtr, boolean openScissor);

    private native void nativeSetFov(long helperPtr, float fov);

    private native void nativeSetOutImageDir(long helperPtr, String path);

    private native void nativeSetQooCamStitcherPtr(long helperPtr, long stitcherPtr);

    private native void nativeSetDepthParams(long helperPtr, byte[] depthParams, byte[] depthModel);

    private native boolean nativeBlendLayers(long imageRenderScenePtr);

    private native void nativeUpdatePositionForPanoCylindrical(long helperPtr, float offsetX, float offsetY, float scale);

    /**
     * Of these callbacks, this class calls onCircusPrepared, onDefocusSpecificFinished,
     * onDefocusArray2Finished, onDefocusStart, updateImageAreaInWindow and onCropMatrixUpdated.
     * Several run on worker or GL threads.
     */
    public interface RefocusEventListener {
        void onCircusPrepared();

        void onDefocusSpecificFinished();

        void onDefocusArray2Finished();

        void onDefocusStart();

        void updateImageAreaInWindow(RectF rect);

        void onCropMatrixUpdated();

        void onChangeHumanFinished();

        void onChangeSkyFinished();

        void onOffsetFinished();

        void onScaleFinished();

        void onTestAPIsFinished();

        void onError(String message);
    }
}
