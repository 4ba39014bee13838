/*
 * Runs one special effect's decoder on a dedicated HandlerThread. Every public call only queues a
 * message carrying a boxed long time. The handler serves those messages in order, one at a time,
 * on that thread. release() first sets a volatile stop flag from the caller's thread so a running
 * decode loop exits early. It then queues a quit message that frees the decoder and ends the
 * thread.
 */
package com.sydalix.meidacore.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.sydalix.meidacore.decoder.SpecialEffectDecoder;
import com.sydalix.meidacore.renderer.SpecialEffectRenderer;

public class SpecialEffectPlayer {
    private final ThreadHandler mHandler;
    private static final String TAG = "SpecialEffectPlayer";
    /**
     * Message codes carried in what; every message except MSG_QUIT carries its time as a Long in
     * obj.
     */
    private static final int MSG_SEEK = 1 ;
    private static final int MSG_QUIT = 2 ;
    private static final int MSG_NEXT_FRAME = 3 ;
    private static final int MSG_SETUP = 4 ;
    private static final int MSG_RESET = 5 ;


    SpecialEffectPlayer(SpecialEffectRenderer specialEffect){
        // Each instance starts its own thread; it is ended only by the quit message that release()
        // queues.
        HandlerThread thread = new HandlerThread("SpecialEffect");
        thread.start();
        mHandler = new ThreadHandler(thread.getLooper(),specialEffect);
    }

    public void setup(long time){
        Message message = mHandler.obtainMessage();
        message.what = MSG_SETUP;
        message.obj = time;
        mHandler.sendMessage(message);
    }

    public void playNextFrame(long time){
        Message message = mHandler.obtainMessage();
        message.what = MSG_NEXT_FRAME;
        message.obj = time;
        mHandler.sendMessage(message);
    }

    public void seekTo(long time){
        Message message = mHandler.obtainMessage();
        message.what = MSG_SEEK;
        message.obj = time;
        mHandler.sendMessage(message);
    }

    public void release(){
        // The flag is set before queueing so a decode loop already running on the handler thread
        // stops at its next check, instead of blocking the quit message.
        mHandler.setStopFlag(true);
        mHandler.sendEmptyMessage(MSG_QUIT);
    }

    public void reset(long time){
        Message message = mHandler.obtainMessage();
        message.what = MSG_RESET;
        message.obj = time;
        mHandler.sendMessage(message);
    }

    private static class ThreadHandler extends Handler{

        private final SpecialEffectRenderer specialEffect;
        private SpecialEffectDecoder mSpecialEffectDecoder;
        private volatile boolean mStopFlag=false;

        public ThreadHandler(Looper looper,SpecialEffectRenderer specialEffect) {
            super(looper);
            this.specialEffect = specialEffect;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_SEEK: seekSpecialEffect((long)msg.obj);
                    break;
                case MSG_QUIT: releaseSpecialEffect();
                    // quitSafely lets messages already due be delivered, but releaseSpecialEffect
                    // has just removed the pending ones, so the thread ends after this message.
                    getLooper().quitSafely();
                    break;
                case MSG_NEXT_FRAME: decoderNextFrame((long)msg.obj);
                    break;
                case MSG_SETUP:setupSpecialEffect((long)msg.obj);
                    break;
                case MSG_RESET:resetSpecialEffect((long)msg.obj);
                    break;
                default:
            }
        }

        private void seekSpecialEffect(long time) {
            if (mSpecialEffectDecoder != null) {
                mSpecialEffectDecoder.seekToVideoTimeUs(time);
            }
        }

        private void releaseSpecialEffect() {
            Log.e(TAG, "releaseSpecialEffect ");
            mStopFlag = true;
            // Drops every pending seek, frame and setup message so nothing runs against the freed
            // decoder.
            removeCallbacksAndMessages(null);
            if (mSpecialEffectDecoder != null) {
                mSpecialEffectDecoder.release();
                mSpecialEffectDecoder = null;
            }
            if (specialEffect != null) {
                specialEffect.setRenderer(false);
            }
        }

        private void resetSpecialEffect(long time) {
            Log.e(TAG, "resetSpecialEffect: " + time);
            // A release already queued behind this reset ends the player, so the reset is skipped
            // and the quit message stays queued to release the decoder and the thread.
            if (hasMessages(MSG_QUIT)) {
                return;
            }
            // Release sets the stop flag and setup clears it again, so decoding resumes on the new
            // decoder.
            releaseSpecialEffect();
            setupSpecialEffect(time);
        }

        public void setStopFlag(boolean stopFlag) {
            this.mStopFlag = stopFlag;
        }

        private void decoderNextFrame(long time) {
            // Decoding runs only when the last decoded frame is no more than 33000 past the
            // target. For example, at time 1,000,000, a last pts of 900,000 passes the 1,033,000
            // limit, but 1,050,000 does not and nothing is decoded.
            if (mSpecialEffectDecoder!=null &&!mSpecialEffectDecoder.isEnd()
                    && mSpecialEffectDecoder.getLastPts()<=time+33000){

                long decodePts = -1;
                // Keeps decoding to catch up while frames come back positive and earlier than the
                // target. For example, at target 1,000,000, frames at 933,000 and 966,000 continue
                // and 1,000,000 stops the loop. A result of 0 or less also stops it.
                while (!mStopFlag){
                    decodePts = mSpecialEffectDecoder.decodeFrame(time);
                    if (decodePts>0 && decodePts<time){
                        continue;
                    }else {
                        break;
                    }
                }
            }
        }

        private void setupSpecialEffect(long time) {
            Log.e(TAG, "setupSpecialEffect: "+time);
            // The flag is cleared first so a decoder created after a reset is not stopped by the
            // earlier release.
            mStopFlag=false;
            if (specialEffect != null) {
                mSpecialEffectDecoder = new SpecialEffectDecoder(specialEffect);
                // A start time of 0 or less leaves the decoder's source start time unset.
                if (time > 0) {
                    mSpecialEffectDecoder.setSourceStartTimeUs(time);
                }
                mSpecialEffectDecoder.setupAndStart();
            }
        }
    }
}
