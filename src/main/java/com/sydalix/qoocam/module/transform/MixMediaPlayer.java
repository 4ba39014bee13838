/*
 * Plays a list of InputMedia through a CombineVideoDecoder on one background thread that consumes
 * Event objects from a bounded queue. Public calls such as play, pause, playTargetMedia and
 * setupDecoder2 only enqueue events. The play thread first runs setup and then takes events one at
 * a time and applies each to the decoder. While decoding is on, it decodes one frame and re-queues
 * a DECODING event so the loop keeps turning, sleeping 33 ms per pass. Decoder callbacks report
 * progress and resolution to the IPlayerListener, drive Animation objects and, when a dissolve
 * ends, queue a decoder swap. setMediaList must be called before play, because setup throws on an
 * empty list.
 */
package com.sydalix.qoocam.module.transform;

import android.media.MediaCodec;
import android.util.Size;
import android.view.Surface;

import com.sydalix.apollo.sdk.transform.ITransformRender;
import com.sydalix.qoocam.module.transform.animation.Animation;
import com.sydalix.qoocam.module.transform.animation.AnimationFactory;
import com.sydalix.qoocam.module.util.LogU;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * @description : 多媒体混合播放器
 */
public class MixMediaPlayer {
	// 播放器监听
	public interface IPlayerListener {

		public void onFinish(MixMediaPlayer player);

		public void onPrepare(MixMediaPlayer player);

		public void onProgressChange(MixMediaPlayer player,
				int mediaIndex,
				float progress ,float totalProgress);

		public void onAnimationProgressChange(MixMediaPlayer player, float progress);
		
		public void onResolutionChange(MixMediaPlayer player,int width,int height);
	};

	/**
	 * Message from the public methods to the play thread: event selects the switch case, and param
	 * and arg1 carry its payload, such as a media index, a start time, a Surface or an animation
	 * type.
	 */
	private static class Event {

		static final int PLAY = 1;
		static final int PAUSE = 2;
		static final int RELEASE = 3;
		static final int PLAY_TARGET_MEDIA = 4;
		static final int DECODING = 5;
		static final int SEEK = 6;
		static final int PLAY_TARGET_MEDIA_WITH_STARTTIME = 7;
		static final int SWAP_DECODER2 = 8;
		static final int SETUP_DECODER2 = 9;
		static final int SET_ANIMATION_TYPE = 10;
		final int event;
		Object param;
		int arg1;
		Event(int event) {
			this.event = event;
		}
	}

	
	
	// 视频播放透传 render
	private ITransformRender mRender = null;
	private List<InputMedia> mMediaList = new ArrayList<InputMedia>();
	// 视频
	private CombineVideoDecoder mCombineVideoDecoder = null;

	// 线程
	private Thread mThreadPlay = null;
	private IPlayerListener mIPlayerListener = null;
	//surface
	private Surface mSurface = null;
	
	private boolean mAnimationLoop = false;
	
	private int mMediaIndex = 0;
	
	/**
	 * Holds at most 40 events, and every producer uses offer, so when the queue is full a new
	 * event is dropped instead of blocking the caller.
	 */
	private ArrayBlockingQueue<Event> mEventQueue;
	
	private long mDuration = 0;

	public MixMediaPlayer(ITransformRender render) {
		mRender = render;
		mEventQueue = new ArrayBlockingQueue<Event>(40);
	}

	// 混合媒体列表
	public void setMediaList(List<InputMedia> list) {
		mMediaList = list;
		setDuration();
	}
	
	/**
	 * Sums each media's duration and takes 1000 off for each one whose outgoing animation is
	 * DISSOLVE; for example, durations 5000 and 4000 with the first dissolving give 8000.
	 */
	private void setDuration(){
		mDuration = 0;
		for(InputMedia media :mMediaList){
			mDuration += media.mDuration;
			if(media.getAnimationOut() == Animation.ANIMATION_TYPE.DISSOLVE){
				mDuration -=1000;
			}
		}
	}
	
