/*
 * Combines several sub renders into one output, either drawing the first alone or blending the
 * first two through a dissolve or iris transition effect. All sub-render work is driven from
 * onDrawFrame. Sub renders added or removed from elsewhere are only queued, then set up or
 * released at the end of the next draw. updateRenders gives every sub render a counting listener,
 * so the outer InputListener hears surface-created, new-frame and prepared events once per round.
 * A round ends when the count matches the current list size.
 */
package com.sydalix.qoocam.renderer;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

import com.sydalix.apollo.sdk.gles.CircleShape;
import com.sydalix.apollo.sdk.gles.RectShape;
import com.sydalix.apollo.sdk.transform.ITransformRender;
import com.sydalix.apollo.sdk.transform.Posture;
import com.sydalix.apollo.sdk.transform.timepoint.TimePoint;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.renderer.transition.DissolveTransitionEffect;
import com.sydalix.qoocam.renderer.transition.ITransitionEffect;
import com.sydalix.qoocam.renderer.transition.IrisTransitionEffect;
import com.sydalix.qoocam.util.GLUtil;
import com.sydalix.qoocam.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * used to combine sub render into transitionEffect
 */

public class CombineRender implements ITransformRender {

    private InputListener mInputListener = null;
    /**
     * Draw order matters: index 0 is the first layer given to the transition and the source of
     * getSurfaceTexture and the reported frame timestamp.
     */
    private List<ITransformRender> mListRender = new ArrayList<>();

    int	mTextureId1;

    //标识是否使用视频重叠切换特效
    private float mSourceFrameAlpha = 1.0f;
    private ITransitionEffect mITransitionEffect = null;
    // 0: none, 1: dissolve, 2: iris
    private int mTransitionType = 0;

    /**
     * Hand-off slots filled by addPendingSubRender and releaseSubRender and consumed at the end of
     * onDrawFrame; each holds one render, so a second call before the next draw overwrites the
     * first.
     */
    private ITransformRender mPendingAddRender = null;
    private ITransformRender mPendingReleaseRender = null;

    CircleShape mCircleShape = null;
    RectShape mRectShape = null;
    private IAddSubRenderListener mIAddSubRenderListener = null;
    IrisTransitionEffect mIrisTransitionEffect = null;
    DissolveTransitionEffect mDisolveTransitionEffect = null;


