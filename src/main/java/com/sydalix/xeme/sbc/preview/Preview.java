/*
 * Runs a camera live preview on its own HandlerThread. start records the preview mode, flags
 * whether it changed, makes sure a live handler thread exists and posts MSG_START. On that thread,
 * PreviewInternal optionally switches the mode, opens the media stream, builds a decoder and frame
 * buffer, then polls frames by re-posting MSG_GET_NEXT_FRAME to itself. stop posts MSG_STOP, which
 * halts polling, queues MSG_QUIT and closes the stream; MSG_QUIT then releases the decoder and
 * ends the looper. PreviewInternal reads the outer mHandler and mPreviewMode, and start writes
 * mPreviewMode on the caller's thread.
 */
package com.sydalix.xeme.sbc.preview;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.lannotix.wificam.customer.ICatchWificamConfig;
import com.lannotix.wificam.customer.exception.IchBufferTooSmallException;
import com.lannotix.wificam.customer.exception.IchCameraModeException;
import com.lannotix.wificam.customer.exception.IchDevicePropException;
import com.lannotix.wificam.customer.exception.IchInvalidArgumentException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchSocketException;
import com.lannotix.wificam.customer.exception.IchStreamNotRunningException;
import com.lannotix.wificam.customer.exception.IchTryAgainException;
import com.lannotix.wificam.customer.exception.IchVideoStreamClosedException;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.lannotix.wificam.customer.type.ICatchH264StreamParam;
import com.lannotix.wificam.customer.type.ICatchMJPGStreamParam;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.lannotix.wificam.customer.type.ICatchStreamParam;
import com.lannotix.wificam.customer.type.ICatchVideoFormat;
import com.sydalix.camera.IPreview;
import com.sydalix.common.util.LogU;
import com.sydalix.media.AbsBaseDecoder;
import com.sydalix.xeme.sbc.decoder.AbsDecoder;
import com.sydalix.xeme.sbc.decoder.JpegDecoder;
import com.sydalix.xeme.sbc.decoder.VideoDecoder;
import com.sydalix.xeme.sbc.session.ISDKSession;

import java.lang.ref.WeakReference;

public class Preview implements IPreview {
    /**
     * Holds the last mode passed to start; it is compared by reference to decide whether the
     * camera must switch modes.
     */
    private ICatchPreviewMode mPreviewMode = null;

    /**
     * Handler for the preview thread. All stream work runs on its looper, and PreviewInternal
     * posts its follow-up messages through it.
     */
    Handler mHandler;
    Surface mSurface;

    private static final int NO_NEED_CHANGE_PREVIEW = 0;
    private static final int NEED_CHANGE_PREVIEW = 1;

    /**
     * The first call only records previewMode. A later call with a different mode sets arg1 to
     * NEED_CHANGE_PREVIEW: start(A) then start(B) switches once, and a second start(B) does not
     * switch.
     */
    public void start(
            ISDKSession sdkSession,
            Surface surface,
            ICatchPreviewMode previewMode) {
        int needChange = NO_NEED_CHANGE_PREVIEW;
        if (mPreviewMode == null) {
            mPreviewMode = previewMode;
        } else if (mPreviewMode != previewMode) {
            needChange = NEED_CHANGE_PREVIEW;
            mPreviewMode = previewMode;
        }

        mSurface = surface;
        initHandler(sdkSession);
        Message message = mHandler.obtainMessage(PreviewInternal.MSG_START);
        message.obj = surface;
        message.arg1 = needChange;
        message.sendToTarget();
    }

    /**
     * The decoders live inside PreviewInternal on the preview thread, and this method returns
     * null.
     */
    @Override
    public AbsBaseDecoder getDecoder() {
        return null;
    }

