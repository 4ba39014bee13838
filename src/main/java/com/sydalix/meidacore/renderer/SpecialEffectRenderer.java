/*
 * Plays a special-effect clip into an external texture and draws it over whatever framebuffer is
 * bound. init runs on the GL thread and builds the program, texture, SurfaceTexture and KdSurface.
 * It then hands itself to the TextureSurfaceListeners so a decoder can draw into getSurface; the
 * decoder side reports back through notifySourceSetup and notifySourceEnd. Each onDraw latches the
 * newest clip frame and, while drawing is switched on, draws a full-screen quad. release frees
 * everything and switches drawing off.
 */
package com.sydalix.meidacore.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import com.sydalix.meidacore.transform.timepoint.TimePoint;
import com.sydalix.meidacore.util.GLUtil;
import com.sydalix.meidacore.view.KdSurface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A special-effect clip (a video file, source) played into its own SurfaceTexture and drawn over
 * the frame of the plane renderer while it is switched on (setRenderer). The clip's time window
 * on the main video is its TimePoint (timeus .. end_timeus). Effect clips are bright shapes on
 * black, so black is drawn transparent: alpha is the brightest channel.
 */
public class SpecialEffectRenderer implements IEffect {
    /**
     * Positions pass through untouched; texture coordinates go through the SurfaceTexture
     * transform before reaching the fragment shader.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "void main() {\n" +
            "  vTexCoord = (uSTMatrix * aTexCoord).xy;\n" +
            "  gl_Position = aPosition;\n" +
            "}";
    /**
     * Example: pure red (1,0,0) keeps alpha 1, a grey of 0.2 on every channel gets alpha 0.2, and
     * black gets 0. onDraw sets no blend state, so the alpha matters only under the caller's
     * blending.
     */
    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  vec4 c = texture2D(sTexture, vTexCoord);\n" +
            "  gl_FragColor = vec4(c.rgb, max(c.r, max(c.g, c.b)));\n" +
            "}";
    /**
     * Clip-space corners in triangle-strip order, covering the whole viewport. TEXTURE lists the
     * matching corners, with (0,0) at the bottom-left.
     */
    private static final float[] VERTEX = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private String mSource;
    private TimePoint mTimePoint;
    /**
     * On by default; release turns it off.
     */
    private volatile boolean mRenderer = true;
    private volatile boolean mInit = false;
    /**
     * Set on the SurfaceTexture's callback thread and cleared on the GL thread in onDraw.
     */
    private volatile boolean mFrameAvailable = false;

    private int mProgram = -1;
    private int mTextureId = -1;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private final float[] mTextureMatrix = new float[16];
    /**
     * Direct buffers in native byte order, as glVertexAttribPointer needs for client-side arrays.
     */
    private final FloatBuffer mVertexBuffer = toBuffer(VERTEX);
    private final FloatBuffer mTextureBuffer = toBuffer(TEXTURE);

    /**
     * Copy-on-write, so listeners added from another thread don't disturb the loop in init.
     */
    private final List<TextureSurfaceListener> mTextureSurfaceListeners = new CopyOnWriteArrayList<>();
    private PlaneRender.OnVideoFrameAvailableListener mOnVideoFrameAvailableListener;
    private OnSourceStateChangeListener mOnSourceStateChangeListener;

    public SpecialEffectRenderer(Context context) {
        this(context, false);
    }

    /**
     * @param isOpenGLESThread true when built on a thread with a current GL context; the texture
     *                         and surface are then made at once
     */
    public SpecialEffectRenderer(Context context, boolean isOpenGLESThread) {
        Matrix.setIdentityM(mTextureMatrix, 0);
        // Otherwise init must be called later from the GL thread; onDraw does nothing until then.
        if (isOpenGLESThread) {
            init();
        }
    }

    public void setSource(String source) {
        mSource = source;
    }

    public String getSource() {
        return mSource;
    }

    public void setTimePoint(TimePoint timePoint) {
        mTimePoint = timePoint;
    }

    public TimePoint getTimePoint() {
        return mTimePoint;
    }

