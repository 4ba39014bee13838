/*
 * Decodes one track from an IExtractor with a MediaCodec in asynchronous callback mode. The
 * codec's callbacks push free input indices and finished output frames into two bounded queues,
 * and feedInputBuffer and drainOutputBuffer take from them under this object's lock, which they
 * share with decodeFrame and release. Calls must go constructor, setup, start, then decodeFrame
 * repeatedly, while seekTo flushes both queues and restarts the codec. Frames are rendered to the
 * Surface given in setup, and seek completion and end of stream are reported to the state
 * listener.
 */
package com.sydalix.meidacore.decoder.mini;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.parser.extractor.IExtractor;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * decode one media track with the asynchronous MediaCodec callbacks
 */
public class MediaTrackDecoder implements ITrackDecoder {
	IExtractor mExtractor;
	MediaCodec mMediaCodec;
	/**
	 * True while a caller asked for a frame and got none; the callbacks then feed input on each
	 * free buffer and drain the first output that arrives.
	 */
	boolean mPendingDecodeFrame= true;
	Surface mSurface;
	/**
	 * put blocks the codec's callback thread once 100 entries are waiting in either queue.
	 */
	BlockingQueue<Frame> mFrameQueue = new ArrayBlockingQueue<>(100);
	BlockingQueue<Integer> mInputBufferIndexQueue = new ArrayBlockingQueue<>(100);
	int mTrackId;
	ITrackDecoder.IOnStateChangeListener mIOnStateChangeListener = null;
	long mCurrentPts = 0;
	
	/**
	 * START makes the next input read seek the extractor, SEEKING drops output frames far from the
	 * target, and FINISH renders every frame.
	 */
	enum SEEK_STATE{
		START,SEEKING,FINISH
	}
	private long mTrimStart = -1 ;
	private boolean isSeeking = false;
	SEEK_STATE mSeekState = SEEK_STATE.FINISH;

	MediaFormat mFormat;
	public MediaTrackDecoder(IExtractor extractor, int trackId){
		// With no extractor mFormat stays null, so setup later returns false and no codec is
		// created.
		if(extractor == null){
			return;
		}
		mExtractor = extractor;
		mTrackId = trackId;
		
		mExtractor.selectTrack(mTrackId);
		
		mFormat = mExtractor.getTrackFormat(trackId);
	}
	
	@Override
	public boolean setup(Surface surface) {
		mSurface = surface;
		if(mFormat == null){
			return false;
		}
		String mime = mFormat.getString(MediaFormat.KEY_MIME);
		
		return setupAsyncDecoder(surface, mime);
	}
	
	@Override
	public void start() {
		if(mMediaCodec != null){
			mMediaCodec.start();
		}
	}

	@Override
	synchronized public Frame decodeFrame() {
		Frame frame = drainOutputBuffer();
		if(frame == null){
			// Nothing was ready, so a frame is marked as wanted and one sample is queued; its
			// output arrives later through onOutputBufferAvailable.
			mPendingDecodeFrame = true;
			feedInputBuffer();
		}
		return frame;
	}

	@Override
	public void seekTo(long timeUs) {
		LogU.d("seekTo " +  timeUs);
		mTrimStart = timeUs;
		isSeeking  = true;
		mSeekState  =SEEK_STATE.START;
		if(mExtractor != null && mMediaCodec != null){
			// flush invalidates every buffer index the codec handed out, so both queues are
			// cleared, and in asynchronous mode the codec needs start again before callbacks
			// resume.
			mMediaCodec.flush();
			mFrameQueue.clear();
			mInputBufferIndexQueue.clear();
			mMediaCodec.start();
			// Queues the first input, which performs the extractor seek because the state is
			// START.
			decodeFrame();
		}
	}

