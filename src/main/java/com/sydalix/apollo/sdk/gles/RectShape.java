/*
 * Draws a textured quad with OpenGL ES 2.0, sampling either a regular 2D texture or an external
 * OES texture chosen at construction. init() compiles the matching shader pair and builds the
 * position and texture-coordinate buffers, so the object must be created on a thread with a
 * current GL context. onSurfaceChange, setVideoResolution, setRotateRollAngle, setScale and
 * setTranslateX update the shared projection, rotation and translation matrices or the vertex
 * buffer. draw() uploads the combined MVP matrix, texture matrix and alpha, then issues six
 * vertices; release() deletes the program.
 */
package com.sydalix.apollo.sdk.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.sydalix.apollo.sdk.util.GLUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class RectShape{
    private float mWidth = 2;
    private float mHeight = 2;
    private float zOffset = 1.6f;//离眼睛的距离
    private FloatBuffer mVertices;
    private int mTextureId = 0;
    private int mProgram = -1;
    private float[] mProjectionMatrix = new float[16];
    /**
     * Holds projection * rotation * translation; draw() uploads it as uMVPMatrix, and each setter
     * rebuilds it from those three parts.
     */
    private float[] mMVPMatrix = new float[16];
    private int mMVPHandle;
    private int mPositionHandle;
    private boolean mIsOES = false;
    /**
     * Flips the v coordinate (1 - y) before applying uTextureMatrix, so the texture's orientation
     * depends on both the flip and the matrix given to setTextureMatrix.
     */
    private static final String VERTEX_SHADER = "" +
            "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 a_Position;\n" +
            "attribute vec2 aTexCoor;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform float uAngle;\n" +
            "uniform mat4 uTextureMatrix;\n" +
            "void main(){\n" +
            "    gl_Position = uMVPMatrix * a_Position;\n" +
            "    vec4 coord = uTextureMatrix * vec4(aTexCoor.x, 1.0-aTexCoor.y, 0, 1);\n" +
            "    vTextureCoord = coord.xy;\n" +
            "}\n";
    /**
     * Samples an external OES texture; texels with alpha at or below 0.1 become fully transparent
     * black, and the others keep their colour with alpha replaced by the uniform.
     */
    private static final String FRAGMENT_SHADER_OES = "#extension GL_OES_EGL_image_external : require \n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES uTexture;\n" +
            "uniform float alpha;\n" +
            "void main() {\n" +
            "     vec4 val = texture2D(uTexture, vTextureCoord); \n" +
            "if(val.a>0.1) {\n" +
            "           val.a = alpha;\n" +
            "           gl_FragColor = val; //vec4(1.0, 0, 0, 1); \n" +
            "} else {\n" +
            "           gl_FragColor = vec4(0,0,0,0);\n" +
            "}\n" +
            "}\n";
    /**
     * Same alpha rule as the OES shader, but samples an ordinary sampler2D.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform float alpha;\n" +
            "void main() {\n" +
            "     vec4 val = texture2D(uTexture, vTextureCoord); \n" +
            "if(val.a>0.1) {\n" +
            "           val.a = alpha;\n" +
            "           gl_FragColor = val; //vec4(1.0, 0, 0, 1); \n" +
            "} else {\n" +
            "           gl_FragColor = vec4(0,0,0,0);\n" +
            "}\n" +
            "}\n";
    private float mAlpha;
    private static final String TAG = "ReactShape";
    long lastTime = 0;
    private ByteBuffer buffer;
    private FloatBuffer mTexCoord;
    private int mTexCoordHandle;
    private int mTextureMatrixHandle;
    private int mAlphaHandle;
    
    public RectShape() {
        mAlpha = 1.0f;
        init();
    }

    public RectShape(boolean isOES) {
        mAlpha = 1.0f;
        mIsOES = isOES;
        init();
    }
    
    private float mWHRatio  = 16.0f/9.0f;
    private float mDefaultFovy = 90;
    // 宽高比
    public void onSurfaceChange(int width, int height) {
        Log.d(TAG, "onSurfaceChange width "+ width + " height "+ height);
        // Example: 1920x1080 gives mWHRatio 1.778 and atan(1/1.778) = 29.4°, so mDefaultFovy ≈
        // 58.7°. At distance 1 that view spans y from -0.5625 to 0.5625 and x from -1 to 1.
        mWHRatio = width / (float) height;
        mDefaultFovy = (float) Math.toDegrees(Math.atan(1/mWHRatio))*2;
        Log.d(TAG, "onSurfaceChange mDefaultFovy "+mDefaultFovy);
        // Replaces the orthographic projection from init() with a perspective one (near 1, far
        // 100). Copying it into mMVPMatrix drops any rotation or translation until the next setter
        // runs.
        Matrix.perspectiveM(mProjectionMatrix, 0, mDefaultFovy, mWHRatio, 1,  100);
        System.arraycopy(mProjectionMatrix, 0, mMVPMatrix, 0, 16);
        // Later setVideoResolution calls place the quad at z = -1, where the field of view above
        // spans x from -1 to 1 exactly.
        zOffset = 1.0f;
        // computed but not uploaded; the vertex buffer is left unchanged
        float[] vertices = {
                -mWidth / 2, -mWidth / 2 / mWHRatio, -zOffset,
                mWidth / 2, mWidth / 2 / mWHRatio, -zOffset,
                -mWidth / 2, mWidth / 2 / mWHRatio, -zOffset,
                mWidth / 2, mWidth / 2 / mWHRatio, -zOffset,
                -mWidth / 2, -mWidth / 2 / mWHRatio, -zOffset,
                mWidth / 2, -mWidth / 2 / mWHRatio, -zOffset
        };
    }

    public void setVideoResolution (int videoWidth, int videoHeight) {
        Log.d(TAG, " setVideoResolution width "+ videoWidth + " height "+ videoHeight);
        // Each branch ends with wRatio 1 and hRatio equal to videoHeight/videoWidth, so the quad
        // is always 2 units wide and its height follows the video's aspect; 1920x1080 gives y from
        // -0.5625 to 0.5625.
        float ratio = videoWidth / (float) videoHeight;;
        float wRatio = 1;
        float hRatio = 1;
        if (ratio == mWHRatio) {
            hRatio = 1/ratio;
            wRatio = 1;
        } else if (videoWidth > videoHeight) {
            hRatio = 1/ratio;
            wRatio = 1;
        } else {
            hRatio = videoHeight/(float)videoWidth;
            wRatio = 1;
        }
        float[] vertices = {
                -mWidth / 2 * wRatio, -mWidth / 2 * hRatio, -zOffset,
                mWidth / 2 * wRatio, mWidth / 2 * hRatio, -zOffset,
                -mWidth / 2 * wRatio, mWidth / 2 * hRatio, -zOffset,
                mWidth / 2 * wRatio, mWidth / 2 * hRatio, -zOffset,
                -mWidth / 2 * wRatio, -mWidth / 2 * hRatio, -zOffset,
                mWidth / 2 * wRatio, -mWidth / 2 * hRatio, -zOffset,
        };
        // A new direct buffer in native order replaces mVertices, because glVertexAttribPointer
        // reads client memory directly. zOffset is whatever onSurfaceChange last set, or 1.6 if it
        // has not run.
        ByteBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        mVertices = buffer.asFloatBuffer();
        mVertices.put(vertices);
        mVertices.position(0);
    }

    protected void init() {
        Matrix.setIdentityM(mProjectionMatrix, 0);
        Matrix.setIdentityM(mTranslate, 0);
        Matrix.setIdentityM(mRotateMatrix, 0);
        Matrix.setIdentityM(mTextureMatrix, 0);
        // Left -1, right 1, bottom 1, top -1 flips the y axis. Near 1 and far 100 keep the quad at
        // z = -1.6 inside the clip range.
        Matrix.orthoM(mProjectionMatrix, 0, -1, 1, 1, -1, 1, 100);
        System.arraycopy(mProjectionMatrix, 0, mMVPMatrix, 0, 16);
        // Two triangles, (-1,-1),(1,1),(-1,1) and (1,1),(-1,-1),(1,-1), cover a 2x2 square; draw()
        // derives the vertex count as capacity / 3 = 6.
        float[] vertices = {
                -mWidth / 2, -mHeight / 2, -zOffset,
                mWidth / 2, mHeight / 2, -zOffset,
                -mWidth / 2, mHeight / 2, -zOffset,
                mWidth / 2, mHeight / 2, -zOffset,
                -mWidth / 2, -mHeight / 2, -zOffset,
                mWidth / 2, -mHeight / 2, -zOffset
        };
        ByteBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        mVertices = buffer.asFloatBuffer();
        mVertices.put(vertices);
        mVertices.position(0);
        if (mIsOES) {
            mProgram = GLUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER_OES);
        } else {
            mProgram = GLUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        }
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "a_Position");
        mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoor");
        mMVPHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        mAlphaHandle = GLES20.glGetUniformLocation(mProgram, "alpha");
        mTextureMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uTextureMatrix");
        GLUtil.checkGLError("RectShape get handle");
        float crop = 0.00f;
        // Each pair matches the vertex at the same index, mapping corner (-1,-1) to (0,1) and
        // (1,1) to (1,0); after the shader's 1 - y flip, corner (-1,-1) samples v = 0. With crop 0
        // the whole texture is used, and a positive crop would trim that fraction from every edge.
        float[] texture = {
                0.0f + crop, 1.0f - crop,
                1.0f - crop, 0.0f + crop,
                0.0f + crop, 0.0f + crop,
                1.0f - crop, 0.0f + crop,
                0.0f + crop, 1.0f - crop,
                1.0f - crop, 1.0f - crop
        };
        buffer = ByteBuffer.allocateDirect(texture.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        mTexCoord = buffer.asFloatBuffer();
        mTexCoord.put(texture);
        mTexCoord.position(0);
    }
    
    public void setTextureId(int textureId, int textureId2) {
        mTextureId = textureId2;
    }

    /**
     * Copies 16 floats, so later edits to the caller's array do not change drawing; the array must
     * hold at least 16 values.
     */
    public void setTextureMatrix(float[] textureMatrix) {
        System.arraycopy(textureMatrix, 0, mTextureMatrix, 0, 16);
    }

    public void setAlpha(float alpha) {
        this.mAlpha = alpha;
    }

    public void draw() {
        draw(mTextureId);
    }

    float[] mRotateMatrix = new float[16];
    float[] mTranslate = new float[16];
    float[] mTextureMatrix = new float[16];
    /**
     * Rotates about the z axis by angle degrees and keeps the current translation, giving
     * projection * rotate * translate.
     */
    public void setRotateRollAngle(float angle) {
        Log.d(TAG, "setRotateRollAngle angle "+ angle);
        Matrix.setRotateM(mRotateMatrix, 0, angle, 0, 0, 1);
        float[] temp = new float[16];
        Matrix.multiplyMM(temp, 0, mRotateMatrix, 0, mTranslate, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, temp, 0);
    }

    public void setScale(float distance) {
        // Example: with mDefaultFovy 58.7°, distance 0.5 gives 117.4° (the quad looks smaller) and
        // 1.5 gives about 39.1° (larger). The 160° cap applies only when mDefaultFovy exceeds 80,
        // as with the initial 90 before onSurfaceChange.
        if (distance > 1.5f) {
            distance = 1.5f;
        } else if (distance < 0.5f) {
            distance = 0.5f;
        }
        float fovy = mDefaultFovy / distance;
        Log.d(TAG, "setScale "+ distance + " fovy "+fovy);

        fovy = fovy > 160 ? 160 : fovy;
        // Uses mWHRatio from the last onSurfaceChange, or 16:9 by default, and switches to
        // perspective even if only init's orthographic projection was set.
        Matrix.perspectiveM(mProjectionMatrix, 0, fovy, mWHRatio, 1, 100);
        // Combines rotation and the stored translation from setTranslateX with the new projection.
        float[] temp = new float[16];
        Matrix.multiplyMM(temp, 0, mRotateMatrix, 0, mTranslate, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, temp, 0);
    }

    public void setTranslateX(float x) {
        Log.d(TAG, "setTranslate x "+ x);
        // Resetting to identity first makes the shift absolute rather than adding to earlier
        // calls.
        Matrix.setIdentityM(mTranslate, 0);
        Matrix.translateM(mTranslate, 0, x, 0, 0);
        float[] temp = new float[16];
        Matrix.multiplyMM(temp, 0, mRotateMatrix, 0, mTranslate, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, temp, 0); 
    }

    public void draw(int textureId) {
        GLES20.glUseProgram(mProgram);
        // Uniforms belong to program state and may have changed through the setters, so they are
        // re-sent on every draw.
        GLES20.glUniformMatrix4fv(mMVPHandle, 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(mTextureMatrixHandle, 1, false, mTextureMatrix, 0);
        GLES20.glUniform1f(mAlphaHandle, mAlpha);
        GLUtil.checkGLError("draw RectShape 111");
        // A textureId of zero or less skips binding, leaving whatever texture unit 0 already has
        // bound.
        if (textureId > 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            if (mIsOES) {
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            } else {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            }
        }
        GLUtil.checkGLError("draw RectShape 22");
        // Attributes read from client-side FloatBuffers starting at their current position, which
        // init and setVideoResolution reset to 0 after filling.
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mVertices);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLUtil.checkGLError("draw RectShape 22---222");
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTexCoord);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
        GLUtil.checkGLError("draw RectShape 33");
        // The alpha written by the fragment shader blends with the background only if blending is
        // enabled in the current GL state; this method does not enable it.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mVertices.capacity() / 3);
        GLUtil.checkGLError("draw RectShape");
        GLUtil.checkGLError(" get frame RectShape");
    }
    
    public void release() {
        // Setting mProgram to -1 makes a second call do nothing; the vertex buffers are left to
        // garbage collection.
        if (mProgram >= 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = -1;
        }
    }
}
