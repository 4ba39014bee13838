/*
 * Draws a textured rectangle as two triangles with a GLES 2.0 program that samples either a 2D or
 * an external OES texture, chosen at construction. The constructors run init(), which compiles the
 * program and looks up its handles, so they need a current GL context on the calling thread.
 * onSurfaceChange resets mMVPMatrix to the projection alone, and the scale, roll and translate
 * setters rebuild it as projection times rotation times translation. setVideoResolution and
 * setCropGeomeytry replace the vertex and texture-coordinate buffers that draw(int) later feeds,
 * with the matrices and alpha, to the program.
 */
package com.sydalix.meidacore.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.sydalix.meidacore.util.GLUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class RectShape {
    /**
     * Texels whose alpha is 0.1 or less come out fully transparent; all others keep their colour
     * with alpha replaced by the alpha uniform, so setAlpha fades the whole image evenly.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D uTexture;\nuniform float alpha;\nvoid main() {\n     vec4 val = texture2D(uTexture, vTextureCoord); \nif(val.a>0.1) {\n           val.a = alpha;\n           gl_FragColor = val; //vec4(1.0, 0, 0, 1); \n} else {\n           gl_FragColor = vec4(0,0,0,0);\n}\n}\n";
    /**
     * Same logic as FRAGMENT_SHADER, but it samples through samplerExternalOES, matching the
     * GL_TEXTURE_EXTERNAL_OES binding that draw(int) uses when mIsOES is set.
     */
    private static final String FRAGMENT_SHADER_OES = "#extension GL_OES_EGL_image_external : require \nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES uTexture;\nuniform float alpha;\nvoid main() {\n     vec4 val = texture2D(uTexture, vTextureCoord); \nif(val.a>0.1) {\n           val.a = alpha;\n           gl_FragColor = val; //vec4(1.0, 0, 0, 1); \n} else {\n           gl_FragColor = vec4(0,0,0,0);\n}\n}\n";
    private static final String TAG = "ReactShape";
    /**
     * The shader turns t into 1 - t before applying uTextureMatrix, so with an identity matrix (0,
     * 1) becomes (0, 0); only x and y of the product reach the fragment shader.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\nattribute vec4 a_Position;\nattribute vec2 aTexCoor;\nvarying vec2 vTextureCoord;\nuniform float uAngle;\nuniform mat4 uTextureMatrix;\nvoid main(){\n    gl_Position = uMVPMatrix * a_Position;\n    vec4 coord = uTextureMatrix * vec4(aTexCoor.x, 1.0-aTexCoor.y, 0, 1);\n    vTextureCoord = coord.xy;\n}\n";
    /**
     * Quad size in world units: 2 puts the corners at plus or minus 1, which matches the visible
     * width at distance 1 after onSurfaceChange.
     */
    private float mWidth = 2.0f;
    private float mHeight = 2.0f;
    /**
     * Distance of the quad plane along negative z. init builds its vertices at 1.6;
     * onSurfaceChange sets 1.0, which only reaches buffers built later by setVideoResolution or
     * setCropGeomeytry.
     */
    private float zOffset = 1.6f;
    private FloatBuffer mVertices;
    private FloatBuffer mTexCoord;
    /**
     * -1 marks no program, so a second release() does nothing.
     */
    private int mProgram = -1;
    private int mTextureId = 0;
    private int mMVPHandle;
    private int mPositionHandle;
    private int mTexCoordHandle;
    private int mAlphaHandle;
    private int mTextureMatrixHandle;
    private boolean mIsOES = false;
    private ByteBuffer buffer;
    private float[] mProjectionMatrix;
    private float[] mMVPMatrix;
    private float[] mRotateMatrix = new float[16];

    private float[] mTranslate = new float[16];
    private float[] mTextureMatrix = new float[16];
    /**
     * Used by setScale if it runs before onSurfaceChange has worked out the real ratio and field
     * of view.
     */
    private float mWHRatio = 16.0f / 9.0f;
    private float mDefaultFovy = 90.0f;

    private float mAlpha = 1.0f;
    long lastTime = 0;

    public RectShape() {
        mProjectionMatrix = new float[16];
        mMVPMatrix = new float[16];
        init();
    }

    public RectShape(boolean isOesTexture) {
        mProjectionMatrix = new float[16];
        mMVPMatrix = new float[16];
        // mIsOES must be set before init(), which picks the fragment shader from it.
        mIsOES = isOesTexture;
        init();
    }

    public void onSurfaceChange(int width, int height) {
        Log.d(TAG, "onSurfaceChange width " + width + " height " + height);

        // For 1920x1080 the ratio is 1.778, atan(0.5625) is about 29.36 degrees and fovy about
        // 58.7; tan(fovy/2) then equals 1/ratio, so at distance 1 the view spans exactly -1..1
        // across, which is why zOffset becomes 1.0 below.
        mWHRatio = (float) width / height;
        mDefaultFovy = 2 * (float) Math.toDegrees(Math.atan(1.0f / mWHRatio));
        Log.d(TAG, "onSurfaceChange mDefaultFovy " + mDefaultFovy);
        Matrix.perspectiveM(mProjectionMatrix, 0, mDefaultFovy, mWHRatio, 1f, 100f);
        // Any roll or translation is dropped here until one of the setters runs again.
        System.arraycopy(mProjectionMatrix, 0, mMVPMatrix, 0, 16);
        zOffset = 1.0f;

    }

    public void setVideoResolution(int frameWidth, int frameHeight) {
        // A 1080x1920 frame takes the last branch and gets y = 1.778, a quad taller than wide;
        // both axes scale mWidth / 2, so the half-height is just y.
        float frameRatio = (float) frameWidth / frameHeight;
        float x = 1.0f;
        float y = 1.0f;
        if (frameRatio == mWHRatio) {
            x = 1.0f;
            y = x / frameRatio;
        } else if (frameWidth > frameHeight) {
            // Landscape frames keep unit width like the matching case: 1920x1080 gives y = 0.5625.
            x = 1.0f;
            y = x / frameRatio;
        } else {
            x = 1.0f;
            y = (float) frameHeight / frameWidth;
        }

        // coord 1 bottom left
        // coord 2 top right
        // coord 3 top left
        // coord 4 top right
        // coord 5 bottom left
        // coord 6 bottom right
        float[] vtmp = {-mWidth / 2.0f * x, -mWidth / 2.0f * y, -zOffset, mWidth / 2.0f * x,
                mWidth / 2.0f * y, -zOffset, -mWidth / 2.0f * x, mWidth / 2.0f * y, -zOffset,

                mWidth / 2.0f * x, mWidth / 2.0f * y, -zOffset, -mWidth / 2.0f * x,
                -mWidth / 2.0f * y, -zOffset, mWidth / 2.0f * x, -mWidth / 2.0f * y, -zOffset};

        // 18 floats of 4 bytes for six vertices, in direct native-order memory that
        // glVertexAttribPointer can read; position(0) makes reading start at the first vertex.
        ByteBuffer buffer = ByteBuffer.allocateDirect(vtmp.length * 4);
        buffer.order(ByteOrder.nativeOrder());

        mVertices = buffer.asFloatBuffer();
        mVertices.put(vtmp);
        mVertices.position(0);
    }

    /**
     * Rebuilds the full square at the current zOffset, dropping any aspect that setVideoResolution
     * applied, and gives each vertex a texture coordinate taken from the two corner ratios.
     */
    public void setCropGeomeytry(float widthLeftRatio, float heightLeftRatio,
            float widthRightRatio, float heightRightRatio) {
        float x = 1.0f;
        float y = 1.0f;
        // coord 1 bottom left
        // coord 2 top right
        // coord 3 top left
        // coord 4 top right
        // coord 5 bottom left
        // coord 6 bottom right
        float[] vtmp = {-mWidth / 2.0f * x, -mWidth / 2.0f * y, -zOffset, mWidth / 2.0f * x,
                mWidth / 2.0f * y, -zOffset, -mWidth / 2.0f * x, mWidth / 2.0f * y, -zOffset,

                mWidth / 2.0f * x, mWidth / 2.0f * y, -zOffset, -mWidth / 2.0f * x,
                -mWidth / 2.0f * y, -zOffset, mWidth / 2.0f * x, -mWidth / 2.0f * y, -zOffset};

        ByteBuffer buffer = ByteBuffer.allocateDirect(vtmp.length * 4);
        buffer.order(ByteOrder.nativeOrder());

        mVertices = buffer.asFloatBuffer();
        mVertices.put(vtmp);
        mVertices.position(0);

        // Pairs follow the vertex order above: bottom vertices take heightLeftRatio and top ones
        // heightRightRatio. After the shader's 1 - t, the ratios 0.25, 0.25, 0.75, 0.75 sample the
        // central half of the texture on each axis.
        float[] texData = {widthLeftRatio, heightLeftRatio, widthRightRatio, heightRightRatio,
                widthLeftRatio, heightRightRatio,

                widthRightRatio, heightRightRatio, widthLeftRatio, heightLeftRatio, widthRightRatio,
                heightLeftRatio};

        buffer = ByteBuffer.allocateDirect(texData.length * 4);
        buffer.order(ByteOrder.nativeOrder());

        mTexCoord = buffer.asFloatBuffer();
        mTexCoord.put(texData);
        mTexCoord.position(0);
    }

    protected void init() {
        Matrix.setIdentityM(mProjectionMatrix, 0);
        Matrix.setIdentityM(mTranslate, 0);
        Matrix.setIdentityM(mRotateMatrix, 0);
        Matrix.setIdentityM(mTextureMatrix, 0);
        // Orthographic projection with bottom 1 and top -1, which inverts y; it holds until
        // onSurfaceChange or setScale installs a perspective.
        Matrix.orthoM(mProjectionMatrix, 0, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f, 100.0f);
        System.arraycopy(mProjectionMatrix, 0, mMVPMatrix, 0, 16);

        float cropW = 1.0f;
        float cropH = 1.0f;
        // coord 1 bottom left
        // coord 2 top right
        // coord 3 top left
        // coord 4 top right
        // coord 5 bottom left
        // coord 6 bottom right
        float[] vtmp = {-mWidth / 2.0f, -mHeight / 2.0f, -zOffset, mWidth / 2.0f, mHeight / 2.0f,
                -zOffset, -mWidth / 2.0f, mHeight / 2.0f, -zOffset,

                mWidth / 2.0f, mHeight / 2.0f, -zOffset, -mWidth / 2.0f, -mHeight / 2.0f,
                -zOffset, mWidth / 2.0f, -mHeight / 2.0f, -zOffset};

        ByteBuffer buffer = ByteBuffer.allocateDirect(vtmp.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        mVertices = buffer.asFloatBuffer();
        mVertices.put(vtmp);
        mVertices.position(0);

        if (mIsOES) {
            mProgram = GLUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER_OES);

        } else {
            mProgram = GLUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        }

        // These handles are found by the attribute and uniform names in the shader sources, so
        // renaming one there needs the same change here.
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "a_Position");

        mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoor");

        mMVPHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");

        mAlphaHandle = GLES20.glGetUniformLocation(mProgram, "alpha");

        mTextureMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uTextureMatrix");

        GLUtil.checkGLError("RectShape get handle");

        // Two floats for each of the six vertices, 4 bytes each: 48 bytes.
        ByteBuffer texData = ByteBuffer.allocateDirect((2 * 6 * 4));
        texData.order(ByteOrder.nativeOrder());

        mTexCoord = texData.asFloatBuffer();
        mTexCoord.put(new float[] {0.0f, cropH, // 1 left bottom
                cropW, 0.0f, // 2 right top
                0.0f, 0.0f, // 3 left top
                cropW, 0.0f, // 4 right top
                0.0f, cropH, // 5 left bottom
                cropW, cropH // 6 right bottom
        });

        mTexCoord.position(0);
    }

    public void setTextureId(int textureUnit, int textureId) {
        // draw() binds this id to texture unit 0 only when it is positive; the default of 0 leaves
        // the current binding in use.
        mTextureId = textureId;
    }

    public void setTextureMatrix(float[] matrix) {
        // Copies 16 floats, so the array must hold at least 16 or arraycopy throws; later changes
        // to the caller's array have no effect here.
        System.arraycopy(matrix, 0, mTextureMatrix, 0, 16);
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public void draw() {
        draw(mTextureId);

    }

    public void setRotateRollAngle(float angle) {
        Log.d(TAG, "setRotateRollAngle angle " + angle);
        // The angle is in degrees about the z axis. The product is P * R * T, so the quad is
        // shifted first and then rolled about the origin: a translation of 0.5 with an angle of 90
        // puts its centre at (0, 0.5).
        Matrix.setRotateM(mRotateMatrix, 0, angle, 0f, 0f, 1.0f);
        float[] tmp = new float[16];
        Matrix.multiplyMM(tmp, 0, mRotateMatrix, 0, mTranslate, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, tmp, 0);
    }

    public void setScale(float scale) {
        // Scale is clamped to 0.5..1.5 and divides the default field of view, so larger values
        // zoom in. A portrait default of 121.3 at scale 0.5 gives 242.6, which the cap below cuts
        // to 160.
        if (scale > 1.5)
            scale = 1.5f;
        else if (scale < 0.5)
            scale = 0.5f;
        float fovy = mDefaultFovy / scale;
        Log.d(TAG, "setScale " + scale + " fovy " + fovy);
        if (fovy > 160.0f)
            fovy = 160.0f;
        Matrix.perspectiveM(mProjectionMatrix, 0, fovy, mWHRatio, 1f, 100f);
        // Like the other setters this keeps the current roll and x translation.
        float[] tmp = new float[16];
        Matrix.multiplyMM(tmp, 0, mRotateMatrix, 0, mTranslate, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, tmp, 0);
    }

    public void setTranslateX(float x) {
        Log.d(TAG, "setTranslate x " + x);
        // Resetting to identity first makes each call absolute: calling with 0.3 and then 0.5
        // leaves a shift of 0.5, not 0.8.
        Matrix.setIdentityM(mTranslate, 0);
        Matrix.translateM(mTranslate, 0, x, 0, 0);
        float[] tmp = new float[16];
        Matrix.multiplyMM(tmp, 0, mRotateMatrix, 0, mTranslate, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, tmp, 0);
    }


    public void draw(int inputTexId) {
        // glUniform calls act on the program in use, so it has to be made current first.
        GLES20.glUseProgram(mProgram);

        GLES20.glUniformMatrix4fv(mMVPHandle, 1, false, mMVPMatrix, 0);

        GLES20.glUniformMatrix4fv(mTextureMatrixHandle, 1, false, mTextureMatrix, 0);

        GLES20.glUniform1f(mAlphaHandle, mAlpha);

        GLUtil.checkGLError("draw RectShape 111");

        if (inputTexId > 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            if (mIsOES)
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, inputTexId);
            else
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexId);
        }

        GLUtil.checkGLError("draw RectShape 22");

        // Attributes are read straight from the client-side buffers, so their positions must still
        // be 0, as the builders leave them.
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mVertices);
        GLUtil.checkGLError("draw RectShape 22---111");

        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLUtil.checkGLError("draw RectShape 22---222");

        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTexCoord);

        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
        GLUtil.checkGLError("draw RectShape 33");

        // 18 floats / 3 = 6 vertices, and mTexCoord must supply a pair for each of them.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mVertices.capacity() / 3);

        GLUtil.checkGLError("draw RectShape");

        GLUtil.checkGLError(" get frame RectShape");
    }

    public void release() {
        // The GL context the program was created in has to be current here.
        if (mProgram >= 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = -1;
        }
    }

}
