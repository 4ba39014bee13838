/*
 * Wraps a native stitching engine in a GL renderer that also takes touch gestures. A native handle
 * from nativeInit is made on each surface creation and passed to every native call. Java keeps the
 * view state (field of view, drag angles, roll and a 4x4 rotation matrix) and forwards each
 * change. Frames enter through onNewFrame and are drawn in onDrawFrame. Native code calls back
 * into taskFinishedFromNative and trackSuccessFromNative to finish captures and screenshots on
 * worker threads and to report tracking. When a FlowAndColorThread exists, destroy and
 * onSurfaceCreated quit that thread instead of calling nativeDestroy on the handle.
 */
package com.sydalix.sdk.renderer;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;

import com.sydalix.apollo.R;
import com.sydalix.apollo.sdk.calibration.FlowAndColorThread;
import com.sydalix.apollo.sdk.util.FileUtil;
import com.sydalix.apollo.sdk.util.GLUtil;
import com.sydalix.apollo.sdk.view.KdSurface;
import com.sydalix.apollo.sdk.view.RenderView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer subclass that also receives RenderView gestures; the gesture callbacks turn drags,
 * pinches and roll into native orientation and field-of-view updates.
 */
public class StitchRenderer extends Renderer implements RenderView.GestureListener {

    /**
     * Output type codes, sent unchanged to nativeSwitchOutput by setOutputType.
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

    private static final String TAG = "StitchRenderer";
    private int mMediaSourceWidth;
    private int mMediaSourceHeight;
    /**
     * Holds the last value given to setOutputType and starts at OUTPUT_RECT_LINEAR (0).
     */
    private int mOutputType = OUTPUT_RECT_LINEAR;
    /**
     * Read and written under synchronized(this) in destroy, onSurfaceCreated and
     * setAutoDragEnabled; non-null only if mIfUseOptFlow was true at surface creation and destroy
     * had not run.
     */
    private FlowAndColorThread mFlowAndColorThread = null;
    /**
     * mDefaultFov is the base angle set by setFov; mScaleFov is the current pinch result derived
     * from it in onScale.
     */
    private float mDefaultFov = 120f;
    private float mScaleFov = mDefaultFov;
    private boolean mIslandscape = false;
    /**
     * Toggled by onOffTracking and cleared by trackLost; while true, drag and roll gestures are
     * ignored.
     */
    private boolean mIsTracking = false;
    private boolean mAutoDragMeshEnabled = true;
    /**
     * Read only in onSurfaceCreated, so a change applies from the next surface; setInputEqui(true)
     * forces it to false.
     */
    private boolean mIfUseOptFlow = false;
    private Size mSurfaceSize = new Size(0, 0);

    /**
     * Native handle; 0 means none exists, and isInitialized and several setters test it before
     * calling native code.
     */
    private long mStitchPtr = 0;
    private Context mContext;
    /**
     * Index 0 and 1 hold the last drag distances from onRotate, and index 2 holds the accumulated
     * roll.
     */
    private float[] rotation = new float[3];
    /**
     * Snapshot of rotation taken in onDown; onRotate measures its angles from it.
     */
    private float[] rotationOnScrollStart = new float[3];
    /**
     * Column-major 4x4 matrix in android.opengl.Matrix layout, sent to native code after each
     * gesture.
     */
    private float[] mRotationMatrix = new float[16];
    private float[] mMatrixOnRotateStart = new float[16];
    private int mCalibrateInterval = 10000;
    /**
     * Once set by destroy it is never cleared, which stops onSurfaceCreated from creating another
     * handle.
     */
    private boolean mDestroyed = false;
    /**
     * Sent to native code only in onSurfaceCreated, so setStitchMode takes effect on the next
     * surface.
     */
    private int intStitchMode = 1;
    private float mSurfaceViewRatio = 1f;
    private float mDefaultSurfaceViewRatio = 1f;
    private CaptureListener mCaptureListener = null;
    private CaptureListener mScreenshotListener = null;
    private String mCaptureFilePath = null;
    private String mScreenshotFilePath = null;
    /**
     * Pixel buffers for capture and screenshot; each is kept until its finish callback saves it.
     */
    private ByteBuffer mByteBuffer = null;
    private ByteBuffer mScreenshotBuffer = null;
    /**
     * -1 means no texture from setTexture, so onSurfaceCreated uses the base class external OES
     * texture.
     */
    private int mTextureType = -1;
    private int mTexture2DId = -1;
    private int mWatermarkTextureId = -1;
    private boolean mDragOnceAndStop = false;
    private SmartTrackListener mSmartTrackListener;
    private boolean mVrMode = false;
    private long mPrepareStabilizationStartTimeMs;
    private boolean mIsInputEqui = false;