	@Override
	synchronized public void release() {
		if(mMediaCodec != null){
			mMediaCodec.stop();
			mMediaCodec.release();
			mMediaCodec = null;
		}
		
		mFrameQueue.clear();
		mInputBufferIndexQueue.clear();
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
	public void setOption(String key, Object object) {
		
	}

	@Override
	public Object getOption(String key) {
		return null;
	}

	@Override
	public void setOnStateChangeListener(
			ITrackDecoder.IOnStateChangeListener listener) {
		mIOnStateChangeListener = listener ;
	}


	private boolean setupAsyncDecoder(Surface surface, String mime) {
		try {
			mMediaCodec = MediaCodec.createDecoderByType(mime);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		mMediaCodec.setCallback(new MediaCodec.Callback() {
			
			@Override
			public void onInputBufferAvailable(MediaCodec codec, int index) {
				try {
					mInputBufferIndexQueue.put(index);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(mPendingDecodeFrame){
					feedInputBuffer();	
				}
			}
			
			@Override
			public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
				Frame frame = new Frame(index, info);
				try {
					mFrameQueue.put(frame);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The frame queued just above is drained here on the callback thread, so the codec
				// renders or drops it instead of a later decodeFrame call returning it.
				if(mPendingDecodeFrame){
					mPendingDecodeFrame = false;
					drainOutputBuffer();
					
				}
			}
			
			@Override
			public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
				LogU.i(" format= " + format);
			}
			
			@Override
			public void onError(MediaCodec codec, MediaCodec.CodecException e) {
				e.printStackTrace();
			}
		});
		LogU.d(" format "  + getFormat());
		LogU.d(" surface " + surface);
		// setCallback has to come before configure for the codec to run in asynchronous mode.
		mMediaCodec.configure(getFormat(), surface, null, 0);
		return true;
	}
	
	synchronized private void feedInputBuffer(){
		Integer index = mInputBufferIndexQueue.poll();
		if(index == null)
			return ;
		int inputIndex = index;
		if(inputIndex < 0 ){
			LogU.d("feed input buffer error ");
			return ;
		}
		try {
			ByteBuffer buffer = mMediaCodec.getInputBuffer(inputIndex);
			((Buffer) buffer).clear();
		
			// Re-selects mTrackId on every read so the sample comes from this track even if the
			// extractor's selection changed between calls.
			mExtractor.selectTrack(mTrackId);
			
			if(mSeekState == SEEK_STATE.START){
				mExtractor.seekTo(mTrimStart, 0);
				mSeekState = SEEK_STATE.SEEKING; 
				LogU.d("after seek time stamp " + mExtractor.getSampleTime());
			}
			int sampleSize = mExtractor.readSampleData(buffer, 0);
			
			// A negative size means no sample is left: an empty buffer carries the end-of-stream
			// flag and the listener gets EOF.
			if (sampleSize < 0){
				mMediaCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				if(mIOnStateChangeListener != null){
					mIOnStateChangeListener.onStateChange(ITrackDecoder.STATE.EOF, "eof");
				}
			}else{
				long timestamp = mExtractor.getSampleTime();
				LogU.d("time stamp "+ timestamp + " decoder "+ this + " mTrackId " + mTrackId );
				mMediaCodec.queueInputBuffer(inputIndex, 0, sampleSize,
						timestamp, 0);
				// advance comes only after getSampleTime, because both refer to the current
				// sample.
				mExtractor.advance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private synchronized Frame drainOutputBuffer(){
		Frame frame = mFrameQueue.poll();
		if(frame == null){
			return null;
		}
		// Expects getSrc to return the BufferInfo the callback built this Frame with.
		MediaCodec.BufferInfo info = (MediaCodec.BufferInfo) frame.getSrc();
		int outputIndex =frame.index;
		ByteBuffer outputBuffer = mMediaCodec.getOutputBuffer(outputIndex);
		frame.setDst(outputBuffer);
		frame.setPts(info.presentationTimeUs);

		// Matches only when flags equal the end-of-stream flag exactly; the codec is then stopped,
		// released and set to null.
		if(info.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
			release();
		}else {
			LogU.d(" timestamp " + info.presentationTimeUs + " decoder " + this + " mTrackId " + mTrackId);
			mCurrentPts = info.presentationTimeUs;
			try{
				// while seeking, drop frames that are still far from the target time
				if(mSeekState == SEEK_STATE.SEEKING &&  Math.abs(mTrimStart - info.presentationTimeUs) > 100000){
					// Example: target 5,000,000 us and pts 4,850,000 differ by 150,000, more than
					// 100,000, so the buffer is released unrendered and another frame is
					// requested; pts 4,950,000 would be rendered and end the seek.
					mMediaCodec.releaseOutputBuffer(outputIndex, false);
					decodeFrame() ;
				}else{
					
					// The first frame within range after a seek moves the state to FINISH and
					// fires SEEKING_COMPLETE once.
					if(mSeekState != SEEK_STATE.FINISH ){
						mSeekState = SEEK_STATE.FINISH;
						if(null != mIOnStateChangeListener) {
							mIOnStateChangeListener.onStateChange(ITrackDecoder.STATE.SEEKING_COMPLETE, "SEEK_COMPLETE");
						}
					}
					// true renders the buffer to the configured Surface and returns it to the
					// codec.
					mMediaCodec.releaseOutputBuffer(outputIndex, true);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return frame;

	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	}
}