    private int	mSurfaceWidth;
    private int	mSurfaceHeight;
    @Override
    public void onSurfaceCreated() {
        LogU.d(" onSurfaceCreated ");

        //创建子类的surfaceCreated
        for(ITransformRender render : mListRender) {
            render.onSurfaceCreated();
        }

        // The iris effect is created and initialised here, and onSurfaceChanged calls into it, so
        // onSurfaceCreated must run before onSurfaceChanged.
        mCircleShape = new CircleShape();
        mRectShape = new RectShape();

        mTextureId1 = GLUtil.loadTexture(Util.getContext(), R.drawable.album_icon);
        GLES20.glClearColor(0.0f, 0.1f, 0.1f, 0.5f);

        mIrisTransitionEffect = new IrisTransitionEffect();
        mIrisTransitionEffect.init();
        mDisolveTransitionEffect = new DissolveTransitionEffect();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        LogU.d("onSurfaceChanged  "+width + " height "+height);
        mSurfaceWidth = width;
        mSurfaceHeight = height;

        mIrisTransitionEffect.onSurfaceChanged(width, height);

        //通知子类的mSurfaceWidth/mSurfaceHeight
        for(ITransformRender render : mListRender) {
            render.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void setSurfaceMatrix(float[] mat) {

    }

    @Override
    public void setFrameBlend(float mix, boolean flag) {

    }

    @Override
    public void onDrawFrame(float[] surfaceTextureMatrix, long timestamp) {
        LogU.d("onDrawFrame timestampNano "  + timestamp);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glClearColor(0.1f, 0.1f, 0.1f, 0.5f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);

        // With two or more renders, type 1 picks dissolve and type 2 picks iris; any other type
        // keeps whichever effect was chosen on an earlier frame.
        if (mListRender.size() > 1) {
            //两路特效
            if(mTransitionType == 1){
                mITransitionEffect = mDisolveTransitionEffect;
            }else if(mTransitionType == 2) {
                mITransitionEffect = mIrisTransitionEffect;
            }
        } else {
            //单路，没有特效
            mITransitionEffect = null;
        }

        LogU.d("onDrawFrame  mListRender size " + mListRender.size() + " mITransitionEffect is null "+(mITransitionEffect == null));
        if (mListRender.size() > 1 && mITransitionEffect != null) {
            //走特效
            // 设置前景alpha
            mITransitionEffect.drawFrame(mListRender.get(0), mListRender.get(1), mSourceFrameAlpha);
        } else if (!mListRender.isEmpty()) {
            //走单路
            ITransformRender render = mListRender.get(0);
            // The single-render path forces full opacity, since a KeyPointRender may keep an alpha
            // left over from a transition.
            if(render instanceof KeyPointRender)
                ((KeyPointRender)render).setCurrentFrameAlpha(1);
            render.onDrawFrame(surfaceTextureMatrix, timestamp);
        }

        // Runs after drawing, so a newly added render is set up on the drawing thread and first
        // appears in the next frame.
        prepareNewRender();

        // Released only after this frame is drawn, so the render removed by releaseSubRender is
        // destroyed on the drawing thread.
        if(mPendingReleaseRender != null){
            mPendingReleaseRender.release();
            mPendingReleaseRender = null;
        }
    }

    /**
     * Posture, points, matrix and blend calls are not forwarded to sub renders; callers set these
     * on each sub render directly.
     */
    @Override
    public void setPosture(Posture postureParams) {

    }

    @Override
    public void setPoints(List<TimePoint> pointsParams) {

    }

    @Override
    public void onFrameAvailable() {
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        if (mListRender.size() < 1) {
            return null;
        }
        return mListRender.get(0).getSurfaceTexture();
    }

    /**
     * Indexes at or beyond the list size are ignored.
     */
    public void updateSurfaceTexture(int index){
        if(index < mListRender.size())
            mListRender.get(index).updateSurfaceTexture();
    }

    @Override
    public void updateSurfaceTexture() {

    }


    @Override
    public void setWatermarkTexture() {

    }

    @Override
    public void setTexture(int textureType, int texture) {

    }

    @Override
    public void setInputEqui(boolean isEqui) {

    }

    public void setOutputType(int type) {

    }

    @Override
    public void setInputListener(ITransformRender.InputListener listener) {
        mInputListener = listener;
    }

    @Override
    public void release() {
    }

    /**
     * Appends without calling onSurfaceCreated or updateRenders, so use it before onSurfaceCreated
     * and call updateRenders for the counting listeners to be installed.
     */
    public void addSubRender(ITransformRender subRender) {
        mListRender.add(subRender);
        LogU.d("addSubRender size "+mListRender.size());
    }

    /**
     * The render is only stored; prepareNewRender adds it during the next onDrawFrame and then
     * passes its input Surface to the listener.
     */
    public void addPendingSubRender(ITransformRender pendingRender,IAddSubRenderListener listener){
        mPendingAddRender = pendingRender;
        mIAddSubRenderListener = listener;
    }

    /**
     * Shared counters for all sub renders; each event increments the matching counter, and the
     * counter resets when it equals the list size.
     */
    int mRenderSurfaceCreateCount = 0;
    int mRenderPreparedCount = 0;
    int mRenderNewFrameCount =0;
    long mFirstRenderTimeStamp = 0;
    //播放的视频数量减少，需要回收render
    public void releaseSubRender(int index){
        if(index<mListRender.size() && mListRender.size()!=0) {
            mPendingReleaseRender = mListRender.get(index);
            mListRender.remove(index);
            LogU.d("after releaseSubRender "+index+" render size "+mListRender.size());
            if(mRenderNewFrameCount  == mListRender.size()) {
                mRenderNewFrameCount = 0;
                if(mInputListener != null)
                    mInputListener.onNewFrame(mFirstRenderTimeStamp);
            }
        }
    }

    private void prepareNewRender(){
        if(mPendingAddRender != null){
            mPendingAddRender.onSurfaceCreated();
            try {
                Thread.sleep(5);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Sized with the last values from onSurfaceChanged, which stay 0 if that has not been
            // called yet.
            mPendingAddRender.onSurfaceChanged(mSurfaceWidth,mSurfaceHeight);
            mListRender.add(mPendingAddRender);
            SurfaceTexture surfaceTexture = mPendingAddRender.getSurfaceTexture();
            Surface surface = new Surface(surfaceTexture);
            if(mIAddSubRenderListener != null)
                mIAddSubRenderListener.addSuccess(surface);
            mPendingAddRender = null;
            // Reinstalls listeners on every render, including the new one, so completion counts
            // use the new list size.
            updateRenders();
            LogU.d(" prepareNewRender size "+mListRender.size());
        }
    }

    /**
     * Returns the internal list itself, so changes made through it affect drawing and event
     * counting.
     */
    public final List<ITransformRender> getListRender() {
        return mListRender;
    }

    /**
     * Passed as the alpha argument to the transition effect on each frame where one is active.
     */
    public void setSourceFrameAlpha(float sourceFrameAlpha){
        LogU.d(" setSourceFrameAlpha "+sourceFrameAlpha);
        mSourceFrameAlpha = sourceFrameAlpha;
    }

    /**
     * 0 none, 1 dissolve, 2 iris; read at the next onDrawFrame.
     */
    public void setITransitionEffectType(int transition_type){
        mTransitionType = transition_type;
    }

    /**
     * Each render gets a new listener but all of them share the counters. With two renders, the
     * first onNewFrame stores its time and sets the count to 1. The second sets it to 2, which
     * equals the size, so the count resets and one onNewFrame is sent with render 0's
     * SurfaceTexture timestamp. A render that reports twice in one round counts twice.
     */
    public  void updateRenders(){
        for (ITransformRender render : mListRender) {
            render.setInputListener(new InputListener() {
                @Override
                public void onInputSurfaceCreated(Surface surface) {
                    mRenderSurfaceCreateCount++;
                    if (mRenderSurfaceCreateCount == mListRender.size()) {
                        mRenderSurfaceCreateCount = 0;
                        if(mInputListener != null)
                            mInputListener.onInputSurfaceCreated(surface);
                    }
                }

                @Override
                public void onNewFrame(long time) {
                    mRenderNewFrameCount++;

                    LogU.d("onNewFrame "+time+" render size "+mListRender.size() +" mRenderNewFrameCount "+ mRenderNewFrameCount);

                    if(mRenderNewFrameCount == 1)
                        mFirstRenderTimeStamp = time;
                    if (mRenderNewFrameCount == mListRender.size() ) {
                        mRenderNewFrameCount = 0;
                        if(mInputListener != null)
                            mInputListener.onNewFrame(mListRender.get(0).getSurfaceTexture().getTimestamp());
                    }
                }

                @Override
                public void onRenderPrepared() {
                    mRenderPreparedCount++;
                    LogU.d("onRenderPrepared  mRenderPreparedCount "+mRenderPreparedCount + " size"+mListRender.size());
                    if (mRenderPreparedCount == mListRender.size()) {
                        mRenderPreparedCount = 0;
                        if(mInputListener != null)
                            mInputListener.onRenderPrepared();
                    }
                }
            });
        }
    }

    public interface IAddSubRenderListener{
        void addSuccess(Surface input);
    }
}
