/*
 * Publishes rendered GL frames and PCM audio to an RTMP server, and runs connection, encoding and
 * teardown on a dedicated looper thread. start() spawns that thread, which connects and publishes.
 * The RTMP listener then starts the encoder on the first connect, or relinks the muxer on a
 * reconnect. Renderer callbacks registered in init() build the 360 render from the stitched FBO
 * texture and pass each frame's timestamp to the encoder while live. Disconnects while live are
 * retried a bounded number of times before the listener is told. stop() flushes the encoder,
 * closes the publisher and reports an active disconnect, with a timed fallback.
 */
package com.sydalix.meidacore.live;

import android.content.Context;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.github.faucamp.simplertmp.DefaultRtmpPublisher;
import com.github.faucamp.simplertmp.RtmpHandler;
import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.encoder.EncodeFormat;
import com.sydalix.meidacore.encoder.VideoEncoder;
import com.sydalix.meidacore.encoder.YaseaStreamingMediaMuxer;
import com.sydalix.meidacore.encoder.pipeline.Encoder;
import com.sydalix.meidacore.renderer.HalfRectRender;
import com.sydalix.meidacore.renderer.RectRender;
import com.sydalix.meidacore.renderer.StitchRenderer;
import com.sydalix.meidacore.transform.ITransformRender;

import java.io.IOException;
import java.net.SocketException;

/**
 * 推流的管理. 实现了推流的控制
 */
public class StreamPublisher {

    /**
     * Reason codes passed to ILiveListener.onDisconnect: negative values are failures, and
     * ACTIVE_DISCONNECT (0) means the stream was stopped on request.
     */
    public static final int HOST_ERROR = -2;
    public static final int URL_ERROR = -3;
    public static final int CREATE_STREAM_ERROR = -4;
    public static final int IO_EXCEPTION = -1;
    public static final int ACTIVE_DISCONNECT = 0;
    private final String TAG = StreamPublisher.class.getSimpleName();
    public static int SAMPLE_RATE_44_1K = 44100; // Hz
    public static int SAMPLE_RATE_48K = 48000;// Hz
    private DefaultRtmpPublisher mRtmpPublisher;
    private YaseaStreamingMediaMuxer mMediaMuxer;
    /**
     * Given both to the encoder format and to every encodeAudio call, so it must match the PCM the
     * caller supplies.
     */
    private int SAMPLE_RATE_AUDIO = SAMPLE_RATE_48K;
    /**
     * Created on the control thread after Looper.prepare, so it stays null until start() has run
     * that thread; every message it handles runs there.
     */
    private Handler mRtmpHandler = null;
    private Thread mRtmpThread = null;
    private static final String MIME_TYPE = "video/avc";
    ITransformRender m360Render = null;
    ITransformRender mPlaneRender = null;
    ITransformRender mRender;
    EGLContext mEGLContext = null;
    String mPushStreamUrl = "rtmp://192.168.1.103/live/demo";
    /**
     * When true, the 360 render is a HalfRectRender and the encoded width is halved.
     */
    private boolean halfEqui = false;
    private boolean mIs360Live = true;
    /**
     * Set by start and cleared by stop, so a stop with no preceding start does nothing.
     */
    private boolean mStartStream = false;
    int width = 3840;
    int height = 1920;

    /**
     * True from encoder start until stop; gates frame and audio forwarding, reconnect retries and
     * error reporting.
     */
    private boolean isLiving = false;
    private ILiveListener mLiveListener = null;
    Encoder mVideoEncoder;
    Context mContext;
    /**
     * Counts reconnect attempts; reset by start and by every successful publish.
     */
    private int mCurRetryCount = 0;
    private static final int MAX_RETRY_COUNT = 3;

    //停止推流后等待结束的最长时长,超时后直接上报断开
    private static final int MAX_TIME_OUT = 15 * 1000;
    /**
     * Used as a message code, not a duration; its value 104 stays clear of the other codes 100 to
     * 103.
     */
    private static final int DISCONNECT_TIME_OUT = 100 + 4;
    /**
     * Multiplied by 1024*1024 in startEncoder, so 4 gives 4194304 bits per second.
     */
    private int mBitRate = 4; //in megabits

    /**
     * 消息常量
     **/
    private final static int RTMP_CONNECT = 100, START_ENCODE = 101, RTMP_DISCONNECT = 102, UPDATE_MUXER_LINK = 103;