	public long getDuration(){
		return mDuration;
	}
	
	public void setSurface(Surface surface){
		mSurface = surface;
	}

	/**
	 * Runs on the play thread: it builds the decoder, wires its callbacks, gives it the render and
	 * media list, and starts it on the surface. The exception for an empty list ends the play
	 * thread before its loop begins.
	 */
	private void setup(Surface surface) {

		mSurface  = surface;
		if (mMediaList.size() <= 0) {
			
			throw new RuntimeException("please invoke setMediaList firstly!");
		}
		mCombineVideoDecoder = new CombineVideoDecoder();
		mCombineVideoDecoder.setDecodeCallBack(new VideoTrackDecoder.IDecoderCallBack() {

			@Override
			public void onEOF(boolean eof,boolean stop) {

				LogU.d(" EOF " + eof);
				// Only a real end of stream queues RELEASE, which ends the play loop and releases
				// the decoder.
				if(eof){
					mEventQueue.offer(new Event(Event.RELEASE));
				}
			}

			@Override
			public void onVideoResolutionChange(int width,int height) {
				
				if(mIPlayerListener != null){
					mIPlayerListener.onResolutionChange(MixMediaPlayer.this,width,height);
				}
			}

			@Override
			public void onDecodeProgress(int mediaIndex,float pts, float progress) {
				LogU.d(" onDecodeProgress " + progress);
				if(mIPlayerListener != null){
					mIPlayerListener.onProgressChange(MixMediaPlayer.this, mediaIndex,pts, progress);
				}
			}

			// A dissolve needs a second renderer for the incoming clip, so on a PanoRender one is
			// added before the animation runs.
			@Override
			public void onAnimationPrepare(InputMedia media) {
				//增加第2个渲染器
				if((media.getAnimationOut()== Animation.ANIMATION_TYPE.DISSOLVE) && mRender instanceof PanoRender){
						((PanoRender)mRender).addRender2();
				}
			}
			
			@Override
			public void onAnimationInProgress(float progress,
					Animation aniType) {
				//渐入 ，无渲染器2
				if(aniType != null){
					aniType.onAnimationIn(progress);
				}	
			}

			@Override
			public void onAnimationOutProgress(float progress,Animation aniType) {
				//渐出 有渲染器2
				if(aniType!=null){
					aniType.onAnimationOut(progress);
					if(mIPlayerListener != null){
						mIPlayerListener.onAnimationProgressChange(MixMediaPlayer.this, progress);
					}
				}
			}
			
			// For DISSOLVE, the second renderer is marked for release, a decoder swap is queued,
			// and with looping on the animation is replayed for mMediaIndex. For other types,
			// looping replays only after an animation-in; SHAKE first waits 1000 ms on a Timer
			// thread.
			@Override
			public void onAnimationFinished(Animation aniType) {
				
				aniType.onAnimationFinish();
				LogU.d(" onAnimationFinished " + aniType);
				if (aniType.getType().equals(Animation.ANIMATION_TYPE.DISSOLVE)) {
					if((mRender instanceof PanoRender)){
						((PanoRender)mRender).releaseRender2();
					}
					mEventQueue.offer(new Event(Event.SWAP_DECODER2));
					// 渐隐结束
					if(mAnimationLoop){
						playTargetAnimation(mMediaIndex);
					}
				} else {
					if (mAnimationLoop&&aniType.isAnimationIn() ) {

						if (Animation.ANIMATION_TYPE.SHAKE.equals(aniType.getType())) {
							new Timer().schedule(new TimerTask(){
								
								@Override
								public void run() {
									
									playTargetAnimation(mMediaIndex);
								}
								
							}, 1000);
							
						} else {
							playTargetAnimation(mMediaIndex);
						}

					}
				}
			}

			

			@Override
			public void onError(MediaCodec mediaCodec, Exception e) {

			}
		});
		mCombineVideoDecoder.setRender(mRender);
		mCombineVideoDecoder.setMediaList(mMediaList);
		mCombineVideoDecoder.setup(surface);
		mCombineVideoDecoder.start();
	}

