/*
 * Collects the video tracks of one file and drives a separate track decoder for each, all through
 * the ITrackDecoder interface. setDataSource opens a temporary FFmpegExtractor only to list
 * tracks, creates one MediaSyncTrackDecoder per video track from the path and track index, then
 * releases the extractor. setTrim must run before setDataSource for the start seek to reach the
 * decoders, and setup pairs surfaces with decoders by position before start. State events from
 * every track decoder are forwarded to the one outer listener.
 */
package com.sydalix.meidacore.decoder.mini;

import android.media.MediaFormat;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.parser.extractor.FFmpegExtractor;
import com.sydalix.meidacore.parser.extractor.IExtractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * decoder for the video tracks of one source,
 * each video track is decoded by its own decoder
 *
 */
public class MultiTrackDecoder implements ITrackDecoder {
	IExtractor mExtractor;
	List<ITrackDecoder> mVideoDecoderList = new ArrayList<ITrackDecoder>();
	List<Surface> mListSurface = new ArrayList<Surface>();
	Map<String, Object> mPropertyMap = new HashMap<String, Object>();
	MediaFormat mFormat;
	
	private long mStartTimeUs = -1;
	private long mEndTimeUs = Long.MAX_VALUE;
	/**
	 * Trim length; it stays Long.MAX_VALUE unless setTrim gets an end after the start, so
	 * otherwise decodeFrame never reports EOF from it.
	 */
	private long mDurationUs = Long.MAX_VALUE;
	public void setDataSource(String path){
			mExtractor = new FFmpegExtractor();
			try {
				mExtractor.setDataSource(path);
				int trackCount = mExtractor.getTrackCount();
				LogU.d(" track count " + trackCount);
				for(int i =0 ;i < trackCount; i++){
					MediaFormat format = mExtractor.getTrackFormat(i);
					LogU.d("setVideoResolution format = " + format);
					// Non-video tracks are skipped; mFormat ends as the format of the last video
					// track found.
					if(format.getString(MediaFormat.KEY_MIME).startsWith("video/")){
					
						ITrackDecoder decoder = new MediaSyncTrackDecoder(path, i);
						decoder.setOnStateChangeListener(new StateChangeListener());
						LogU.d("trim mStartTimeUs " + mStartTimeUs + " decoder " + this);
						// Only a start above zero triggers a seek, and only if setTrim ran before
						// this call.
						if(mStartTimeUs > 0){
							decoder.setOption("trim_enable", true);
							decoder.seekTo(mStartTimeUs);
						}
						mVideoDecoderList.add(decoder);
						mFormat = format;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				// The track decoders were given the path, so the listing extractor is released
				// here even on failure.
				mExtractor.release();
				mExtractor = null;
			}
	
	}
	@Override
	public boolean setup(Surface surface) {

		// A null surface still succeeds when setSurfaces filled the list beforehand.
		if(mListSurface.size() > 0 || surface != null){
			if(surface != null){
				mListSurface.add(surface);
			}
			LogU.d(" mVideoDecoderList size " + mVideoDecoderList.size() + " mListSurface.size() " + mListSurface.size());
			// Surface i goes to decoder i; decoders past the end of the shorter list are not set
			// up.
			for(int i =0; i<mListSurface.size() && i< mVideoDecoderList.size(); i++){
				LogU.d(" i " + i);
				mVideoDecoderList.get(i).setup(mListSurface.get(i));
			}
			
		}else{
			return false;
		}
		return true;
	}
	public void setSurfaces(List<Surface> listSurface){
		mListSurface = listSurface;
	}
	
	@Override
	public void start() {
		Iterator<ITrackDecoder> iter = mVideoDecoderList.iterator();
		while(iter.hasNext()){
			ITrackDecoder decoder = iter.next();
			decoder.start();
		}
	}

	@Override
	public Frame decodeFrame() {
		Frame frame =null;
		LogU.d ("decodeFrame decoder size " + mVideoDecoderList.size());
		Iterator<ITrackDecoder> iter = mVideoDecoderList.iterator();
		while(iter.hasNext()){
			ITrackDecoder decoder = iter.next();
			// Every decoder is asked in turn and only the last one's result is returned, which may
			// be null even if an earlier decoder produced a frame.
			frame = decoder.decodeFrame();
			if(frame != null){
				LogU.d("decodeFrame  stop111  frame" + frame + " " +mDurationUs );
				// Example: setTrim(2,000,000, 7,000,000) gives mDurationUs 5,000,000, so a frame
				// with pts 5,100,000 reports EOF; the frame is still returned.
				if(frame.getPts()>mDurationUs){
					if(mIOnStateChangeListener!= null){
						mIOnStateChangeListener.onStateChange(ITrackDecoder.STATE.EOF, "eof");
					}
				}
			}
			
		}
		return frame;
	}

	@Override
	public void seekTo(long timeUs) {
		
		LogU.d(" seekTo " + timeUs);
		Iterator<ITrackDecoder> iter = mVideoDecoderList.iterator(); 
		while(iter.hasNext()){
			ITrackDecoder decoder = iter.next();
			decoder.seekTo(timeUs);
		}
	}

	@Override
	public void release() {
		LogU.d(" release decoder size " + mVideoDecoderList.size());
		Iterator<ITrackDecoder> iter = mVideoDecoderList.iterator();
		while(iter.hasNext()){
			ITrackDecoder decoder = iter.next();
			decoder.release();
		}
		// After clearing, later calls loop over nothing and getDuration returns 0.
		mVideoDecoderList.clear();
	}
	@Override
	public MediaFormat getFormat() {
		return mFormat;
	}

	public void setTrim(long startTimeUs, long endTimeUs){
		LogU.d(" trim startTimeUs= " +  startTimeUs + " decoder " + this);
		mStartTimeUs = startTimeUs;
		mEndTimeUs = endTimeUs;
		// Example: start 1,000,000 and end 4,000,000 give 3,000,000; an end at or before the start
		// leaves the previous duration in place.
		long duration = mEndTimeUs - mStartTimeUs;
		if(duration> 0){
			mDurationUs = duration;
		}
	}

	@Override
	public long getDuration() {
		// Duration, position and options all come from the first video decoder.
		if( mVideoDecoderList.size() > 0){
			return mVideoDecoderList.get(0).getDuration();
		}
		return 0;
	}
	@Override
	public long getCurrentPts() {
		long time = 0;
		if(mVideoDecoderList.size() > 0 ){
			time = mVideoDecoderList.get(0).getCurrentPts();
		}
		return time;
	}
	@Override
	public void setOption(String key, Object value) {
	}
	
	@Override
	public Object getOption(String key) {
		if( mVideoDecoderList.size() > 0){
			return mVideoDecoderList.get(0).getOption(key);
		}
		return null;
	}



	ITrackDecoder.IOnStateChangeListener mIOnStateChangeListener;
	@Override
	public void setOnStateChangeListener(
			ITrackDecoder.IOnStateChangeListener listener) {
		mIOnStateChangeListener = listener;
	}
	
	class StateChangeListener implements ITrackDecoder.IOnStateChangeListener {

		@Override
		public void onStateChange(ITrackDecoder.STATE code, Object obj) {
			LogU.d(" onStateChange stop2  state= " + code + " obj= " + obj);
			// The outer listener is read at event time, so it may be set after setDataSource.
			if(mIOnStateChangeListener != null){
				mIOnStateChangeListener.onStateChange(code, obj);
			}
		}
	}

	public static interface IOnDataReceiveListener{
		void onReceive(byte[] buffer, int sizeInBytes, long timeUs, int flags);
	}
	IOnDataReceiveListener mIOnDataReceiveListener;
	public void setOnAudioReceiveListener(IOnDataReceiveListener listener ){
		mIOnDataReceiveListener = listener;
	}
}