    /**
     * Switches drawing of the effect on or off.
     */
    public void setRenderer(boolean renderer) {
        mRenderer = renderer;
    }

    public boolean isRenderer() {
        return mRenderer;
    }

    public void addTextureSurfaceListener(TextureSurfaceListener listener) {
        if (listener != null) {
            mTextureSurfaceListeners.add(listener);
        }
    }

    public void setOnVideoFrameAvailableListener(PlaneRender.OnVideoFrameAvailableListener listener) {
        mOnVideoFrameAvailableListener = listener;
    }

    public void setOnSourceStateChangeListener(OnSourceStateChangeListener listener) {
        mOnSourceStateChangeListener = listener;
    }

    /**
     * The decoder of the clip is set up (or failed to be).
     */
    public void notifySourceSetup(boolean prepared) {
        if (mOnSourceStateChangeListener != null) {
            mOnSourceStateChangeListener.onSetup(prepared);
        }
    }

    /**
     * The clip reached its end.
     */
    public void notifySourceEnd() {
        if (mOnSourceStateChangeListener != null) {
            mOnSourceStateChangeListener.onEnd();
        }
    }

    public Surface getSurface() {
        return mSurface;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /**
     * On the GL thread: the program, the external texture and the surface the clip is decoded
     * into; then the texture-surface listeners are told.
     */
    @Override
    public void init() {
        // Prevents a second set of GL objects and a second round of listener calls.
        if (mInit) {
            return;
        }
        mProgram = GLUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER_OES);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        // Runs on the thread SurfaceTexture picks, so it only sets the flag and notifies; the
        // latch happens in onDraw.
        mSurfaceTexture.setOnFrameAvailableListener(surfaceTexture -> {
            mFrameAvailable = true;
            if (mOnVideoFrameAvailableListener != null) {
                mOnVideoFrameAvailableListener.onVideoFrameAvailable();
            }
        });
        mSurface = new KdSurface(mSurfaceTexture);
        // Set before the listeners run, so they already see isInit true and a non-null getSurface.
        mInit = true;
        for (TextureSurfaceListener listener : mTextureSurfaceListeners) {
            listener.onSurfaceCreate(this);
        }
    }

    @Override
    public boolean isInit() {
        return mInit;
    }

    /**
     * Latches a new clip frame and, while switched on, blends it over the bound framebuffer.
     */
    @Override
    public void onDraw() {
        if (!mInit) {
            return;
        }
        // Latched even while drawing is switched off, so each queued clip frame is consumed and
        // the texture stays current for when drawing resumes.
        if (mFrameAvailable) {
            mFrameAvailable = false;
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mTextureMatrix);
        }
        // -1 means no program, which is the case before init and after release. A non-positive id
        // is never used.
        if (!mRenderer || mProgram <= 0) {
            return;
        }
        GLES20.glUseProgram(mProgram);
        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uSTMatrix"), 1, false, mTextureMatrix, 0);
        GLES20.glEnableVertexAttribArray(position);
        // A stride of 8 bytes: two floats of 4 bytes per vertex.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, mTextureBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sTexture"), 0);
        // Four vertices drawn as a strip make two triangles covering the viewport. The texture is
        // unbound afterwards so later draws don't inherit it.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    @Override
    public void release() {
        // The flags are cleared first, so an onDraw after this returns at its first check and
        // never touches the objects freed below. The GL deletes need the GL thread's context.
        mInit = false;
        mRenderer = false;
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mTextureId >= 0) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = -1;
        }
        if (mProgram > 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = -1;
        }
    }

    private static FloatBuffer toBuffer(float[] data) {
        // 4 bytes per float. put advances the position, so it is reset to 0 for GL to read from
        // the start.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(data);
        ((Buffer) buffer).position(0);
        return buffer;
    }

    public interface TextureSurfaceListener {
        /**
         * Called from init with this renderer once getSurface is ready.
         */
        void onSurfaceCreate(SpecialEffectRenderer renderer);
    }

    /**
     * onSetup and onEnd come from notifySourceSetup and notifySourceEnd.
     */
    public interface OnSourceStateChangeListener {
        void onEnd();

        void onSetup(boolean prepared);
    }
}
