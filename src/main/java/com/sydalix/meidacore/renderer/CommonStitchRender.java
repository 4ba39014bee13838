/*
 * Wraps a StitchRenderer behind the ITransformRender interface: it builds the renderer from a
 * RenderConfig and forwards surface, frame, texture and posture calls to it. setRenderConfig has
 * to come before onSurfaceCreated, which uses the renderer without a null check. Settings that
 * arrive before the renderer is initialized are cached in fields and replayed later. Texture, flow
 * and input type are replayed in onSurfaceCreated; 3D mono mode, config values, posture and the
 * QooCam stitcher are replayed in the renderer's onInitialize callback. Video frames reach the
 * input listener with their SurfaceTexture timestamp, while onFrameAvailable and onDrawFrame drive
 * the renderer from the GL side.
 */
package com.sydalix.meidacore.renderer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.transform.ITransformRender;
import com.sydalix.meidacore.transform.PlanetPosture;
import com.sydalix.meidacore.transform.Posture;
import com.sydalix.meidacore.transform.RenderConfig;
import com.sydalix.meidacore.transform.timepoint.TimePoint;

import java.util.ArrayList;
import java.util.List;

public class CommonStitchRender implements ITransformRender {

    private static final String TAG = "CommonStitchRender";
    private float[] mSurfaceMatrix = new float[16];
    private StitchRenderer mStitchRenderer = null;
    private InputListener mInputListener = null;
    private Context mContext = null;
    /**
     * The source size defaults to 3840x1920, but every constructor overwrites it, and it is passed
     * to RenderBuilder when a config builds the renderer.
     */
    private int sourceMediaWidth = 3840;
    private int sourceMediaHeight = 1920;
    /**
     * The output type starts at 1 and is replaced both by a config's projectionOutputType and by
     * setOutputType; setupRenderConfig then applies it to the renderer.
     */
    private int mOutputType = 1;
    private List<String> listLensParams = new ArrayList<>();
    private boolean frameAvailable = false;
    private boolean mEnableFlow = false;
    /**
     * Holds the last posture given to setPosture, so that onInitialize can apply it once the
     * renderer is ready.
     */
    private Posture mInitPosture = null;
    private Size mSurfaceSize = null;
    /**
     * Holds the texture type and id from setTexture for replay in onSurfaceCreated; -1 means
     * setTexture was never called.
     */
    private  int mTextureType = -1;
    private  int mTextureId = -1;
    private QooCamStitcher mQooCamStitcher = null;
    private boolean mIs3DEquiMono = false;
    private boolean mIsInputEqui = false;
    private  int mPanoFilterType = 0;
    private RenderConfig mRenderConfig = null;

    /**
     * Only the context and stitch size are stored here; the renderer itself is created later by
     * setRenderConfig.
     */
    public CommonStitchRender(Context context, int stitchWidth, int stitchHeight, boolean needConversiton) {
        mContext = context;
        sourceMediaWidth = stitchWidth;
        sourceMediaHeight = stitchHeight;

    }

    public CommonStitchRender(Context context, int stitchWidth, int stitchHeight) {
        this(context, stitchWidth, stitchHeight, false);
    }


    /**
     * If the renderer is already initialized, the type is applied at once and onFrameAvailable
     * forwards onNewFrame to the renderer; otherwise the stored value reaches the renderer later
     * through setupRenderConfig.
     */
    public void setOutputType(int type) {
        mOutputType = type;
        if (mStitchRenderer != null && mStitchRenderer.isInitialized()) {
            mStitchRenderer.setOutputType(mOutputType);
            onFrameAvailable();
        }
    }

    public void setOrientationMatrix(float[] matrix) {
        mStitchRenderer.setOrientationMatrix(matrix);
    }

    /**
     * The flag is kept for onSurfaceCreated and also decides whether onInitialize enables auto
     * drag, even though setupRenderConfig then sets the renderer's flow from config.flowEnable.
     */
    public void setFlowEnable(boolean enable) {
        mEnableFlow = enable;
        if (mStitchRenderer != null) {
            mStitchRenderer.setIfUseOptFlow(enable);
        }
    }

