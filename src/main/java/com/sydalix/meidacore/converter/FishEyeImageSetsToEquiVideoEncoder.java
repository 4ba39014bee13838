/*
 * Turns a stream of queued image file paths into stitched video frames. start() applies the output
 * path, clears the queue and launches a worker thread on this object. Callers then feed paths
 * through encodeFile. The overridden hooks (onSurfaceCreate, pollSource, decode, onDrawFrame,
 * onRenderFinish) are driven from the base class. Each photo is scaled to a fixed size, uploaded
 * as a texture and drawn by a CommonStitchRender built with the stitcher and optional render
 * config. If no path arrives in time, pollSource substitutes a repeat entry until the minimum
 * frame count is reached.
 */
package com.sydalix.meidacore.converter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Size;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.gles.EglCore;
import com.sydalix.meidacore.renderer.CommonStitchRender;
import com.sydalix.meidacore.renderer.QooCamStitcher;
import com.sydalix.meidacore.transform.ITransformRender;
import com.sydalix.meidacore.transform.RenderConfig;
import com.sydalix.meidacore.util.GLUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class FishEyeImageSetsToEquiVideoEncoder extends AbstractImageToVideo {
    private ITransformRender mIShapeRender;
    int mTextureId;
    private QooCamStitcher mQooCamStitcher;
    private String mVideoPath;
    private Size mVideoSize;
    private float[] mTransform;
    private Thread mThread;

    private RenderConfig mConfig;

    /**
     * Bounded to five entries; put blocks the caller while the queue is full, so producers cannot
     * run far ahead of the worker.
     */
    private BlockingQueue<String> mEncodeQueue = new ArrayBlockingQueue<>(5);
    private final String REPEAT = "repeat";
    /**
     * While fewer than this many frames have been produced, a one-second gap with no path yields
     * REPEAT instead of null.
     */
    private final int MIN_FRAMES = 32;

    public FishEyeImageSetsToEquiVideoEncoder() {
        mQooCamStitcher = null;
        mVideoPath = null;
        // Default output is 3840x1920, a 2:1 frame; setVideoSize replaces it and must be called
        // before the surface is created.
        mVideoSize = new Size(3840, 1920);
        mThread = null;
        mIShapeRender = null;
        mTextureId = -1;
        // Identity matrix handed to the renderer each frame, so no extra transform is applied.
        mTransform = new float[]{
                1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f};

        mConfig = null;
    }

    public void setOutputVideoPath(String path){
        mVideoPath = path;
    }

    public void setVideoSize(Size size) {
        LogU.d(" size "+ size);
        mVideoSize = size;
    }

    public void setQooCamStitcher(QooCamStitcher stitcher) {
        mQooCamStitcher = stitcher;
    }

    public void start() {

        // The output path is applied before the worker starts, and stale paths from an earlier run
        // are dropped; an already running worker is reused rather than duplicated.
        config(mVideoPath);
        mEncodeQueue.clear();
        if (mThread == null || !mThread.isAlive()) {
            mThread = new Thread(this, "image-video");
            mThread.start();
        }
    }

    public boolean isWorking() {
        if (mThread != null && mThread.isAlive()) {
            return true;
        }
        return false;
    }

    @Override
    public void cancel() {
        super.cancel();
        encodeFile(null);
    }

    public void stop() {
        setStopFlag(true);
        encodeFile(null);
    }

    public void encodeFile(String filePath) {
        LogU.d(" filePath "+ filePath +" queue size "+ mEncodeQueue.size());
        try {
            mEncodeQueue.put(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    void onSurfaceCreate(EglCore core) {
        // Created on the rendering thread at the output size, and the config is applied before
        // onSurfaceCreated so it takes effect from the first frame.
        mIShapeRender = new CommonStitchRender(null, mVideoSize.getWidth(), mVideoSize.getHeight());
        if (mConfig != null) {
            LogU.d("onSurfaceCreate stablization= " + mConfig.stablization);
            mIShapeRender.setRenderConfig(mConfig);
        }
        ((CommonStitchRender) mIShapeRender).setQooCamStitcher(mQooCamStitcher);
        mIShapeRender.onSurfaceCreated();
        mIShapeRender.onSurfaceChanged(mVideoSize.getWidth(),mVideoSize.getHeight());
    }

    public void setInputPhotoPath(String path) {

    }

    public void setRenderConfig(RenderConfig config) {
        mConfig = config;
    }

    @Override
    Object pollSource() {
        String filePath = null;
        LogU.d(" file queue size "+ mEncodeQueue.size());
        try {
            // Waits up to one second; a timeout or an interrupt leaves filePath null.
            filePath = mEncodeQueue.poll(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        LogU.d(" path= " + filePath);

        // keep emitting frames until the minimum video length is reached
        if (filePath == null && getCurrentFrameIndex() < MIN_FRAMES) {
            encodeFile(null);
            // Example: with 10 frames done and nothing queued, this returns REPEAT; with 32 or
            // more frames done, null is returned.
            filePath = REPEAT;
        }
        return filePath;
    }

    @Override
    Bitmap decode(Object source) {
        Bitmap bitmap = null;
        String filePath = (String) source;
        // REPEAT and null both skip decoding and return a null bitmap.
        if (filePath != null && !filePath.equals(REPEAT)) {
            bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap != null) {
                int width = 3840;
                int height = 1920;
                int photoW = bitmap.getWidth();
                int photoH = bitmap.getHeight();
                // Square or portrait photos are scaled to 1920x3840 and landscape ones to
                // 3840x1920. For example, 3000x4000 becomes 1920x3840. Aspect ratio is not
                // preserved, and filtering is off.
                if (photoW <= photoH) {
                    width = 1920;
                    height = 3840;
                }
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                // The decoded original is recycled here unless scaling returned it as it was, and
                // the scaled copy is recycled in onDrawFrame after upload, so each source frame is
                // freed once.
                if (scaledBitmap != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaledBitmap;
            }
        }
        LogU.d(" bitmap= "+ bitmap);
        return bitmap;
    }

    @Override
    boolean onDrawFrame(Bitmap bitmap) {
        if (bitmap != null) {
            if (mTextureId >= 0) {
                // The previous frame's texture is deleted first, so at most one texture from this
                // class is alive at a time.
                GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
                mTextureId = -1;
            }
            mTextureId = GLUtil.loadTexture(null, bitmap);
            bitmap.recycle();
            LogU.d("mTextureId "+ mTextureId);
            mIShapeRender.setTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            mIShapeRender.onFrameAvailable();
            // The viewport is reset to the video size before every draw.
            GLES20.glViewport(0,0,mVideoSize.getWidth(),mVideoSize.getHeight());
            mIShapeRender.onDrawFrame(mTransform,0);
        }
        // Reports true even when no bitmap was drawn.
        return true;
    }

    @Override
    void onRenderFinish() {
        // Guarded because the renderer exists only once onSurfaceCreate has run.
        if (mIShapeRender != null) {
            mIShapeRender.release();
        }
    }
}
