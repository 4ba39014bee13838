package com.sydalix.meidacore.renderer;

import android.content.Context;

import com.sydalix.meidacore.parser.IParser;

/**
 * Chooses the stitch renderer by video track count: exactly two tracks get the dual-texture
 * renderer, and any other count, including zero or one, gets the mono renderer.
 */
public class RenderBuilder {
    public static StitchRenderer buildStitchRender(IParser parser, Context context, int width, int height) {
        return buildStitchRender(parser.getInfo().getVideoTrackCount(), context, width, height);
    }

    public static StitchRenderer buildStitchRender(int trackCount, Context context, int width, int height) {
        StitchRenderer render = null;
        if (trackCount == 2) {
            render = new DoubleInputTextureRender(context, width, height);
        } else {
            render = new MonoRender(context, width, height);
        }

        return render;
    }
}
