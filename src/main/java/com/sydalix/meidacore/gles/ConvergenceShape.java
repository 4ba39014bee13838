/*
 * Renders a texture whose left and right halves hold two side-by-side images, either as two
 * cropped halves in the left and right halves of the surface or, in edit mode, both drawn into one
 * letterboxed viewport with the second at alpha 0.5. setProgress turns a signed offset into a
 * pixel distance using mStepPixel. calculateCrop converts that distance into width and height
 * ratios, which move the u edges and trim the v edges of four per-half texture coordinate arrays,
 * and the Callback is notified. Each draw copies the chosen array into one shared texture
 * coordinate buffer before drawing the quad. init needs a current GL context, and surfaceChanged
 * and contentSizeChanged supply the sizes that the crop and viewport math read.
 */
package com.sydalix.meidacore.gles;

import android.opengl.GLES20;

import com.sydalix.meidacore.util.GLUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ConvergenceShape implements IShape {
    private static final float Z_NEAR = 0.1F;
    private static final float Z_FAR = 100.0F;
    /**
     * Passes the quad position through uMatrix and transforms each texture coordinate by uSTMatrix
     * before interpolating it; init builds its program from an identical literal.
     */
    private static final String VERTEX_SHADER_CODE = "attribute vec4 aPosition;\nattribute vec4 aTexCoord;\nvarying vec2 vTexCoord;\nuniform mat4 uMatrix;\nuniform mat4 uSTMatrix;\nvoid main() {\n  vTexCoord = (uSTMatrix * aTexCoord).xy;\n  gl_Position = uMatrix*aPosition;\n}";
    /**
     * Keeps the sampled colour but replaces its alpha with the mAlpha uniform, so every fragment
     * of one draw gets the same alpha.
     */
    private static final String FRAGMENT_SHADER_CODE = "precision mediump float;\nvarying vec2 vTexCoord;\nuniform float mAlpha;\nuniform sampler2D sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTexCoord);  gl_FragColor.a = mAlpha;}";
    /**
     * Same as the 2D shader but samples an external OES texture, which needs the extension line
     * and a samplerExternalOES uniform.
     */
    private static final String FRAGMENT_SHADER_CODE_OES = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTexCoord;\nuniform float mAlpha;\nuniform samplerExternalOES sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTexCoord);\n  gl_FragColor.a = mAlpha;}";
    private static final int FIELD_OF_VIEW_DEGREES = 90;
    /**
     * Four x,y,z corners in triangle-strip order: bottom-right, bottom-left, top-right, top-left.
     */
    private static final float[] vertexData = new float[]{1.0F, -1.0F, 0.0F, -1.0F, -1.0F, 0.0F, 1.0F, 1.0F, 0.0F, -1.0F, 1.0F, 0.0F};
    /**
     * u,v pairs for the corners of vertexData over the left half of the texture (u 0 to 0.5).
     * Indices 0 and 4 are the u of the right-edge corners, 2 and 6 the u of the left-edge corners,
     * 1 and 3 the bottom v, 5 and 7 the top v; every crop helper relies on this layout.
     */
    private static final float[] leftTextureVertexData = new float[]{0.5F, 0.0F, 0.0F, 0.0F, 0.5F, 1.0F, 0.0F, 1.0F};
    /**
     * Same corner layout over the right half of the texture (u 0.5 to 1).
     */
    private static final float[] rightTextureVertexData = new float[]{1.0F, 0.0F, 0.5F, 0.0F, 1.0F, 1.0F, 0.5F, 1.0F};
    private final MatrixTools matrixTools;
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureVertexBuffer;
    private int program;
    private int uSTMatrixHandle;
    private int uMatrixHandle;
    private int positionHandle;
    private int textureHandle;
    private int texCoordsHandle;
    private int alphaHandle;
    private int mContentWidth;
    private int mContentHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private float mAlpha;
    /**
     * Height of the edit viewport, derived in updateEditHeight; mEditViewportY centres it
     * vertically.
     */
    private int mEditHeight;
    private int mEditViewportY;
    private boolean mIsEdit = false;
    private float mHalfDisWidthRatio;
    private float mHalfDisHeightRatio;
    /**
     * Edit arrays carry only the horizontal crop, while crop arrays also carry the vertical trim
     * from cropHeight; all four start as copies of the base coordinates and return to them in
     * reset.
     */
    private final float[] leftEditTextureVertexData;
    private final float[] rightEditTextureVertexData;
    private final float[] leftCropTextureVertexData;
    private final float[] rightCropTextureVertexData;
    /**
     * Signed offset in steps; its sign picks which edges setHalfDisWidthRatio trims, and its
     * magnitude times mStepPixel times 2 gives the pixel distance.
     */
    private volatile float mProgress;
    private Callback mCallback;
    private int mTextureType;
    private float mStepPixel;
    private boolean mIsCropHeight;

    public ConvergenceShape(int textureType) {
        this.mAlpha = 0.5F;
        this.mStepPixel = 3.0F;
        this.mIsCropHeight = true;
        this.mTextureType = textureType;
        this.matrixTools = new MatrixTools();
        // Orthographic volume of -1 to 1 on each axis, matching the range of vertexData.
        this.matrixTools.ortho(-1.0F, 1.0F, -1.0F, 1.0F, -1.0F, 1.0F);
        this.matrixTools.pushMatrix();
        // Direct buffer in native byte order, 4 bytes per float, as glVertexAttribPointer reads
        // it; position 0 so reading starts at the first element.
        this.vertexBuffer = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertexData);
        ((Buffer) this.vertexBuffer).position(0);
        // Holds exactly one set of 8 coordinates; each draw overwrites it with the array for the
        // half being drawn.
        this.textureVertexBuffer = ByteBuffer.allocateDirect(leftTextureVertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(leftTextureVertexData);
        ((Buffer) this.textureVertexBuffer).position(0);
        this.leftEditTextureVertexData = new float[leftTextureVertexData.length];
        this.rightEditTextureVertexData = new float[leftTextureVertexData.length];
        this.copyVertexData(leftTextureVertexData, this.leftEditTextureVertexData);
        this.copyVertexData(rightTextureVertexData, this.rightEditTextureVertexData);
        this.leftCropTextureVertexData = new float[leftTextureVertexData.length];
        this.rightCropTextureVertexData = new float[leftTextureVertexData.length];
        this.copyVertexData(leftTextureVertexData, this.leftCropTextureVertexData);
        this.copyVertexData(rightTextureVertexData, this.rightCropTextureVertexData);
    }

    /**
     * Restores all four arrays to the base coordinates, removing every horizontal and vertical
     * crop; the ratio fields are not touched.
     */
    public void reset() {
        this.copyVertexData(leftTextureVertexData, this.leftEditTextureVertexData);
        this.copyVertexData(rightTextureVertexData, this.rightEditTextureVertexData);
        this.copyVertexData(leftTextureVertexData, this.leftCropTextureVertexData);
        this.copyVertexData(rightTextureVertexData, this.rightCropTextureVertexData);
    }

    @Override
    public void init() {
        // Any type other than GL_TEXTURE_2D gets the external OES fragment shader; the handles
        // looked up below are the ones drawFrameImp uses.
        if (this.mTextureType != GLES20.GL_TEXTURE_2D) {
            this.program = GLUtil.createProgram("attribute vec4 aPosition;\nattribute vec4 aTexCoord;\nvarying vec2 vTexCoord;\nuniform mat4 uMatrix;\nuniform mat4 uSTMatrix;\nvoid main() {\n  vTexCoord = (uSTMatrix * aTexCoord).xy;\n  gl_Position = uMatrix*aPosition;\n}", "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTexCoord;\nuniform float mAlpha;\nuniform samplerExternalOES sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTexCoord);\n  gl_FragColor.a = mAlpha;}");
        } else {
            this.program = GLUtil.createProgram("attribute vec4 aPosition;\nattribute vec4 aTexCoord;\nvarying vec2 vTexCoord;\nuniform mat4 uMatrix;\nuniform mat4 uSTMatrix;\nvoid main() {\n  vTexCoord = (uSTMatrix * aTexCoord).xy;\n  gl_Position = uMatrix*aPosition;\n}", "precision mediump float;\nvarying vec2 vTexCoord;\nuniform float mAlpha;\nuniform sampler2D sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTexCoord);  gl_FragColor.a = mAlpha;}");
        }

        this.positionHandle = GLES20.glGetAttribLocation(this.program, "aPosition");
        this.uMatrixHandle = GLES20.glGetUniformLocation(this.program, "uMatrix");
        this.uSTMatrixHandle = GLES20.glGetUniformLocation(this.program, "uSTMatrix");
        this.textureHandle = GLES20.glGetUniformLocation(this.program, "sTexture");
        this.alphaHandle = GLES20.glGetUniformLocation(this.program, "mAlpha");
        this.texCoordsHandle = GLES20.glGetAttribLocation(this.program, "aTexCoord");
        GLUtil.checkGLError(" createProgram");
    }

    @Override
    public void surfaceChanged(int width, int height) {
        this.mSurfaceWidth = width;
        this.mSurfaceHeight = height;
        this.updateEditHeight();
    }

    @Override
    public void contentSizeChanged(int contentWidth, int contentHeight) {
        this.mContentWidth = contentWidth;
        this.mContentHeight = contentHeight;
        this.updateEditHeight();
    }

    /**
     * Scales one half of the content (contentWidth / 2 by contentHeight) to the full surface width
     * and centres it. For a 1080 by 1920 surface and 3840 by 1080 content: 1080 * 1080 / 1920 =
     * 607 by integer division, and y = 960 - 303 = 657. Until both content sizes are positive the
     * previous values stay.
     */
    private void updateEditHeight() {
        if (this.mContentWidth > 0 && this.mContentHeight > 0) {
            this.mEditHeight = this.mSurfaceWidth * this.mContentHeight / (this.mContentWidth / 2);
            this.mEditViewportY = this.mSurfaceHeight / 2 - this.mEditHeight / 2;
        }

    }

    /**
     * Full ratio, twice the half applied to each side; the same value the callback receives.
     */
    public float getDisWidthRatio() {
        return this.mHalfDisWidthRatio * 2.0F;
    }

    public float getDisHeightRatio() {
        return this.mHalfDisHeightRatio * 2.0F;
    }

    /**
     * Takes effect in drawEditFrame at once, but the crop arrays only change on the next
     * setProgress or calculateCrop.
     */
    public void setStepPixel(float stepPixel) {
        this.mStepPixel = stepPixel;
    }

    /**
     * Both ratios are zeroed first; with a non-positive content size nothing else happens, so the
     * arrays keep their last crop and no callback fires. With zero progress the arrays are reset
     * and one callback reports 0, 0.
     */
    public void calculateCrop(int contentWidth, int contentHeight) {
        this.mHalfDisHeightRatio = 0.0F;
        this.mHalfDisWidthRatio = 0.0F;
        if (contentWidth > 0 && contentHeight > 0) {
            // For example, progress -33 with step 3 gives 198 pixels.
            float disPixel = Math.abs(this.mProgress * this.mStepPixel * 2.0F);
            if (this.mProgress == 0.0F) {
                this.reset();
                this.notifyDisRatioChanged();
            } else {
                float halfWidth = (float) contentWidth / 2.0F;
                // The expression reduces to disPixel / halfWidth / 2, the same as the width ratio:
                // for 3840-wide content, 198 / 1920 / 2 ≈ 0.0516, which in whole-texture u is
                // disPixel / contentWidth. The height setter runs while the width ratio is still
                // 0, so the callback fires three times per call, the first with width 0.
                this.setHalfDisHeightRatio(this.mHalfDisHeightRatio = Math.abs((1.0F - (halfWidth - disPixel) / (halfWidth / (float) contentHeight) / (float) contentHeight) / 2.0F));
                this.setHalfDisWidthRatio(this.mHalfDisWidthRatio = Math.abs(disPixel / halfWidth) / 2.0F);
                this.notifyDisRatioChanged();
            }
        }
    }

    /**
     * Trims u by the ratio on two edges chosen by the sign of mProgress and restores the other two
     * from the base arrays, touching only u entries so the vertical trim survives. Positive
     * progress trims the inner edges (left half's right edge to 0.5 - d, right half's left edge to
     * 0.5 + d); zero or negative trims the outer edges (right half's right edge to 1 - d, left
     * half's left edge to d).
     */
    public void setHalfDisWidthRatio(float halfDisWidthRatio) {
        this.mHalfDisWidthRatio = halfDisWidthRatio;
        if (this.mProgress > 0.0F) {
            this.removeRight(leftTextureVertexData, this.leftCropTextureVertexData, halfDisWidthRatio);
            this.removeLeft(rightTextureVertexData, this.rightCropTextureVertexData, halfDisWidthRatio);
            // The trimmed edges are mirrored into the edit arrays, and then the other edges of all
            // four arrays are reset, so a change of sign clears the previous crop.
            this.copyRight(this.leftCropTextureVertexData, this.leftEditTextureVertexData);
            this.copyLeft(this.rightCropTextureVertexData, this.rightEditTextureVertexData);
            this.copyLeft(leftTextureVertexData, this.leftCropTextureVertexData);
            this.copyRight(rightTextureVertexData, this.rightCropTextureVertexData);
            this.copyLeft(leftTextureVertexData, this.leftEditTextureVertexData);
            this.copyRight(rightTextureVertexData, this.rightEditTextureVertexData);
        } else {
            this.removeRight(rightTextureVertexData, this.rightCropTextureVertexData, halfDisWidthRatio);
            this.removeLeft(leftTextureVertexData, this.leftCropTextureVertexData, halfDisWidthRatio);
            this.copyRight(this.rightCropTextureVertexData, this.rightEditTextureVertexData);
            this.copyLeft(this.leftCropTextureVertexData, this.leftEditTextureVertexData);
            this.copyRight(leftTextureVertexData, this.leftCropTextureVertexData);
            this.copyLeft(rightTextureVertexData, this.rightCropTextureVertexData);
            this.copyRight(leftTextureVertexData, this.leftEditTextureVertexData);
            this.copyLeft(rightTextureVertexData, this.rightEditTextureVertexData);
        }

        this.notifyDisRatioChanged();
    }

    /**
     * Raises the bottom v and lowers the top v by the ratio in the crop arrays only; 0.0516 turns
     * v 0..1 into 0.0516..0.9484.
     */
    public void setHalfDisHeightRatio(float halfDisHeightRatio) {
        this.mHalfDisHeightRatio = halfDisHeightRatio;
        this.cropHeight(leftTextureVertexData, this.leftCropTextureVertexData, halfDisHeightRatio);
        this.cropHeight(rightTextureVertexData, this.rightCropTextureVertexData, halfDisHeightRatio);
        this.notifyDisRatioChanged();
    }

    /**
     * Reports full ratios, twice the stored half values.
     */
    private void notifyDisRatioChanged() {
        Callback callback = this.mCallback;
        if (callback != null) {
            callback.onDisRatioChanged(this.mHalfDisWidthRatio * 2.0F, this.mHalfDisHeightRatio * 2.0F);
        }

    }

    /**
     * Writes only v entries, so any u crop in dst is kept.
     */
    private void cropHeight(float[] src, float[] dst, float disHeight) {
        dst[1] = src[1] + disHeight;
        dst[3] = src[3] + disHeight;
        dst[5] = src[5] - disHeight;
        dst[7] = src[7] - disHeight;
    }

    /**
     * Shifts the left-edge u (indices 2 and 6) right by disTexture.
     */
    private void removeLeft(float[] src, float[] dst, float disTexture) {
        dst[2] = src[2] + disTexture;
        dst[6] = src[6] + disTexture;
    }

    /**
     * Shifts the right-edge u (indices 0 and 4) left by disTexture.
     */
    private void removeRight(float[] src, float[] dst, float disTexture) {
        dst[0] = src[0] - disTexture;
        dst[4] = src[4] - disTexture;
    }

    private void copyLeft(float[] src, float[] dst) {
        dst[2] = src[2];
        dst[6] = src[6];
    }

    private void copyRight(float[] src, float[] dst) {
        dst[0] = src[0];
        dst[4] = src[4];
    }

    private void copyVertexData(float[] src, float[] dst) {
        System.arraycopy(src, 0, dst, 0, src.length);
    }

    /**
     * mIsEdit is read on every frame, so setEdit switches the layout from the next draw.
     */
    public void drawFrame(int textureId, float[] texMatrix) {
        if (this.mIsEdit) {
            this.drawEditFrame(textureId, texMatrix);
        } else {
            this.drawResultFrame(textureId, texMatrix);
        }

    }

    // Draws the left half opaque and the right half half-transparent over it in the same viewport.
    private void drawEditFrame(int textureId, float[] texMatrix) {
        // Inset per side scaled to surface pixels: progress -33, step 3, content 3840 and surface
        // 1080 give -198 / 3840 ≈ -0.0516 and a truncating cast to 55, so the viewport starts at x
        // 55 with width 970. Either sign gives the same inset.
        float disRatio = this.mProgress * this.mStepPixel * 2.0F / (float) this.mContentWidth;
        int disPixel = Math.abs((int) ((float) this.mSurfaceWidth * disRatio));
        GLES20.glViewport(disPixel, this.mEditViewportY, this.mSurfaceWidth - disPixel * 2, this.mEditHeight);
        this.mAlpha = 1.0F;
        // put writes from the current position, so position goes back to 0 afterwards for the next
        // put and for the GL read.
        this.textureVertexBuffer.put(this.leftEditTextureVertexData);
        ((Buffer) this.textureVertexBuffer).position(0);
        this.drawFrameImp(textureId, texMatrix);
        GLES20.glViewport(disPixel, this.mEditViewportY, this.mSurfaceWidth - disPixel * 2, this.mEditHeight);
        // The right half is drawn at 0.5 over the left half drawn at 1.0; how they combine follows
        // whatever blend state is current.
        this.mAlpha = 0.5F;
        this.textureVertexBuffer.put(this.rightEditTextureVertexData);
        ((Buffer) this.textureVertexBuffer).position(0);
        this.drawFrameImp(textureId, texMatrix);
    }

    /**
     * With mIsCropHeight false the edit arrays are used, which keep the horizontal crop but not
     * the vertical trim. Each half is drawn at full surface height into half the surface width.
     */
    private void drawResultFrame(int textureId, float[] texMatrix) {
        this.mAlpha = 1.0F;
        float[] leftTextureVertexData = this.leftCropTextureVertexData;
        float[] rightTextureVertexData = this.rightCropTextureVertexData;
        if (!this.mIsCropHeight) {
            leftTextureVertexData = this.leftEditTextureVertexData;
            rightTextureVertexData = this.rightEditTextureVertexData;
        }

        GLES20.glViewport(0, 0, this.getSurfaceWidth() / 2, this.getSurfaceHeight());
        this.textureVertexBuffer.put(leftTextureVertexData);
        ((Buffer) this.textureVertexBuffer).position(0);
        this.drawFrameImp(textureId, texMatrix);
        GLES20.glViewport(this.getSurfaceWidth() / 2, 0, this.getSurfaceWidth() / 2, this.getSurfaceHeight());
        this.textureVertexBuffer.put(rightTextureVertexData);
        ((Buffer) this.textureVertexBuffer).position(0);
        this.drawFrameImp(textureId, texMatrix);
    }

    /**
     * Draws the quad with whatever textureVertexBuffer holds and the current mAlpha, so callers
     * set both first; texMatrix goes to uSTMatrix unchanged.
     */
    public void drawFrameImp(int textureId, float[] texMatrix) {
        GLES20.glUseProgram(this.program);
        GLES20.glUniformMatrix4fv(this.uMatrixHandle, 1, false, this.getFinalMatrix(), 0);
        GLES20.glUniformMatrix4fv(this.uSTMatrixHandle, 1, false, texMatrix, 0);
        GLES20.glUniform1f(this.alphaHandle, this.mAlpha);
        ((Buffer) this.vertexBuffer).position(0);
        GLES20.glEnableVertexAttribArray(this.positionHandle);
        // Three floats per vertex, 12-byte stride. Client-side buffers are read at draw time, so
        // their positions must be 0 here.
        GLES20.glVertexAttribPointer(this.positionHandle, 3, GLES20.GL_FLOAT, false, 12, this.vertexBuffer);
        ((Buffer) this.textureVertexBuffer).position(0);
        GLES20.glEnableVertexAttribArray(this.texCoordsHandle);
        GLES20.glVertexAttribPointer(this.texCoordsHandle, 2, GLES20.GL_FLOAT, false, 8, this.textureVertexBuffer);
        // GL_TEXTURE0 matches sampler unit 0 set below; glDrawArrays draws a triangle strip over
        // the four quad vertices.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // mTextureType is the bind target; any value other than GL_TEXTURE_2D selects the
        // external OES shader in init.
        GLES20.glBindTexture(this.mTextureType, textureId);
        GLES20.glUniform1i(this.textureHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public float[] getFinalMatrix() {
        return this.matrixTools.getFinalMatrix();
    }

    @Override
    public int getSurfaceWidth() {
        return this.mSurfaceWidth;
    }

    @Override
    public int getSurfaceHeight() {
        return this.mSurfaceHeight;
    }

    @Override
    public int getContentWidth() {
        return this.mContentWidth;
    }

    @Override
    public int getContentHeight() {
        return this.mContentHeight;
    }

    /**
     * Deletes the program once and marks it -1 so a second call does nothing; init must run again
     * before drawing.
     */
    @Override
    public void release() {
        if (this.program >= 0) {
            try {
                GLES20.glDeleteProgram(this.program);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.program = -1;
        }
    }

    /**
     * Only a real change of type rebuilds the program through release and init, so this needs the
     * GL context current.
     */
    public void setTextureType(int textureType) {
        if (this.mTextureType != textureType) {
            this.mTextureType = textureType;
            this.changeTexture(textureType);
        }

    }

    private void changeTexture(int type) {
        this.release();
        this.init();
    }

    /**
     * Recomputes the crop from the stored content size; before positive sizes arrive only the
     * ratio fields are zeroed.
     */
    public void setProgress(float progress) {
        this.mProgress = progress;
        this.calculateCrop(this.mContentWidth, this.mContentHeight);
    }

    public float getProgress() {
        return this.mProgress;
    }

    public void setEdit(boolean edit) {
        this.mIsEdit = edit;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public void setCropHeight(boolean cropHeight) {
        this.mIsCropHeight = cropHeight;
    }

    /**
     * Bands the input: up to 300 gives -33, up to 400 -20, up to 500 -12, larger 0. For example,
     * 350 gives -20, and exactly 300 gives -33.
     */
    public static float getImageConvergenceProgress(float mT) {
        return (double) mT <= 300.0D ?  -33F : ((double) mT <= 400.0D ?  -20F : ((double) mT <= 500.0D ?  -12F : 0F));
    }

    /**
     * Same bands as the image mapping except that the nearest band gives -32.
     */
    public static float getVideoConvergenceProgress(float focusDis) {
        return (double) focusDis <= 300.0D ? -32F : ((double) focusDis <= 400.0D ? -20F : ((double) focusDis <= 500.0D ? -12F : 0F));
    }

    /**
     * Receives full width and height ratios, twice the half values.
     */
    public interface Callback {
        void onDisRatioChanged(float disWidthRatio, float disHeightRatio);
    }
}
