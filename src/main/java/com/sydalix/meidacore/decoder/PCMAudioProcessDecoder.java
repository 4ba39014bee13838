/*
 * Decodes raw PCM and, once a time-point list is set, re-times it through Sonic at each point's
 * speed. Frames pass through untouched when there is no Sonic or no matching point. Otherwise
 * their bytes go into Sonic, which may hold data back, so decodeFrame keeps pulling input until
 * output is available. Re-timed frames get back-to-back timestamps chained from the previous
 * frame, because a speed change breaks the input timing.
 */
package com.sydalix.meidacore.decoder;

import android.media.MediaFormat;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.audio.Sonic;
import com.sydalix.meidacore.decoder.mini.Frame;
import com.sydalix.meidacore.decoder.mini.RawDataDecoder;
import com.sydalix.meidacore.parser.extractor.IExtractor;
import com.sydalix.meidacore.transform.timepoint.TimePoint;
import com.sydalix.meidacore.transform.timepoint.TimePointUtil;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PCMAudioProcessDecoder extends RawDataDecoder {

    Sonic mSonic;
    Frame mLastFrame = new Frame(0,null);

    int mChannels = 2;
    List<TimePoint> mTimePoints;

    private boolean mFlushed = false;
    int mSampleRate = 48000;

    public PCMAudioProcessDecoder(IExtractor extractor, int trackIndex, long duration) {
        super(extractor, trackIndex, duration);
        MediaFormat f = getFormat();
        mSampleRate = f.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        mChannels = f.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }

    @Override
    public Frame decodeFrame() {
        Frame frame = null;
        while (true) {
            frame = super.decodeFrame();
            TimePoint prePoint = null;
            if (frame != null)
                prePoint = TimePointUtil.getPrePoint(frame.getPts(), mTimePoints);
            if(mSonic!=null && prePoint != null){
                // Frames past "trim_end_time" end the stream with null before reaching Sonic.
                if(mOptionMap.containsKey("trim_end_time")) {
                    long endTime = (Long) mOptionMap.get("trim_end_time");
                    if (frame.getPts() > endTime) {
                        frame = null;
                        break;
                    }
                }
                // Sonic is flushed once on the final input frame; later calls drain what it held
                // until nothing remains, then return null.
                if(frame != null && frame.isFinish() && !mFlushed) {
                    mSonic.flush();
                    mFlushed = true;
                }
                if((frame != null && !frame.isFinish()) || mFlushed) {
                    mSonic.setSpeed(prePoint.speed);
                    mSonic.setPitch(1.0f);
                    mSonic.setRate(1.0f);
                    if(frame.getDst()!=null) {
                        ByteBuffer bb = (ByteBuffer) frame.getDst();
                        mSonic.putBytes(bb.array(), bb.limit());
                    }
                    byte[] data = new byte[1024 *4];
                    int available = mSonic.availableBytes();
                    // With nothing available and no flush yet, the loop reads another input frame.
                    if(available >0){
                        if(data.length < available ){
                            data = new byte[available*2];
                        }
                        int receivedSize = mSonic.receiveBytes(data, available);
                        LogU.d(" receiveBytes " + receivedSize + " available " + available + mLastFrame);
                        if(receivedSize >0) {
                            // 16-bit samples: bytes / channels / 2 = sample frames
                            long duration = (long) (receivedSize / mChannels/ 2 * 1000000.0 / mSampleRate);
                            // Example: 4096 bytes of stereo 16-bit audio at 48000 Hz is 1024
                            // sample frames, about 21,333 µs; pts is the previous pts plus the
                            // previous duration.
                            frame.setPts(mLastFrame.getPts() + mLastFrame.getDurationUs());
                            frame.setDurationUs(duration);
                            mLastFrame  = frame;
                            ByteBuffer byteBuffer = ByteBuffer.allocate(receivedSize);
                            byteBuffer.put(data,0,receivedSize);
                            byteBuffer.position(0);
                            frame.setDst(byteBuffer);
                        }else{
                            frame = null;
                        }
                        break;
                    }else if(mFlushed){
                        frame = null;
                        break;
                    }
                }else{
                    frame = null;
                    break;
                }
            }else{
                mLastFrame  = frame;
                return frame;
            }
        }
        LogU.d("pcm audio frame " + frame);
        return frame;
    }



    /**
     * Sonic is created only for a non-empty list; otherwise decodeFrame passes frames straight
     * through.
     */
    public void setPointList(List<TimePoint> timePoints) {
        this.mTimePoints = timePoints;
        if (timePoints != null && timePoints.size() > 0) {
            mSonic = new Sonic(mSampleRate, mChannels);
        }
    }

    /**
     * decodeFrame reads "trim_end_time" from here as a Long.
     */
    Map<String, Object> mOptionMap = new HashMap<>();

    @Override
    public void setOption(String key, Object value) {
        mOptionMap.put(key,value);
    }

    @Override
    public Object getOption(String key) {
        return mOptionMap.get(key);
    }

    @Override
    public void release() {
        super.release();
        if(mSonic!=null) {
            mSonic.close();
        }
    }
}
