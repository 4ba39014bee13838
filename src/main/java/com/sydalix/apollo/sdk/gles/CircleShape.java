/*
 * Draws a flat, translucent, filled circle with OpenGL ES 2.0, built from 60 triangle slices
 * around the origin under an orthographic projection. The constructor compiles the shaders and
 * fills the vertex buffer, so it must run on a thread with a current GL context. setScale inverts
 * its input, and the vertex shader smooths that value into a radius factor, so the circle shrinks
 * as the input grows. setResRatio resizes the vertical range of the projection to match the
 * output's width-to-height ratio, keeping the circle round.
 */
package com.sydalix.apollo.sdk.gles;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.sydalix.apollo.sdk.util.GLUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CircleShape {

    private final String TAG = "CircleShape";
    private FloatBuffer mVertices;
    private FloatBuffer mTexCoord;
    ByteBuffer buffer;
    private int mTextureId = 0;
    private int mProgram = -1;
    private int mPositionHandle;
    private int mTexCoordHandle;
    private int mScaleHandle;
    private int mMVPHandle;
    /**
     * Starts as a 16:9 projection: a half-height of 0.5625 is 9/16 of the half-width of 1.
     */
    private float mModelProjection[] = new float[16];
    float mScale = 1.0f;
    long lastTime = 0;

    public CircleShape() {
        init();
    }

    /**
     * @param R    圆的半径 
     * @param P    绘制扇形的份数，越大越精确 (等分圆)
     */
    public void initVertexData(float R, float view_distance, int P) {
        float centerX = 0.0f;
        float centerY = 0.0f;
        float centerZ = -5.0f;
        // view_distance only scales the radius; init passes 1 and 1, giving r = 1.
        float r = view_distance * R;
        int n = P;
        float IDel;//一份划分所组成的角度 
        // Degrees per slice; 60 slices give 6 degrees each.
        IDel = 360.0f / n;
        // Each slice stores the center, a start point and an end point: 3 vertices of 3 floats.
        float x1Arr[] = new float[n * 3 * 3];//圆的原点和圆上两点绘制三角形，反复利用 

        float SecDel = 0;
        double s1, s2;
        int index = 0;
        // Comparing the ceiling stops float drift from adding a 61st slice that would overrun
        // x1Arr; with n = 60 the angle steps 0, 6, ..., 360, giving exactly 60 passes.
        while (Math.ceil(SecDel) < 360.0) {
            s1 = Math.toRadians(SecDel);
            SecDel += IDel;
            s2 = Math.toRadians(SecDel);

            x1Arr[index++] = centerX;
            x1Arr[index++] = centerY;
            x1Arr[index++] = centerZ;

            // Since x = -r·sin and y = r·cos, points start at the top (0, r) and go
            // counterclockwise; at 90 degrees the point is (-r, 0).
            x1Arr[index++] = (float) (-r * Math.sin(s1));
            x1Arr[index++] = (float) (r * Math.cos(s1));
            x1Arr[index++] = centerZ;

            x1Arr[index++] = (float) (-r * Math.sin(s2));
            x1Arr[index++] = (float) (r * Math.cos(s2));
            x1Arr[index++] = centerZ;
        }


        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(x1Arr.length * 4);
        // GL reads client-side vertex arrays in native byte order.
        bb.order(ByteOrder.nativeOrder());
        mVertices = bb.asFloatBuffer();
        mVertices.put(x1Arr);
        ((Buffer) mVertices).position(0);

    }


    private void initRectShape(float width, float height)
    {
        float[] VERTEX_ARRAY = {
                -width / 2.0f, -height / 2.0f, 0.0f,
                width / 2.0f, height / 2.0f, 0.0f,
                -width / 2.0f, height / 2.0f, 0.0f,

                width / 2.0f, height / 2.0f, 0.0f,
                -width / 2.0f, -height / 2.0f, 0.0f,
                width / 2.0f, -height / 2.0f, 0.0f
        };

        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(VERTEX_ARRAY.length * 4);
        bb.order(ByteOrder.nativeOrder());
        mVertices = bb.asFloatBuffer();
        mVertices.put(VERTEX_ARRAY);
        ((Buffer) mVertices).position(0);

    }


    /**
     * Example: scale 0.5 gives smoothstep 0.5, so scale2 = 1.3·0.5 + 0.15 = 0.8; the radius factor
     * ranges from 0.15 (scale at or below 0.1) to 1.45 (scale at or above 0.9).
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
                    "attribute vec4 a_Position;\n" +
                    "uniform float scale;\n" +
                    "void main(){\n" +
                    "    float smooth_scale = smoothstep(0.1, 0.9, scale);\n" +
                    "    float scale2 = 1.3*smooth_scale+0.15;\n" +
                    "    vec4 bPosition = vec4(a_Position.x*scale2, a_Position.y*scale2, a_Position.z, 1.0);\n" +
                    "    gl_Position = uMVPMatrix * bPosition;\n" +
                    "}\n";
    /**
     * Constant dark red at 60% alpha; the alpha only shows if blending is enabled when drawing.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    gl_FragColor = vec4(0.1, 0.0, 0.0, 0.6); \n" +
                    "}\n";

    protected void init() {
        Matrix.setIdentityM(mModelProjection, 0);
        // Vertices sit at z = -5, between the near plane (0.01) and the far plane (100), so they
        // are not clipped.
        Matrix.orthoM(mModelProjection, 0, -1.0f, 1.0f, -0.5625f, 0.5625f, 0.01f, 100f);
        initVertexData(1.0f, 1.0f, 60);  //radius, ratio, segments

        mProgram = GLUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "a_Position");
        mMVPHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        mScaleHandle = GLES20.glGetUniformLocation(mProgram, "scale");
        GLUtil.checkGLError("RectShape get handle");
    }

    public void setTextureId(int texId) {
        mTextureId = texId;
    }


    public void draw() {
        draw(mTextureId);
    }

    public void draw(int texture) {
        // Add program to OpenGL environment
        GLES20.glUseProgram(mProgram);
        GLES20.glUniformMatrix4fv(mMVPHandle, 1, false, mModelProjection, 0);

        // mScale already holds the inverted value from setScale.
        GLES20.glUniform1f(mScaleHandle, mScale);

        GLUtil.checkGLError("draw RectShape 111");

        GLUtil.checkGLError("draw RectShape 22");

        //Pass in the position information
        GLES20.glVertexAttribPointer(mPositionHandle, 3,
                GLES20.GL_FLOAT, false,
                0, mVertices);
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        GLUtil.checkGLError("draw RectShape 22---222");

        GLUtil.checkGLError("draw RectShape 33");

        //Draw
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, mVertices.capacity() / 3); // three floats per vertex

        GLUtil.checkGLError("draw RectShape");
        GLUtil.checkGLError(" get frame RectShape");
    }

    public void setScale(float scale) {
        // Example: setScale(0.2) stores 0.8, which the shader turns into a larger circle than
        // setScale(0.8) would.
        mScale = 1.0f - scale;
    }

    public void setResRatio(float width_height_ratio) {
        Log.d(TAG, "setResRatio " + width_height_ratio);
        // A half-height of 1/ratio keeps x and y units equal; for a ratio of 16/9 it gives 0.5625,
        // the same as init.
        Matrix.orthoM(mModelProjection, 0, -1.0f, 1.0f, -1.0f / width_height_ratio, 1.0f / width_height_ratio, 0.01f, 100f);
    }

    //Release the shader program
    public void release() {
        // Resetting to -1 makes a second release a no-op.
        if (mProgram >= 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = -1;
        }
    }

}
