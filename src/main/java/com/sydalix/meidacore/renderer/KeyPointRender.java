/*
 * Wraps a stitching renderer that is built when the GL surface is created and that draws each
 * frame with a camera posture (field of view, rotation matrix, globe center shift). The posture is
 * interpolated from a list of time-stamped key points at the frame's timestamp. An empty point
 * list instead queues a one-time reset posture. Settings such as output type, mask path, color
 * filter and stitcher are read only in the renderer's initialize callback, so they must be set
 * before that callback runs. onSurfaceChanged, setPosture and updateSurfaceTexture assume
 * onSurfaceCreated has already run, because they call the renderer without a null check.
 */
package com.sydalix.meidacore.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.transform.ITransformRender;
import com.sydalix.meidacore.transform.PlanetPosture;
import com.sydalix.meidacore.transform.Posture;
import com.sydalix.meidacore.transform.RenderConfig;
import com.sydalix.meidacore.transform.timepoint.TimePoint;
import com.sydalix.meidacore.transform.timepoint.TimePointUtil;
import com.sydalix.meidacore.util.GLUtil;
import com.sydalix.meidacore.view.KdSurface;

import java.util.ArrayList;
import java.util.List;

/**
 * 关键点渲染器，有中心点，内部使用插值
 */
public class KeyPointRender implements ITransformRender {
    private static final String TAG = "KeyPointRender";
    /**
     * Replaced by setPoints with the caller's list reference. It is read in onDrawFrame to
     * interpolate the posture.
     */
    private List<TimePoint> mListPoints = new ArrayList<TimePoint>();
    private StitchRenderer mStitchRenderer = null;
    private InputListener mInputListener = null;
    /**
     * Source frame size passed to RenderBuilder when the stitch renderer is built, fixed here at a
     * 2:1 ratio.
     */
    private int srcWidth = 3840;
    private int srcHeight = 1920;
    private Context mContext = null;
    private String mVideoPath = null;
    private QooCamStitcher mQooCamStitcher = null;
    private int mTextureId;
    private int mOutputType = StitchRenderer.OUTPUT_EQUI;
    private float mFov = 100;
    /**
     * Held by onSurfaceCreated and onSurfaceChanged so that a resize does not run while the
     * renderer is still being built.
     */
    private Object mInitMutex = new Object();

    /**
     * One-shot posture set by setPoints for an empty list. The first onDrawFrame that gets no
     * interpolated point consumes it and clears it.
     */
    private PlanetPosture mResetPosture = null;
    private String mEquiMaskPath = null;
    protected float[] mColorFilterMatrix = null;
    private RenderConfig mConfig = new RenderConfig();

    public KeyPointRender(Context context) {
        mContext = context;
    }

    public void setVideoPath(String path) {
        mVideoPath = path;
    }

    public void setOutputType(int outputType) {
        mOutputType = outputType;
    }

    public void setFov(float fov) {
        mFov = fov;
    }

    /**
     * 返回第二路输入的surface
     */
    public Surface getSurface2() {
        // Null when the built renderer is a single-input type, or before onSurfaceCreated.
        if (mStitchRenderer instanceof DoubleInputTextureRender) {
            return ((DoubleInputTextureRender)mStitchRenderer).getSurface2();
        }
        return null;
    }