    private FBOTextureListener mFBOTextureListener;
    private int mFBOTextureId;
    private OnAutoCalibThreadCreatedListener mOnAutoCalibThreadCreatedListener;

    static {
        // Loads the native library when the class loads; every native method below needs it.
        System.loadLibrary("sydalix-apollo");
    }

    /**
     * Both matrices start as identity, so the first drag composes its rotation onto an unrotated
     * view.
     */
    private StitchRenderer(Context context, int sourceWidth, int sourceHeight, boolean useOptFlow) {
        mContext = context;
        mMediaSourceWidth = sourceWidth;
        mMediaSourceHeight = sourceHeight;
        mIfUseOptFlow = useOptFlow;
        Matrix.setIdentityM(mRotationMatrix, 0);
        Matrix.setIdentityM(mMatrixOnRotateStart, 0);
    }

    public Context getContext() {
        return mContext;
    }

    public StitchRenderer(Context context, int sourceWidth, int sourceHeight) {
        this(context, sourceWidth, sourceHeight, true);
    }

    @Override
    public void destroy() {
        // Auto drag is stopped first, while the flow thread is still referenced;
        // setAutoDragEnabled does nothing once the thread is null.
        if (mAutoDragMeshEnabled) {
            setAutoDragEnabled(false);
        }
        // GL texture deletes act on the context current on the calling thread; each id is reset to
        // -1 so a second destroy skips it.
        super.destroy();
        if (mTexture2DId >= 0) {
            Log.d(TAG, "delete mTexture2DId ");
            GLES20.glDeleteTextures(1, new int[]{mTexture2DId}, 0);
            mTexture2DId = -1;
        }
        if (mWatermarkTextureId >= 0) {
            GLES20.glDeleteTextures(1, new int[]{mWatermarkTextureId}, 0);
            mWatermarkTextureId = -1;
        }
        // Locked together with onSurfaceCreated, so a handle cannot be made after mDestroyed is
        // set, and the handle is zeroed in the same step.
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
        this.mIslandscape = islandscape;
    }

    public void setGlobeCenterShift(float shift) {
        if (mStitchPtr != 0) {
            nativeSetGlobeCenterShift(mStitchPtr, shift);
        }
    }

    public float getGlobeCenterShift() {
        if (mStitchPtr != 0) {
            return nativeGetGlobeCenterShift(mStitchPtr);
        }
        return 0;
    }
    public boolean getIsTracking() {
        return mIsTracking;
    }

    /**
     * The flag is flipped and sent to native code before the listener hears onTrackStart or
     * onTrackStop.
     */
    public void onOffTracking() {
        mIsTracking = !mIsTracking;
        nativeOnOffTracking(mStitchPtr, mIsTracking);
        if (mSmartTrackListener == null) {
            return;
        }

        if (mIsTracking) {
            mSmartTrackListener.onTrackStart();
        } else {
            mSmartTrackListener.onTrackStop();
        }
    }

    /**
     * Resets both the base and the pinch angle, so any pinch zoom is dropped; the value is also
     * re-sent in onSurfaceCreated.
     */
    public void setFov(float fov) {
        Log.d(TAG, "setFov " + fov);
        mDefaultFov = fov;
        mScaleFov = fov;
        if (mStitchPtr != 0) {
            nativeSetFov(mStitchPtr, fov);
        }
    }

    public void setPrepMedia(){
        nativePrepMedia(mStitchPtr);
    }

    public void setMediaReady(){
        nativeMediaReady(mStitchPtr);
    }

    /**
     * Equirectangular input turns off optical flow, which only matters if done before
     * onSurfaceCreated reads mIfUseOptFlow; the flag is re-sent at the end of surface creation.
     */
    public void setInputEqui(boolean isEqui){
        mIsInputEqui = isEqui;
        if (mIsInputEqui) {
            mIfUseOptFlow = false;
        }
        if(isInitialized()){
            nativeSetInputEqui(mStitchPtr, mIsInputEqui);
        }
    }

    public float getSurfaceViewRatio() {
        return mSurfaceViewRatio;
    }

    public void setSmartTrackLIstener(SmartTrackListener listener) {
        mSmartTrackListener = listener;
    }

    public void setFBOTextureListener(FBOTextureListener listener) {
        mFBOTextureListener = listener;
    }

    public void setOnAutoCalibThreadCreatedListener(OnAutoCalibThreadCreatedListener listener) {
        mOnAutoCalibThreadCreatedListener = listener;
    }