    @Override
    public void onSurfaceCreated() {

        // Replay happens only for a positive type, so with the default -1 no texture is passed.
        if (mTextureType > 0) {
            //make sure setTexture has be called before the following setTexture() is called
            mStitchRenderer.setTexture(mTextureId, mTextureType);
        }
        // These values are set before initialization; setupRenderConfig in onInitialize then
        // overwrites both with config.flowEnable and config.isInputEquirectangular.
        mStitchRenderer.setIfUseOptFlow(mEnableFlow);
        mStitchRenderer.setInputEqui(mIsInputEqui);

        // The renderer reports its input Surface and its readiness through this listener, and the
        // Surface goes straight to the input listener if one is set.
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
                Log.d(TAG, "onInitialize ");
                // Everything cached before initialization is applied here in order: the 3D mono
                // flag, the config values, the stored posture that setPosture could not apply yet,
                // then the stitcher. onRenderPrepared fires last, so the listener sees a fully
                // configured renderer.
                mStitchRenderer.set3DEquiMono(mIs3DEquiMono);
                setupRenderConfig(mRenderConfig, mStitchRenderer);
                if (mInitPosture != null) {
                    setPosture(mInitPosture);
                }
                if (mQooCamStitcher != null) {
                    mStitchRenderer.setQooCamStitcherPtr(mQooCamStitcher);
                    // Auto drag needs both a stitcher and mEnableFlow; with flow off, the stitcher
                    // is still set but auto drag is left untouched.
                    if (mEnableFlow){
                        LogU.d("start autoDrag in CommonStitchRender");
                        mStitchRenderer.setAutoDragEnabled(true);
                    }

                }
                if (mInputListener != null) {
                    mInputListener.onRenderPrepared();
                }
            }

        });
        // Of these two callbacks, only the video-frame one has an effect: it marks frameAvailable
        // and forwards the frame timestamp to the input listener.
        mStitchRenderer.addFBOTextureListener(new StitchRenderer.FBOTextureListener() {

            @Override
            public void onFBOTextureAvailable(int textureId) {
                Log.d(TAG, "onFBOTextureAvailable ");
            }

            @Override
            public void onVideoFrameAvailable() {
                Log.d(TAG, "onVideoFrameAvailable mInputListener= " + mInputListener);
                frameAvailable = true;
                if (mInputListener != null) {
                    // The timestamp falls back to 0 when the renderer has no SurfaceTexture,
                    // giving onNewFrame(0).
                    long frameTimestamp = 0;
                    if (mStitchRenderer.getSurfaceTexture() != null) {
                        frameTimestamp = mStitchRenderer.getSurfaceTexture().getTimestamp();
                    }
                    mInputListener.onNewFrame(frameTimestamp);
                }

            }
        });
        // The listeners are registered before this call, so any callback it raises already finds
        // them.
        mStitchRenderer.onSurfaceCreated(null, null);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // The size reaches the renderer only once it is initialized, but mSurfaceSize is recorded
        // either way.
        if (mStitchRenderer != null) {
            if (mStitchRenderer.isInitialized()) {
                mStitchRenderer.onSurfaceChanged(null, width, height);
            }
        }
        mSurfaceSize = new Size(width, height);
    }

    @Override
    public void onFrameAvailable() {
        LogU.d(" mStitchRenderer = " + mStitchRenderer);
        if (mStitchRenderer != null) {
            mStitchRenderer.onNewFrame();
        }

    }


    @Override
    public void setPoints(List<TimePoint> points) {

    }


    @Override
    public void updateSurfaceTexture() {

    }

    @Override
    public void onDrawFrame(float[] matrix, long timestamp) {
        Log.d(TAG, "onDrawFrame frameAvailable " + frameAvailable);

        // Clears to dark gray at half alpha before the renderer draws; exceptions thrown while
        // drawing are printed and not passed on to the caller.
        GLES20.glClearColor(0.1f, 0.1f, 0.1f, 0.5f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        try {
            mStitchRenderer.onDrawFrame(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        mStitchRenderer.destroy();
    }

    @Override
    public void setFrameBlend(float progress, boolean blend) {
        if (mStitchRenderer != null) {
            mStitchRenderer.setFrameBlend(progress, blend);
        }

    }


    /**
     * Every non-null config builds a new renderer, replacing any earlier one without destroying
     * it. The input texture count chooses the renderer type. Its projection type replaces any
     * earlier setOutputType; a later setOutputType replaces it.
     */
    @Override
    public void setRenderConfig(RenderConfig config) {
        mRenderConfig = config;
        if (mRenderConfig != null) {
            mOutputType = mRenderConfig.projectionOutputType;
            mStitchRenderer = RenderBuilder.buildStitchRender(mRenderConfig.inputTextureCount, mContext, sourceMediaWidth, sourceMediaHeight);
        }
    }

    @Override
    public RenderConfig getRenderConfig() {
        return mRenderConfig;
    }

    /**
     * Applies config values to the renderer from onInitialize. The watermark is decoded from the
     * logo path only when a path is given, and MonoRender subclasses also receive the whole
     * config.
     */
    private void setupRenderConfig(RenderConfig renderConfig, StitchRenderer renderer) {

        renderer.setIfUseOptFlow(renderConfig.flowEnable);
        renderer.setColorCorrectionEnable(renderConfig.colorCorrection);
        if (renderConfig.panoramaLogoPath != null) {
            renderer.setWatermarkTextureId(BitmapFactory.decodeFile(renderConfig.panoramaLogoPath));
            renderer.setWatermarkTexture();
        }

        renderer.setPanoFilterType(renderConfig.filterType);
        // Uses mOutputType rather than renderConfig.projectionOutputType: after a config with type
        // 2 followed by setOutputType(3), the renderer gets 3.
        renderer.setOutputType(mOutputType);
        renderer.setInputEqui(renderConfig.isInputEquirectangular);
        renderer.setBeauty(renderConfig.smoothness,renderConfig.brightness);
        if (renderer instanceof MonoRender){
            ((MonoRender)renderer).setRenderConfig(renderConfig);
        }

    }


    @Override
    public void setPosture(Posture posture) {
        if (mStitchRenderer != null) {
            if (mStitchRenderer.isInitialized()) {
                // A PlanetPosture sets the FOV, globe center shift and rotation matrix; any other
                // posture rotates by yaw and pitch, passing -1 as the first two onRotate
                // arguments.
                if (posture instanceof PlanetPosture) {
                    mStitchRenderer.setFov(((PlanetPosture) posture).getFov());
                    mStitchRenderer.setGlobeCenterShift(((PlanetPosture) posture).getCenterShift());
                    mStitchRenderer.setOrientationMatrix(((PlanetPosture) posture).getRotateMatrix());
                } else {
                    mStitchRenderer.onRotate(-1.0f, -1.0f, posture.yaw, posture.pitch);
                }

            }
        }
        // The posture is stored even when it was applied, so a renderer that initializes later
        // still gets the latest one in onInitialize.
        mInitPosture = posture;
    }

    public void setCropRect(RectF cropRect) {
        mStitchRenderer.updateCropRect(cropRect, false);
    }

    @Override
    public void setSurfaceMatrix(float[] matrix) {
        mSurfaceMatrix = matrix;
    }

    public void setFov(float fov) {
        if (mStitchRenderer != null) {
            mStitchRenderer.setFov(fov);
        }
    }


    /**
     * Returns null unless the renderer takes two inputs.
     */
    public Surface getSurface2(){
        if (mStitchRenderer instanceof DoubleInputTextureRender){
            return ((DoubleInputTextureRender)mStitchRenderer).getSurface2();
        }
        return null;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return mStitchRenderer.getSurfaceTexture();
    }

    @Override
    public void updateTextureImages() {
        // Dual-input renderers latch both textures themselves; otherwise the single SurfaceTexture
        // is latched with updateTexImage, which must run on the thread that owns the GL context.
        if (mStitchRenderer instanceof DoubleInputTextureRender) {
            ((DoubleInputTextureRender) mStitchRenderer).updateTextureImages();
        } else {
            getSurfaceTexture().updateTexImage();
        }
    }

    @Override
    public void setTexture(int textureType, int textureId) {
        if (mStitchRenderer != null) {
            // StitchRenderer.setTexture takes the id first, so the arguments are swapped here;
            // both values are also cached for onSurfaceCreated.
            mStitchRenderer.setTexture(textureId, textureType);
        }
        mTextureType = textureType;
        mTextureId = textureId;
    }

    @Override
    public void setInputListener(InputListener listener) {
        mInputListener = listener;
    }

    /**
     * The stitcher is only stored here and reaches the renderer in onInitialize, so one set after
     * initialization is not applied.
     */
    public void setQooCamStitcher(QooCamStitcher stitcher) {
        mQooCamStitcher = stitcher;
    }


    /**
     * Like the other setters, this checks the renderer for null.
     */
    public void set3DEquiMono(boolean is3DEquiMono) {
        // The flag is cached for onInitialize, which always applies it, so a value set before
        // initialization is not lost.
        mIs3DEquiMono = is3DEquiMono;
        if (mStitchRenderer != null && mStitchRenderer.isInitialized()) {
            mStitchRenderer.set3DEquiMono(is3DEquiMono);
        }
    }
}