    @Override
    public void onSurfaceCreated() {
        synchronized (mInitMutex) {
            Log.d(TAG, "onSurfaceCreated ");
            // The input texture count comes from mConfig, so setRenderConfig must be called before
            // this to change which renderer is built.
            mStitchRenderer = RenderBuilder.buildStitchRender(mConfig.inputTextureCount,
                    mContext, srcWidth, srcHeight);
            mStitchRenderer.setFov(mFov);
            mStitchRenderer.setDragFlowInterval(10000);
            mStitchRenderer.setTextureSurfaceListener(new Renderer.TextureSurfaceListener() {
                @Override
                public void onSurfaceCreated(Surface surface) {
                    Log.d(TAG, "onSurfaceCreated mInputListener= " + mInputListener);
                    if (mInputListener != null) {
                        mInputListener.onInputSurfaceCreated(surface);
                    }
                }

                @Override
                public void onInitialize() {
                    Log.d(TAG, "onInitialize mOutputType " + mOutputType);
                    // setupRenderConfig below sets config.projectionOutputType again.
                    // setRenderConfig keeps the two equal, but if setOutputType was called after
                    // it, the config value wins.
                    mStitchRenderer.setOutputType(mOutputType);
                    if (mEquiMaskPath != null) {
                        int equiMaskTextureId = GLUtil.loadTextureFromPath(mContext, mEquiMaskPath);
                        // A negative id means the mask failed to load, and the mask is then
                        // skipped.
                        if (equiMaskTextureId >= 0) {
                            mStitchRenderer.setEquiMaskTextureId(equiMaskTextureId);
                        }
                    }
                    if (mColorFilterMatrix != null) {
                        mStitchRenderer.setColorFilterMatrix(mColorFilterMatrix);
                    }
                    setupRenderConfig(mConfig, mStitchRenderer);
                    // Mono 3D equirectangular mode is switched on only for OUTPUT_3D_PLANET.
                    if (mOutputType == StitchRenderer.OUTPUT_3D_PLANET) {
                        mStitchRenderer.set3DEquiMono(true);
                    }
                    // Auto drag is enabled only when a stitcher was supplied.
                    if (mQooCamStitcher != null) {
                        mStitchRenderer.setQooCamStitcherPtr(mQooCamStitcher);
                        mStitchRenderer.setAutoDragEnabled(true);
                    }

                    if (mInputListener != null) {
                        // The listener is told last, once every setting above has been applied.
                        mInputListener.onRenderPrepared();
                    }
                }
            });

            mStitchRenderer.addFBOTextureListener(new StitchRenderer.FBOTextureListener() {
                @Override
                public void onFBOTextureAvailable(int texId) {
                    Log.d(TAG, "onFBOTextureAvailable ");
                }

                @Override
                public void onVideoFrameAvailable() {
                    Log.d(TAG, "onVideoFrameAvailable mInputListener= " + mInputListener);
                    if (mInputListener != null) {
                        if (mStitchRenderer != null) {
                            // The frame time comes from the renderer's SurfaceTexture and is
                            // forwarded to the listener.
                            long timestamp = mStitchRenderer.getSurfaceTexture().getTimestamp();
                            mInputListener.onNewFrame(timestamp);
                        }
                    }
                }
            });

            mStitchRenderer.onSurfaceCreated(null, null);

            LogU.d("mStitchRenderer " + mStitchRenderer + " this " + this);
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        synchronized (mInitMutex) {
            Log.d(TAG, "onSurfaceChanged w= " + width + " h= " + height + " mStitchRenderer " + mStitchRenderer + " this " + this);
            // Assumes onSurfaceCreated has run; before that mStitchRenderer is null.
            mStitchRenderer.onSurfaceChanged(null, width, height);
        }
    }

    @Override
    public void setFrameBlend(float currentFrameAlpha, boolean disable3D) {
        if (mStitchRenderer != null) {
            mStitchRenderer.setFrameBlend(currentFrameAlpha, disable3D);
        }
    }

    @Override
    public void setRenderConfig(RenderConfig config) {
        mConfig = config;
        // The output type follows the new config, so a later setPoints picks its reset fov from
        // this value.
        mOutputType = mConfig.projectionOutputType;
    }

    @Override
    public RenderConfig getRenderConfig() {
        return mConfig;
    }

    private void setupRenderConfig(RenderConfig config, StitchRenderer render) {
        render.setIfUseOptFlow(config.flowEnable);
        render.setColorCorrectionEnable(config.colorCorrection);
        render.setPanoFilterType(config.filterType);
        render.setOutputType(config.projectionOutputType);
        render.setInputEqui(config.isInputEquirectangular);
        render.setBeauty(config.smoothness, config.brightness);
    }

    @Override
    public void onDrawFrame(float mtx[], long timestampNano) {
        LogU.d("onDrawFrame start");
        if (mStitchRenderer == null) {
            Log.d(TAG, "onDrawFrame stitchRender is null");
            return;
        }
        // Each frame clears to opaque black and draws with depth testing using LEQUAL.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glClearColor(0f, 0f, 0f, 1.0f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        if (mStitchRenderer.getTextureSurface() instanceof KdSurface) {
            LogU.d("timestampNano = " + timestampNano
                    + " startTimeUs = " + ((KdSurface) mStitchRenderer.getTextureSurface()).getActualStartTimeUs() * 1000L);
            // The start time is in microseconds and is scaled to nanoseconds to shift the frame
            // onto the media timeline. For example, a start of 2,000,000 µs and a frame at
            // 500,000,000 ns give 2,500,000,000 ns.
            timestampNano += ((KdSurface) mStitchRenderer.getTextureSurface()).getActualStartTimeUs() * 1000L;
        }

        // The key points are looked up in microseconds, so 2,500,000,000 ns becomes 2,500,000 µs.
        // A null result is handled below.
        TimePoint position = TimePointUtil.interpolate(timestampNano / 1000L, mListPoints);

        LogU.d(" position " + position);
        // The reset posture is used only when interpolation gives nothing, and it is cleared so
        // that it applies to a single frame.
        if (position == null && mResetPosture != null) {
            position = new TimePoint();
            position.center_shift = mResetPosture.getCenterShift();
            position.fov = mResetPosture.getFov();
            position.rotate_matrix = mResetPosture.getRotateMatrix();
            mResetPosture = null;
        }
        // With no point and no reset, the renderer keeps whatever posture it had from earlier
        // frames.
        if (position != null) {
            mStitchRenderer.setFov(position.fov);
            mStitchRenderer.setOrientationMatrix(position.rotate_matrix);
            mStitchRenderer.setGlobeCenterShift(position.center_shift);
        }
        Log.d(TAG, "onDrawFrame start 22222 ");
        mStitchRenderer.onDrawFrame(null);
        Log.d(TAG, "onDrawFrame end");
    }