    /**
     * Only stores the interval and logs it.
     */
    public void setDragFlowInterval(int interval) {
        mCalibrateInterval = interval;
        Log.d(TAG, "dbg did nothing... interval = " + mCalibrateInterval);
    }

    public void setIfUseOptFlow(boolean ifUse) {
        mIfUseOptFlow = ifUse;
    }

    @Override
    public void onSingTapUp(float x, float y) {

    }

    /**
     * Maps the pinch factor to an angle around mDefaultFov: with 120, factor 2 gives 120, factor 1
     * gives 160 and factor 0.5 gives 180, so a larger factor narrows the view. Without a handle
     * nothing changes, and the factor is returned unchanged.
     */
    @Override
    public float onScale(float scaleFactor, float targetScale) {
        Log.d(TAG, "dbg onScale called mDefaultFov = " + mDefaultFov);
        if (mStitchPtr != 0) {
            mScaleFov = mDefaultFov + mDefaultFov * (2 - scaleFactor) / 3;
            nativeSetFov(mStitchPtr, mScaleFov);
        }
        return scaleFactor;
    }

    /**
     * Returns the internal array itself, so writes by the caller change the renderer's state.
     */
    public float[] getmRotationMatrix() {
        return mRotationMatrix;
    }

    /**
     * Snapshots the matrix and drag values at touch down, so the next onRotate builds on the state
     * at gesture start, not on each move.
     */
    @Override
    public void onDown() {
        System.arraycopy(mRotationMatrix, 0, mMatrixOnRotateStart, 0, 16);
        System.arraycopy(rotation, 0, rotationOnScrollStart, 0, 3);
    }

    /**
     * Angles are measured from the snapshot taken in onDown: a snapshot of 10 and distanceX of 25
     * give rotateAngleX 15. The result is sent both as angles and as a full matrix.
     */
    @Override
    public void onRotate(float dx, float dy, float distanceX, float distanceY) {
        if (mIsTracking) {
            return;
        }
        float rotateAngleX = distanceX - rotationOnScrollStart[0];
        float rotateAngleY = distanceY - rotationOnScrollStart[1];

        rotation[0] = distanceX;
        rotation[1] = distanceY;

        Log.d(TAG, "onRotate rotation[0] " + rotation[0] + " rotation[1]= "+ rotation[1]);
        // In landscape the axes are swapped: rotateX gets -rotation[1] and rotateY gets
        // rotation[0].
        if (mIslandscape) {
            nativeSetOrientation(mStitchPtr, dx, dy, -rotation[1],rotation[0], rotation[2]);
        } else {
            nativeSetOrientation(mStitchPtr, dx, dy, rotation[0], rotation[1], rotation[2]);
        }

        // For a pure rotation the transpose is the inverse, so this expresses the up vector
        // (0,1,0) in the frame held at gesture start.
        float[] zAxis = new float[] {0, 1, 0, 1};
        float[] tmpMat = new float[16];
        Matrix.transposeM(tmpMat, 0, mMatrixOnRotateStart, 0);

        float[] zAxisAfterRotate = new float[4];
        Matrix.multiplyMV(zAxisAfterRotate, 0, tmpMat, 0,  zAxis, 0);

        // The rotated up vector is projected onto the XY plane and flipped when its y is negative,
        // so the projection always has y >= 0 and the tilt axis keeps one sign.
        float[] axisAfterRotate = new float[3];
        axisAfterRotate[0] = zAxisAfterRotate[0];
        axisAfterRotate[1] = zAxisAfterRotate[1];
        axisAfterRotate[2] = 0;
        if (axisAfterRotate[1] < 0)  {
            axisAfterRotate[0] = -axisAfterRotate[0];
            axisAfterRotate[1] = -axisAfterRotate[1];
        }

        // The tilt axis is the projection turned a quarter turn, (y, -x) over its length;
        // projection (0,1) gives axis (1,0,0). Below length 0.0001 the direction is unstable, so
        // (0,1,0) is used instead.
        float[] axis = new float[] {0, 0, 0};
        float length = Matrix.length(axisAfterRotate[0], axisAfterRotate[1], axisAfterRotate[2]);
        if (length < 0.0001f) {
            axis[0] = 0;
            axis[1] = 1;
            axis[2] = 0;
        } else {
            axis[0] = axisAfterRotate[1] / length;
            axis[1] = -axisAfterRotate[0] / length;
            axis[2] = 0;
        }

        float[] mat1 = new float[16];
        float[] matX = new float[16];
        float[] matY = new float[16];
        Matrix.setIdentityM(mat1, 0);
        Matrix.setIdentityM(matX, 0);
        Matrix.setIdentityM(matY, 0);
        // matX tilts by -rotateAngleY about the horizontal axis, and matY turns by -rotateAngleX
        // about the rotated up vector.
        Matrix.rotateM(matX, 0, matX, 0, -rotateAngleY, axis[0], axis[1], axis[2]);
        Matrix.rotateM(matY, 0, matY, 0, -rotateAngleX, zAxisAfterRotate[0], zAxisAfterRotate[1], zAxisAfterRotate[2]);
        // mat1 = matY * matX, right-multiplied onto the start matrix, so the turn is applied in
        // the frame held at gesture start, not stacked on each earlier move.
        Matrix.multiplyMM(mat1, 0, matY, 0, matX, 0);
        Matrix.multiplyMM(mRotationMatrix, 0, mMatrixOnRotateStart, 0, mat1, 0);

        nativeSetOrientationMatrix(mStitchPtr, mRotationMatrix);
    }