	// 播放
	public void play() {

		// An already running play thread is reused, so PLAY only switches decoding back on.
		setupPlayThread();
		mEventQueue.offer(new Event(Event.PLAY));
	}

	// 暂停
	public void pause() {
		
		mEventQueue.offer(new Event(Event.PAUSE));
	} 

	// 释放
	public void release() {

		// Pending events are dropped so that RELEASE is taken next instead of waiting behind a
		// backlog.
		mEventQueue.clear();
		mEventQueue.offer(new Event(Event.RELEASE));
	}

	// 播放指定媒体
	public void playTargetMedia(int mediaIndex) {
		Event event = new Event(Event.PLAY_TARGET_MEDIA);
		event.param = mediaIndex;
		mEventQueue.offer(event);
	}
	
	//是否自动加载动画
	public void setAnimationLoop(boolean loop){
		mAnimationLoop = loop;
	}
	
	//播放指定动画
	public void playTargetAnimation(int mediaIndex){
		
		// An index past the end is logged and ignored.
		if(mediaIndex >= mMediaList.size()){
			LogU.d(" out of boundary ");
			return;
		}
		mMediaIndex = mediaIndex;
		InputMedia inputMedia = mMediaList.get(mediaIndex);
		Animation aninatin = AnimationFactory.createAnimation(inputMedia.getAnimationOut(),mRender);
		
		// Only animation types for which AnimationFactory returns an object queue a jump; for the
		// others nothing happens.
		if(aninatin != null){
			//动画播放起始阈值
			long startTime = inputMedia.mDuration*1000 - (long)(aninatin.getDuration() * 1.5f);
			if(startTime < 0){
				startTime = 0;
			}
			LogU.d("playTargetAnimation startTime " + startTime + " index " + mediaIndex + " duration " + inputMedia.mDuration);
			Event event = new Event(Event.PLAY_TARGET_MEDIA_WITH_STARTTIME);
			event.arg1 = mediaIndex;
			event.param = startTime;
			mEventQueue.offer(event);
		}
	}
	
	//设置动画
	public void setAnimationType(int mediaIndex,Animation.ANIMATION_TYPE aType){
		LogU.d(" setAnimationType mediaIndex " + mediaIndex + " animation type " + aType);
		// Before setup() has run on the play thread the decoder is null, so the change is queued
		// for the play thread. Afterwards it is made at once, as playTargetAnimation reads it next.
		if(mCombineVideoDecoder == null){
			Event event = new Event(Event.SET_ANIMATION_TYPE);
			event.arg1 = mediaIndex;
			event.param = aType;
			mEventQueue.offer(event);
			return;
		}
		mCombineVideoDecoder.setAnimationType(mediaIndex,aType);
		setDuration();
		
		if(mRender != null && (mRender instanceof PanoRender )){
			((PanoRender)mRender).resetRender();
		}
	}

	/**
	 * Decoder 2 is created on the play thread through the queue; the surface is also stored as
	 * mSurface.
	 */
	public void setupDecoder2(Surface surface){
		mSurface = surface;
		Event event = new Event(Event.SETUP_DECODER2);
		event.param = surface;
		mEventQueue.offer(event);
	}
	
	//获取当前位置（微秒）
	public long getCurrentTimeUs(){
		// Returns 0 until setup has built the decoder on the play thread.
		if(mCombineVideoDecoder != null){
			return mCombineVideoDecoder.getPresentationTimeUs();
		}
		return 0;
	}
	
	
	// 设置回调
	public void setPlayerListener(IPlayerListener listener) {
		mIPlayerListener = listener;
	}

