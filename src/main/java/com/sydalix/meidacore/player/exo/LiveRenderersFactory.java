/*
 * Builds the same renderers as KdRenderersFactory, decoder fallback included, except that audio
 * renderers are never built.
 */
package com.sydalix.meidacore.player.exo;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

import java.util.ArrayList;

/**
 * Renderers of the camera's live (RTSP) preview: video only, no audio renderer, so the stream's
 * audio is never decoded.
 */
public class LiveRenderersFactory extends KdRenderersFactory {
    public LiveRenderersFactory(Context context) {
        super(context);
    }

    /**
     * The empty body adds nothing to out, which replaces the default audio renderers with none.
     * Other renderer kinds still come from the superclass.
     */
    @Override
    protected void buildAudioRenderers(Context context, int extensionRendererMode,
                                       MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback,
                                       AudioSink audioSink, Handler eventHandler,
                                       AudioRendererEventListener eventListener, ArrayList<Renderer> out) {
    }
}
