/*
 * Subclasses own the texture and call drawTexture. init must run on a GL thread before anything is
 * drawn. surfaceChanged and contentSizeChanged then feed updateProjection, which fits the content
 * ratio of the current mode inside the surface. The mode setters choose what buildQuads emits: one
 * or two quads whose texture coordinates pick halves or crops of the side-by-side texture. When
 * the watermark is shown, PlaneWatermarkShape first draws the frame with its strip into its own
 * texture, which is then drawn into the caller's framebuffer with a 2D program.
 */
package com.sydalix.meidacore.gles;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.sydalix.meidacore.util.GLUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A flat picture of a side-by-side stereo source (left eye in the left half of the texture) shown
 * in one of several display modes, kept at its aspect ratio inside the surface unless fitXY, with
 * an optional watermark strip drawn under it.
 */
public abstract class AbstractPlaneShape implements IShape {
    /** both eyes side by side, the whole frame */
    public static final int MODE_LEFT_AND_RIGHT = 0;
    /** the whole frame squeezed to half its width */
    public static final int MODE_HALF_SIZE = 1;
    /** both eyes, each cropped by the parallel-eye ratio, side by side */
    public static final int MODE_PARALLEL_EYE = 2;
    /** left eye above the right eye */
    public static final int MODE_TOP_AND_BOTTOM = 3;
    /** one eye only (monocular) */
    public static final int MODE_SINGLE_EYE = 4;

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform mat4 uMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "void main() {\n" +
            "  vTexCoord = (uSTMatrix * aTexCoord).xy;\n" +
            "  gl_Position = uMatrix*aPosition;\n" +
            "}";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}";
    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}";

    /**
     * Selects the fragment shader at init and the bind target when drawing.
     */
    protected final int mTextureType;
    private int mProgram = -1;
    /**
     * The same program as mProgram for 2D textures. For OES it is a separate 2D program, used to
     * draw the watermark frame texture.
     */
    private int mProgram2D = -1;
    private final float[] mIdentity = new float[16];
    private final float[] mProjection = new float[16];

    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private int mContentWidth;
    private int mContentHeight;

    private int mMode = MODE_LEFT_AND_RIGHT;
    private boolean mRightEye = false;
    private boolean mFitXY = false;
    /**
     * A value of -1 means unset; any positive value overrides the ratio computed from the mode.
     */
    private float mContentRatio = -1;
    private int mParallelEyeWidth;
    private int mParallelEyeHeight;
    private int mParallelEyeRange = 100;
    /**
     * Ranges from 0 to 1, with 0.5 centring both parallel-eye crops.
     */
    private float mParallelEyeLeftStart = 0.5f;

    private boolean mShowWatermark = false;
    private final PlaneWatermarkShape mWatermarkShape;
    private Bitmap mWatermark;
    private Bitmap mParallelEyeWatermark;
    private OnModeChangedListener mOnModeChangedListener;

    /**
     * @param textureType GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES, the kind of texture drawn
     */
    protected AbstractPlaneShape(int textureType) {
        mTextureType = textureType;
        mWatermarkShape = new PlaneWatermarkShape(textureType);
        Matrix.setIdentityM(mIdentity, 0);
        Matrix.setIdentityM(mProjection, 0);
    }

    @Override
    public void init() {
        mProgram = GLUtil.createProgram(VERTEX_SHADER,
                mTextureType == GLES20.GL_TEXTURE_2D ? FRAGMENT_SHADER : FRAGMENT_SHADER_OES);
        // For 2D textures the program is shared, which is why release checks before deleting
        // mProgram2D.
        mProgram2D = mTextureType == GLES20.GL_TEXTURE_2D ? mProgram : GLUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mWatermarkShape.init();
        GLUtil.checkGLError(" createProgram");
    }

    @Override
    public void surfaceChanged(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        updateProjection();
    }

    @Override
    public void contentSizeChanged(int contentWidth, int contentHeight) {
        mContentWidth = contentWidth;
        mContentHeight = contentHeight;
        mWatermarkShape.contentSizeChanged(contentWidth, contentHeight);
        updateProjection();
    }

    /**
     * Scales the unit quad so the content keeps its aspect ratio inside the surface, or fills it
     * when fitXY. Element 0 and 5 of the final matrix are the x and y scales.
     */
    public void updateProjection() {
        Matrix.setIdentityM(mProjection, 0);
        // The identity projection stretches the content over the whole surface, including while
        // either size is still unknown.
        if (mFitXY || mSurfaceWidth <= 0 || mSurfaceHeight <= 0) {
            return;
        }
        float content = getDrawRatio();
        if (content <= 0) {
            return;
        }
        float surface = mSurfaceWidth / (float) mSurfaceHeight;
        // A 1920x1080 surface (1.778) with content of 1.0 scales x by 0.5625. A 1080x1920 surface
        // (0.5625) with content of 1.778 scales y by 0.316.
        if (surface > content) {
            Matrix.scaleM(mProjection, 0, content / surface, 1f, 1f);
        } else {
            Matrix.scaleM(mProjection, 0, 1f, surface / content, 1f);
        }
    }

    /**
     * The ratio drawn, including the watermark strip when one is shown.
     */
    private float getDrawRatio() {
        float ratio = getContentRatio();
        Bitmap watermark = mMode == MODE_PARALLEL_EYE ? mParallelEyeWatermark : mWatermark;
        if (mShowWatermark && watermark != null && ratio > 0) {
            float w = watermark.getWidth();
            // A 1000x100 watermark with ratio 2 gives content 500 high at that width. Adding the
            // 100-pixel strip makes 600, so the ratio becomes 1000 / 600 ≈ 1.667.
            ratio = w / (w / ratio + watermark.getHeight());
        }
        return ratio;
    }

    @Override
    public float[] getFinalMatrix() {
        // With fitXY, the identity is returned whatever mProjection holds.
        return mFitXY ? mIdentity : mProjection;
    }

    /**
     * Width over height of the content as the current mode shows it; a ratio set with
     * setContentRatio wins.
     */
    public float getContentRatio() {
        if (mContentRatio > 0) {
            return mContentRatio;
        }
        if (mContentWidth <= 0 || mContentHeight <= 0) {
            return 0;
        }
        float w = mContentWidth;
        float h = mContentHeight;
        switch (mMode) {
            case MODE_HALF_SIZE:
            case MODE_SINGLE_EYE:
                // A 3840x1080 frame gives 1920 / 1080 ≈ 1.778 here. Top-and-bottom gives 1920 /
                // 2160 ≈ 0.889.
                return (w / 2) / h;
            case MODE_TOP_AND_BOTTOM:
                return (w / 2) / (h * 2);
            case MODE_PARALLEL_EYE:
                // Until setupParallelEyeRatio supplies a size, the whole frame's ratio is used.
                return getParallelEyeRatio() > 0 ? getParallelEyeRatio() : w / h;
            default:
                return w / h;
        }
    }

    public void setContentRatio(float ratio) {
        mContentRatio = ratio;
        updateProjection();
    }

    private void setMode(int mode, boolean rightEye) {
        mMode = mode;
        mRightEye = rightEye;
        // The projection is updated before the listener runs, so the listener already sees the new
        // ratio.
        updateProjection();
        if (mOnModeChangedListener != null) {
            mOnModeChangedListener.onModeChanged(mode);
        }
    }

    public void showLeft() {
        setMode(MODE_SINGLE_EYE, false);
    }

    public void showRight() {
        setMode(MODE_SINGLE_EYE, true);
    }

    public void showLeftAndRight() {
        setMode(MODE_LEFT_AND_RIGHT, false);
    }

    public void showTopAndBottom() {
        setMode(MODE_TOP_AND_BOTTOM, false);
    }

    public void showHalfSize() {
        setMode(MODE_HALF_SIZE, false);
    }

    public void showParallelEye() {
        setMode(MODE_PARALLEL_EYE, false);
    }

    public void setFitXY(boolean fitXY) {
        mFitXY = fitXY;
        updateProjection();
    }

    public boolean isFitXY() {
        return mFitXY;
    }

    /**
     * Size of the parallel-eye frame: both cropped eyes side by side.
     */
    public void setupParallelEyeRatio(int first, int second) {
        mParallelEyeWidth = first;
        mParallelEyeHeight = second;
        mWatermarkShape.parallelEyeContentSizeChanged(first, second);
        updateProjection();
    }

    public float getParallelEyeRatio() {
        if (mParallelEyeWidth <= 0 || mParallelEyeHeight <= 0) {
            return 0;
        }
        return mParallelEyeWidth / (float) mParallelEyeHeight;
    }

    public void setParallelEyeRange(int range) {
        // Non-positive ranges are ignored, so setParallelEyeProgress never divides by zero.
        if (range > 0) {
            mParallelEyeRange = range;
        }
    }

    /**
     * A progress of 0..range moves the left-eye crop from the left edge to the right edge.
     */
    public void setParallelEyeProgress(int progress) {
        // Progress 25 of 100 gives 0.25. Values outside the range are clamped to 0..1 by
        // setParallelEyeLeftStart.
        setParallelEyeLeftStart(progress / (float) mParallelEyeRange);
    }

    public void setParallelEyeLeftStart(float start) {
        mParallelEyeLeftStart = Math.max(0f, Math.min(1f, start));
    }

    public float getParallelEyeLeftStart() {
        return mParallelEyeLeftStart;
    }

    /**
     * Puts the parallel-eye crop back in the middle.
     */
    public void reSetPercent() {
        // The projection is not recomputed because moving the crop does not change the drawn
        // ratio.
        mParallelEyeLeftStart = 0.5f;
    }

    public void setShowWatermark(boolean showWatermark) {
        mShowWatermark = showWatermark;
        updateProjection();
    }

    public boolean isShowWatermark() {
        return mShowWatermark;
    }

    public void setWatermark(Bitmap watermark) {
        mWatermark = watermark;
        mWatermarkShape.setDefaultBitmap(watermark);
        updateProjection();
    }

    public void setParallelEyeWatermark(Bitmap watermark) {
        mParallelEyeWatermark = watermark;
        mWatermarkShape.setParallelEyeBitmap(watermark);
        updateProjection();
    }

    public void setOnModeChangedListener(OnModeChangedListener listener) {
        mOnModeChangedListener = listener;
    }

    /**
     * Draws textureId (of this shape's texture type) in the current mode into the bound
     * framebuffer and viewport.
     */
    protected void drawTexture(int textureId, float[] texMatrix) {
        // Nothing is drawn before init or for a negative texture id.
        if (textureId < 0 || mProgram < 0) {
            return;
        }
        // Built before the watermark branch because the parallel-eye watermark draw needs these
        // quads.
        FloatBuffer[] quads = buildQuads();
        if (mShowWatermark) {
            int[] viewport = new int[4];
            int[] framebuffer = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
            // Saved because PlaneWatermarkShape renders into its own target; both are restored
            // before the final draw.
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, framebuffer, 0);
            int frameTexture;
            if (mMode == MODE_PARALLEL_EYE) {
                mWatermarkShape.drawParallelEyeFrame(textureId, texMatrix, quads[0], quads[1]);
                frameTexture = mWatermarkShape.getParallelEyeFrameTextureId();
            } else {
                mWatermarkShape.drawFrame(textureId, texMatrix);
                frameTexture = mWatermarkShape.getDefaultFrameTextureId();
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
            GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            // Without a frame texture, drawing falls through to the plain path with no watermark.
            if (frameTexture >= 0) {
                draw(mProgram2D, GLES20.GL_TEXTURE_2D, frameTexture, mIdentity,
                        toBuffer(QUAD), toBuffer(new float[]{1f, 0f, 0f, 0f, 1f, 1f, 0f, 0f, 1f, 1f, 0f, 1f}));
                return;
            }
        }
        draw(mProgram, mTextureType, textureId, texMatrix, quads[0], quads[1]);
    }

    private void draw(int program, int textureType, int textureId, float[] texMatrix,
                      FloatBuffer vertex, FloatBuffer texture) {
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // Both the direct path and the watermark path use the same fit-in-surface matrix.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, getFinalMatrix(), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, texMatrix, 0);
        ((Buffer) vertex).position(0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 3 * 4, vertex);
        ((Buffer) texture).position(0);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 2 * 4, texture);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureType, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        // The vertex count is floats / 3: 6 for one quad and 12 for the two-quad modes.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertex.capacity() / 3);
        GLES20.glBindTexture(textureType, 0);
    }

    /** one quad as two triangles, xyz */
    private static final float[] QUAD = {1f, -1f, 0, -1f, -1f, 0, 1f, 1f, 0, -1f, -1f, 0, 1f, 1f, 0, -1f, 1f, 0};

    /**
     * Vertices and texture coordinates of the current mode.
     */
    FloatBuffer[] buildQuads() {
        switch (mMode) {
            case MODE_SINGLE_EYE:
                // Maps texture u from 0 to 0.5 (left half) or 0.5 to 1 (right half) over the whole
                // surface.
                float u = mRightEye ? 0.5f : 0f;
                return new FloatBuffer[]{toBuffer(QUAD), toBuffer(texQuad(u, u + 0.5f))};
            case MODE_TOP_AND_BOTTOM:
                return new FloatBuffer[]{
                        toBuffer(concat(quad(-1f, 0f, 1f, 1f), quad(-1f, -1f, 1f, 0f))),
                        toBuffer(concat(texQuad(0f, 0.5f), texQuad(0.5f, 1f)))};
            case MODE_PARALLEL_EYE:
                // Each eye shows a crop of its half; the left start moves the left crop across its
                // half and the right crop the opposite way.
                float eye = 0.5f;
                if (mContentWidth > 0 && mParallelEyeWidth > 0) {
                    // With content 3840 wide and a parallel-eye width of 3000, each eye is 1500 /
                    // 3840 = 0.390625 of the texture. At start 0.5, the left crop is 0.055..0.445
                    // and the right crop is 0.555..0.945. At start 0, they are 0..0.39 and
                    // 0.61..1.
                    eye = Math.min(0.5f, (mParallelEyeWidth / 2f) / mContentWidth);
                }
                float left = (0.5f - eye) * mParallelEyeLeftStart;
                float right = 0.5f + (0.5f - eye) * (1f - mParallelEyeLeftStart);
                return new FloatBuffer[]{
                        toBuffer(concat(quad(-1f, -1f, 0f, 1f), quad(0f, -1f, 1f, 1f))),
                        toBuffer(concat(texQuad(left, left + eye), texQuad(right, right + eye)))};
            default:
                return new FloatBuffer[]{toBuffer(QUAD), toBuffer(texQuad(0f, 1f))};
        }
    }

    private static float[] quad(float l, float b, float r, float t) {
        // The vertex order matches QUAD: right-bottom, left-bottom, right-top, left-bottom,
        // right-top, left-top.
        return new float[]{r, b, 0, l, b, 0, r, t, 0, l, b, 0, r, t, 0, l, t, 0};
    }

    private static float[] texQuad(float u0, float u1) {
        // Follows quad's vertex order, with v running from 0 at the bottom to 1 at the top.
        return new float[]{u1, 0f, u0, 0f, u1, 1f, u0, 0f, u1, 1f, u0, 1f};
    }

    private static float[] concat(float[] a, float[] b) {
        float[] ret = new float[a.length + b.length];
        System.arraycopy(a, 0, ret, 0, a.length);
        System.arraycopy(b, 0, ret, a.length, b.length);
        return ret;
    }

    private static FloatBuffer toBuffer(float[] data) {
        // A direct buffer in native byte order, which glVertexAttribPointer requires for
        // client-side arrays.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(data);
        ((Buffer) buffer).position(0);
        return buffer;
    }

    @Override
    public int getSurfaceWidth() {
        return mSurfaceWidth;
    }

    @Override
    public int getSurfaceHeight() {
        return mSurfaceHeight;
    }

    @Override
    public int getContentWidth() {
        return mContentWidth;
    }

    @Override
    public int getContentHeight() {
        return mContentHeight;
    }

    @Override
    public void release() {
        if (mProgram >= 0) {
            GLES20.glDeleteProgram(mProgram);
        }
        // Skipped when the program is shared, so the same program is never deleted twice.
        if (mProgram2D >= 0 && mProgram2D != mProgram) {
            GLES20.glDeleteProgram(mProgram2D);
        }
        mProgram = -1;
        mProgram2D = -1;
        mWatermarkShape.release();
    }

    public interface OnModeChangedListener {
        void onModeChanged(int mode);
    }

    static int oesOr2D(boolean oes) {
        return oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
    }
}