    /**
     * rtmp连接状态回调
     */
    private RtmpHandler.RtmpListener rtmpHandleListener = new RtmpHandler.RtmpListener() {
        @Override
        public void onRtmpConnecting(String msg) {
            LogU.d(" onRtmpConnecting " + msg);
        }

        @Override
        public void onRtmpConnected(String msg) {
            LogU.d(TAG + " onRtmpConnected " + msg);
            // On a reconnect during a live stream, the running encoder is kept and only the muxer
            // is relinked; otherwise the encoder is started.
            if (isLiving && mVideoEncoder != null) {
                mRtmpHandler.sendEmptyMessage(UPDATE_MUXER_LINK);
            } else {
                mRtmpHandler.sendEmptyMessage(START_ENCODE);
            }

            if (mLiveListener != null) {
                mLiveListener.onConnect();
            }
        }

        @Override
        public void onRtmpVideoStreaming() {

        }

        @Override
        public void onRtmpAudioStreaming() {

        }

        @Override
        public void onRtmpStopped() {
            LogU.d(TAG + " onRtmpStopped ");
        }

        @Override
        public void onRtmpDisconnected() {
            LogU.d(TAG + " onRtmpDisconnected ");
            //断线后重新创建链接
            if (isLiving) {
                LogU.d(TAG + "===mCurRetryCount==" + mCurRetryCount);
                // The post-increment compares the old count, so counts 0 through 3 each queue a
                // reconnect, which gives four tries. The next disconnect leaves the count at 5,
                // and reportError passes IO_EXCEPTION to the listener.
                if (mCurRetryCount++ <= MAX_RETRY_COUNT) {
                    mRtmpHandler.sendEmptyMessage(RTMP_CONNECT);
                } else {
                    reportError(IO_EXCEPTION);
                }
            }

        }

        @Override
        public void onRtmpVideoFpsChanged(double fps) {
            LogU.d(TAG + " onRtmpVideoFpsChanged " + fps);
        }

        @Override
        public void onRtmpVideoBitrateChanged(double bitrate) {
            LogU.d(TAG + " onRtmpVideoBitrateChanged " + bitrate);
        }

        @Override
        public void onRtmpAudioBitrateChanged(double bitrate) {
            LogU.d(TAG + " onRtmpAudioBitrateChanged " + bitrate);
        }

        @Override
        public void onRtmpSocketException(SocketException e) {
            LogU.d(TAG + " onRtmpSocketException " + e);
            // Reaches the listener only while live with retries exhausted; otherwise the error is
            // just logged.
            reportError(IO_EXCEPTION);
        }

        @Override
        public void onRtmpIOException(IOException e) {
            LogU.d(TAG + " onRtmpIOException " + e);
            reportError(IO_EXCEPTION);
        }

        @Override
        public void onRtmpIllegalArgumentException(IllegalArgumentException e) {
            LogU.d(TAG + " onRtmpIllegalArgumentException " + e);
            reportError(URL_ERROR);
        }

        @Override
        public void onRtmpIllegalStateException(IllegalStateException e) {
            LogU.d(TAG + " onRtmpIllegalStateException " + e);
        }

        @Override
        public void onRtmpCreateStreamFail() {
            // Reports only before encoding has started; while live, this callback does nothing.
            if (!isLiving && mLiveListener != null) {
                mLiveListener.onDisconnect(CREATE_STREAM_ERROR);
            }
        }

        @Override
        public void onRtmpHostException(IOException e) {
            LogU.d(TAG + "onRtmpHostException " + e);
            reportError(HOST_ERROR);
        }
    };

    public StreamPublisher() {
        // One publisher serves the whole object lifetime: every connect, muxer and close goes
        // through it.
        mRtmpPublisher = new DefaultRtmpPublisher(new RtmpHandler(rtmpHandleListener));
    }

    public void init(Context context, final StitchRenderer renderer, EGLContext eglContext) {
        mEGLContext = eglContext;
        mContext = context;
        renderer.addFBOTextureListener(new StitchRenderer.FBOTextureListener() {
            @Override
            public void onFBOTextureAvailable(int textureId) {
                setupEncoder(mContext, textureId);

            }

            @Override
            public void onVideoFrameAvailable() {
                if (mVideoEncoder != null && isLiving) {
                    // SurfaceTexture timestamps are in nanoseconds, so dividing by 1000 gives
                    // microseconds; 0 is used when there is no surface texture. The same value is
                    // passed for both timestamps.
                    long ts = renderer.getSurfaceTexture() != null ? renderer.getSurfaceTexture().getTimestamp() / 1000 : 0;
                    mVideoEncoder.frameAvailable(ts,ts,true);
                }
            }
        });
    }


