/*
 * Drives AbstractImageToVideo with one photo: start resets the run, wraps the caller's
 * ITransformListener in an AsyncTaskListener and runs the job on a new thread. pollSource hands
 * out the photo path once per frame, decode builds one scaled bitmap that every frame reuses, and
 * onDrawFrame uploads it as a texture once and draws it through the CommonStitchRender or as a
 * plain rectangle. The setters are called before start; onRenderFinish frees the GL objects and
 * the bitmap.
 */
package com.sydalix.meidacore.converter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Size;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.gles.EglCore;
import com.sydalix.meidacore.gles.RectShape;
import com.sydalix.meidacore.renderer.CommonStitchRender;
import com.sydalix.meidacore.renderer.QooCamStitcher;

/**
 * Makes a short video of one photo: the same picture for a number of frames. In ENCODE_MODE_EQUI
 * (101) the photo is already equirectangular and is drawn as it is; in ENCODE_MODE_STITCH (102)
 * the fisheye photo is stitched through the QooCamStitcher first.
 */
public class ImageToVideoEncoder extends AbstractImageToVideo {
    public static final int ENCODE_MODE_EQUI = 101;
    public static final int ENCODE_MODE_STITCH = 102;
    /** one second at 30 fps */
    private static final int DEFAULT_FRAMES = 30;

    private Size mVideoSize = new Size(3840, 1920);
    private String mOutputPath;
    private String mInputPhotoPath;
    private QooCamStitcher mQooCamStitcher;
    private int mEncodeMode = ENCODE_MODE_STITCH;
    private int mVideoFrames = DEFAULT_FRAMES;
    private ITransformListener mListener;
    /**
     * Number of frames handed out by pollSource in this run; reset by start.
     */
    private int mPolled = 0;
    private Bitmap mBitmap;
    private int mTextureId = -1;
    private RectShape mRectShape;
    private CommonStitchRender mStitchRender;
    private final float[] mTransform = new float[16];

    public interface ITransformListener {
        /**
         * @param progress 0..1
         */
        void onProgressChange(float progress);

        void onComplete(String path);

        void onError(String error);
    }

    public ImageToVideoEncoder() {
        Matrix.setIdentityM(mTransform, 0);
    }

    public void setVideoSize(Size size) {
        mVideoSize = size;
    }

    public void setOutputVideoPath(String path) {
        mOutputPath = path;
    }

    public void setInputPhotoPath(String path) {
        mInputPhotoPath = path;
    }

    public void setQooCamStitcher(QooCamStitcher stitcher) {
        mQooCamStitcher = stitcher;
    }

    public void setEncodeMode(int mode) {
        mEncodeMode = mode;
    }

    public void setVideoFrames(int frames) {
        mVideoFrames = frames;
    }

    public void setOnTransformListener(ITransformListener listener) {
        mListener = listener;
    }

    public void start() {
        config(mOutputPath);
        mPolled = 0;
        // FINISH becomes onComplete with the output path, ERROR and CANCEL become onError with the
        // state name, and STARTED is not passed on.
        setListener(new AsyncTaskListener() {
            @Override
            public void onStateChange(Object object, STATE state) {
                if (mListener == null) {
                    return;
                }
                if (state == STATE.FINISH) {
                    mListener.onComplete(mOutputPath);
                } else if (state == STATE.ERROR || state == STATE.CANCEL) {
                    mListener.onError(state.name());
                }
            }

            @Override
            public void onProgressChange(Object object, float progress) {
                if (mListener != null) {
                    // Progress arrives as a frame count: frame 15 of 30 gives 0.5.
                    mListener.onProgressChange(progress / mVideoFrames);
                }
            }
        });
        // The listener's callbacks come on this worker thread.
        new Thread(this, "image-to-video").start();
    }

    /**
     * The photo path once per frame, then the run stops.
     */
    @Override
    Object pollSource() {
        // With 30 frames, polls 1 to 30 return the path, the 31st sets the stop flag and returns
        // null, and the run's next poll ends the run.
        if (mPolled >= mVideoFrames) {
            setStopFlag(true);
            return null;
        }
        mPolled++;
        return mInputPhotoPath;
    }

    /**
     * Decodes the photo once, at the video size.
     */
    @Override
    Bitmap decode(Object source) {
        if (mBitmap == null && source != null) {
            Bitmap bitmap = BitmapFactory.decodeFile((String) source);
            if (bitmap != null) {
                // Scaled to the video size whatever the photo's aspect ratio; if decoding fails,
                // null is returned and onDrawFrame skips the frame.
                mBitmap = Bitmap.createScaledBitmap(bitmap, mVideoSize.getWidth(), mVideoSize.getHeight(), true);
                if (mBitmap != bitmap) {
                    bitmap.recycle();
                }
            } else {
                LogU.e("can not decode " + source);
            }
        }
        return mBitmap;
    }

    @Override
    void onSurfaceCreate(EglCore core) {
        // Runs on the run thread with the encoder's EGL surface current, so the GL objects are
        // created in that context.
        if (mEncodeMode == ENCODE_MODE_STITCH) {
            mStitchRender = new CommonStitchRender(null, mVideoSize.getWidth(), mVideoSize.getHeight());
            mStitchRender.setQooCamStitcher(mQooCamStitcher);
            mStitchRender.onSurfaceCreated();
            mStitchRender.onSurfaceChanged(mVideoSize.getWidth(), mVideoSize.getHeight());
        } else {
            mRectShape = new RectShape();
        }
    }

    @Override
    boolean onDrawFrame(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        // The texture is uploaded only once, since the photo never changes between frames.
        if (mTextureId < 0) {
            mTextureId = com.sydalix.meidacore.util.GLUtil.loadTexture(null, bitmap);
        }
        // The viewport is the video size, which is also the bitmap size the encoder was sized
        // from, so the frame fills the encoder surface.
        GLES20.glViewport(0, 0, mVideoSize.getWidth(), mVideoSize.getHeight());
        if (mStitchRender != null) {
            mStitchRender.setTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            mStitchRender.onFrameAvailable();
            mStitchRender.onDrawFrame(mTransform, 0);
        } else if (mRectShape != null) {
            mRectShape.draw(mTextureId);
        }
        return true;
    }

    @Override
    void onRenderFinish() {
        // Runs before the EGL context is released, so the texture can still be deleted here.
        if (mTextureId >= 0) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = -1;
        }
        if (mStitchRender != null) {
            mStitchRender.release();
            mStitchRender = null;
        }
        if (mRectShape != null) {
            mRectShape.release();
            mRectShape = null;
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
