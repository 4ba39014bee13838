/*
 * Draws the stitched frame from StitchRenderer to the screen through a movable, zoomable viewport,
 * and on request renders one frame into an offscreen framebuffer and saves it as an image.
 * updateCropRect turns a region given as surface fractions into a viewport whose center and size
 * move toward the surface center and an aspect-preserving full-surface size, either at once or
 * through a 25 ms Timer animation. setOffsetXY and setViewportScale then pan and zoom that
 * viewport, and onDrawFrame applies each new viewport rect once on the GL thread. screenshot sizes
 * a buffer and sets a flag; the next onDrawFrame draws into the output framebuffer, reads the
 * pixels back and passes them to a background thread that flips and saves them. onSurfaceCreated
 * must run before any drawing, since it creates the output framebuffer and the live texture.
 */
package com.sydalix.meidacore.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.Log;
import android.util.Size;

import com.sydalix.common.util.FileUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.gles.RectShape;
import com.sydalix.meidacore.transform.RenderConfig;
import com.sydalix.meidacore.util.GLUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 平面直播及平面拍照
 */
public class MonoRender extends StitchRenderer {

    private final String TAG = "MonoRender";
    /**
     * Last surface size seen by onSurfaceChanged; it starts at 0x0, so the first call with a
     * non-zero size counts as a change.
     */
    private Size mSurfaceSize = new Size(0, 0);

    private Context mContext;
    /**
     * Replaced by setRenderConfig; its values are read only when onSurfaceCreated,
     * setQooCamStitcherPtr or a capture frame runs, so a later replacement does not change what
     * those already applied.
     */
    private RenderConfig mRenderConfig = new RenderConfig();
    private double mRatio = 1.0;   //实际宽高比
    /**
     * Pending viewport in GL coordinates, with top used as the bottom edge; updateViewPort applies
     * it on the next normal frame and then empties it, so an empty rect means nothing new to
     * apply.
     */
    private Rect mViewPortRect = new Rect();

    /***
     * viewport 当前控制锁
     */
    private boolean mViewportChangeAuto = true;
    /**
     * 各方向上的裁剪
     */
    private Rect mCropRect = new Rect();
    /**
     * Center of the current viewport in GL coordinates, so y is the surface height minus the
     * screen-space y.
     */
    private Point mCropCenter = new Point();
    /**
     * Current unscaled viewport size; the animation moves it from the crop size to
     * mTargetViewportSize.
     */
    private Size mCropSize = new Size(0, 0);
    /**
     * Final viewport size: the crop enlarged, keeping its aspect, until one side equals the
     * matching surface side.
     */
    private Size mTargetViewportSize = new Size(0, 0);
    /**
     * Wall-clock start of the animation in milliseconds; duration below is also in milliseconds,
     * and both are set by an animated updateCropRect.
     */
    private long mStartTime = 0; //开始时间
    private double duration = 0;  //动画持续时间
    /**
     * Its thread runs calculateViewPort every 25 ms and writes the same crop and viewport fields
     * that the GL thread reads.
     */
    private Timer mViewportAnimateTask = null;

    /**
     * When false, calculateViewPort stops the timer on its next tick.
     */
    private boolean mCropAnimationEnable = false;

    /**
     * Created in onSurfaceCreated, handed to the base class and the FBO listener, and deleted in
     * destroy.
     */
    int mPlaneLiveTextureId;

    /**
     * viewport 缩放、偏移控制
     */
    private float mViewportScale = 1.0f;
    /**
     * Accumulated pan in pixels; setOffsetXY clamps it, and updateViewportRect subtracts the X
     * part and adds the Y part.
     */
    private int mOffsetX = 0, mOffsetY = 0;

    /**
     * Called on every onSurfaceChanged, even when the size did not change.
     */
    private ISurfaceChangeListener mISurfaceChangeListener = null;

    public interface ISurfaceChangeListener {
        void onSurfaceChange(int width, int height);
    }

    /**
     * Ids from genOutputFBO; -1 means not created, which deleteFrameBuffer checks.
     */
    private int mOutputFrameBufferId = -1;
    private int mOutputFrameTextureId = -1;

    private int mOutputRenderBufferId = -1;
    