    private void startRtmpControlThread() {
        mRtmpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The Handler created next binds to this thread's looper, so all control messages
                // run here, off the caller's thread.
                Looper.prepare();
                mRtmpHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        switch (msg.what) {
                            case RTMP_CONNECT:
                                if (mRtmpPublisher != null) {
                                    // Connect and publish block this thread; a successful publish
                                    // resets the retry count.
                                    boolean issuccess = mRtmpPublisher.connect(
                                            mPushStreamUrl);

                                    if (issuccess) {
                                        boolean t = mRtmpPublisher.publish("live");
                                        if (t) {
                                            mCurRetryCount = 0;
                                        } else {
                                            // Before going live, or once retries reach the limit,
                                            // the failure goes straight to the listener; otherwise
                                            // onRtmpDisconnected counts a retry and queues another
                                            // connect.
                                            if (mLiveListener != null && (!isLiving || mCurRetryCount >= MAX_RETRY_COUNT)) {
                                                mLiveListener.onDisconnect(IO_EXCEPTION);
                                            } else {
                                                rtmpHandleListener.onRtmpDisconnected();
                                            }
                                        }
                                    } else {
                                        if (mLiveListener != null && (!isLiving || mCurRetryCount >= MAX_RETRY_COUNT)) {
                                            mLiveListener.onDisconnect(IO_EXCEPTION);
                                        } else {
                                            rtmpHandleListener.onRtmpDisconnected();
                                        }
                                    }
                                }
                                break;
                            case START_ENCODE:
                                startEncoder();

                                break;
                            case RTMP_DISCONNECT:
                                if (mRtmpPublisher != null) {
                                    mRtmpPublisher.close();
                                }
                                break;
                            case UPDATE_MUXER_LINK:
                                if (mMediaMuxer != null) {
                                    mMediaMuxer.updateMuxerLink();
                                }
                                break;
                            // Fallback posted by stop; fires when the encoder has not reported
                            // completion within MAX_TIME_OUT.
                            case DISCONNECT_TIME_OUT:
                                if (mLiveListener != null) {
                                    mLiveListener.onDisconnect(ACTIVE_DISCONNECT);
                                }
                                break;
                            default:

                                break;
                        }
                    }
                };

                // The first connect is queued before the loop starts, so it runs as soon as
                // Looper.loop begins.
                mRtmpHandler.sendEmptyMessage(RTMP_CONNECT);
                Looper.loop();
            }
        });
        mRtmpThread.setName("rtmpConnectThread");
        mRtmpThread.start();
    }


    /**
     * Only builds the 360 render and binds it to the stitched FBO texture; the encoder itself is
     * created in startEncoder.
     */
    private void setupEncoder(Context context, int textureId) {
        if (halfEqui)
            m360Render = new HalfRectRender();
        else
            m360Render = new RectRender();

        m360Render.setTexture(GLES20.GL_TEXTURE_2D, textureId);
    }


    /**
     * set plane live parameters 设置平面推流参数
     *
     * @param planeLiveTextureId
     */
    public void setPlaneLiveTextureId(int planeLiveTextureId) {
        // Used only if set360Live(false) is in effect when startEncoder first creates the encoder.
        mPlaneRender = new RectRender();
        mPlaneRender.setTexture(GLES20.GL_TEXTURE_2D, planeLiveTextureId);
    }

    public void set360Live(boolean is360Live) {
        this.mIs360Live = is360Live;
    }

    /**
     * set a push-stream url
     *
     * @param pushStreamUrl
     */
    public void setPushStreamUrl(String pushStreamUrl, ILiveListener liveListener) {
        this.mPushStreamUrl = pushStreamUrl;
        mLiveListener = liveListener;
    }

    public void setLiveParameter(int width, int height, int sampleAudioRateInHz) {
        // set 360 live video width and height.
        this.width = width;
        this.height = height;
        //set live audio sample  rate.
        SAMPLE_RATE_AUDIO = sampleAudioRateInHz;
    }

    /**
     * set a video bitrate in Mb when live streaming
     *
     * @param bitrate
     */
    public void setLiveBitRate(int bitrate) {
        mBitRate = bitrate;
    }

    public void pause() {

    }

    /**
     * The first call creates the control thread, which queues its own connect; later calls reuse
     * that thread and queue a connect directly.
     */
    public void start() {
        mStartStream = true;
        mCurRetryCount = 0;
        if (mRtmpThread == null) {
            startRtmpControlThread();
        } else {
            mRtmpHandler.sendEmptyMessage(RTMP_CONNECT);
        }

    }

    private void startEncoder() {
        // The render choice is fixed when the encoder is first created, so set360Live and the
        // texture setters must run before the first connect. stop nulls the encoder, so the next
        // start rebuilds it.
        if (mVideoEncoder == null) {

            LogU.e("encoder is null ");
            mVideoEncoder = new Encoder();

            if (mIs360Live) {
                mRender = m360Render;
            } else {
                mRender = mPlaneRender;
            }
            mVideoEncoder.setRender(mRender);
        }


        LogU.d(" start push stream to：" + " [" + mPushStreamUrl + "]");
        int realWidth = width;
        if (halfEqui) {
            // For example, a width of 3840 becomes 1920 for the half render.
            realWidth = width / 2;
        }
        EncodeFormat format = new EncodeFormat(realWidth, height, mBitRate * 1024 * 1024);
        format.hasAudio = true;
        format.frameRate = 30;
        format.channels = 2;
        format.audioPassthrough = false;
        format.audioBitrate = 128000;
        format.sampleRate = SAMPLE_RATE_AUDIO;
        // Rebuilt on every call but always wraps the same RTMP publisher, and is handed to the
        // encoder before recording starts.
        mMediaMuxer = new YaseaStreamingMediaMuxer(MIME_TYPE, format.channels, mRtmpPublisher);


        mVideoEncoder.setMuxer(mMediaMuxer);
        mVideoEncoder.startRecording(mPushStreamUrl, format, mEGLContext);

        // Set only after recording has started, so frame and audio forwarding begin from here.
        isLiving = true;
    }


    // encodeAudio needs to be called externally after RTMP is connected successfully  ***********
    public void encodeAudio(byte[] buff, long pts) {
        // Audio is dropped until the encoder exists and the stream is live.
        if (mVideoEncoder != null && buff != null && isLiving) {
            if (mVideoEncoder != null) {
                mVideoEncoder.encodeAudio(buff, buff.length, SAMPLE_RATE_AUDIO, pts);
            }
        }
    }


    public boolean isLiving() {
        return isLiving;
    }

    public void stop() {

        if (!mStartStream) {
            return;
        }
        mStartStream = false;
        if (mRtmpHandler != null) {
            //确保上报断开
            mCurRetryCount = MAX_RETRY_COUNT;

            // Clearing this first stops frame and audio forwarding, and silences reconnects and
            // reportError during teardown.
            isLiving = false;
            // If neither path below removes it within 15 seconds, the control thread reports
            // ACTIVE_DISCONNECT.
            mRtmpHandler.sendEmptyMessageDelayed(DISCONNECT_TIME_OUT, MAX_TIME_OUT);
            if (mVideoEncoder != null) {
                mVideoEncoder.stopRecord(new VideoEncoder.RecordCompleteListener() {
                    @Override
                    public void onComplete(String recordPath) {

                        //  After recording stops, invoke the corresponding interface under the record for release.
                        LogU.d(TAG + " recordPath: " + recordPath);

                        // The close runs on the control thread and the listener hears of it 1
                        // second later; the pending timeout is removed so the disconnect is not
                        // reported twice.
                        mRtmpHandler.sendEmptyMessage(RTMP_DISCONNECT);

                        mRtmpHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mLiveListener != null) {
                                    mLiveListener.onDisconnect(ACTIVE_DISCONNECT);
                                }
                            }
                        }, 1000);
                        mRtmpHandler.removeMessages(DISCONNECT_TIME_OUT);
                    }
                });
                // Cleared at once, so no more frames reach the stopping encoder and the next start
                // builds a fresh one.
                mVideoEncoder = null;
            } else {

                // With no encoder to flush, the connection is closed and the disconnect is
                // reported after 1.5 seconds.
                mRtmpHandler.sendEmptyMessage(RTMP_DISCONNECT);

                mRtmpHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mLiveListener != null) {
                            mLiveListener.onDisconnect(ACTIVE_DISCONNECT);
                        }
                    }
                }, 1500);

                mRtmpHandler.removeMessages(DISCONNECT_TIME_OUT);
            }
        } else {
            // The control thread never started, so the disconnect is reported at once.
            if (mLiveListener != null) {
                mLiveListener.onDisconnect(ACTIVE_DISCONNECT);
            }
        }
    }

    public void destroy() {
        if (mRtmpHandler != null) {
            // quitSafely lets messages that are already due run before the looper ends; messages
            // sent after that are not processed.
            mRtmpHandler.getLooper().quitSafely();
        }
    }


    private void reportError(int code) {
        // Errors reach the listener only while live and once the retry count has reached
        // MAX_RETRY_COUNT; in any other state they are dropped.
        if (isLiving && mCurRetryCount >= MAX_RETRY_COUNT) {
            if (mLiveListener != null) {
                mLiveListener.onDisconnect(code);
            }
        }
    }
}
