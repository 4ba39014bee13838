/*
 * Keeps the three matrices of a shape, all identity at first. ortho replaces the projection,
 * pushMatrix saves a copy of the model matrix, and getFinalMatrix combines them for a shader.
 */
package com.sydalix.meidacore.gles;

import android.opengl.Matrix;

import java.util.Stack;

/**
 * Projection, camera and model matrices of a shape, with a stack for the model matrix.
 */
public class MatrixTools {
    private final float[] mMatrixProjection = new float[16];
    private final float[] mMatrixCamera = new float[16];
    private float[] mMatrixCurrent = new float[16];
    private final Stack<float[]> mStack = new Stack<>();

    public MatrixTools() {
        Matrix.setIdentityM(mMatrixProjection, 0);
        Matrix.setIdentityM(mMatrixCamera, 0);
        Matrix.setIdentityM(mMatrixCurrent, 0);
    }

    /**
     * Keeps a copy of the current model matrix on the stack.
     */
    public void pushMatrix() {
        // A clone, so later changes to the current matrix do not alter the saved one.
        mStack.push(mMatrixCurrent.clone());
    }

    public void ortho(float left, float right, float bottom, float top, float near, float far) {
        Matrix.orthoM(mMatrixProjection, 0, left, right, bottom, top, near, far);
    }

    /**
     * projection * camera * model
     */
    public float[] getFinalMatrix() {
        float[] ans = new float[16];
        Matrix.multiplyMM(ans, 0, mMatrixCamera, 0, mMatrixCurrent, 0);
        // multiplyMM must not have its result overlap an input, hence the clone. The result is
        // projection times (camera times model).
        Matrix.multiplyMM(ans, 0, mMatrixProjection, 0, ans.clone(), 0);
        return ans;
    }
}
