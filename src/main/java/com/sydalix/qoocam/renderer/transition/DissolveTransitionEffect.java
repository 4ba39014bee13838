/*
 * Cross-fades from the current frame to the next by drawing both with source-alpha blending. When
 * a renderer is a KeyPointRender, the current frame gets alpha 1-progress and the next gets alpha
 * progress. The class keeps no state, so its init, resize and direction methods do nothing, and it
 * always reports itself initialised.
 */
package com.sydalix.qoocam.renderer.transition;

import android.opengl.GLES20;

import com.sydalix.apollo.sdk.transform.ITransformRender;
import com.sydalix.qoocam.renderer.KeyPointRender;

public class DissolveTransitionEffect implements ITransitionEffect {

    @Override
    public void init() {
    }

    @Override
    public boolean hasInited() {
        return true;
    }

    @Override
    public void onSurfaceChanged(int width, int height) {

    }

    @Override
    public void setEffectDirection(EFFECT_DIRECTION direction) {

    }

    @Override
    public void drawFrame(ITransformRender currentFrameIRender, ITransformRender nextFrameIRender, float progress) {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        if(currentFrameIRender instanceof KeyPointRender){
            KeyPointRender keyPointRender = (KeyPointRender) currentFrameIRender;
            keyPointRender.setCurrentFrameAlpha(1-progress);
        }
        // One 16-float array serves both frames; it is refilled with the next frame's transform
        // before the second draw.
        float[] mTransformMatrix = new float[16];
        currentFrameIRender.getSurfaceTexture().getTransformMatrix(mTransformMatrix);

        currentFrameIRender.onDrawFrame(mTransformMatrix, currentFrameIRender.getSurfaceTexture().getTimestamp());
        // Clearing depth between the draws stops depth values from the current frame from
        // rejecting the next frame's pixels.
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
        if(nextFrameIRender instanceof KeyPointRender){
            KeyPointRender keyPointRender = (KeyPointRender) nextFrameIRender;
            keyPointRender.setCurrentFrameAlpha(progress);
        }
        nextFrameIRender.getSurfaceTexture().getTransformMatrix(mTransformMatrix);
        nextFrameIRender.onDrawFrame(mTransformMatrix, currentFrameIRender.getSurfaceTexture().getTimestamp());

    }
}
