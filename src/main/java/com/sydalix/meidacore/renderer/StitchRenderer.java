/*
 * Drives a native panorama stitcher from a GLSurfaceView renderer. The stitcher is reached through
 * the long handle mStitchPtr, which onSurfaceCreated creates on the GL thread. It then receives
 * the textures, media and surface sizes, field of view, per-frame timestamps and a view rotation
 * matrix built from drag, roll and pinch gestures. Settings made before the handle exists are kept
 * in fields and replayed in onSurfaceCreated; other setters act only once isInitialized is true.
 * Capture, fisheye capture and screenshot share one ByteBuffer: the native side fills it, then
 * calls taskFinishedFromNative, which saves the image and notifies the listener on a new thread.
 * An optional FlowAndColorThread shares the same handle, and destroy and onSurfaceCreated quit it
 * in place of calling nativeDestroy.
 */
package com.sydalix.meidacore.renderer;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;

import com.sydalix.common.util.FileUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.calibration.FlowAndColorThread;
import com.sydalix.meidacore.gles.EglCore;
import com.sydalix.meidacore.gles.OffScreenSurface;
import com.sydalix.meidacore.util.GLUtil;
import com.sydalix.meidacore.util.LargeHeapManager;
import com.sydalix.meidacore.util.NativeLibraries;
import com.sydalix.meidacore.view.GestureListener;
import com.sydalix.meidacore.view.KdSurface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer that encapsulates the native stitcher through JNI.
 */
public class StitchRenderer extends Renderer implements GestureListener {
    private static final String TAG = "StitchRenderer";

    /**
     * Filter index stored by setPanoFilterType; captureWithSize reuses it for its offscreen
     * NativeFilter, so it applies even when set before the native handle exists.
     */
    int mPanoFilterType = 0;

    /**
     * Output projection codes handed unchanged to nativeSwitchOutput through setOutputType and to
     * nativeRegisterOutputType.
     */
    public static final int OUTPUT_RECT_LINEAR = 0;
    public static final int OUTPUT_EQUI = 1;
    public static final int OUTPUT_CYLINDRICAL = 2;
    public static final int OUTPUT_PANO_CYLINDRICAL = 3;
    public static final int OUTPUT_PLANET = 4;
    public static final int OUTPUT_3D = 5;
    public static final int OUTPUT_3D_EQUI = 6;
    public static final int OUTPUT_3D_CYLINDRICAL = 7;
    public static final int OUTPUT_3D_PANO_CYLINDRICAL = 8;
    public static final int OUTPUT_3D_TEST = 9;
    public static final int OUTPUT_360_TEST = 10;
    public static final int OUTPUT_3D_PLANET = 11;
    public static final int OUTPUT_3D_GLOBE_HALF = 12;
    public static final int OUTPUT_3D_PLANET_LR = 13;

    private OnAutoCalibThreadCreatedListener mOnAutoCalibThreadCreatedListener;
    private SmartTrackListener mSmartTrackListener;
    private int mOutputType = OUTPUT_RECT_LINEAR;
    /**
     * Non-null only while optical-flow dragging runs; guarded by synchronized(this) in
     * onSurfaceCreated, destroy and setAutoDragEnabled, because its presence decides how the
     * native handle is released.
     */
    private FlowAndColorThread mFlowAndColorThread = null;
    protected int mOESTexture2Id = -1;
    private float mDefaultFov = 120;
    /**
     * Current pinch-zoomed field of view; setFov resets it to mDefaultFov, and onScale derives it
     * from mDefaultFov rather than from its own previous value.
     */
    private float mScaleFov = mDefaultFov;
    private boolean mIslandscape = false;
    private boolean mIsTracking = false;
    private boolean mAutoDragMeshEnabled = true;
    private boolean mIfUseOptFlow = false;
    private Size mSurfaceSize = new Size(0, 0);
    /**
     * Native stitcher handle; zero means not created yet or already destroyed, and many methods
     * test it before calling native code.
     */
    private long mStitchPtr = 0;
    /**
     * A HashSet, so adding the same listener twice registers it once, and the notification order
     * is not defined.
     */
    private final Set<FBOTextureListener> mFBOTextureListenerSet = new HashSet<>();
    /**
     * Accumulated gesture angles: indexes 0 and 1 hold the latest total drag in x and y from
     * onRotate, and index 2 the running roll.
     */
    private final float[] rotation = {0, 0, 0};
    /**
     * Snapshot of rotation taken in onDown; onRotate subtracts it from the gesture totals to get
     * the movement since the current drag began.
     */
    private final float[] rotationOnScrollStart = {0, 0, 0};
    private float[] mRotationMatrix = new float[16];
    private long mPrepareStabilizationStartTimeMs;
    /**
     * Copy of mRotationMatrix taken in onDown; each onRotate rebuilds the matrix from this base,
     * so repeated events within one drag do not compound.
     */
    private float[] mMatrixOnRotateStart = new float[16];
    private int mCalibrateInterval = 10000;
    /**
     * Set once under the lock in destroy; a later onSurfaceCreated then skips creating a native
     * stitcher and returns early.
     */
    private boolean mDestroyed = false;
    private int intStitchMode = 1;
    private float mSurfaceViewRatio = 1;
    private float mDefaultSurfaceViewRatio = 1;
    private CaptureListener mCaptureListener = null;
    private CaptureListener mScreenshotListener = null;
    private CaptureListener mCaptureFishEyeListener = null;
    private String mCaptureFilePath = null;
    private String mCaptureFishEyeFilePath = null;
    private String mScreenshotFilePath = null;
    /**
     * Shared by capture, captureFishEye and screenshot, and read later by the finish threads, so a
     * new request started before the save runs replaces the buffer the save will read.
     */
    private ByteBuffer mByteBuffer = null;
    /**
     * A value above zero makes onSurfaceCreated bind mTexture2DId with this type; the default -1
     * selects the external OES texture path.
     */
    private int mTextureType = -1;
    private int mTexture2DId = -1;
    private int mFBOTextureId;
    protected int mWatermarkTextureId = -1;
    private boolean mDragOnceAndStop = false;
    private boolean mVrMode = false;
    private boolean mIsInputEqui = false;
    private Context mContext;
    private int mMediaSourceWidth;
    private int mMediaSourceHeight;
    private EGLContext mEglContext = null;
    private boolean mMnnModelPrepare = false;