    /**
     * Region of the output framebuffer that a capture draws and reads back, in output-size pixels;
     * set by screenshot.
     */
    private Rect mOutputViewPort = new Rect();
    /**
     * Resolution given to the constructor, capped by the texture limit in onSurfaceCreated; half
     * its larger side sizes the output framebuffer.
     */
    private Size mPictureResolution = null;
    private Rect mFullImageViewPortRect = new Rect();  //屏幕原始比例（对于全景图而言，视频内容为全景图，界面只显示某一个区域。动画是这个区域放大到全屏）
    /**
     * Capture size: the longest side is mMaxOutputWidth and the other side follows the surface's
     * aspect; recomputed on each surface size change.
     */
    private Size mOutputSize = new Size(2160,2160);

    /**
     * Set by screenshot and cleared by onDrawFrame after the read, so each call produces one
     * capture.
     */
    private boolean mSaving = false;
    private ByteBuffer mByteBuffer = null;
    private String mScreenshotFilePath = null;
    private CaptureListener mScreenshotListener = null;
    private boolean mIsFirst = true;

    /**
     * Receives onUpdateTexImageCompleted and, once per new frame, onFrameRenderFinish.
     */
    private Renderer.IFrameRenderListener mIFrameRenderListener = null;
    /**
     * 默认最大输出宽度
     */
    private static final int DEFALUT_MAX_WIDTH = 2160;

    /**
     * 平面高清录屏
     * @param context
     * @param width
     * @param height
     */
    public MonoRender(Context context, int width, int height) {
        // Field initializers such as mMaxOutputWidth = 2160 run after super returns and before the
        // check below, so a shorter side under 2160 leaves the limit at 1920.
        super(context, width, height);
        if(Math.min(width, height) < DEFALUT_MAX_WIDTH) {
            mMaxOutputWidth = 1920;
        }

        mContext = context;
        mPictureResolution = new Size(width, height);
    }