    /**
     * Does nothing before the first start, because no handler exists yet.
     */
    public void stop() {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(PreviewInternal.MSG_STOP);
            message.sendToTarget();
        }
    }

    /**
     * Creates a new thread and PreviewInternal when none exists or when the old looper thread has
     * ended after MSG_QUIT. While the thread is alive, the existing PreviewInternal and its
     * original session reference are reused and the session argument is ignored.
     */
    private void initHandler(ISDKSession session) {
        if (mHandler == null || !mHandler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("xeme-preview");
            thread.start();
            mHandler = new Handler(thread.getLooper(), new PreviewInternal(session));
        }
    }

    /**
     * Runs each preview message on the handler thread; its decoder, frame buffer and format are
     * read and written from handleMessage and the helpers it calls.
     */
    class PreviewInternal implements Handler.Callback {
        static final int MSG_START = 1;
        static final int MSG_STOP = 2;
        static final int MSG_GET_NEXT_FRAME = 3;
        static final int MSG_QUIT = 4;

        final boolean mEnableAudio = false;

        AbsDecoder mDecoder;
        ICatchFrameBuffer mFrameBuffer;
        ICatchVideoFormat mVideoFormat;
        PreviewStream mPreviewStream = new PreviewStream();

        /**
         * Cleared by MSG_STOP so that a frame poll already in the queue does not schedule another
         * one; MSG_START sets it again.
         */
        boolean mGetFrameContinue = true;
        WeakReference<ISDKSession> mSDKSessionRef;

        PreviewInternal(ISDKSession session) {
            mSDKSessionRef = new WeakReference<>(session);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    Surface surface = (Surface) msg.obj;
                    // A new start supersedes a pending quit and any frame polling already scheduled.
                    msg.getTarget().removeMessages(MSG_QUIT);
                    msg.getTarget().removeMessages(MSG_GET_NEXT_FRAME);
                    // The mode switch runs before setup, so the stream is reopened in the new
                    // mode.
                    if (msg.arg1 == NEED_CHANGE_PREVIEW) {
                        changePreviewMode();
                    }
                    boolean success = setup(surface);
                    mGetFrameContinue = true;
                    if (success) {
                        Handler handler = msg.getTarget();
                        // The first frame poll comes 100 ms after a successful setup. If setup
                        // fails, nothing is scheduled and the preview stays idle until the next
                        // start.
                        handler.sendEmptyMessageDelayed(MSG_GET_NEXT_FRAME, 100);
                    }
                    break;

                case MSG_STOP:
                    mGetFrameContinue = false;
                    stopStream();
                    break;

                case MSG_GET_NEXT_FRAME:
                    getNextFrame();
                    break;

                case MSG_QUIT:
                    if (mDecoder != null) {
                        mDecoder.release();
                        mDecoder = null;
                    }

                    // quitSafely lets messages that are already due run, then ends the looper and
                    // its thread; that dead thread makes initHandler build a new one on the next
                    // start.
                    msg.getTarget().getLooper().quitSafely();
                    break;
            }

            // Returning false also lets the Handler's own handleMessage run after this callback.
            return false;
        }

        /**
         * Returns true only when the stream started and a format was read back. Queues MSG_QUIT
         * when the session is gone, and returns false on a null format or any of the four caught
         * SDK exceptions.
         */
        private boolean setup(Surface surface) {
            ISDKSession sdkSession = mSDKSessionRef.get();
            if (sdkSession == null) {
                LogU.d("sdk session is null");
                mHandler.sendEmptyMessage(MSG_QUIT);
                return false;
            }

            try {
                mVideoFormat = mSDKSessionRef.get().getSDKSession().getPropertyClient().getCurrentStreamingInfo();
                if (mVideoFormat == null) {
                    return false;
                }

                // fall back to 30 fps when the camera reports 0
                if (mVideoFormat.getFps() == 0) {
                    mVideoFormat.setFps(30);
                }
                // Codec 41 gets H.264 parameters with size, bitrate and the nonzero fps set above,
                // and 64 gets MJPG parameters with size only. Any other codec leaves the parameter
                // null.
                ICatchStreamParam streamParam = null;
                if (41 == mVideoFormat.getCodec()) {
                    streamParam = new ICatchH264StreamParam(
                            mVideoFormat.getVideoW(),
                            mVideoFormat.getVideoH(),
                            mVideoFormat.getBitrate(),
                            mVideoFormat.getFps());
                } else if (64 == mVideoFormat.getCodec()) {
                    streamParam = new ICatchMJPGStreamParam(
                            mVideoFormat.getVideoW(),
                            mVideoFormat.getVideoH());
                }

                int maxCacheTime = sdkSession.getSDKSession().getPropertyClient().getPreviewCacheTime();
                if (maxCacheTime < 0 || maxCacheTime > 200) {
                    maxCacheTime = 500;
                }
                ICatchWificamConfig.getInstance().setPreviewCacheParam(maxCacheTime, 200);

                mPreviewStream.startMediaStream(
                        sdkSession.getSDKSession().getPreviewClient(),
                        streamParam,
                        mPreviewMode,
                        mEnableAudio /*enable audio*/);
                // The format is read again from the running stream. Its fps must be nonzero
                // because getNextFrame divides 1000 by it.
                mVideoFormat = mPreviewStream.getVideoFormat(
                        mSDKSessionRef.get().getSDKSession().getPreviewClient());
                if (mVideoFormat == null) {
                    return false;
                }
                // fall back to 30 fps when the camera reports 0
                if (mVideoFormat.getFps() == 0) {
                    mVideoFormat.setFps(30);
                }
                // A decoder from an earlier start on this thread is released before a new one is
                // made. Codecs other than 41 and 64 leave mDecoder null, and frames are then
                // fetched but not decoded.
                if (mDecoder != null) {
                    mDecoder.release();
                    mDecoder = null;
                }
                if (41 == mVideoFormat
                        .getCodec()) {
                    mDecoder = new VideoDecoder(surface);
                    mDecoder.setFormat(mVideoFormat);
                } else if (64 == mVideoFormat
                        .getCodec()) {
                    mDecoder = new JpegDecoder(surface);
                    mDecoder.setFormat(mVideoFormat);
                }

                // Uses four bytes per pixel, so 1280x720 gives 3,686,400 bytes.
                int frameSize = mVideoFormat.getVideoW() * mVideoFormat.getVideoH() * 4;
                byte[] frame = new byte[frameSize];
                mFrameBuffer = new ICatchFrameBuffer(frameSize);
                mFrameBuffer.setBuffer(frame);
                return true;
            } catch (IchSocketException e) {
                e.printStackTrace();
            } catch (IchCameraModeException e) {
                e.printStackTrace();
            } catch (IchInvalidSessionException e) {
                e.printStackTrace();
            } catch (IchDevicePropException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Fetches one frame, decodes it when a decoder exists, and reschedules itself while
         * mGetFrameContinue holds. A collected session queues MSG_QUIT instead.
         */
        private void getNextFrame() {
            ISDKSession sdkSession = mSDKSessionRef.get();
            if (sdkSession == null) {
                LogU.d("sdk session is null");
                mHandler.sendEmptyMessage(MSG_QUIT);
                return;
            }

            boolean isSucceed = false;
            try {
                isSucceed = sdkSession.getSDKSession().getPreviewClient().getNextVideoFrame(mFrameBuffer);
            } catch (IchSocketException e) {
                e.printStackTrace();
            } catch (IchBufferTooSmallException e) {
                e.printStackTrace();
            } catch (IchCameraModeException e) {
                e.printStackTrace();
            } catch (IchInvalidSessionException e) {
                e.printStackTrace();
            } catch (IchTryAgainException e) {
            } catch (IchStreamNotRunningException e) {
                e.printStackTrace();
            } catch (IchInvalidArgumentException e) {
                e.printStackTrace();
            } catch (IchVideoStreamClosedException e) {
                e.printStackTrace();
            }

            if (mGetFrameContinue) {
                // Half a frame interval in whole milliseconds: at 30 fps, 1000/30 is 33 and 33/2
                // is 16 ms; at 15 fps, 66/2 is 33 ms.
                long delayTime = 1000 / mVideoFormat.getFps() / 2;
                if (isSucceed) {
                    long ts = (long) (mFrameBuffer.getPresentationTime() * 1000 * 1000);
                    if (mDecoder != null) {
                        mDecoder.decodeFrame(mFrameBuffer.getBuffer(), mFrameBuffer.getFrameSize(), ts);
                    }
                } else {
                    // Any failed fetch, including the silently ignored try-again case, retries
                    // after a fixed 15 ms.
                    delayTime = 15;
                }

                if (mHandler != null) {
                    Message message = mHandler.obtainMessage(MSG_GET_NEXT_FRAME);
                    mHandler.sendMessageDelayed(message, delayTime);
                }
            }
        }

        /**
         * Reads mPreviewMode, which start set on the caller's thread before posting MSG_START.
         */
        private void changePreviewMode() {
            ISDKSession sdkSession = mSDKSessionRef.get();
            if (sdkSession == null) {
                LogU.d("sdk session is null");
                return;
            }

            try {
                mPreviewStream.changePreviewMode(
                        sdkSession.getSDKSession().getPreviewClient(),
                        mPreviewMode);
            } catch (IchInvalidSessionException e) {
                e.printStackTrace();
            }
        }

        /**
         * MSG_QUIT is queued first so that decoder release and looper shutdown still happen when
         * the session is gone. It runs only after this message finishes, so the stream stop below
         * is attempted first.
         */
        private void stopStream() {
            mHandler.sendEmptyMessage(MSG_QUIT);
            ISDKSession sdkSession = mSDKSessionRef.get();
            if (sdkSession == null) {
                LogU.d("sdk session is null");
                return;
            }

            try {
                mPreviewStream.stopMediaStream(sdkSession.getSDKSession().getPreviewClient());
            } catch (IchInvalidSessionException e) {
                e.printStackTrace();
            }
        }
    }
}
