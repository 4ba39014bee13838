/*
 * Wraps a StitchRenderer as an ITransformRender. Settings such as output type, posture, flow,
 * texture and filter are kept in fields and pushed to the stitcher at once when it is ready.
 * Otherwise they are replayed from the onInitialize callback. onSurfaceCreated registers that
 * callback plus a frame listener and then starts the stitcher. Surface-created, prepared and
 * new-frame events are forwarded to the InputListener, which CombineRender uses to count rounds
 * across sub renders.
 */
package com.sydalix.qoocam.renderer;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.sydalix.apollo.sdk.transform.ITransformRender;
import com.sydalix.apollo.sdk.transform.PlanetPosture;
import com.sydalix.apollo.sdk.transform.Posture;
import com.sydalix.apollo.sdk.transform.timepoint.TimePoint;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.sdk.renderer.QooCamStitcher;
import com.sydalix.sdk.renderer.Renderer;
import com.sydalix.sdk.renderer.StitchRenderer;

import java.util.ArrayList;
import java.util.List;

public class CommonStitchRender implements ITransformRender {

    private static final String TAG = "CommonStitchRender";
    private float [] mSurfaceMatrix      = new float[16];

    private StitchRenderer mStitchRenderer = null;
    private InputListener mInputListener = null;

    private Context mContext = null;

    private int	sourceMediaWidth = 3840;
    private int	sourceMediaHeight = 1920;
    private int mOutputType = 1;

    private List<String> listLensParams = new ArrayList<String>();
    private boolean frameAvailable = false;

    private boolean mEnableFlow = false;

    private Posture mInitPosture = null;

    private Size mSurfaceSize = null;

    /**
     * -1 means no texture has been set; onSurfaceCreated reapplies the texture only when the type
     * is positive.
     */
    private int mTextureType = -1;
    private int mTextureId = -1;

    private QooCamStitcher mQooCamStitcher = null;
    private boolean mIs3DEquiMono = false;
    private boolean mIsInputEqui = false;
    private String mMediaPath = null;
    private int mMediaType = 1;

    private int mPanoFilterType = 0;



    /**
     * The stitcher is built here, so setters that call it without a null check are usable right
     * after construction.
     */
    public CommonStitchRender(Context context,int width,int height){

        mContext = context;
        sourceMediaWidth = width;
        sourceMediaHeight = height;
        mStitchRenderer = new StitchRenderer(mContext, sourceMediaWidth, sourceMediaHeight);
    }

    /**
     * When the stitcher is not yet initialised the type is only stored, and onInitialize applies
     * it. Otherwise it is applied at once and onFrameAvailable signals the stitcher's onNewFrame.
     */
    public void setOutputType(int type){
        mOutputType = type;
        if(mStitchRenderer != null &&mStitchRenderer.isInitialized()) {
            mStitchRenderer.setOutputType(mOutputType);
            onFrameAvailable();
        }
    }

    public void setOrientationMatrix(float[] mat){
        mStitchRenderer.setOrientationMatrix(mat);
    }

    public void setMediaPathandType(String path,int type){
        mMediaPath = path;
        mMediaType = type;
    }

    public void setFlowEnable(boolean enableFlow){
        mEnableFlow = enableFlow;
        if(mStitchRenderer != null)
            mStitchRenderer.setIfUseOptFlow(mEnableFlow);
    }

    /**
     * Replays the stored texture, flow and equirect input settings, then installs listeners before
     * starting the stitcher, so its callbacks can reach them.
     */
    @Override
    public void onSurfaceCreated() {
        if(mTextureType > 0)
            mStitchRenderer.setTexture(mTextureId,mTextureType);

        mStitchRenderer.setIfUseOptFlow(mEnableFlow);
        mStitchRenderer.setInputEqui(mIsInputEqui);
        mStitchRenderer.setTextureSurfaceListener(new Renderer.TextureSurfaceListener() {
            @Override
            public void onSurfaceCreated(Surface surface) {
                Log.d(TAG,"onSurfaceCreated mInputListener= "+mInputListener);
                if (mInputListener != null) {
                    mInputListener.onInputSurfaceCreated(surface);
                }

            }

            @Override
            public void onInitialize() {
                Log.d(TAG,"onInitialize ");
                mStitchRenderer.setOutputType(mOutputType);
                mStitchRenderer.set3DEquiMono(mIs3DEquiMono);
                mStitchRenderer.setColorCorrectionEnable(GlobalSetting.getInstance().isAWBSwitch());

                if(mPanoFilterType > 0)
                    mStitchRenderer.setPanoFilterType(mPanoFilterType);

                if (null != mInitPosture) {
                    setPosture(mInitPosture);
                }
                if (mQooCamStitcher != null) {
                    mStitchRenderer.setQooCamStitcherPtr(mQooCamStitcher);
                    if(mEnableFlow) {
                        LogU.d("start autoDrag in CommonStitchRender");
                        mStitchRenderer.setAutoDragEnabled(true);
                    }
                }
                if(mInputListener != null)
                    mInputListener.onRenderPrepared();

            }
        });

        mStitchRenderer.setFBOTextureListener(new StitchRenderer.FBOTextureListener() {
            @Override
            public void onFBOTextureAvailable(int textureId) {
                Log.d(TAG,"onFBOTextureAvailable ");
            }

            @Override
            public void onVideoFrameAvailable() {

                Log.d(TAG,"onVideoFrameAvailable mInputListener= "+mInputListener);
                frameAvailable = true;
                if (mInputListener != null) {
                    // Uses 0 when the stitcher has no SurfaceTexture.
                    long timestamp = 0L;
                    if(mStitchRenderer.getSurfaceTexture() != null)
                        timestamp = mStitchRenderer.getSurfaceTexture().getTimestamp();
                    mInputListener.onNewFrame(timestamp);
                }
            }
        });

        mStitchRenderer.onSurfaceCreated(null,null);

    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // Forwarded only after initialisation; the size is stored either way.
        if(mStitchRenderer != null && mStitchRenderer.isInitialized())
            mStitchRenderer.onSurfaceChanged(null,width,height);
        mSurfaceSize = new Size(width,height);

    }