    /**
     * surface 创建时图形的大小
     *
     * @param gl gl
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread with a current context, which the framebuffer and texture creation
        // below need.
        super.onSurfaceCreated(gl, config);

        // A resolution wider than the texture limit becomes limit x limit/2; for example, a limit
        // of 4096 gives 4096x2048.
        if(mPictureResolution.getWidth() > getMaxTextureWidth()
        ) {
            mPictureResolution = new Size(getMaxTextureWidth(), getMaxTextureWidth()/2);
        }
        // Must follow the cap above, because the framebuffer size is taken from
        // mPictureResolution.
        genOutputFBO();

        setColorCorrectionEnable(mRenderConfig.colorCorrection);

        // The listener gets the same texture id that the base class was given.
        mPlaneLiveTextureId = GLUtil.initFBOTexture();
        setPlaneLiveTexture(mPlaneLiveTextureId);
        if(mPlaneLiveListener != null) {
            mPlaneLiveListener.onFBOTextureAvailable(mPlaneLiveTextureId);
        }
    }

    private int mMaxOutputWidth = 2160;

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);

        // An unchanged size skips this block, so repeated calls keep the current crop and zoom;
        // the listener below is still called.
        if (mSurfaceSize.getWidth() != width
                || mSurfaceSize.getHeight() != height) {

            mSurfaceSize = new Size(width, height);
            mViewPortRect = new Rect(0, 0, width, height);

            // Resets mFullImageViewPortRect to the whole new surface.
            setRatio(mRatio);
            //设置裁剪大小为整屏
            mCropRect.set(mViewPortRect);
            // y is flipped to GL's bottom-up axis because updateViewportRect feeds glViewport.
            mCropCenter.set(mCropRect.centerX(), mSurfaceSize.getHeight() - mCropRect.centerY());
            mCropSize = new Size(mCropRect.width(), mCropRect.height());

            // The longer side becomes mMaxOutputWidth: with a 2160 limit, a 1920x1080 surface
            // gives 2160x1215 and a 1080x2340 surface gives 996x2160.
            if(width > height) {
                //横版
                mOutputSize = new Size(mMaxOutputWidth, (int)(((float)mMaxOutputWidth)/width*height));
            }else {
                mOutputSize = new Size((int)(((float)mMaxOutputWidth)/height*width), mMaxOutputWidth);
            }
        }

        if(mISurfaceChangeListener != null) {
            mISurfaceChangeListener.onSurfaceChange(width, height);
        }
    }

    public void resizeSurface(){
        mIsFirst = true;
    }

    public void setRenderConfig(RenderConfig renderConfig) {
        mRenderConfig = renderConfig;
    }

    @Override
    public void onNewFrame() {
        super.onNewFrame();
        // Marks that a decoded frame arrived, so notifyRenderFinish reports it once after it is
        // drawn.
        mNewFrame = true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Capture branch: the current viewport is saved first, then the frame is drawn into the
        // offscreen framebuffer and read back, and the viewport is restored afterwards.
        if(mSaving) {
            //截屏
            int[] viewport = new int[4];

            //纹理必须为GL_RGBA
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);

            Log.d(TAG, "onDrawFrame saving viewport " + viewport[0] + " " + viewport[1] + " " + viewport[2] + " " + viewport[3]);
            // glViewport and glReadPixels use the same mOutputViewPort, with y measured from the
            // framebuffer bottom.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOutputFrameBufferId);
            GLES20.glViewport(mOutputViewPort.left, mOutputViewPort.top,
                    mOutputViewPort.width(), mOutputViewPort.height());
            Log.d(TAG, "onDrawFrame saving mOutputViewPort " + mOutputViewPort);
            GLES20.glClearColor(0, 0,0,0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            super.onDrawFrame(gl);
            // The logo is drawn before glReadPixels, so it appears in the saved image but not on
            // screen.
            if(mRenderConfig.planeWatermark) {
                setLogoWatermark();
            }
            // mByteBuffer was sized by screenshot to width*height*4 bytes, one RGBA pixel per four
            // bytes.
            GLES20.glReadPixels(mOutputViewPort.left, mOutputViewPort.top,
                    mOutputViewPort.width(), mOutputViewPort.height(),
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                    mByteBuffer);

            // saveImage() keeps its own references to the buffer, size, path and listener before
            // its thread starts, so a new screenshot() does not change a save already running.
            saveImage();
            // Cleared after the read so the next frame goes to the screen; the output framebuffer
            // stays bound until the next normal frame binds 0.
            mSaving = false;
            //截图完毕恢复到可视窗口
            GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        }else{
            // Binding 0 targets the screen and also undoes the binding left by a capture frame.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glClearColor(0, 0,0,0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            // Calls glViewport only when a new rect is pending; otherwise the viewport from
            // earlier frames stays in effect.
            updateViewPort();
            super.onDrawFrame(gl);
        }
        // While the flag is set, setWatermarkTexture runs every frame; a new bitmap is uploaded
        // once, into a new texture if none exists yet, and then dropped so later frames reuse that
        // texture.
        if(mIsNewLogo){
            LogU.i("bottomLogo mIsNewLogo");
            if(mBottomLogoBmp != null){
                LogU.i("bottomLogo mBottomLogoBmp != null mWatermarkTextureId="+mWatermarkTextureId);
                if(mWatermarkTextureId < 0){
                    LogU.i("bottomLogo mBottomLogoBmp != null setWatermarkTextureId=");
                    setWatermarkTextureId(mBottomLogoBmp);
                }else{
                    LogU.i("bottomLogo mBottomLogoBmp != null updateTexture=");
                    GLUtil.updateTexture(mWatermarkTextureId, mBottomLogoBmp);
                }
                mBottomLogoBmp = null;
            }
            setWatermarkTexture();
        }
        notifyRenderFinish();
    }

    /**
     * 刷新ViewPort自动控制使用
     */
    protected void updateViewPort() {

        // Emptying the rect after use means glViewport runs once per new rect, not on every frame.
        if (!mViewPortRect.isEmpty()) {
            LogU.d("onDrawFrame viewport " + mViewPortRect);
            GLES20.glViewport(mViewPortRect.left, mViewPortRect.top,
                    mViewPortRect.width(), mViewPortRect.height());
            mViewPortRect.setEmpty();
        }
    }

    /**
     * 解码线程更新了图像完成通知
     */
    @Override
    protected void updateTexImageCompleted() {
        // Only forwards the decoder's update notice to the listener.
        if(mIFrameRenderListener != null) {
            mIFrameRenderListener.onUpdateTexImageCompleted();
        }
    }

    private boolean mNewFrame = false;

    protected void notifyRenderFinish() {
        // With no listener, mNewFrame stays set, so a listener added later gets one report at its
        // first drawn frame.
        if(mNewFrame && mIFrameRenderListener != null) {
            mIFrameRenderListener.onFrameRenderFinish();
            mNewFrame = false;
        }
    }