    static {
        // Loads the JNI libraries once when the class loads, before any native method on an
        // instance can run.
        NativeLibraries.loadMediaCoreLibrariesOnce();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Public construction always enables optical flow; setInputEqui(true) or
     * setIfUseOptFlow(false) must run before onSurfaceCreated to prevent the flow thread from
     * starting.
     */
    public StitchRenderer(Context context, int mediaSourceWidth, int mediaSourceHeight) {
        this(context, mediaSourceWidth, mediaSourceHeight, true);
    }

    private StitchRenderer(Context context, int mediaSourceWidth, int mediaSourceHeight, boolean ifUseOptFlow) {
        mContext = context;
        mMediaSourceWidth = mediaSourceWidth;
        mMediaSourceHeight = mediaSourceHeight;
        mIfUseOptFlow = ifUseOptFlow;
        // Both matrices start as identity, so the first drag rotates from an unrotated view.
        Matrix.setIdentityM(mRotationMatrix, 0);
        Matrix.setIdentityM(mMatrixOnRotateStart, 0);
    }


    @Override
    public void destroy() {
        // Stopping auto drag before super.destroy halts the flow thread's dragging;
        // setAutoDragEnabled does nothing when no thread exists.
        if (mAutoDragMeshEnabled) {
            setAutoDragEnabled(false);
        }
        super.destroy();
        // Texture deletion uses the GL context current on the calling thread, so destroy is
        // expected to run where these textures were created.
        if (mTexture2DId >= 0) {
            Log.d(TAG, "delete mTexture2DId ");
            GLES20.glDeleteTextures(1, new int[]{mTexture2DId}, 0);
            mTexture2DId = -1;
        }

        if (mWatermarkTextureId >= 0) {
            GLES20.glDeleteTextures(1, new int[]{mWatermarkTextureId}, 0);
            mWatermarkTextureId = -1;
        }

        // The lock keeps this release step from interleaving with onSurfaceCreated creating a
        // handle or starting the flow thread. When a FlowAndColorThread exists, quitting it is the
        // only release step taken here; otherwise nativeDestroy frees the handle. In both cases
        // the field is zeroed and mDestroyed is set.
        synchronized (this) {
            if (mFlowAndColorThread != null) {
                mFlowAndColorThread.quit();
                mFlowAndColorThread = null;
            } else {
                Log.d(TAG, "destroy mStitchPtr ");
                nativeDestroy(mStitchPtr);
            }
            mStitchPtr = 0;
            mDestroyed = true;
        }

    }

    public void setStitchMode(int stitchMode) {
        Log.d(TAG, "stitchMode " + stitchMode);
        intStitchMode = stitchMode;
    }

    public void setIslandscape(boolean islandscape) {
        mIslandscape = islandscape;
    }

    public void setGlobeCenterShift(float shift) {
        if (mStitchPtr != 0) nativeSetGlobeCenterShift(mStitchPtr, shift);
    }

    public float getGlobeCenterShift() {
        return mStitchPtr != 0 ? nativeGetGlobeCenterShift(mStitchPtr) : 0;
    }

    public boolean getIsTracking() {
        return mIsTracking;
    }

    /**
     * Flips the tracking flag and informs native code and then the listener; trackLost can clear
     * the flag from the native side without calling back into native.
     */
    public void onOffTracking() {
        mIsTracking = !mIsTracking;
        nativeOnOffTracking(mStitchPtr, mIsTracking);
        if (mSmartTrackListener == null) return;
        if (mIsTracking) mSmartTrackListener.onTrackStart();
        else mSmartTrackListener.onTrackStop();
    }

    public void setFov(float fov) {
        mDefaultFov = fov;
        mScaleFov = fov;
        // Skipped before initialization; onSurfaceCreated calls setFov(mDefaultFov) again to apply
        // the stored value.
        if (mStitchPtr != 0) nativeSetFov(mStitchPtr, mDefaultFov);
    }

    public void setPrepMedia() {
        nativePrepMedia(mStitchPtr);
    }

    public void setMediaReady() {
        nativeMediaReady(mStitchPtr);
    }

    public void setInputEqui(boolean isInputEqui) {
        mIsInputEqui = isInputEqui;
        // Equirectangular input turns optical flow off, but this only affects the next
        // onSurfaceCreated, where the flow thread is started.
        if (mIsInputEqui) mIfUseOptFlow = false;

        // The same flag is also sent at the end of onSurfaceCreated, so calling this earlier is
        // still applied.
        if (isInitialized()) nativeSetInputEqui(mStitchPtr, mIsInputEqui);
    }

    public float getSurfaceViewRatio() {
        return mSurfaceViewRatio;
    }

    public interface SmartTrackListener {
        void onTrackStart();

        void onTrackStop();

        void onTrackSuccess(long pts, float centerShift, float[] matrix);

        void onTrackLost();

    }

    public void setSmartTrackListener(SmartTrackListener smartTrackListener) {
        mSmartTrackListener = smartTrackListener;
    }

    public interface FBOTextureListener {
        void onFBOTextureAvailable(int fboTextureId);

        void onVideoFrameAvailable();
    }

    public void addFBOTextureListener(FBOTextureListener listener) {
        mFBOTextureListenerSet.add(listener);
    }


    public interface OnAutoCalibThreadCreatedListener {
        void onAutoCalibThreadCreated();
    }

    public void setOnAutoCalibThreadCreatedListener(
            OnAutoCalibThreadCreatedListener onAutoCalibThreadCreatedListener) {
        mOnAutoCalibThreadCreatedListener = onAutoCalibThreadCreatedListener;
    }

    public void setDragFlowInterval(int interval) {
        // Stores the interval only; nothing else in this class reads it.
        mCalibrateInterval = interval;
        Log.d("StitchRenderer", "dev did nothing... interval = " + mCalibrateInterval); //needn't to do anything
    }

    public void setIfUseOptFlow(boolean ifUseOptFlow) {
        mIfUseOptFlow = ifUseOptFlow;
    }


    @Override
    public float onScale(float scaleFactor, float detectorFocusX) {
        // Pinch zoom is ignored while tracking. Returning 0 signals that no scale was applied.
        if (mIsTracking) return 0.0f;
        Log.d(TAG, "dev onScale called mDefaultFov = " + mDefaultFov);
        if (mStitchPtr != 0)
            nativeSetFov(mStitchPtr, mScaleFov = mDefaultFov - scaleFactor * mDefaultFov / 3);
        return scaleFactor;
    }

    public float[] getmRotationMatrix() {
        return mRotationMatrix;
    }

    @Override
    public void onDown() {
        // Snapshots the current matrix and angles at touch down, so onRotate measures the drag
        // from this point.
        System.arraycopy(mRotationMatrix, 0, mMatrixOnRotateStart, 0, 16);
        System.arraycopy(rotation, 0, rotationOnScrollStart, 0, 3);
    }

    @Override
    public void onRotateRoll(float rotateRoll) {
        if (mIsTracking) return;
        Log.d(TAG, "onRotateRoll delta " + rotateRoll + " cur roll " + rotation[2]);
        // Roll is applied as an extra rotation about the view Z axis on top of the current matrix,
        // negated to match the gesture direction, and is not reset by onDown.
        rotation[2] = rotation[2] + rotateRoll;
        Matrix.rotateM(mRotationMatrix, 0, mRotationMatrix, 0,
                -rotateRoll, 0, 0, 1);
        nativeSetOrientationMatrix(mStitchPtr, mRotationMatrix);
    }

    public void setRotateRoll(float rotateRoll) {
        rotation[2] = rotateRoll;
        // The -1 values stand in the dx and dy slots, since only the absolute angles change here.
        if (isInitialized()) nativeSetOrientation(mStitchPtr, -1.0f, -1.0f, rotation[0], rotation[1], rotateRoll);

    }

    public void resetRotationOnScrollStart() {
        // Clearing the base makes the next onRotate (without an onDown) rotate from identity and
        // treat the totals as measured from zero.
        Matrix.setIdentityM(mMatrixOnRotateStart, 0);
        for (int i = 0; i < rotationOnScrollStart.length; i++) {
            rotationOnScrollStart[i] = 0;
        }
    }

    public final float[] getRotation() {
        // Returns the live array, so callers see later gesture updates and their writes change the
        // renderer state.
        return rotation;
    }

    @Override
    public void onRotate(float dx, float dy, float totalx, float totaly) {
        if (mIsTracking) return;
        // Movement since onDown, used for the matrix; the raw totals still go to
        // nativeSetOrientation.
        final float afterTotalX = totalx - rotationOnScrollStart[0];
        final float afterTotalY = totaly - rotationOnScrollStart[1];
        rotation[0] = totalx;
        rotation[1] = totaly;
        Log.d(TAG, "onRotate rotation[0] " + rotation[0] + " rotation[1]= " + rotation[1]);
        // In landscape the axes are swapped and the vertical angle negated before being sent.
        if (mIslandscape) {
            nativeSetOrientation(mStitchPtr, dx, dy, -rotation[1], rotation[0], rotation[2]);
        } else {
            nativeSetOrientation(mStitchPtr, dx, dy, rotation[0], rotation[1], rotation[2]);
        }

        // Takes the world up vector (0,1,0) into the frame of the drag-start view. The transpose
        // of a pure rotation matrix is its inverse, so multiplying by it undoes the starting
        // rotation.
        float[] dir = new float[4];
        dir[0] = 0f;
        dir[1] = 1f;
        dir[2] = 0f;
        dir[3] = 1.0f;
        float[] invRotMat = new float[16];
        Matrix.transposeM(invRotMat, 0, mMatrixOnRotateStart, 0);
        Matrix.multiplyMV(dir, 0, invRotMat, 0, dir, 0);

        // Only the screen-plane part of the up vector is kept. Flipping it so y >= 0 keeps the
        // pitch axis pointing the same way when the view is upside down.
        float[] v = new float[3];
        v[0] = dir[0];
        v[1] = dir[1];
        v[2] = 0;

        if (v[1] < 0) {
            v[0] = -v[0];
            v[1] = -v[1];
        }

        float[] dirHorizontal = new float[3];
        float len = Matrix.length(v[0], v[1], v[2]);
        // When up points almost straight along Z, the projection is near zero length, so the X
        // axis is used; with an identity start, v = (0,1,0), len = 1, and dirHorizontal becomes
        // (1,0,0) through the normal branch as well.
        if (len < 0.0001f) {
            dirHorizontal[0] = 0;
            dirHorizontal[1] = 1;
            dirHorizontal[2] = 0; // original rotX axis
        } else {
            // The horizontal axis is the projected up vector turned 90 degrees in the plane: (vx,
            // vy) becomes (vy, -vx), normalized.
            dirHorizontal[0] = v[1] / len;
            dirHorizontal[1] = -v[0] / len;
            dirHorizontal[2] = 0;
        }

        float[] rotMatT = new float[16];
        float[] rotMatN = new float[16];
        float[] q_temp = new float[16];
        Matrix.setIdentityM(rotMatT, 0);
        Matrix.setIdentityM(rotMatN, 0);
        Matrix.setIdentityM(q_temp, 0);

        // Vertical drag pitches about the horizontal axis and horizontal drag yaws about the up
        // axis, both negated. Yaw is applied after pitch in q_temp = N * T, and the result is
        // appended to the drag-start matrix, so each event replaces rather than accumulates.
        Matrix.rotateM(rotMatT, 0, rotMatT, 0, -afterTotalY, dirHorizontal[0],
                dirHorizontal[1], dirHorizontal[2]);
        Matrix.rotateM(rotMatN, 0, rotMatN, 0, -afterTotalX, dir[0], dir[1],
                dir[2]);

        Matrix.multiplyMM(q_temp, 0, rotMatN, 0, rotMatT, 0);
        Matrix.multiplyMM(mRotationMatrix, 0, mMatrixOnRotateStart, 0, q_temp, 0);

        // nativeSetOrientation above and this matrix are both sent on every drag event, in that
        // order.
        nativeSetOrientationMatrix(mStitchPtr, mRotationMatrix);
    }


    @Override
    public void onRotateEnd(MotionEvent e) {
        //Left empty deliberately.
    }

    @Override
    public void onSingleTapUp(float x, float y) {
        //Left empty deliberately.
    }

    public void setOrientationMatrix(float[] rotationMatrix) {
        // Copies the values rather than keeping the caller's array, so later changes to the
        // argument have no effect. The argument must hold at least 16 floats.
        System.arraycopy(rotationMatrix, 0, mRotationMatrix, 0, 16);
        nativeSetOrientationMatrix(mStitchPtr, mRotationMatrix);
    }

    public float getScaleFov() {
        return mScaleFov;
    }

    public float getDefaultFov() {
        return mDefaultFov;
    }

    @Override
    public void setSurfaceView(GLSurfaceView surfaceView) {
        super.setSurfaceView(surfaceView);
        // Frames are drawn only when a render is requested, not continuously.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated");
        // The native stitcher is created before super.onSurfaceCreated, only while the renderer is
        // not destroyed. The current EGL context is kept for the offscreen capture thread.
        synchronized (this) {
            if (!mDestroyed) {
                if (mFlowAndColorThread != null) {
                    mFlowAndColorThread.quit();
                    mFlowAndColorThread = null;
                } else if (mStitchPtr != 0) {
                    nativeDestroy(mStitchPtr);
                }
                mStitchPtr = StitchRenderer.this.nativeInit();
            }
        }
        // Stored for captureWithSize, whose offscreen EGL context shares with this one so it can
        // read mFBOTextureId.
        mEglContext = EGL14.eglGetCurrentContext();
        super.onSurfaceCreated(gl, config);
        // The check runs after super.onSurfaceCreated, so the base setup still happens even when
        // destroy came first.
        if (mDestroyed) {
            Log.e(TAG, "destroy already called when onSurfaceCreated called");
            return;
        }

        // Clamps the source to the GL texture limit with a 2:1 shape: with a maximum of 4096 and a
        // source 5760 wide, the size becomes 4096 x 2048. The same size is later used for capture
        // buffers and saved images.
        if (getMaxTextureWidth() < mMediaSourceWidth) {
            mMediaSourceWidth = getMaxTextureWidth();
            mMediaSourceHeight = getMaxTextureWidth() / 2;
        }

        nativeSetStitchMode(mStitchPtr, intStitchMode);

        // Replays the stored field of view now that the handle exists.
        setFov(mDefaultFov);

        mFBOTextureId = GLUtil.initFBOTexture();

        nativeSetFBOTexture(mStitchPtr, GLES20.GL_TEXTURE_2D, mFBOTextureId);

        // Listeners added after this point do not get the FBO id until the next surface creation.
        for (FBOTextureListener listener : mFBOTextureListenerSet) {
            listener.onFBOTextureAvailable(mFBOTextureId);
        }

        // A 2D texture set through setTexture takes precedence; otherwise the base class texture
        // and mOESTexture2Id are bound as external OES textures.
        if (mTextureType > 0) {
            nativeSetTextures(mStitchPtr, mTexture2DId, -1, mTextureType);
        } else {
            nativeSetTextures(mStitchPtr, getTextureId(), mOESTexture2Id,
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        }
        nativeSetMediaSourceSize(mStitchPtr, mMediaSourceWidth, mMediaSourceHeight);

        if (mIfUseOptFlow) {
            Log.d(TAG, "dev useOptFlow true==mIfUseOptFlow===" + mIfUseOptFlow);

            synchronized (this) {
                if (!mDestroyed) {
                    // The thread gets the same handle and the current EGL context. The lock
                    // ensures destroy cannot run between the check and the assignment.
                    mFlowAndColorThread = new FlowAndColorThread(mStitchPtr, EGL14.eglGetCurrentContext());
                    mFlowAndColorThread.startThread();
                    mFlowAndColorThread.initOptDrag();
                }
            }
        }

        if (mSurfaceListener != null) mSurfaceListener.onInitialize();
        // Sent last so the input flag set before initialization reaches the new stitcher.
        nativeSetInputEqui(mStitchPtr, mIsInputEqui);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        Log.d(TAG, "onSurfaceChanged w = " + width + " h= " + height);
        // A zero height keeps the previous ratio rather than dividing by zero; for 1920 x 1080 the
        // ratio is about 1.78.
        if (height != 0) {
            mSurfaceViewRatio = width * 1.0f / height;
        }
        nativeResize(mStitchPtr, width, height);
        mSurfaceSize = new Size(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Base processing runs first, then native rendering with the current
        // mSurfaceTextureMatrix, skipped until a handle exists.
        super.onDrawFrame(gl);
        if (mStitchPtr != 0) {
            nativeRender(mStitchPtr, mSurfaceTextureMatrix);
        }
    }

    /**
     * Runs only the base frame step, so that callers can split a frame into updateTexture1
     * followed by renderFrame.
     */
    protected void updateTexture1() {
        super.onDrawFrame(null);
    }

    protected void renderFrame() {
        nativeRender(mStitchPtr, mSurfaceTextureMatrix);
    }

    @Override
    protected void onFrameAvailable() {
        // Called for each new video frame; every listener registered in the set is notified.
        for (FBOTextureListener listener : mFBOTextureListenerSet) {
            listener.onVideoFrameAvailable();
        }
    }

    @Override
    public void onNewFrame() {
        checkInitialized(mStitchPtr);
        // For a KdSurface, a pending reset sends timestamp 0 once and clears the flag. Otherwise
        // the surface start time in microseconds is scaled by 1000 and added: a start of 2,000,000
        // us adds 2,000,000,000 to the texture timestamp.
        long timeStamp = mSurfaceTextureTimeStamp;
        if (getTextureSurface() instanceof KdSurface) {
            KdSurface kSurface = (KdSurface) getTextureSurface();
            if (kSurface.getIsResetPts()) {
                timeStamp = 0;
                kSurface.resetPts(false);
            } else {
                timeStamp = mSurfaceTextureTimeStamp + kSurface.getActualStartTimeUs() * 1000;
            }
        }
        nativeOnNewFrame(mStitchPtr, timeStamp, mSurfaceTextureMatrix);
        // Each new frame marks a drag as pending on the flow thread.
        if (mFlowAndColorThread != null) {
            mFlowAndColorThread.setPendingDrag();
        }
    }


    /**
     * Stored so that onSurfaceCreated can bind it later; a type above zero also switches that
     * method away from the OES path.
     */
    public void setTexture(int texureId, int textureType) {
        mTextureType = textureType;
        mTexture2DId = texureId;
        if (isInitialized()) nativeSetTextures(mStitchPtr, mTexture2DId, -1, mTextureType);
    }

    public void setWatermarkTextureId(Bitmap bitmap) {
        if (bitmap != null) {
            // Needs a current GL context to create the texture, and only takes effect when
            // setWatermarkTexture runs afterwards.
            mWatermarkTextureId = GLUtil.loadTexture(mContext, bitmap);
            setLogoHeight(bitmap.getHeight());
        }
    }

    public void setWatermarkTexture() {
        // Requires a texture id above zero and an initialized stitcher; otherwise the call does
        // nothing.
        if (mWatermarkTextureId > 0 && isInitialized()) {
            LogU.i("bottomLogo nativeSetWatermarkTexture");
            nativeSetWatermarkTexture(mStitchPtr, mWatermarkTextureId, GLES20.GL_TEXTURE_2D);
        }
    }

    public void setWatermarkTexture(Bitmap bitmap) {
        setWatermarkTextureId(bitmap);
        setWatermarkTexture();
    }

    public void deleteWatermarkTexture() {
        if (isInitialized()) nativeDeleteWatermarkTexture(mStitchPtr);
    }

    public void setEquiMaskTextureId(int textureId) {
        Log.d(TAG, "setEquiMaskTextureId " + textureId);
        if (isInitialized())
            nativeSetEquiMaskTexture(mStitchPtr, textureId, GLES20.GL_TEXTURE_2D);
    }

    public void setColorFilterMatrix(float filterMatrix[]) {
        Log.d(TAG, "setColorFilterMatrix " + filterMatrix.length);
        if (isInitialized()) nativeSetColorFilterMatrix(mStitchPtr, filterMatrix);
    }

    public Size getSurfaceSize() {
        return mSurfaceSize;
    }

    /**
     * Starts an asynchronous capture at the media source size only when the native capture state
     * is 0. The result arrives through taskFinishedFromNative with "capture_finish", and
     * captureFinish saves it to filePath. Any exception is only printed.
     */
    public void capture(String filePath, CaptureListener captureListener) {
        System.gc();
        try {
            if (nativeGetCaptureState(mStitchPtr) == 0) {
                mCaptureFilePath = filePath;
                mCaptureListener = captureListener;

                // The same large buffer from LargeHeapManager also serves fisheye captures and
                // screenshots.
                final ByteBuffer liveCaptureBuffer = LargeHeapManager.getInstance().getCaptureBuffer().get();

                mByteBuffer = liveCaptureBuffer;

                nativeCapture(mStitchPtr, mByteBuffer, mMediaSourceWidth, mMediaSourceHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as capture, but it calls nativeCaptureFishEye and completes through
     * "capture_fish_eye_finish" and captureFishEye.
     */
    public void captureFishEye(String filePath, CaptureListener captureListener) {
        System.gc();
        try {
            if (nativeGetCaptureState(mStitchPtr) == 0) {
                mCaptureFishEyeFilePath = filePath;
                mCaptureFishEyeListener = captureListener;


                ByteBuffer liveCaptureBuffer = LargeHeapManager.getInstance().getCaptureBuffer().get();
                mByteBuffer = liveCaptureBuffer;


                nativeCaptureFishEye(mStitchPtr, mByteBuffer, mMediaSourceWidth, mMediaSourceHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Fills the caller's buffer with no file or listener, and is skipped while another capture is
     * in progress. No finish callback in this class reads that buffer.
     */
    public void capture(ByteBuffer byteBuffer) {
        if (nativeGetCaptureState(mStitchPtr) == 0) {
            nativeCapture(mStitchPtr, byteBuffer, mMediaSourceWidth, mMediaSourceHeight);
        }
    }

    Thread mCaptureThread = null;

    /**
     * Reads the FBO image into byteBuffer on a background thread, using an offscreen surface whose
     * EGL context shares with mEglContext, so onSurfaceCreated must have run. The buffer needs
     * width * height * 4 bytes for RGBA: 1920 x 960 needs 7,372,800. A request made while the
     * previous thread is alive starts nothing.
     */
    public void captureWithSize(final ByteBuffer byteBuffer, final Size size, final CaptureListener listener) {
        LogU.d("captureWithSize " + byteBuffer + " size " + size + " listener " + listener);
        if (mCaptureThread == null || !mCaptureThread.isAlive()) {
            mCaptureThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    EglCore eglCore = new EglCore(mEglContext, EglCore.FLAG_RECORDABLE);
                    OffScreenSurface surface = new OffScreenSurface(eglCore, size.getWidth(), size.getHeight());
                    surface.makeCurrent();

                    GLES20.glViewport(0, 0, size.getWidth(), size.getHeight());

                    NativeFilter filter = null;
                    filter = new NativeFilter(mContext, false);
                    filter.setTextureId(GLES20.GL_TEXTURE_2D, mFBOTextureId);
                    filter.setFilterType(mPanoFilterType);
                    filter.onDrawFilter();
                    ((Buffer) byteBuffer).position(0);
                    GLES20.glReadPixels(0, 0, size.getWidth(), size.getHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
                    // Reports completion with an empty path, since nothing is saved to a file.
                    listener.onComplete("");

                    surface.swapBuffers();

                    filter.release();
                    surface.releaseEglSurface();
                    eglCore.release();
                }
            });
        }

        if (!mCaptureThread.isAlive()) {
            mCaptureThread.start();
        }

    }


    /**
     * Like capture, but sized to the current surface from onSurfaceChanged and completed through
     * "screen_shot_finish".
     */
    public void screenshot(String filePath, CaptureListener captureListener) {
        int state = nativeGetScreenshotState(mStitchPtr);
        Log.d(TAG, "screenshot state " + state);
        if (state == 0) {
            mScreenshotFilePath = filePath;
            mScreenshotListener = captureListener;

            final ByteBuffer liveCaptureBuffer = LargeHeapManager.getInstance().getCaptureBuffer().get();

            mByteBuffer = liveCaptureBuffer;


            nativeScreenshot(mStitchPtr, mByteBuffer, mSurfaceSize.getWidth(), mSurfaceSize.getHeight());
        }
    }

    public void setAutoDragEnabled(boolean enabled) {
        Log.d(TAG, "dev setAutoDragEnabled called " + enabled);
        synchronized (this) {
            // The flag changes only when a flow thread exists; destroy relies on it to decide
            // whether to stop auto drag.
            if (mFlowAndColorThread != null) {
                mAutoDragMeshEnabled = enabled;
                if (enabled) {
                    mFlowAndColorThread.startAutoDrag();
                } else {
                    mFlowAndColorThread.stopAutoDrag();
                }
            }
        }

    }

    /**
     * Turns a crop rectangle given in 0..1 surface fractions into a center in -1..1 (Y up) and a
     * size ratio. For a 1000 x 500 surface and rect (0.25, 0.2, 0.75, 0.6), the pixel rect is
     * (250, 100, 750, 300) with center (500, 200). That gives cX = 0, cY = (250 - 200) * 2 / 500 =
     * 0.2, rX = 0.5 and rY = 0.4.
     */
    public void updateCropRect(RectF rect, final boolean isVideoStabRatio) {
        Log.d(TAG, "updateCropRect " + rect + " mSurfaceSize " + mSurfaceSize);
        Rect mCropRect = new Rect();

        final Rect rectF = new Rect((int) (rect.left * mSurfaceSize.getWidth()),
                (int) (rect.top * mSurfaceSize.getHeight()),
                (int) (rect.right * mSurfaceSize.getWidth()),
                (int) (rect.bottom * mSurfaceSize.getHeight()));
        mCropRect.set(rectF);

        Log.d(TAG, "mCropRect " + mCropRect);
        float CenterX = (float) (mCropRect.centerX() - mSurfaceSize.getWidth() / 2) * 2
                / mSurfaceSize.getWidth();
        float CenterY = (float) (mSurfaceSize.getHeight() / 2 - mCropRect.centerY()) * 2
                / mSurfaceSize.getHeight();
        float centerRatioX = (float) mCropRect.width() / mSurfaceSize.getWidth();
        float centerRatioY = (float) mCropRect.height() / mSurfaceSize.getHeight();
        nativeUpdateCropRect(mStitchPtr, CenterX, CenterY, centerRatioX,
                centerRatioY);
    }

    /**
     * mVrMode is sent with each eye's matrices, so setVrMode takes effect at the next call.
     */
    public void setEyeView(int eye, float[] view, float[] perspective) {
        if (mStitchPtr == 0) {
            Log.e(TAG, "stitch render not init ");
            return;
        }
        nativeSetVrMode(mStitchPtr, mVrMode, eye, view, perspective);
    }

    public void setIsTrackView(boolean enable) {
        checkInitialized(mStitchPtr);
        nativeSetTrackView(mStitchPtr, enable);
    }

    public void setVrMode(boolean vrMode) {
        mVrMode = vrMode;
    }

    public void setLogoHeight(int height) {
        nativeSetLogoHeight(mStitchPtr, height);
    }

    public void setOutputType(int type) {
        // The type is stored before the initialization check, so getOutputType reflects it
        // whatever that check does.
        mOutputType = type;
        checkInitialized(mStitchPtr);
        nativeSwitchOutput(mStitchPtr, mOutputType);
    }

    public int getOutputType() {
        return mOutputType;
    }


    public void registerOutputTypeArray(int[] outputTypeArray) {
        checkInitialized(mStitchPtr);
        nativeRegisterOutputType(mStitchPtr, outputTypeArray);
    }

    public boolean isInitialized() {
        Log.d(TAG, "isInitialized " + mStitchPtr);
        return mStitchPtr != 0;
    }

    public void setQooCamStitcherPtr(QooCamStitcher qooCamStitcher) {
        // A null argument is ignored. Otherwise the stitcher is kept and its native pointer is
        // handed to this renderer's handle.
        if (qooCamStitcher != null) {
            mQooCamStitcher = qooCamStitcher;
            nativeSetQooCamStitcherPtr(mStitchPtr,
                    mQooCamStitcher.getNativePtr());
        }
    }

    public void setColorCorrectionEnable(boolean enabled) {
        nativeSetColorCorrectionEnable(mStitchPtr, enabled);
    }

    public void set3DEquiMono(boolean isMono) {
        nativeSetIs3DEquiMono(mStitchPtr, isMono);
    }


    public void setPanoFilterType(int filterType) {
        mPanoFilterType = filterType;
        if (isInitialized())
            nativeSetFilterType(mStitchPtr, mPanoFilterType);
    }

    public void setCurrentFrameAlpha(float alpha) {
        Log.d(TAG, "setCurrentFrameAlpha " + alpha);
        nativeSetCurrentFrameAlpha(mStitchPtr, alpha);
    }


    public void setFrameBlend(float alpha, boolean enableBlend) {
        nativeSetFrameBlendAlpha(mStitchPtr, alpha, enableBlend);
    }

    /**
     * Saves the screenshot buffer at the current surface size on a new thread, so the native
     * callback returns at once. The listener is called on that thread and gets onError if saving
     * throws.
     */
    private void screenshotFinish() {
        Log.d(TAG, "screenshotFinish mSurfaceSize " + mSurfaceSize);

        new Thread(new Runnable() {

            @Override
            public void run() {


                try {
                    FileUtil.saveImage(mByteBuffer, mSurfaceSize.getWidth(), mSurfaceSize.getHeight(),
                            mScreenshotFilePath, true);


                    Log.d(TAG, " file name " + mScreenshotFilePath);
                    if (mScreenshotListener != null) {
                        mScreenshotListener.onComplete(mScreenshotFilePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mScreenshotListener != null) {
                        mScreenshotListener.onError(mScreenshotFilePath, e.getMessage());
                    }
                }
            }
        }).start();

    }

    private void captureFinish() {
        Log.d(TAG, "captureFinish");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Reads the large heap class only for logging.
                ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                int heapSize = am.getLargeMemoryClass();
                LogU.d(" heapSize= " + heapSize);


                try {
                    // Saves at mMediaSourceWidth x mMediaSourceHeight, the size passed to
                    // nativeCapture after any clamp in onSurfaceCreated.
                    FileUtil.saveImage(mByteBuffer, mMediaSourceWidth, mMediaSourceHeight,
                            mCaptureFilePath, true);
                    Log.d(TAG, " file name " + mCaptureFilePath);
                    if (mCaptureListener != null) {
                        mCaptureListener.onComplete(mCaptureFilePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mCaptureListener != null) {
                        mCaptureListener.onError(mCaptureFilePath, e.getMessage());
                    }
                }
            }
        }).start();

    }

    /**
     * Fisheye counterpart of captureFinish, using the fisheye path and listener.
     */
    private void captureFishEye() {
        Log.d(TAG, "capture_fish_eye_finish");
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    FileUtil.saveImage(mByteBuffer, mMediaSourceWidth, mMediaSourceHeight,
                            mCaptureFishEyeFilePath, true);
                    Log.d(TAG, " file name " + mCaptureFishEyeFilePath);
                    if (mCaptureFishEyeListener != null) {
                        mCaptureFishEyeListener.onComplete(mCaptureFishEyeFilePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mCaptureFishEyeListener != null) {
                        mCaptureFishEyeListener.onError(mCaptureFishEyeFilePath, e.getMessage());
                    }
                }
            }
        }).start();

    }


    private void trackLost() {
        Log.d(TAG, "track lost");
        // Only the Java flag is cleared here, so the next onOffTracking turns tracking back on.
        mIsTracking = false;
        try {
            if (mSmartTrackListener != null) {
                mSmartTrackListener.onTrackLost();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public long getStitchPtr() {
        return mStitchPtr;
    }

    /**
     * Called from native code with a 16-float matrix logged row by row as four groups of four,
     * then forwarded to the listener.
     */
    public void trackSuccessFromNative(float[] trackSuccessFromNativeMatrix, long pts, float centerShift) {


        Log.d(TAG, "pts: " + pts + "centerShift = " + centerShift + " trackSuccessFromNativeMatrix = ");
        for (int i = 0; i < 4; ++i) {
            Log.d(TAG, "[" + trackSuccessFromNativeMatrix[i * 4] + "][" + trackSuccessFromNativeMatrix[i * 4 + 1] + "][" + trackSuccessFromNativeMatrix[i * 4 + 2] + "][" + trackSuccessFromNativeMatrix[i * 4 + 3] + "]");
        }
        if (mSmartTrackListener != null) {
            mSmartTrackListener.onTrackSuccess(pts, centerShift, trackSuccessFromNativeMatrix);
        }

    }

    /**
     * Entry point for native completion events, dispatched by message string; "track_success" and
     * unknown messages are only logged.
     */
    public void taskFinishedFromNative(String msg) {
        Log.d("StitchRenderer", "dev taskFinishedFromNative " + msg);
        switch (msg) {
            case "track_success":
                Log.d(TAG, "omit");
                break;
            case "screen_shot_finish":
                screenshotFinish();
                break;
            case "capture_finish":
                captureFinish();
                break;
            case "capture_fish_eye_finish":
                captureFishEye();
                break;
            case "track_lost":
                trackLost();
                break;
            default:
                Log.d(TAG, "msg = " + msg);
                break;
        }
    }


    public void setPlaneLiveEnable(boolean enable) {
        nativeSetPlaneLiveEnable(mStitchPtr, enable);
    }

    public void setPlaneLiveTexture(int textureId) {
        nativeSetPlaneLiveTexture(mStitchPtr, textureId);

    }


    public void setIs180Equi(boolean is180Equi) {
        if (isInitialized())
            nativeSetIs180Equi(mStitchPtr, is180Equi);
    }


    public void setBeauty(float level, float brightLevel) {
        nativeSetBeauty(mStitchPtr, level, brightLevel);
    }


    /**
     * Reads and sends the asset at most once per renderer, guarded by mMnnModelPrepare.
     */
    private void setMnnModel() {
        if (!mMnnModelPrepare) {
            mMnnModelPrepare = true;
            byte[] modelData = FileUtil.readAsset(mContext.getAssets(), "smartTrack.mnn");
            nativeSetMnnModel(mStitchPtr, modelData);
        }
    }


    /**
     * Every native method except nativeInit takes the handle from nativeInit as its first
     * argument.
     */
    private native void nativeSetFov(long stitchPtr, float fov);

    private native void nativeResize(long stitchPtr, int w, int h);

    private native void nativeRender(long stitchPtr, float[] mSTMatrix);

    private native void nativeSetOrientation(long stitchPtr, float dx, float dy,
                                             float totalx, float totaly, float rotateRoll);

    /**
     * Returns the new stitcher handle stored in mStitchPtr, where zero means none.
     */
    private native long nativeInit();

    private native void nativeOnNewFrame(long stitchPtr, long timeStamp,
                                         float[] surfaceMatrix);

    private native void nativeSetTextures(long stitchPtr, int texture,
                                          int texture2, int textureType);

    private native void nativeSetMediaSourceSize(long stitchPtr, int w, int h);

    private native void nativeScreenshot(long stitchPtr, ByteBuffer buf, int w, int h);

    private native void nativeCapture(long stitchPtr, ByteBuffer buf, int w, int h);

    private native void nativeCaptureFishEye(long stitchPtr, ByteBuffer buf, int w, int h);

    /**
     * A state of 0 means a new capture may start; capture, captureFishEye and capture(ByteBuffer)
     * test it.
     */
    private native int nativeGetCaptureState(long stitchPtr);

    /**
     * A state of 0 means a new screenshot may start.
     */
    private native int nativeGetScreenshotState(long stitchPtr);

    private native void nativeUpdateCropRect(long stitchPtr, float cX,
                                             float cY, float rX, float rY);

    private native void nativeSwitchOutput(long stitchPtr, int outputType);

    private native void nativeOnOffTracking(long stitchPtr, boolean tracking);

    private native void nativeDestroy(long stitchPtr);

    private native void nativePrepMedia(long stitchPtr);

    private native void nativeMediaReady(long stitchPtr);

    private native void nativePrepareStabilization(long stitchPtr, String id, int w, float h);

    private native void nativeSetInputEqui(long stitchPtr, boolean isEqui);

    private native void nativeSetOrientationMatrix(long stitchPtr,
                                                   float[] orientationMatrix);

    private native void nativeRegisterOutputType(long stitchPtr,
                                                 int[] outputType);

    private native void nativeSetFBOTexture(long stitchPtr, int target, int textureId);

    private native void nativeSetQooCamStitcherPtr(long stitchPtr, long QooCamStitcherPtr);

    private native void nativeSetWatermarkTexture(long stitchPtr, int textureId, int target);

    private native void nativeDeleteWatermarkTexture(long stitchPtr);

    private native void nativeSetLogoHeight(long stitchPtr, int bottomLogoHeight);

    private native void nativeSetEquiMaskTexture(long stitchPtr, int textureId, int target);

    private native void nativeSetColorFilterMatrix(long stitchPtr, float[] filterMatrix);

    private native void nativeSetColorCorrectionEnable(long stitchPtr, boolean enabled);

    /**
     * Receives the VR flag with one eye's view and perspective matrices from setEyeView.
     */
    private native void nativeSetVrMode(long stitchPtr, boolean vrMode,
                                        int eye, float[] view, float[] perspective);

    private native void nativeSetTrackView(long stitchPtr, boolean enable);

    private native void nativeSetBackViewEnable(long stitchPtr, boolean enable);

    private native void nativeSetIs3DEquiMono(long stitchPtr, boolean isMono);

    private native void nativeSetStitchMode(long stitchPtr, int stitchMode);

    private native void nativeSetGlobeCenterShift(long stitchPtr, float centerShift);

    private native float nativeGetGlobeCenterShift(long stitchPtr);

    private native void nativeSetFilterType(long stitchPtr, int filterType);

    private native void nativeSetCurrentFrameAlpha(long stitchPtr, float alpha);

    private native void nativeSetFrameBlendAlpha(long stitchPtr, float alpha, boolean enableBlend);

    /**
     * Receives the raw asset bytes read by setMnnModel.
     */
    private native void nativeSetMnnModel(long stitchPtr, byte[] modelData);

    private native void nativeSetPlaneLiveEnable(long stitchPtr, boolean isLive);

    private native void nativeSetPlaneLiveTexture(long stitchPtr, int textureId);

    private native void nativeSetIs180Equi(long stitchPtr, boolean is180Equi);

    private native void nativeSetBeauty(long stitchPtr, float level, float brightLevel);

}
