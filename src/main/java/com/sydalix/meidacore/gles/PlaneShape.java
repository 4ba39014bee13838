/*
 * Draws a texture the caller owns as a plane. The constructor picks the texture target through
 * oesOr2D, and drawFrame hands the id and texture matrix straight to drawTexture.
 */
package com.sydalix.meidacore.gles;

/**
 * Plane shape drawing a texture id: an external (OES) texture from a SurfaceTexture by default,
 * or a GL_TEXTURE_2D one.
 */
public class PlaneShape extends AbstractPlaneShape {

    public PlaneShape() {
        this(true);
    }

    /**
     * @param oes true for a SurfaceTexture (external OES) texture, false for GL_TEXTURE_2D
     */
    public PlaneShape(boolean oes) {
        super(oesOr2D(oes));
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        drawTexture(textureId, texMatrix);
    }
}