    @Override
    public void destroy() {
        LogU.d(" destroy ");
        // Releases the output framebuffer, the logo texture and shape, and the live texture, each
        // only if it was created.
        deleteFrameBuffer();
        if(mLogoTextureId >= 0) {
            GLES20.glDeleteTextures(1, new int[]{mLogoTextureId}, 0);
            mLogoTextureId = -1;
        }
        if(mRectLogo != null) {
            mRectLogo.release();
            mRectLogo = null;
        }
        if(mPlaneLiveTextureId>= 0) {
            GLES20.glDeleteTextures(1, new int[]{mPlaneLiveTextureId}, 0);
            mPlaneLiveTextureId = -1;
        }

        super.destroy();
    }

    private RectShape mRectLogo = null;
    private int mLogoTextureId = -1;

    private void setLogoWatermark() {
        // The shape and the texture are created on the first watermarked capture and kept until
        // destroy.
        if(mRectLogo == null) {
            mRectLogo = new RectShape();
        }
        if(mLogoTextureId < 0) {
            mLogoTextureId = GLUtil.loadTexture(mContext, mRenderConfig.waterMarkLogo);
        }
        // Blending stays enabled after this call.
        GLES20.glEnable(GLES20.GL_BLEND);
        // GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA give ordinary alpha blending of the logo over
        // the frame.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // The logo sits 34 px from the left of the output region and 34 px from the bottom; its
        // width is a fifth of the region and its height is that width/3.22, so a 2160-wide region
        // gives 432x134.
        int xx = mOutputViewPort.left + 34;
        int yy =   34;
        GLES20.glViewport(xx, yy, mOutputViewPort.width()/5, (int)(mOutputViewPort.width()/5/3.22));
        mRectLogo.draw(mLogoTextureId);
    }

    @Override
    public void setFrameRenderListener(IFrameRenderListener listener) {
        mIFrameRenderListener = listener;
    }

    @Override
    public void setQooCamStitcherPtr(QooCamStitcher ptr) {
        super.setQooCamStitcherPtr(ptr);
        // Stabilization is read from mRenderConfig at this moment; a config set later does not
        // reach this stitcher until it is set again.
        if(ptr != null) {
            ptr.setStablizationEnable(mRenderConfig.stablization);
        }
    }

    public void setRatio(double ratio) {
        // Resets mFullImageViewPortRect to the whole surface; screenshot maps that rect into
        // output pixels.
        mRatio = 1.0f;

        if (mSurfaceSize != null) {
            mFullImageViewPortRect =
                    new Rect(0, 0, mSurfaceSize.getWidth(), mSurfaceSize.getHeight());
        }
    }

    public float getViewportScale() {
        return mViewportScale;
    }

    public void setViewportScale(float scale) {
        LogU.d("setViewportScale " + mViewportScale + " Scale " + scale);
        // The scale multiplies mCropSize around mCropCenter; the new rect takes effect on the next
        // normal frame.
        mViewportScale = scale;
        updateViewportRect();
    }

    public void setViewPortRect(Rect viewport) {
        LogU.d("setViewport " + viewport);

        // Stores a copy, so later changes to the caller's rect do not alter the pending viewport;
        // this path ignores mViewportChangeAuto.
        mViewPortRect = new Rect();
        mViewPortRect.set(viewport);
    }

    public void setViewportChangeAutoEnable(boolean enable) {
        // When false, crop, pan, zoom and animation no longer move the viewport; setViewPortRect
        // still works.
        mViewportChangeAuto = enable;
    }

    /**
     * viewport偏移
     *
     * @param x
     * @param y
     */
    public void setOffsetXY(int x, int y) {
        // Deltas accumulate, then each axis is clamped to half the crop center times the scale: a
        // center x of 540 at scale 1.5 allows ±405, so a total of 500 becomes 405.
        mOffsetX += x;
        mOffsetY += y;

        int xLimit = (int) (mCropCenter.x / 2 * mViewportScale);
        int yLimit = (int) (mCropCenter.y / 2 * mViewportScale);
        if (Math.abs(mOffsetX) > xLimit) {
            mOffsetX = mOffsetX <= 0 ? -xLimit : xLimit;
        }
        if (Math.abs(mOffsetY) > yLimit) {
            mOffsetY = mOffsetY <= 0 ? -yLimit : yLimit;
        }
        updateViewportRect();

    }