    /**
     * Inserts a " -- " line break before every fourth value, so a 16-value matrix logs as four
     * rows.
     */
    private void printFloatArray(String prefix, float[]array) {
        String result = prefix + " ";
        for (int i = 0; i  < array.length; i++) {
            if (i % 4 == 0) {
                result += " -- \n";
            }
            result += " " + array[i];
        }
        Log.d(TAG, result);
    }


    /**
     * Roll accumulates in rotation[2] and is right-multiplied into the current matrix as
     * -deltaAngle about z, so it builds on every earlier turn.
     */
    @Override
    public void onRotateRoll(float deltaAngle) {
        if (mIsTracking) {
            return;
        }
        Log.d(TAG, "onRotateRoll delta " + deltaAngle + " cur roll " + rotation[2]);
        rotation[2] += deltaAngle;
        Matrix.rotateM(mRotationMatrix, 0, mRotationMatrix, 0, -deltaAngle, 0 , 0 , 1);
        nativeSetOrientationMatrix(mStitchPtr, mRotationMatrix);
    }

    @Override
    public void onRotateEnd(MotionEvent event) {

    }

    /**
     * Sets an absolute roll and passes -1 for dx and dy; mRotationMatrix is left unchanged.
     */
    public void setRotateRoll(float roll) {
        rotation[2] = roll;
        if (isInitialized()) {
            nativeSetOrientation(mStitchPtr, -1,-1, rotation[0], rotation[1], roll);
        }
    }

    /**
     * Returns the live array, not a copy.
     */
    public final float[] getRotation() {
        return rotation;
    }