    @Override
    public void setSurfaceMatrix(float[] surfaceMatrix) {

    }

    @Override
    public void release() {
        if (mStitchRenderer != null) {
            mStitchRenderer.destroy();
            mStitchRenderer = null;
        }
    }

    @Override
    public void setPosture(Posture posture) {
        // Calls the renderer directly, so it needs onSurfaceCreated to have run first.
        mStitchRenderer.onRotate(-1f, -1f, posture.yaw, posture.pitch);
    }

    @Override
    public void setPoints(List<TimePoint> points) {
        mListPoints = points;
        // An empty list queues a reset: identity rotation, center shift 0.70, and a fov picked
        // from mOutputType as it stands at this call. A null list throws here.
        if (points.size() == 0) {
            mResetPosture = new PlanetPosture();
            float[] matrix = new float[16];
            Matrix.setIdentityM(matrix, 0);
            mResetPosture.setRotateMatrix(matrix);
            mResetPosture.setCenterShift(0.70f);
            // OUTPUT_3D_PLANET uses a 90 degree reset fov, every other type 100.
            if (mOutputType == StitchRenderer.OUTPUT_3D_PLANET) {
                mResetPosture.setFov(90f);
            } else {
                mResetPosture.setFov(100f);
            }
        }
    }

    @Override
    public void onFrameAvailable() {

    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        if (mStitchRenderer != null) {
            return mStitchRenderer.getSurfaceTexture();
        }
        return null;
    }

    @Override
    public void updateTextureImages() {
        // A double-input renderer updates both of its inputs. Otherwise the single SurfaceTexture
        // is updated, and nothing happens before creation.
        if (mStitchRenderer instanceof DoubleInputTextureRender) {
            ((DoubleInputTextureRender)mStitchRenderer).updateTextureImages();
        } else if (getSurfaceTexture() != null) {
            getSurfaceTexture().updateTexImage();
        }
    }

    @Override
    public void updateSurfaceTexture() {
        // Needs the renderer to exist; no null check is made.
        mStitchRenderer.updateSurfaceTexture();
    }

    @Override
    public void setTexture(int textureType, int textureID) {
        mTextureId = textureID;
    }

    @Override
    public void setInputListener(InputListener listener) {
        Log.d(TAG, "setInputListener ");
        mInputListener = listener;
    }

    public void setQooCamStitcher(QooCamStitcher QooCamStitcher) {
        mQooCamStitcher = QooCamStitcher;
    }

    /**
     * 设置当前帧和上一帧的透明度混合
     */
    public void setCurrentFrameAlpha(float alpha) {
        if (mStitchRenderer != null) {
            // Does nothing before onSurfaceCreated, and the value is not kept for later.
            mStitchRenderer.setCurrentFrameAlpha(alpha);
        }
    }

    public void setEquiMaskPath(String equiMaskPath) {
        // Read only in the initialize callback, so it must be set before initialization to take
        // effect.
        mEquiMaskPath = equiMaskPath;
    }

    public void setColorFilterMatrix(float[] colorFilterMatrix) {
        // Like the mask path, applied only during initialization, and only when not null.
        mColorFilterMatrix = colorFilterMatrix;
    }
}