    public void resetViewPort(RectF rectRatio) {
        // Behaves as an unanimated crop, which resets scale and offsets itself as well.
        mViewportScale = 1.0f;
        mOffsetX = 0;
        mOffsetY = 0;
        updateCropRect(rectRatio, false);
    }

    private FBOTextureListener mPlaneLiveListener = null;
    public void setPlaneLiveFboListener(FBOTextureListener fboTextureListener) {
        mPlaneLiveListener = fboTextureListener;
    }

    @Override
    public void updateCropRect(RectF rectRatio, boolean animation) {
        LogU.d("updateCropRect " + rectRatio + " mSurfaceSize " + mSurfaceSize);

        // Drops any earlier pan and zoom, so a new crop starts from scale 1 with no offset.
        mCropAnimationEnable = animation;
        mViewportScale = 1.0f;
        mOffsetY = 0;
        mOffsetX = 0;

        // Surface fractions become pixels, truncated toward zero, in screen coordinates with y
        // pointing down.
        mCropRect.set(new Rect(
                (int)(rectRatio.left * mSurfaceSize.getWidth())
                ,(int)(rectRatio.top * mSurfaceSize.getHeight())
                ,(int)(rectRatio.right * mSurfaceSize.getWidth())
                ,(int)(rectRatio.bottom * mSurfaceSize.getHeight())
        ));

        // screenshot later maps this rect into the output image.
        mFullImageViewPortRect.set(new Rect(
                (int)(rectRatio.left * mSurfaceSize.getWidth())
                ,(int)(rectRatio.top * mSurfaceSize.getHeight())
                ,(int)(rectRatio.right * mSurfaceSize.getWidth())
                ,(int)(rectRatio.bottom * mSurfaceSize.getHeight())
        ));
        //最终需要达到的裁剪矩形大小

        //计算在不使矩形变形的情况下
        float widthRatio = mCropRect.width() * 1.0f / mSurfaceSize.getWidth();
        float heightRatio = mCropRect.height() * 1.0f / mSurfaceSize.getHeight();
        // The crop grows by the larger of its width and height fractions: on a 1000x2000 surface,
        // a 500x500 crop has fractions 0.5 and 0.25, so the target is 1000x1000.
        if (widthRatio > heightRatio) {
            mTargetViewportSize = new Size(mSurfaceSize.getWidth(), (int) (mCropRect.height() / widthRatio));
        } else {
            mTargetViewportSize = new Size((int) (mCropRect.width() / heightRatio), mSurfaceSize.getHeight());
        }

        // Animated: the viewport starts at the crop's own center and size, and the duration is
        // surface width*0.3/crop width seconds, for example 600 ms for a 500 px crop on a 1000 px
        // surface.
        if (animation) {
            mCropCenter.set(mCropRect.centerX(), mSurfaceSize.getHeight() - mCropRect.centerY());
            mCropSize = new Size(mCropRect.width(), mCropRect.height());
            mStartTime = System.currentTimeMillis();
            duration = mSurfaceSize.getWidth() * 0.3 / mCropSize.getWidth() * 1000;

        } else {
            // Unanimated: the terms cancel to the surface center (width/2, height-height/2), and
            // the size jumps straight to the target.
            mCropCenter.x = mCropRect.centerX() + (mSurfaceSize.getWidth() / 2 - mCropRect.centerX());
            mCropCenter.y = mSurfaceSize.getHeight() - mCropRect.centerY() +
                    (mCropRect.centerY() - mSurfaceSize.getHeight() / 2);

            mCropSize = new Size(mTargetViewportSize.getWidth(), mTargetViewportSize.getHeight());
        }

        LogU.d("mCropCenter=  " + mCropCenter + " mCropSize= " + mCropSize);
        // Sets the first viewport now; the timer then moves it.
        updateViewportRect();
        if (animation) {
            startViewportAnimation();
        }
        super.updateCropRect(rectRatio, animation);
    }