	private void setupPlayThread() {

		// A live thread is kept, so repeated play calls never start a second loop over the same
		// queue.
		if (mThreadPlay != null && mThreadPlay.isAlive())
			return;
		mThreadPlay = new Thread(new Runnable() {
			@Override
			public void run() {

				// setup runs before the first take, so events queued before play, such as
				// SET_ANIMATION_TYPE, are applied after the decoder exists.
				setup(mSurface);
				int finished = 0;
				boolean decoding = true;
				while (finished == 0) {
					try {
						// take blocks, so when decoding is off and no events are pending, the
						// thread waits here until a public call queues one.
						Event event = mEventQueue.take();
						LogU.d(" mEventQueue " + mEventQueue.size() + " event " + event.event);
						switch (event.event) {
						case Event.PLAY:
							LogU.d(" mThreadPlay play = ");
							decoding = true;
							break;
						case Event.PAUSE:
							LogU.d(" mThreadPlay pause = ");
							decoding = false;
							break;
						case Event.RELEASE:
							LogU.d(" mThreadPlay release = ");
							finished = 1;
							decoding = false; 
							break;
						case Event.PLAY_TARGET_MEDIA:
							LogU.d(" PLAY_TARGET_MEDIA  = ");
							mCombineVideoDecoder.playTargetMedia((Integer)event.param);
							decoding = true; 
							break;
						case Event.SEEK:
							LogU.d(" SEEK  = ");
							mCombineVideoDecoder.seekto((Long)event.param);
							decoding = true; 
							break;
						case Event.PLAY_TARGET_MEDIA_WITH_STARTTIME:
							LogU.d(" PLAY_TARGET_MEDIA_WITH_STARTTIME " + event.param);
							// decoding is left as it was, so after the jump frames are decoded
							// only if playback was already on.
							mCombineVideoDecoder.playTargetMediaWithStartTime(event.arg1,(Long)event.param); 
							if(mRender != null && (mRender instanceof PanoRender)){
								((PanoRender)mRender).resetRender();
							}
							break;
						case Event.SWAP_DECODER2:
							mCombineVideoDecoder.updateDecoders();
							decoding = true;
							break;
						case Event.SET_ANIMATION_TYPE:
							mCombineVideoDecoder.setAnimationType(event.arg1,(Animation.ANIMATION_TYPE)event.param);
							setDuration();
							if(mRender != null && (mRender instanceof PanoRender )){
								((PanoRender)mRender).resetRender();
							}
							break;
						case Event.SETUP_DECODER2:
							VideoTrackDecoder decoder2= mCombineVideoDecoder.setupDecoder2((Surface)event.param);
							if(decoder2 != null){
								Size resolution = decoder2.getResolution();
								LogU.d(" SETUP_DECODER2 setVideo2Resolution " + resolution );
								if(resolution != null && mRender instanceof PanoRender ){
									((PanoRender)mRender).setVideo2Resolution(resolution.getWidth(), resolution.getHeight());
								}	
							}
							break;
						}
						// One frame is decoded per pass. The DECODING event matches no case and
						// only keeps take from blocking, and hasEvent keeps at most one of them
						// queued.
						if (decoding) {

							mCombineVideoDecoder.decodeFrame();
								
							if(!hasEvent(Event.DECODING)){
								mEventQueue.offer(new Event(Event.DECODING));
							}
						}
						// While decoding, this caps the loop at about 1000 / 33 ≈ 30 passes per
						// second.
						Thread.sleep(33);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}

				}
				LogU.d(" play thread finish");
				// After the loop the decoder is released, leftover events are dropped, and
				// onFinish is called on this play thread.
				mCombineVideoDecoder.release();
				mEventQueue.clear();
				if(mIPlayerListener != null){
					mIPlayerListener.onFinish(MixMediaPlayer.this);
				}
			}
		});
		mThreadPlay.start();
	}
	
	
	/**
	 * Linear scan of the queued events; the iterator of ArrayBlockingQueue is weakly consistent,
	 * so it does not throw while other threads offer or take.
	 */
	public boolean hasEvent(int eventType){
		if(mEventQueue != null && mEventQueue.size() > 0){
			
			for(Event event:mEventQueue){
				if(event.event == eventType){
					return true;
				}
			}
			return false;
		}
		return false;
	}

}