    /**
     * Copies the first 16 values; an array shorter than 16 makes System.arraycopy throw
     * IndexOutOfBoundsException.
     */
    public void setOrientationMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, mRotationMatrix, 0, 16);
        nativeSetOrientationMatrix(mStitchPtr, mRotationMatrix);
    }

    public float getScaleFov() {
        return mScaleFov;
    }

    public float getDefaultFov() {
        return mDefaultFov;
    }

    @Override
    public void setSurfaceView(GLSurfaceView view) {
        super.setSurfaceView(view);
        // Frames are drawn only when a render is requested, not continuously.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated");
        // The native handle is created before the super call, only while the renderer is not
        // destroyed; a handle left from an earlier surface is released first.
        synchronized (this) {
            if (!mDestroyed) {
                if (mFlowAndColorThread != null) {
                    mFlowAndColorThread.quit();
                    mFlowAndColorThread = null;
                } else if (mStitchPtr != 0) {
                    nativeDestroy(mStitchPtr);
                }
                mStitchPtr = nativeInit();
            }
        }
        
        // Base setup runs after the handle exists; if destroy already ran, the rest of the setup
        // is skipped.
        super.onSurfaceCreated(unused, config);
        if(mDestroyed){
            Log.e(TAG, "destroy already called when onSurfaceCreated called");
            return;
        }
        // Source sizes are capped at the GL texture limit with a 2:1 height: a limit of 4096 with
        // a 5760-wide source gives 4096x2048.
        if (getMaxTextureWidth() < mMediaSourceWidth) {
            mMediaSourceWidth = getMaxTextureWidth();
            mMediaSourceHeight = getMaxTextureWidth() / 2;
        }
        // Re-applies the stored mode and angle; setFov forwards now that the handle is non-zero.
        nativeSetStitchMode(mStitchPtr, intStitchMode);
        setFov(mDefaultFov);

        // A new FBO texture id is generated on each surface creation and handed to the listener
        // before native code receives it.
        int[] fboTextures = new int[1];
        GLES20.glGenTextures(1, fboTextures, 0);
        mFBOTextureId = fboTextures[0];
        if (mFBOTextureListener != null) {
            mFBOTextureListener.onFBOTextureAvailable(mFBOTextureId);
        }

        // A positive type means setTexture supplied a texture; otherwise the base class external
        // OES texture is used.
        if (mTextureType > 0) {
            int texid = mTexture2DId;
            nativeSetTexture(mStitchPtr, texid, mFBOTextureId, mTextureType);
        } else {
            int textureId = getTextureId();
            nativeSetTexture(mStitchPtr, textureId, mFBOTextureId, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        }
        nativeSetMediaSourceSize(mStitchPtr, mMediaSourceWidth, mMediaSourceHeight);
        // The flow thread receives the handle and the current EGL context; creation is locked so
        // destroy cannot run between the check and the assignment.
        if (mIfUseOptFlow) {
            Log.d(TAG, "dbg useOptFlow true");
            synchronized (this) {
                if(!mDestroyed){
                    mFlowAndColorThread = new FlowAndColorThread(mStitchPtr, EGL14.eglGetCurrentContext());
                    mFlowAndColorThread.startThread();
                    mFlowAndColorThread.initOptDrag();
                }
            }
        }
        if (mSurfaceListener != null) {
            mSurfaceListener.onInitialize();
        }
        nativeSetInputEqui(mStitchPtr, mIsInputEqui);
    }
    
    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        super.onSurfaceChanged(unused, width, height);
        Log.d(TAG, "onSurfaceChanged w = " + width + " h= " + height);
        // A zero height keeps the previous ratio; 1920x1080 gives about 1.78. mSurfaceSize sizes
        // screenshots and crop math.
        if (height != 0) {
            mSurfaceViewRatio = width * 1f / height;
        }
        nativeResize(mStitchPtr, width, height);
        mSurfaceSize = new Size(width, height);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Base drawing runs first; native rendering uses the texture matrix the base class keeps.
        super.onDrawFrame(unused);
        if (mStitchPtr != 0) {
            nativeRender(mStitchPtr, mSurfaceTextureMatrix);
        }
    }

    @Override
    protected void onFrameAvailable() {
        // Only notifies the listener; drawing happens in onDrawFrame.
        if (mFBOTextureListener != null) {
            mFBOTextureListener.onVideoFrameAvailable();
        }
    }

    @Override
    public void onNewFrame() {
        // For a KdSurface the timestamp is shifted by its start time times 1000 (a start of
        // 2,000,000 adds 2,000,000,000), or sent as 0 once when its reset flag is set, and that
        // flag is then cleared.
        Log.d(TAG, "onNewFrame mStitchPtr " + mStitchPtr);
        checkInitialized(mStitchPtr);
        long timeStamp = mSurfaceTextureTimeStamp;
        if(this.getTextureSurface() instanceof KdSurface) {
            KdSurface sf = ((KdSurface)this.getTextureSurface());
            if(sf.getIsResetPts()){
                sf.resetPts(false);
                timeStamp = 0;
            }else{
                timeStamp = mSurfaceTextureTimeStamp + sf.getActualStartTimeUs() * 1000;
            }
        }
        nativeOnNewFrame(mStitchPtr, timeStamp, mSurfaceTextureMatrix);
        // After the frame reaches native code, the flow thread is told a drag update is pending.
        if (mFlowAndColorThread != null) {
            mFlowAndColorThread.setPendingDrag();
        }
    }

    /**
     * Values are stored even before initialization, so onSurfaceCreated can apply them.
     */
    public void setTexture(int textureId, int textureType) {
        mTextureType = textureType;
        mTexture2DId = textureId;
        if (isInitialized()) {
            nativeSetTexture(mStitchPtr, mTexture2DId, mFBOTextureId, mTextureType);
        }
    }

    /**
     * Loads the watermark on every call; GLUtil.loadTexture runs GL calls, so the GL context must
     * be current.
     */
    public void setWatermarkTextureId() {
        mWatermarkTextureId = GLUtil.loadTexture(mContext, R.drawable.logo1);
    }

    /**
     * Loads only when no id is held, and forwards only when the id is positive and a handle
     * exists.
     */
    public void setWatermarkTexture() {
        if (mWatermarkTextureId < 0) {
            mWatermarkTextureId = GLUtil.loadTexture(mContext, R.drawable.logo1);
        }
        if (mWatermarkTextureId > 0 && isInitialized()) {
            nativeSetWatermarkTexture(mStitchPtr, mWatermarkTextureId,
                    GLES20.GL_TEXTURE_2D);
        }
    }

    public void deleteWatermarkTexture() {
        if (isInitialized()) {
            nativeDeleteWatermarkTexture(mStitchPtr);
        }
    }

    public void setEquiMaskTextureId(int textureId) {
        Log.d(TAG, "setEquiMaskTextureId " + textureId);
        if (isInitialized()) {
            nativeSetEquiMaskTexture(mStitchPtr, textureId, GLES20.GL_TEXTURE_2D);
        }
    }

    /**
     * Only the argument is forwarded, when initialized; it must be non-null because its length is
     * logged first.
     */
    public void setColorFilterMatrix(float[] matrix) {
        float[] color_matrix1 = {
                0.2049297f, 0.40467966f, 0.054453127f, 0.0f,
                0.42578125f, 0.2049297f, 0.40467963f, 0.054453127f,
                0.0f, 0.6328125f, 0.2049297f, 0.40467966f,
                0.054453127f, 0.0f, 0.7265625f, 0.0f, 0.0f, 0.0f,
                1.0f, 0.0f
        };
        float[] color_matrix2 = {
                0.24099688f, 0.4759024f, 0.064036764f, 0.0f, 0.4140625f,
                0.17873546f, 0.35295326f, 0.0474929f, 0.0f, 0.6328125f,
                0.21216251f, 0.41896248f, 0.056375f, 0.0f, 0.7265625f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f
        };
        float[] color_matrix3 = {
                0.2049297f, 0.40467966f, 0.054453127f, 0.0f,
                0.42578125f, 0.2049297f, 0.40467963f, 0.054453127f,
                0.0f, 0.6328125f, 0.2049297f, 0.40467966f, 0.054453127f,
                0.0f, 0.7265625f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        };

        Log.d(TAG, "setColorFilterMatrix " + matrix.length);
        if (isInitialized()) {
            nativeSetColorFilterMatrix(mStitchPtr, matrix);
        }
    }

    public Size getSurfaceSize() {
        return mSurfaceSize;
    }

    public void capture(String filePath, CaptureListener listener) {
        // A new capture starts only when native code reports state 0. The buffer holds 4 bytes per
        // pixel, so 3840x1920 needs 29,491,200 bytes. Screenshots use a separate buffer.
        if (nativeGetCaptureState(mStitchPtr) == 0) {
            // Path and listener stay in fields until native code sends "capture_finish", when
            // captureFinish saves the buffer using them.
            mCaptureFilePath = filePath;
            mCaptureListener = listener;
            mByteBuffer = ByteBuffer.allocateDirect(mMediaSourceWidth * mMediaSourceHeight * 4);
            mByteBuffer.order(ByteOrder.nativeOrder());
            mByteBuffer.position(0);
            nativeCapture(mStitchPtr, mByteBuffer, mMediaSourceWidth, mMediaSourceHeight);
        }
    }

    /**
     * The buffer is sized from the current surface: 1080x1920 needs 8,294,400 bytes, and a surface
     * not yet sized gives an empty buffer.
     */
    public void screenshot(String filePath, CaptureListener listener) {
        int state = nativeGetScreenshotState(mStitchPtr);
        Log.d(TAG, "screenshot state " + state);

        if (state == 0) {
            mScreenshotFilePath = filePath;
            mScreenshotListener = listener;
            mScreenshotBuffer = ByteBuffer.allocateDirect(mSurfaceSize.getWidth() * mSurfaceSize.getHeight() * 4);
            mScreenshotBuffer.order(ByteOrder.nativeOrder());
            mScreenshotBuffer.position(0);
            nativeScreenshot(mStitchPtr, mScreenshotBuffer, mSurfaceSize.getWidth(), mSurfaceSize.getHeight());
        }
    }

    /**
     * Without a flow thread, mAutoDragMeshEnabled is left unchanged along with the drag state.
     */
    public void setAutoDragEnabled(boolean enabled) {
        Log.d(TAG, "dbg setAutoDragEnabled called " + enabled);
        synchronized (this) {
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
     * rect holds fractions of the surface and becomes a centre offset in [-1,1] with y up, plus a
     * size ratio. On 1000x800, (0.5,0,1,0.5) gives pixels (500,0,1000,400) and centre (750,200),
     * so x = 0.5, y = 0.5 and both scales are 0.5.
     */
    public void updateCropRect(RectF rect, boolean ifubo) {
        Log.d(TAG, "updateCropRect " + rect + " mSurfaceSize " + mSurfaceSize);
        Rect cropRect = new Rect();
        cropRect.set(new Rect((int)(rect.left * mSurfaceSize.getWidth()),
                (int)(rect.top * mSurfaceSize.getHeight()),
                (int)(rect.right * mSurfaceSize.getWidth()),
                (int)(rect.bottom * mSurfaceSize.getHeight())
        ));
        Log.d(TAG, "mCropRect " + cropRect);

        float x = (cropRect.centerX() - mSurfaceSize.getWidth() / 2) * 2f / mSurfaceSize.getWidth();
        float y = (mSurfaceSize.getHeight() / 2 - cropRect.centerY()) * 2f / mSurfaceSize.getHeight();
        float scaleX = cropRect.width() * 1f / mSurfaceSize.getWidth();
        float scaleY = cropRect.height() * 1f / mSurfaceSize.getHeight();
        nativeUpdateCropRect(mStitchPtr,x , y, scaleX, scaleY);
    }

    /**
     * Without a handle it logs and returns; otherwise the stored VR flag goes to native code with
     * the eye matrices.
     */
    public void setEyeView(int eye, float[] eyeMatrix, float[] perspective) {
        if (mStitchPtr == 0) {
            Log.e(TAG, "stitch render not init ");
            return;
        }
        nativeSetVrMode(mStitchPtr, mVrMode, eye, eyeMatrix, perspective);
    }

    public void setIsTrackView(boolean isTrackView) {
        checkInitialized(mStitchPtr);
        nativeSetTrackView(mStitchPtr, isTrackView);
    }

    public void setVrMode(boolean useVr) {
        mVrMode = useVr;
    }

    /**
     * The type is stored before checkInitialized, so it is kept whatever that check does.
     */
    public void setOutputType(int type) {
        Log.e(TAG, "setOutputType " + type);
        mOutputType = type;
        checkInitialized(mStitchPtr);
        nativeSwitchOutput(mStitchPtr, mOutputType);
    }

    public void registerOutputTypeArray(int[] outputTypes) {
        checkInitialized(mStitchPtr);
        nativeRegisterOutputType(mStitchPtr, outputTypes);
    }

    public boolean isInitialized() {
        Log.d(TAG, "isInitialized " + mStitchPtr);
        return mStitchPtr != 0;
    }

    /**
     * The stitcher must be non-null, because its native pointer is read directly.
     */
    public void setQooCamStitcherPtr(QooCamStitcher qooCamStitcher) {
        nativeSetQooCamStitcherPtr(mStitchPtr, qooCamStitcher.getNativePtr());
    }

    public void setColorCorrectionEnable(boolean enable) {
        nativeSetColorCorrectionEnable(mStitchPtr, enable);
    }

    public void set3DEquiMono(boolean isMono) {
        nativeSetIs3DEquiMono(mStitchPtr, isMono);
    }

    public void setPanoFilterType (int type) {
        if (isInitialized()) {
            nativeSetFilterType(mStitchPtr, type);
        }
    }

    public void setCurrentFrameAlpha(float alpha) {
        Log.d(TAG, "setCurrentFrameAlpha " + alpha);
        nativeSetCurrentFrameAlpha(mStitchPtr, alpha);
    }

    public void setFrameBlend(float blend, boolean enable) {
        nativeSetFrameBlendAlpha(mStitchPtr, blend, enable);
    }

    /**
     * Saves on a new thread sized from mSurfaceSize at run time; the listener gets onComplete with
     * the path or onError with the message, on that thread.
     */
    private void screenshotFinish() {
        Log.d(TAG, "screenshotFinish mSurfaceSize " + mSurfaceSize);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtil.saveImage(mScreenshotBuffer, mSurfaceSize.getWidth(),
                            mSurfaceSize.getHeight(), mScreenshotFilePath, true);
                    Log.d(TAG, " file name "+mScreenshotFilePath);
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
        });
        thread.start();
    }

    /**
     * Same flow as screenshotFinish, but uses the capture buffer at the media source size.
     */
    private void captureFinish() {
        Log.d(TAG, "captureFinish");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtil.saveImage(mByteBuffer, mMediaSourceWidth,
                            mMediaSourceHeight, mCaptureFilePath, true);
                    Log.d(TAG, " file name "+mCaptureFilePath);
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
        });
        thread.start();
    }

    /**
     * Clears tracking in Java only; any exception thrown by the listener is caught and printed.
     */
    private void trackLost() {
        Log.d(TAG, "track lost");
        mIsTracking = false;
        try {
            if (mSmartTrackListener != null) {
                mSmartTrackListener.onTrackLost();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the matrix as four rows of four, so it needs at least 16 values, then hands it to the
     * listener unchanged.
     */
    public void trackSuccessFromNative(float[] matrix, long pts, float centerShift) {
        Log.d(TAG, "pts: " + pts + "centerShift = " + centerShift +
                " trackSuccessFromNativeMatrix = ");
        for (int i = 0; i < 4; i++) {
            int j = i * 4;
            Log.d(TAG, "["+matrix[j]+"]["+matrix[j+1]
                    +"]["+matrix[j+2]+"]["+matrix[j+3]+"]");
        }

        if (mSmartTrackListener != null) {
            mSmartTrackListener.onTrackSuccess(pts, centerShift, matrix);
        }
    }

    /**
     * Dispatches native completion messages by text; "track_success" and unknown messages are only
     * logged.
     */
    public void taskFinishedFromNative(String msg) {
        Log.d(TAG, "dbg taskFinishedFromNative " + msg );
        switch (msg) {
            case "screen_shot_finish":
                screenshotFinish();
                break;
            case "capture_finish":
                captureFinish();
                break;
            case "track_lost":
                trackLost();
                break;
            case "track_success":
                Log.d(TAG, "omit");
                break;
            default:
                Log.d(TAG, "msg = " + msg);
        }
    }

    /**
     * Each native method takes the handle from nativeInit as its first argument.
     */
    private native long nativeInit();

    private native void nativeDestroy(long ptr);

    private native void nativeSetStitchMode(long ptr, int stitchMode);

    private native void nativePrepMedia(long ptr);

    private native void nativeMediaReady(long ptr);

    private native void nativeSetFov(long ptr, float mScaleFov);

    private native void nativeSetBackViewEnable(long ptr, boolean enable);

    private native void nativeSetGlobeCenterShift(long ptr, float shift);
    private native float nativeGetGlobeCenterShift(long ptr);

    private native void nativeSetTexture(long ptr, int texId, int fboTexId, int textureType);

    private native void nativeSetMediaSourceSize(long ptr, int width, int height);

    private native void nativeSetWatermarkTexture(long ptr, int texId, int textureType);

    private native void nativeDeleteWatermarkTexture(long ptr);

    private native void nativeSetEquiMaskTexture(long ptr, int texId, int textureType);

    private native void nativeSetColorFilterMatrix(long ptr, float[] matrix);

    private native void nativeResize(long ptr, int w, int h);

    private native void nativeSetOrientation(long ptr, float dx, float dy, float rotateX, float rotateY, float roll);

    private native void nativeOnNewFrame(long ptr, long mSurfaceTextureTimeStamp,float[] textureMatrix);

    private native void nativeRender(long ptr, float[] mSurfaceTextureMatrix);

    private native void nativeOnOffTracking(long ptr, boolean trackingFlag);

    private native void nativeCapture(long ptr, ByteBuffer buffer, int w, int h);

    private native int nativeGetCaptureState(long ptr);

    private native void nativeScreenshot(long ptr, ByteBuffer buffer, int w, int h);

    private native int nativeGetScreenshotState(long ptr);

    private native void nativeSwitchOutput(long ptr, int type);

    private native void nativeRegisterOutputType(long ptr, int[] types);

    private native void nativeSetTrackView(long ptr, boolean isMainView);

    private native void nativeUpdateCropRect(long ptr, float x, float y, float scaleX, float scaleY);

    private native void nativeSetVrMode(long ptr, boolean useVr, int eye, float[] eyeMatrix, float[] perspectiveM);

    private native void nativePrepareStabilization(long ptr, String filePath, int videoRotation, float videoFov);

    private native void nativeSetQooCamStitcherPtr(long ptr, long mPtr);

    private native void nativeSetColorCorrectionEnable(long ptr, boolean enable);

    private native void nativeSetIs3DEquiMono(long mStitchPtr, boolean isMono);

    private native void nativeSetFilterType(long ptr, int type);

    private native void nativeSetCurrentFrameAlpha(long ptr, float alpha);

    private native void nativeSetOrientationMatrix(long ptr, float[] matrix);

    private native void nativeSetFrameBlendAlpha(long ptr, float blend, boolean enable);
    private native void nativeSetInputEqui(long ptr, boolean isEqui);

    /**
     * onTrackStart and onTrackStop come from onOffTracking, onTrackLost from trackLost, and
     * onTrackSuccess from trackSuccessFromNative.
     */
    public static interface SmartTrackListener {
        public void onTrackSuccess(long pts, float centerShift, float[] matrix);
        public void onTrackLost();
        public void onTrackStart();
        public void onTrackStop();
    }

    /**
     * onFBOTextureAvailable gets each new FBO texture id from onSurfaceCreated, and
     * onVideoFrameAvailable is called from onFrameAvailable.
     */
    public static interface FBOTextureListener {
        public void onFBOTextureAvailable(int textureId);
        public void onVideoFrameAvailable();
    }

    /**
     * Stored by setOnAutoCalibThreadCreatedListener in mOnAutoCalibThreadCreatedListener.
     */
    public static interface OnAutoCalibThreadCreatedListener {
        public void onAutoCalibThreadCreated();
    }
}
