/*
 * A TextureView that acts as a WebRTC VideoSink. Frames go to a SurfaceEglRenderer, which draws
 * onto a Surface made from this view's SurfaceTexture. Texture creation and destruction, init and
 * release are all posted to one main-thread Handler, so they run in the order they were posted.
 * The renderer reports resolution changes back through RendererEvents. The rotated size is stored
 * on the main thread, and onMeasure uses it with the chosen scaling type.
 */
package com.sydalix.webrtc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.sydalix.common.util.LogU;

import org.webrtc.EglBase;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceEglRenderer;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class TextureViewRenderer extends TextureView implements VideoSink, RendererCommon.RendererEvents {

    private static final String TAG = "TextureViewRenderer";
    private static final boolean DEBUG = true;

    /**
     * Holds the scaling type and turns the measure specs plus the frame size into the view's
     * measured size.
     */
    private final RendererCommon.VideoLayoutMeasure videoLayoutMeasure = new RendererCommon.VideoLayoutMeasure();

    /**
     * Bound to the main looper; posted tasks run one at a time, first in first out.
     */
    private final Handler mHandler;

    private final SurfaceEglRenderer mEglRender;

    // The last frame's size after rotation, kept on the main thread for onMeasure.
    private int rotatedFrameWidth;
    private int rotatedFrameHeight;

    public TextureViewRenderer(Context context) {
        super(context);
        mHandler = new Handler(Looper.getMainLooper());
        mEglRender = new SurfaceEglRenderer(TAG);
        if (DEBUG) {
            LogU.d(TAG, "TextureViewRenderer surface");
        }

        setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            // Kept so that the destroy callback hands the renderer the same holder it was created
            // with.
            private SurfaceHolderImpl mSurfaceHolder;

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                LogU.i(TAG, "setSurfaceTextureListener mSurface:" + surface);

                mSurfaceHolder = new SurfaceHolderImpl() {
                    @Override
                    public Surface getSurface() {
                        // A new Surface wrapping the texture is built on every call to getSurface.
                        return new Surface(surface);
                    }
                };

                // Posting puts surface creation behind any init call that was posted earlier.
                mHandler.post(() -> mEglRender.surfaceCreated(mSurfaceHolder));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false means the view does not release the SurfaceTexture itself. The
                // renderer is told, in posting order, to drop its EGL surface.
                final SurfaceHolderImpl holder = mSurfaceHolder;
                // The holder is captured in a local so the task uses the one that belonged to this
                // texture, even if a new one is assigned before the task runs.
                mHandler.post(() -> mEglRender.surfaceDestroyed(holder));
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    public void init(EglBase.Context eglContext) {
        // Passes this view as the RendererEvents listener, so renderer callbacks arrive at the
        // methods below.
        mHandler.post(() -> mEglRender.init(eglContext, this, EglBase.CONFIG_PLAIN, new GlRectDrawer()));
    }

    public void release() {
        mHandler.post(mEglRender::release);
    }

    public void setMirror(final boolean mirror) {
        // Unlike the lifecycle calls, this goes straight to the renderer and is not posted.
        mEglRender.setMirror(mirror);
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        // Throws if called off the main thread. requestLayout leads to onMeasure using the new
        // scaling type.
        ThreadUtils.checkIsOnMainThread();
        videoLayoutMeasure.setScalingType(scalingType);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Until the first resolution report arrives, the frame width and height are both 0.
        Point size = videoLayoutMeasure.measure(widthSpec, heightSpec, rotatedFrameWidth, rotatedFrameHeight);
        setMeasuredDimension(size.x, size.y);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // Runs on whatever thread delivers frames; the renderer takes the frame from there.
        mEglRender.onFrame(frame);
    }

    @Override
    public void onFirstFrameRendered() {
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        // Called on the render thread; the size is posted to the main thread and measured again.
        mHandler.post(() -> {
            // A rotation of 90 or 270 swaps the sides: a 640x480 frame at rotation 90 is measured
            // as 480 wide and 640 high.
            rotatedFrameWidth = rotation % 180 == 0 ? videoWidth : videoHeight;
            rotatedFrameHeight = rotation % 180 == 0 ? videoHeight : videoWidth;
            requestLayout();
        });
    }


    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        // Not support
    }

    // Minimal SurfaceHolder that only hands a Surface to the EGL renderer
    private static class SurfaceHolderImpl implements SurfaceHolder {

        @Override
        public Surface getSurface() {
            // Returns null here; the anonymous subclass in the texture listener overrides this to
            // supply the real Surface. The other methods do nothing.
            return null;
        }

        @Override
        public void addCallback(Callback callback) {

        }

        @Override
        public void removeCallback(Callback callback) {

        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {

        }

        @Override
        public void setFixedSize(int width, int height) {

        }

        @Override
        public void setSizeFromLayout() {

        }

        @Override
        public void setFormat(int format) {

        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {

        }

        @Override
        public Canvas lockCanvas() {
            return null;
        }

        @Override
        public Canvas lockCanvas(Rect rect) {
            return null;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {

        }

        @Override
        public Rect getSurfaceFrame() {
            return null;
        }
    }
}
