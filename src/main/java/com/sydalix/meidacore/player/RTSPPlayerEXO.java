package com.sydalix.meidacore.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource;
import com.sydalix.meidacore.player.exo.LiveRenderersFactory;

/**
 * RTSP variant of KdExoPlayer that uses the live renderers factory and RTSP media sources.
 */
public class RTSPPlayerEXO extends KdExoPlayer {

    public RTSPPlayerEXO(Context context) {
        super(context, new LiveRenderersFactory(context));
    }

    @Override
    protected void setExoPlayerDataSource(Uri uri) {
        mExoPlayer.setMediaSource(createMediaSource(MediaItem.fromUri(uri)));
    }

    @Override
    protected void setExoPlayerDataSource(String path) {
        mExoPlayer.setMediaSource(createMediaSource(MediaItem.fromUri(path)));
    }

    private MediaSource createMediaSource(MediaItem mediaItem) {
        // RTP goes over TCP and the source times out after 10 s; audio is dropped by
        // LiveRenderersFactory, which builds no audio renderer. exoplayer-rtsp 2.14.2 has no
        // keep-alive interval to set.
        return new RtspMediaSource
                .Factory()
                .setTimeoutMs(10000)
                .setForceUseRtpTcp(true)
                .createMediaSource(mediaItem);
    }

}