    /**
     * 动画过程计算viewport
     */
    private void calculateViewPort() {

        // Stops once the size has reached the target and the center is within 10 px of the surface
        // center, or when animation was turned off; at percent 1 the size and center land exactly
        // there, so the next tick stops the timer.
        if ((mCropSize.getWidth() >= mTargetViewportSize.getWidth()
                && mCropSize.getHeight() >= mTargetViewportSize.getHeight()
                && Math.abs(mCropCenter.x - mSurfaceSize.getWidth() / 2) < 10
                && Math.abs(mCropCenter.y - mSurfaceSize.getHeight() / 2) < 10)
                || !mCropAnimationEnable) {
            Log.d(TAG, "reach bounds");
            stopViewportAnimation();
            return;
        }

        // Linear progress from elapsed wall time, clamped at 1 so late ticks do not overshoot.
        double percent = (System.currentTimeMillis() - mStartTime) / duration;
        Log.d(TAG, " percent " + percent);
        //计算viewport
        if (percent > 1.0) {
            percent = 1;
        }
        // Center and size move linearly: for a 500 px crop centered at x 250 on a 1000 px surface,
        // the half-way point gives center 375 and width 750.
        mCropCenter.x = mCropRect.centerX() + (int) ((mSurfaceSize.getWidth() / 2 - mCropRect.centerX()) * percent);
        mCropCenter.y = mSurfaceSize.getHeight() - mCropRect.centerY() +
                (int) ((mCropRect.centerY() - mSurfaceSize.getHeight() / 2) * percent);
        int targetWidth = mCropRect.width() + (int) ((mTargetViewportSize.getWidth() - mCropRect.width()) * percent);
        int targetHeight = mCropRect.height() + (int) ((mTargetViewportSize.getHeight() - mCropRect.height()) * percent);

        mCropSize = new Size(targetWidth, targetHeight);
        Log.d(TAG, "mCropCenter=  " + mCropCenter + " mCropSize= " + mCropSize);
        updateViewportRect();
    }


    private void updateViewportRect() {
        // In manual mode mViewPortRect stays as setViewPortRect left it. Otherwise the rect is
        // centered on mCropCenter with size mCropSize*scale, shifted left by mOffsetX and up by
        // mOffsetY; center (500,1000), size 1000x1000, scale 1 and no offset give
        // (0,500,1000,1500).
        if (!mViewportChangeAuto) {
            return;
        }
        //设置viewport
        mViewPortRect = new Rect(
                mCropCenter.x - (int) (mCropSize.getWidth() / 2 * mViewportScale) - mOffsetX
                , mCropCenter.y - (int) ((mCropSize.getHeight() / 2) * mViewportScale) + mOffsetY
                , mCropCenter.x - (int) (mCropSize.getWidth() / 2 * mViewportScale) + (int) (mCropSize.getWidth() * mViewportScale) - mOffsetX
                , mCropCenter.y - (int) (mCropSize.getHeight() / 2 * mViewportScale) + (int) (mCropSize.getHeight() * mViewportScale) + mOffsetY);

        LogU.d("updateViewportRect mViewPortRect=" + mViewPortRect);

    }

