/*
 * Hands out compressed samples of one track straight from the extractor, one per decodeFrame call,
 * with no codec involved. Each call copies the current sample into its own buffer, advances the
 * extractor and stamps the frame with a time relative to the first sample read. It either uses a
 * caller's extractor, seeking to a trim start at construction, or opens its own FFmpegExtractor
 * from a path; setup and start do nothing.
 */
package com.sydalix.meidacore.decoder.mini;

import android.media.MediaFormat;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.parser.extractor.FFmpegExtractor;
import com.sydalix.meidacore.parser.extractor.IExtractor;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * output the raw video/audio data which has not decoded
 *
 */
public class RawDataDecoder implements ITrackDecoder {
	IExtractor  mExtractor;
	int mTrackId;
	MediaFormat mFormat;
	
	ITrackDecoder.IOnStateChangeListener mIOnStateChangeListener = null;

	long mCurrentPts =  0;
	private final int MAX_SAMPLE_SIZE = 10240;
	/**
	 * Read buffer size: the format's max-input-size when positive, otherwise 10240 bytes.
	 */
	private int mSampleSize = MAX_SAMPLE_SIZE;
	int mFrameCounter = 0;
	ByteBuffer mReadByteBuffer = null;
	private long mTrimStartUs =-1 ;
	/**
	 * Pts of the first sample read, subtracted from every later pts; seekTo does not reset it.
	 */
	private long mActuallyStartTimeUs = -1;

	public RawDataDecoder(IExtractor extractor, int trackId, long startTimeUs){
		mTrimStartUs = startTimeUs;
		if(extractor != null){
			init(extractor, trackId);
		}
	}
	
	public RawDataDecoder(String path, int trackId){
		try {
			mExtractor = new FFmpegExtractor();
			mExtractor.setDataSource(path);
			IExtractor extractor = mExtractor;
			init(extractor, trackId);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the extractor is released and nulled, so decodeFrame returns null from
			// then on.
			release();
		}

	}
	
	private void init(IExtractor extractor, int audioTrackId){
		mExtractor = extractor;
		mTrackId = audioTrackId;
		mExtractor.selectTrack(mTrackId);
		mFormat = mExtractor.getTrackFormat(mTrackId);

		if(mFormat.containsKey("max-input-size")){
			int maxInputSize = mFormat.getInteger("max-input-size");
			if(maxInputSize > 0){
				mSampleSize = maxInputSize;
			}
		}
		mReadByteBuffer = ByteBuffer.allocateDirect(mSampleSize);
		// Only a start above zero seeks; the path constructor never sets one.
		if(mTrimStartUs>0){
			mExtractor.seekTo(mTrimStartUs, 1);
		}
	}
	@Override
	public boolean setup(Surface surface) {
		return true;
	}

	@Override
	public void start() {
	}

	@Override
	public Frame decodeFrame() {
		Frame frame = new Frame(mFrameCounter, null);
		if(mExtractor == null){
			LogU.d(" mExtractor is null ");
			return null;
		}
		((Buffer) mReadByteBuffer).position(0);
		int sampleSize = mExtractor.readSampleData(mReadByteBuffer, 0);
		if(sampleSize>= 0){
			mFrameCounter ++;
			mCurrentPts = mExtractor.getSampleTime();

			mExtractor.advance();
			
			// Logged after advance, so this shows the next sample's time.
			LogU.d(" read sample input timestamp "+ mExtractor.getSampleTime() + " sampleSize= "+ sampleSize
					+ " decoder "+ this );
			
			// The copy goes through a duplicate so the shared read buffer keeps its own position,
			// and each frame owns its bytes.
			ByteBuffer buffer = ByteBuffer.allocate(sampleSize);
			buffer.order(ByteOrder.nativeOrder());
			ByteBuffer sample = mReadByteBuffer.duplicate();
			((Buffer) sample).position(0).limit(sampleSize);
			buffer.put(sample);
			frame.setDst(buffer);
		}else{
			long duration = getDuration();
			// A track without a duration is compared against Integer.MAX_VALUE instead.
			if(duration == 0){
				duration =Integer.MAX_VALUE;
			}
			frame.finish = true;
			LogU.e(" sample time "+ mExtractor.getSampleTime() +" sampleSize "+ sampleSize);


			// report EOF only when reading stopped before the track duration
			if (mExtractor.getSampleTime() < duration -1000){
				// Example: with duration 10,000,000 us a sample time of 9,000,000 reports EOF,
				// while 9,999,500 does not because it is past 9,999,000.
				if(mIOnStateChangeListener!= null){
					mIOnStateChangeListener.onStateChange(ITrackDecoder.STATE.EOF, "eof");
				}
			}
		}
		if(sampleSize >= 0){
			if(mActuallyStartTimeUs < 0){
				mActuallyStartTimeUs = mCurrentPts;
			}
			// Example: a first sample at 2,000,000 gives pts 0 and the next at 2,033,333 gives
			// 33,333; negative results are clamped to 0.
			mCurrentPts = mCurrentPts -mActuallyStartTimeUs;
			if(mCurrentPts < 0){
				mCurrentPts = 0;
			}
		}
		// At end of stream the frame has finish set and carries the last pts again.
		frame.setPts(mCurrentPts);
		return  frame;
	}

	@Override
	public void seekTo(long timeUs) {
		if(mExtractor == null){
			LogU.e("extractor is null");
			return;
		}
		mExtractor.seekTo(timeUs, 0);
	}

	@Override
	public void release() {
		if(mExtractor != null){
			mExtractor.release();
			mExtractor = null;
		}

	}

	@Override
	public MediaFormat getFormat() {
		return mFormat;
	}
	@Override
	public long getDuration() {
		long duration = 0;
		if(mFormat != null){
			duration = mFormat.getLong(MediaFormat.KEY_DURATION);
		}
		return duration;
	}
	@Override
	public long getCurrentPts() {
		return mCurrentPts;
	}
	
	@Override
	public void setOnStateChangeListener(
			ITrackDecoder.IOnStateChangeListener listener) {
		mIOnStateChangeListener = listener;
	}

	@Override
	public void setOption(String key, Object value) {
		
	}

	@Override
	public Object getOption(String key) {
		return null;
	}

}
