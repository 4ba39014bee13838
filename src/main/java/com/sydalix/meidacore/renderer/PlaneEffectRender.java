/*
 * Renders a source texture to the screen in up to three GL passes: convergence, then filter and
 * effects, then the final plane draw. In normal drawing the convergence shape draws into an
 * offscreen target. The filter and the stacked special effects then draw that target into a second
 * offscreen output target, and mShape draws the output target to the screen. While convergence is
 * being edited, only the convergence pass runs, straight to the screen. Both offscreen targets are
 * recreated whenever the surface size changes, and their ids are reset when a new GL context is
 * created. The convergence shape's callback feeds a horizontal disparity back into mShape, and
 * mShape's mode listener decides whether the convergence shape crops height.
 */
package com.sydalix.meidacore.renderer;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.sydalix.meidacore.gles.AbstractPlaneShape;
import com.sydalix.meidacore.gles.ConvergenceShape;
import com.sydalix.meidacore.gles.PlaneShape;
import com.sydalix.meidacore.util.GLUtil;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PlaneEffectRender extends AbstractPlaneShapeRender<PlaneShape> {

    private static final String TAG = "PlaneEffectRender";

    /**
     * Effects are drawn in list order on top of the filter output, so later entries land on top;
     * the list is protected and is also returned as-is by getSpecialEffects.
     */
    protected final List<SpecialEffectRenderer> mSpecialEffects = new ArrayList<SpecialEffectRenderer>();
    /**
     * Passed to the filter at the start of every filter pass, so a change takes effect on the next
     * drawn frame.
     */
    private int mFilterType = 0;

    private Context mContext;
    private final NativeFilter defaultFilter;

    //渲染输出
    private int mOutputFrameBufferId = -1;
    /**
     * The output target receives the filter and effect passes and is what onDraw puts on screen;
     * -1 means no target is allocated.
     */
    private int mOutputFrameTextureId = -1;

    /**
     * Set to identity at surface creation and used for textures this class owns (the offscreen
     * targets and the stereo-stab texture), which need no surface transform.
     */
    protected float[] mTextureMatrix = new float[16];

    protected final ConvergenceShape mConvergenceShape;
    //融合度渲染
    private int mConvergenceFrameBufferId = -1;
    /**
     * The convergence target holds the convergence pass when not editing and is the filter's
     * input; -1 means unallocated.
     */
    private int mConvergenceFrameTextureId = -1;

    private boolean mIsEditConvergence = false;//是否正在编辑融合度

    public PlaneEffectRender(Context context) {
        super(new PlaneShape(false));
        mContext = context;

        defaultFilter = new NativeFilter(mContext);

        mConvergenceShape = new ConvergenceShape(GLES20.GL_TEXTURE_2D);
        mConvergenceShape.setCallback(new ConvergenceShape.Callback() {
            @Override
            public void onDisRatioChanged(float disWidthRatio, float disHeightRatio) {
                // Disparity is the part of the content width removed by the ratio, truncated to
                // int: width 1920 and ratio 0.9 give 1920 - 1728 = 192.
                int disparity = (int) (mShape.getContentWidth() - mShape.getContentWidth()*disWidthRatio);
                mShape.setupParallelEyeRatio(disparity, mShape.getContentHeight());
            }
        });

        //当双目模式为单目时, 不crop
        mShape.setOnModeChangedListener(new AbstractPlaneShape.OnModeChangedListener() {
            @Override
            public void onModeChanged(int mode) {
                // Height cropping is on for every mode except single eye.
                mConvergenceShape.setCropHeight(mode!=AbstractPlaneShape.MODE_SINGLE_EYE);
            }
        });
    }

    public void setFilterType(int filterType){
        mFilterType = filterType;
    }

    public void addSpecialEffect(SpecialEffectRenderer specialEffectRenderer) {
        mSpecialEffects.add(specialEffectRenderer);
    }

    public void addAllSpecialEffect(List<SpecialEffectRenderer> renderers) {
        mSpecialEffects.addAll(renderers);
    }

    public SpecialEffectRenderer getSpecialEffect(int index){
        // An out-of-range index gives null rather than an exception.
        if(index<mSpecialEffects.size() && index>=0){
            return mSpecialEffects.get(index);
        }
        return null;
    }

    public void removeSpecialEffectAndRelease(int index) {
        if(index<mSpecialEffects.size() && index>=0){
            // The renderer is released only after it has left the list, so a later frame cannot
            // draw it.
            SpecialEffectRenderer renderer = mSpecialEffects.remove(index);
            if(renderer!=null){
                renderer.release();
            }
        }
    }

    /**
     * This is the live list, not a copy, so any change a caller makes here alters what the next
     * frame draws.
     */
    public List<SpecialEffectRenderer> getSpecialEffects() {
        return mSpecialEffects;
    }

    public void clearAndReleaseEffects(){
        if(!mSpecialEffects.isEmpty()){
            // Each non-null effect is released before the list is emptied.
            for(IEffect effect : mSpecialEffects){
                if(effect != null){
                    effect.release();
                }
            }
            mSpecialEffects.clear();
        }
    }

    public void setConvergence(float progress) {
        mConvergenceShape.setProgress(progress);
    }

    public float getConvergenceProgress() {
        return mConvergenceShape.getProgress();
    }

    public void setEditConvergence(boolean isEdit) {
        mIsEditConvergence = isEdit;
        mConvergenceShape.setEdit(isEdit);
    }

    public void setConvergenceStepPixel(float stepPixel) {
        mConvergenceShape.setStepPixel(stepPixel);
    }

    public void resetConvergence() {
        mConvergenceShape.reset();
    }

    public float getDisWidthRatio() {
        return mConvergenceShape.getDisWidthRatio();
    }

    public float getDisHeightRatio() {
        return mConvergenceShape.getDisHeightRatio();
    }

    public void setDisWidthRatio(float ratio) {
        // The caller passes the full ratio and the shape stores half of it: 0.2 becomes 0.1.
        mConvergenceShape.setHalfDisWidthRatio(ratio/2);
    }

    public void setDisHeightRatio(float ratio) {
        mConvergenceShape.setHalfDisHeightRatio(ratio / 2);
    }

    public void calculateCrop(int croppedWidth, int croppedHeight) {
        mConvergenceShape.calculateCrop(croppedWidth, croppedHeight);
    }


    @Override
    public void onDrawFrame(GL10 gl10) {
        // Clears the default framebuffer to opaque black and sets the full-surface viewport before
        // superOnDrawFrame runs.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glViewport(0, 0, mShape.getSurfaceWidth(), mShape.getSurfaceHeight());
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        superOnDrawFrame(gl10);


        // A screenshot runs the filter and effect pass on the unconverged source, not the
        // convergence target, and then calls saveImage(true). The output target it fills is
        // redrawn by the normal path below in the same frame.
        if (isScreenshot) {
            if (mEnableStereoStab) {
                onDrawEffect(GLES20.GL_TEXTURE_2D, getStereoStabFrameTextureId(), mTextureMatrix);
            } else {
                onDrawEffect(getTextureType(), getTextureId(), mSurfaceTextureMatrix);
            }
            saveImage(true);
        }

        // While editing, convergence is drawn straight to the screen (framebuffer 0), and the
        // filter, effects and onDraw are skipped. Otherwise the three passes run in order, each
        // reading the previous one's target.
        if (mIsEditConvergence) {
            onDrawConvergence(0);
        } else {
            onDrawConvergence(mConvergenceFrameBufferId);
            onDrawEffect(GLES20.GL_TEXTURE_2D, mConvergenceFrameTextureId, mTextureMatrix);
            onDraw(gl10);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);

        // The convergence shape is sized before the targets are rebuilt at the same width and
        // height.
        mConvergenceShape.surfaceChanged(width, height);

        // Both targets are recreated at the current surface size on every call.
        genConvergenceFBO(width, height);

        genOutputFBO(width, height);

        // Whatever binding the target creation left, drawing that follows goes to the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        // Objects of a previous context are gone, so the targets are created again.
        mOutputFrameBufferId = -1;
        mOutputFrameTextureId = -1;
        mConvergenceFrameBufferId = -1;
        mConvergenceFrameTextureId = -1;

        // Convergence shape GL objects belong to the current context, so they are set up again on
        // each creation.
        mConvergenceShape.init();

        if(defaultFilter!=null){
            // This initial texture is replaced on every filter pass, because onDrawEffect sets the
            // texture again.
            defaultFilter.setTextureId(getTextureType(), getTextureId());
        }

        Matrix.setIdentityM(mTextureMatrix, 0);

        // This initializes effects added before the context existed; effects added later are
        // initialized on their first draw in onDrawEffect.
        initSpecialEffects();
    }

    /**
     * A frameBufferId of 0 draws to the screen; any other value draws into that offscreen target.
     * With stereo stabilization on, the source is the 2D stab texture with the identity matrix;
     * otherwise it is the source texture with its surface matrix.
     */
    private void onDrawConvergence(int frameBufferId){
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glViewport(0, 0, mShape.getSurfaceWidth(), mShape.getSurfaceHeight());
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        if (mEnableStereoStab) {
            mConvergenceShape.setTextureType(GLES20.GL_TEXTURE_2D);
            mConvergenceShape.drawFrame(getStereoStabFrameTextureId(), mTextureMatrix);
        } else {
            mConvergenceShape.setTextureType(getTextureType());
            mConvergenceShape.drawFrame(getTextureId(), mSurfaceTextureMatrix);
        }
    }

    /**
     * The output target is cleared, then the filter draws the given texture, then each effect
     * draws over it with source-alpha blending. Any effect not yet initialized is initialized just
     * before its first draw.
     */
    private void onDrawEffect(int texType, int id, float[] mx) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOutputFrameBufferId);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glViewport(0, 0, mShape.getSurfaceWidth(), mShape.getSurfaceHeight());
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        NativeFilter filter = defaultFilter;
        if(filter!=null){
            filter.setTextureId(texType, id);
            filter.setTextureMatrix(mx);
            filter.setFilterType(mFilterType);
            filter.onDrawFilter();
        }

        if (!mSpecialEffects.isEmpty()) {
            for (IEffect specialEffect: mSpecialEffects) {
                if(!specialEffect.isInit()){
                    specialEffect.init();
                }
                specialEffect.onDraw();
            }
        }
    }

    private void initSpecialEffects() {
        if (!mSpecialEffects.isEmpty()) {
            for (IEffect specialEffect: mSpecialEffects) {
                if(!specialEffect.isInit()){
                    specialEffect.init();
                }
            }
        }
    }

    @Override
    protected void onDraw(GL10 gl) {
        // Only without a watermark does this rebind the screen and reset the viewport; with one,
        // the current binding and viewport stay as the previous pass left them.
        if (!isShowWatermark()) {
            GLES20.glViewport(0, 0, mShape.getSurfaceWidth(), mShape.getSurfaceHeight());
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        // The output target texture is drawn with the identity matrix because it is a plain 2D
        // texture this class rendered.
        mShape.drawFrame(mOutputFrameTextureId, mTextureMatrix);
    }

    /**
     * Deletes the existing framebuffer and texture if one is held, then creates new ones at the
     * given size. Because onSurfaceCreated resets the ids to -1, ids from a lost context are never
     * passed to delete.
     */
    private void genOutputFBO(int width, int height) {
        if (mOutputFrameBufferId >= 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{mOutputFrameBufferId}, 0);
            GLES20.glDeleteTextures(1, new int[]{mOutputFrameTextureId}, 0);
            mOutputFrameBufferId = -1;
        }
        if (mOutputFrameBufferId < 0) {
            int[] fbArr = new int[1];
            int[] fbtArr = new int[1];
            GLUtil.genFrameBuffer(fbArr, fbtArr, width, height, GLES20.GL_RGBA, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE);
            mOutputFrameBufferId = fbArr[0];
            mOutputFrameTextureId = fbtArr[0];
        }
    }

    /**
     * Works the same delete-then-create way as genOutputFBO, and also rebinds the default
     * framebuffer after creation.
     */
    private void genConvergenceFBO(int width, int height) {
        if (mConvergenceFrameBufferId >= 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{mConvergenceFrameBufferId}, 0);
            GLES20.glDeleteTextures(1, new int[]{mConvergenceFrameTextureId}, 0);
            mConvergenceFrameBufferId = -1;
        }
        if (mConvergenceFrameBufferId < 0) {
            int[] fbArr = new int[1];
            int[] fbtArr = new int[1];
            GLUtil.genFrameBuffer(fbArr, fbtArr, width, height, GLES20.GL_RGBA, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE);
            mConvergenceFrameBufferId = fbArr[0];
            mConvergenceFrameTextureId = fbtArr[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    @Override
    public void destroy() {
        // Releases run in this order: the filter, the convergence shape, every effect (the list is
        // then emptied), and finally the superclass.
        defaultFilter.release();
        mConvergenceShape.release();
        clearAndReleaseEffects();
        super.destroy();
    }
}