    @Override
    public void setFrameBlend(float mix, boolean flag) {
        if(mStitchRenderer != null)
            mStitchRenderer.setFrameBlend(mix, flag);
    }

    @Override
    public void onFrameAvailable() {
        if(mStitchRenderer != null)
            mStitchRenderer.onNewFrame();
    }

    @Override
    public void onDrawFrame(float[] surfaceTextureMatrix , long timestampNano) {
        Log.d(TAG,"onDrawFrame frameAvailable "+frameAvailable);
        GLES20.glClearColor(0.1f, 0.1f, 0.1f, 0.5f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        mStitchRenderer.onDrawFrame(null);
    }

    @Override
    public void release() {
        mStitchRenderer.destroy();
    }

    /**
     * PlanetPosture sets field of view, centre shift and rotation matrix. Any other posture
     * rotates by yaw and pitch, with -1 passed for the first two arguments. The posture is always
     * stored so onInitialize can reapply the latest one.
     */
    @Override
    public void setPosture(Posture postureParams) {
        if (mStitchRenderer != null && mStitchRenderer.isInitialized()) {
            if (postureParams instanceof PlanetPosture) {
                mStitchRenderer.setFov(((PlanetPosture) postureParams).getFov());
                mStitchRenderer.setGlobeCenterShift(((PlanetPosture) postureParams).getCenterShift());
                mStitchRenderer.setOrientationMatrix(((PlanetPosture) postureParams).getRotateMatrix());
            } else {
                mStitchRenderer.onRotate(-1f, -1f, postureParams.yaw, postureParams.pitch);
            }
        }

        mInitPosture = postureParams;
    }

    @Override
    public void setPoints(List<TimePoint> pointsParams) {
    }

    public void setCropRect(RectF rect){
        mStitchRenderer.updateCropRect(rect, false);
    }

    @Override
    public void setSurfaceMatrix(float[] mat) {
        mSurfaceMatrix = mat;
    }


    @Override
    public void updateSurfaceTexture() {

    }

    public void setFov(float fov) {
        if(mStitchRenderer != null)
            mStitchRenderer.setFov(fov);
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return mStitchRenderer.getSurfaceTexture();
    }


    @Override
    public void setWatermarkTexture() {
        if (mStitchRenderer != null) {
            mStitchRenderer.setWatermarkTexture();
        }
    }

    /**
     * The stitcher takes the texture id first and the type second, the reverse of this method's
     * parameters.
     */
    @Override
    public void setTexture(int type, int textureId) {
        if(mStitchRenderer != null)
            mStitchRenderer.setTexture(textureId,type);

        mTextureType = type;
        mTextureId = textureId;
    }

    @Override
    public void setInputEqui(boolean isEqui){
        if (mStitchRenderer != null) {
            mStitchRenderer.setInputEqui(isEqui);
        }
        mIsInputEqui = isEqui;
    }

    @Override
    public void setInputListener(InputListener listener) {
        mInputListener = listener;
    }

    /**
     * Stabilisation follows the global setting right away, but the stitcher object reaches the
     * renderer only inside onInitialize, so it must be set before initialisation to be attached.
     */
    public void setQooCamStitcher(QooCamStitcher from) {
        mQooCamStitcher = from;
        if (mQooCamStitcher != null) {
            mQooCamStitcher.setStablizationEnable(GlobalSetting.getInstance().isStablizationSwitch());
        }
    }

    public void set3DEquiMono(boolean is2dEqui) {
        mIs3DEquiMono = is2dEqui;
        if (mStitchRenderer.isInitialized())
            mStitchRenderer.set3DEquiMono(is2dEqui);
    }

    /**
     * Only stored; onInitialize applies it, and only when it is above 0.
     */
    public void setPanoFilterType(int panoFilterType) {
        mPanoFilterType = panoFilterType;
    }
}