    private void startViewportAnimation() {
        // Cancelling first keeps only one animation timer running at a time.
        if (mViewportAnimateTask != null) {
            mViewportAnimateTask.cancel();
        }
        mViewportAnimateTask = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                calculateViewPort();
            }
        };
        // Runs calculateViewPort at once and then every 25 ms on the Timer's own thread.
        mViewportAnimateTask.schedule(task, 0, 25);
    }

    private void stopViewportAnimation() {
        // Can be called from the timer's own task, which Timer allows; the cancelled Timer object
        // stays in the field.
        if (mViewportAnimateTask != null) {
            mViewportAnimateTask.cancel();
        }
    }

    public void setOnSurfaceChangeLitener(ISurfaceChangeListener listener) {
        mISurfaceChangeListener = listener;
    }

    private void genOutputFBO() {
        // The framebuffer is square, with a side of half the larger picture dimension capped by
        // the texture limit: 5760x2880 gives 2880x2880, so either orientation fits.
        int[] frameBuffers = new int[1];
        int[] renderBuffers = new int[1];
        int[] frameTextures = new int[1];

        //取原始宽度的一半
        int MAX_EXPORT_WIDTH = mPictureResolution.getWidth()/2;
        if(mPictureResolution.getHeight() > mPictureResolution.getWidth()) {
            //竖屏
            MAX_EXPORT_WIDTH = mPictureResolution.getHeight()/2;
        }
        if(MAX_EXPORT_WIDTH > getMaxTextureWidth()) {
            MAX_EXPORT_WIDTH = getMaxTextureWidth();
        }
        GLUtil.genFrameBuffer(frameBuffers, renderBuffers, frameTextures,
                MAX_EXPORT_WIDTH, MAX_EXPORT_WIDTH,
                GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE
        );

        // The ids are kept so deleteFrameBuffer can release them.
        mOutputFrameBufferId = frameBuffers[0];
        mOutputFrameTextureId = frameTextures[0];
        mOutputRenderBufferId = renderBuffers[0];

        Log.d(TAG, "mOutputFrameBufferId " + mOutputFrameBufferId
                + " mOutputFrameTextureId " + mOutputFrameTextureId
                + " mOutputRenderBufferId " + mOutputRenderBufferId
        );

        Log.d(TAG, "genOutputFBO pictureResolution "+ mPictureResolution.getWidth() + "x" + mPictureResolution.getHeight());
        mOutputFrameBufferId = frameBuffers[0];
        mOutputFrameTextureId = frameTextures[0];
        mOutputRenderBufferId = renderBuffers[0];
    }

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

    public void screenshot(final String filePath, RectF rectRatio, final CaptureListener listener) {
        Log.d(TAG, "screen shot " + filePath);
        // Maps the full-image rect from surface pixels into output pixels: on a 1080x2340 surface
        // with 996x2160 output, (0,0,540,1170) becomes (0,0,498,1080). This uses the previous
        // crop's rect, because the crop for rectRatio is applied on the next line.
        mOutputViewPort = new Rect(
                (int)(1.0f * mFullImageViewPortRect.left/ mSurfaceSize.getWidth() * mOutputSize.getWidth())
                , (int)(1.0f * mFullImageViewPortRect.top/ mSurfaceSize.getHeight() * mOutputSize.getHeight())
                , (int)(1.0f * mFullImageViewPortRect.right/ mSurfaceSize.getWidth() * mOutputSize.getWidth())
                , (int)(1.0f * mFullImageViewPortRect.bottom/ mSurfaceSize.getHeight() * mOutputSize.getHeight())
        );
        updateCropRect(rectRatio, false);

        mScreenshotFilePath = filePath;

        LogU.d("mOutputViewPort " + mOutputViewPort);
        // Four bytes per pixel for the RGBA read in onDrawFrame.
        mByteBuffer = ByteBuffer.allocate(mOutputViewPort.width() * mOutputViewPort.height() * 4);
        mByteBuffer.order(ByteOrder.nativeOrder());
        ((Buffer) mByteBuffer).position(0);
        //发起截屏
        mSaving = true;
        // The capture waits for the next onDrawFrame, which reads these fields when it calls
        // saveImage.
        mScreenshotListener = listener;
    }

    private void saveImage() {
        // Bitmap creation, file writing and the callbacks run on a new thread rather than the GL
        // thread.
        final ByteBuffer buffer = mByteBuffer;
        final int width = mOutputViewPort.width();
        final int height = mOutputViewPort.height();
        final String filePath = mScreenshotFilePath;
        final CaptureListener listener = mScreenshotListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = generateBitmap(buffer
                        , width, height
                        , true);
                boolean saved = false;
                try {
                    FileUtil.saveImage(bmp, filePath);
                    saved = true;
                }  catch (Exception e) {
                    e.printStackTrace();
                    // On a save error only onError is called.
                    if(listener != null) {
                        listener.onError(filePath, e.getMessage());
                    }
                }
                Log.d(TAG, "saveImage");
                // onComplete follows only a successful save.
                if (saved && listener != null) {
                    listener.onComplete(filePath);
                }
                if(bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }).start();
    }

    private Bitmap generateBitmap(ByteBuffer buffer, int w, int h, boolean mirror) {
        ((Buffer) buffer).position(0);
        // Reading starts from position 0, and the RGBA bytes are copied unchanged, which matches
        // ARGB_8888's byte layout in memory.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        // glReadPixels returns rows bottom-up, so a vertical flip about the center makes the image
        // upright.
        if (mirror) {  //翻转一下
            Matrix matrix = new Matrix();
            matrix.postScale(1, -1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }
        return bitmap;
    }

    private Bitmap mBottomLogoBmp;
    private boolean mIsNewLogo;
    /**
     * Picked up on the GL thread by the next onDrawFrame that has mIsNewLogo set, uploaded once,
     * then cleared.
     */
    public void setBottomLogoBmp( Bitmap bottomLogoBmp){
        mBottomLogoBmp = bottomLogoBmp;
    }
    /**
     * While true, onDrawFrame calls setWatermarkTexture on every frame.
     */
    public void setIsNewLogo(boolean isNewLogo){
        mIsNewLogo = isNewLogo;
    }
}
