/*
 * Waits for and draws frames produced on a renderer's texture surface. The renderer calls
 * onFrameAvailable, which sets a flag under a lock; awaitNewImage blocks until the flag is set and
 * then clears it, and drawImage asks the renderer to draw. Each frame must be awaited before the
 * next arrives, or onFrameAvailable throws. With a null renderer, release, drawing and resolution
 * changes do nothing and getSurface returns null.
 */
package com.sydalix.meidacore.composer;

import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;

import com.sydalix.meidacore.renderer.Renderer;

class DecoderSurface implements SurfaceTexture.OnFrameAvailableListener {
    private static final boolean VERBOSE = false;
    private final Object frameSyncObject = new Object();
    private boolean frameAvailable;
    private final Renderer mRenderer;

    DecoderSurface(Renderer renderer) {
        mRenderer = renderer;
        if (mRenderer != null) {
            // The renderer is set up with null arguments, and this object becomes its frame
            // listener.
            mRenderer.onSurfaceCreated(null, null);
            mRenderer.setOnFrameAvailableListener(this);
        }
    }

    void release() {
        if (mRenderer != null) {
            mRenderer.destroy();
        }
    }

    Surface getSurface() {
        if (mRenderer != null) {
            return mRenderer.getTextureSurface();
        }
        return null;
    }

    void awaitNewImage() {
        synchronized (frameSyncObject) {
            while (!frameAvailable) {
                try {
                    // Each wait lasts at most 10 seconds; any wake-up without a frame, timed out
                    // or not, throws instead of waiting again.
                    frameSyncObject.wait(10000);
                    if (!frameAvailable) {
                        throw new RuntimeException("Surface frame wait timed out");
                    }
                } catch (InterruptedException ie) {
                    throw new RuntimeException(ie);
                }
            }
            frameAvailable = false;
        }
    }

    void drawImage() {
        if (mRenderer != null) {
            mRenderer.onDrawFrame(null);
        }

    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameSyncObject) {
            if (frameAvailable) {
                throw new RuntimeException("frameAvailable already set, frame could be dropped");
            }
            frameAvailable = true;
            frameSyncObject.notifyAll();
        }
    }

    void setOutputResolution(Size size) {
        if (mRenderer != null) {
            mRenderer.onSurfaceChanged(null, size.getWidth(), size.getHeight());
            mRenderer.onVideoSizeChanged(null, size.getWidth(), size.getHeight());
        }
    }
}
