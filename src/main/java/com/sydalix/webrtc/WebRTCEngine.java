/*
 * Builds the WebRTC media stack for one call. It initialises the native library, creates an EGL
 * context and a factory with default codecs, and makes an audio track. Unless the call is
 * audio-only, it also makes a video track fed by frames drawn into a SurfaceTextureHelper's
 * texture. createPeerConnection then makes connections that carry these tracks, and release tears
 * everything down in the reverse order. All allocation happens in the constructor, so each field
 * is either set there or, for the video parts of an audio-only call, null.
 */
package com.sydalix.webrtc;

import android.content.Context;

import com.sydalix.webrtc.base.WebRTCUrls;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import java.util.Collections;

/**
 * The media side of a panoramic call: one PeerConnectionFactory, the local audio track and the
 * local video track fed from a SurfaceTexture (the stitched 360 picture is rendered into it).
 */
public class WebRTCEngine {
    /**
     * Texture size frames arrive in, 3840 x 1920, a 2:1 frame; the helper's texture is set to it
     * before listening starts.
     */
    private static final int VIDEO_WIDTH = 3840;
    private static final int VIDEO_HEIGHT = 1920;

    private final EglBase mEglBase;
    private final PeerConnectionFactory mFactory;
    private final SurfaceTextureHelper mSurfaceTextureHelper;
    private final VideoSource mVideoSource;
    private final VideoTrack mVideoTrack;
    private final AudioSource mAudioSource;
    private final AudioTrack mAudioTrack;

    /**
     * @throws UnsatisfiedLinkError or RuntimeException when the WebRTC native library is missing
     */
    WebRTCEngine(Context context, boolean audioOnly) {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context)
                .createInitializationOptions());
        // One EGL context is shared by the encoder and decoder factories and by the texture
        // helper, so all of them use the same GL context.
        mEglBase = EglBase.create();
        // The two true flags of DefaultVideoEncoderFactory turn on the Intel VP8 encoder and H.264
        // High Profile.
        mFactory = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(new DefaultVideoEncoderFactory(mEglBase.getEglBaseContext(), true, true))
                .setVideoDecoderFactory(new DefaultVideoDecoderFactory(mEglBase.getEglBaseContext()))
                .createPeerConnectionFactory();
        mAudioSource = mFactory.createAudioSource(new MediaConstraints());
        mAudioTrack = mFactory.createAudioTrack("ARDAMSa0", mAudioSource);
        // Audio-only leaves the three video fields null; createPeerConnection and release check
        // them for null before use.
        if (audioOnly) {
            mSurfaceTextureHelper = null;
            mVideoSource = null;
            mVideoTrack = null;
        } else {
            mVideoSource = mFactory.createVideoSource(false);
            mSurfaceTextureHelper = SurfaceTextureHelper.create("PanoramicCall", mEglBase.getEglBaseContext());
            mSurfaceTextureHelper.setTextureSize(VIDEO_WIDTH, VIDEO_HEIGHT);
            // No VideoCapturer is used. The source's capturer observer is driven by hand: it is
            // marked started here and fed each texture frame by the listener below.
            mVideoSource.getCapturerObserver().onCapturerStarted(true);
            // Each frame drawn into the helper's SurfaceTexture arrives on the helper's thread and
            // is passed straight to the video source.
            mSurfaceTextureHelper.startListening(frame -> mVideoSource.getCapturerObserver().onFrameCaptured(frame));
            mVideoTrack = mFactory.createVideoTrack("ARDAMSv0", mVideoSource);
        }
    }

    /**
     * Null for an audio-only call; otherwise callers render the picture into this helper's
     * SurfaceTexture.
     */
    public SurfaceTextureHelper getSurfaceTextureHelper() {
        return mSurfaceTextureHelper;
    }

    EglBase.Context getEglContext() {
        return mEglBase.getEglBaseContext();
    }

    AudioTrack getAudioTrack() {
        return mAudioTrack;
    }

    /** A peer connection over the TURN server of WebRTCUrls, carrying the local tracks. */
    PeerConnection createPeerConnection(PeerConnection.Observer observer) {
        // The only ICE server in the configuration, with the user name and password taken from
        // WebRTCUrls.
        PeerConnection.IceServer turn = PeerConnection.IceServer.builder(WebRTCUrls.TURN)
                .setUsername(WebRTCUrls.USERNAME).setPassword(WebRTCUrls.PASSWORD).createIceServer();
        PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(Collections.singletonList(turn));
        // Unified Plan is the SDP mode that addTrack below works with.
        config.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        PeerConnection pc = mFactory.createPeerConnection(config, observer);
        // The factory can return null; null is then passed back to the caller with no tracks
        // added.
        if (pc != null) {
            // Both tracks get the same stream id, so the far side groups audio and video into one
            // stream.
            pc.addTrack(mAudioTrack, Collections.singletonList("ARDAMS"));
            if (mVideoTrack != null) {
                pc.addTrack(mVideoTrack, Collections.singletonList("ARDAMS"));
            }
        }
        return pc;
    }

    /**
     * Stops the texture feed before disposing the source it writes into, and disposes the sources
     * before the factory. The EGL context goes last because the helper and the codecs were built
     * on it.
     */
    void release() {
        if (mSurfaceTextureHelper != null) {
            mSurfaceTextureHelper.stopListening();
            mSurfaceTextureHelper.dispose();
        }
        if (mVideoSource != null) {
            mVideoSource.dispose();
        }
        mAudioSource.dispose();
        mFactory.dispose();
        mEglBase.release();
    }
}
