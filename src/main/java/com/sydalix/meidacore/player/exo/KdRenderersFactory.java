/*
 * ExoPlayer's default renderers with decoder fallback switched on, so when a decoder fails to
 * initialize, the next decoder for the format is tried.
 */
package com.sydalix.meidacore.player.exo;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;

/**
 * Renderers of the editors' and players' ExoPlayer: the default ones, falling back to another
 * decoder when the first one can not take the (often 5.7K or 8K) 360 video.
 */
public class KdRenderersFactory extends DefaultRenderersFactory {
    public KdRenderersFactory(Context context) {
        super(context);
        setEnableDecoderFallback(true);
    }
}
