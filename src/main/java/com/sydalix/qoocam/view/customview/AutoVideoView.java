/*
 * Plays one video from a Uri onto this TextureView's surface, with all player work done on a
 * private HandlerThread. When the surface becomes available, a MediaPlayer is built and prepared
 * on that thread, and its prepared callback starts playback and swaps the caller's thumbnail for
 * the video on the UI thread. Start, pause and stop requests are messages queued to the worker, so
 * they run there in order. An optional polling loop reports the position every 10 ms to a SeekBar
 * and a MediaPlayerCallback, and SeekBar drags seek the player. The activity and source must be
 * set before the surface appears, or no player is created.
 */
package com.sydalix.qoocam.view.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.SeekBar;

import com.sydalix.qoocam.module.util.ThreadUtils;
import com.sydalix.qoocam.util.Util;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AutoVideoView extends TextureView implements TextureView.SurfaceTextureListener {
	private MediaPlayer mMediaPlayer;
	private Uri mSource;
	/**
	 * Taken by both createPalyer and releasePlayer, so building a player and releasing one cannot
	 * overlap.
	 */
	private Lock lock= new ReentrantLock(); //互斥锁
	private Activity _act;
	private boolean isLooping = true;
	
	private boolean mVoiceSwitch = false;
	private boolean mNeedSeekPorgress = false;
	/**
	 * showThumbnail runs myFuncIn on the UI thread when passed false, which happens once the
	 * player is prepared. It runs showThumb when passed true, on creation and on release. Both
	 * callables and _act must be non-null, or showThumbnail does nothing.
	 */
	private Callable<Integer> myFuncIn = null;
	private Callable<Integer> showThumb = null;
	private boolean mCanPlay = false;
	
	/**
	 * Position and duration in milliseconds. They are written by the polling loop and onPrepared,
	 * and read by the SeekBar listeners to turn bar progress into time.
	 */
	private int mCurPalyPosition = 0;
	private int mDuration = 0;	
	protected SeekBar mSeekBar = null;
	/**
	 * True while the user holds the SeekBar thumb, so the polling loop stops moving the thumb
	 * under the finger.
	 */
	private boolean isDragSeekBar = false;
	private MediaPlayerCallback mMediaPlayerCallback = null;
	/**
	 * Tracks whether the polling loop is active, not the player's state. It only changes when
	 * mNeedSeekPorgress is true, and onSeekComplete uses it to decide whether to resume polling.
	 */
	private boolean isPlaying = false;

	private static final int INTERVAL_TIME = 10;
	private static final int GET_PLAYER_PROGRESS = 100;
	private static final int START_PLAY = 101;
	private static final int PAUSE_PLAY = 102;
	private static final int STOP_PLAY = 103;
	private HandlerThread mHandlerThread = null;
	private Handler mPlayHandler = null;
	
	/**
	 * When false, the video's size is tracked and a transform fits it into the view with its
	 * aspect ratio kept.
	 */
	private boolean isFullScreenPlayback = true;//是否全屏播放
	private int mVideoHeight;
	private int mVideoWidth;
	
	private boolean mReleasingPlayer = false;
	
	public void setFullScreenplayback(boolean isFullScreenPlayback) {
		this.isFullScreenPlayback = isFullScreenPlayback;
	}

	/**
	 * Creates the worker thread that every player message runs on. It is called from the
	 * constructor, and again from onSurfaceTextureAvailable after releasePlayer has quit the
	 * previous thread.
	 */
	private void initPlayHandler(){
		mHandlerThread = new HandlerThread("auto_play_view", 9);
		mHandlerThread.start();
		mPlayHandler = new Handler(mHandlerThread.getLooper()){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case START_PLAY:
					playVideo();
					break;
				case GET_PLAYER_PROGRESS:
					if(mMediaPlayer != null ){
						try{
							if(mMediaPlayer.isPlaying()){
								mCurPalyPosition = mMediaPlayer.getCurrentPosition();
								mDuration = mMediaPlayer.getDuration();
							}
						}catch(Exception e){
						}

						// Example: position 15000 of 60000 ms gives 15000/60000*10000 = 2500, so
						// the bar runs on a 0 to 10000 scale. A position or duration of 0 skips
						// the update, which also avoids dividing by zero.
						if(mDuration != 0 && mCurPalyPosition != 0 && !isDragSeekBar){
							int seekProgress = (int)((float)mCurPalyPosition/(float)mDuration * 10000);
							if(mSeekBar != null){
								mSeekBar.setProgress(seekProgress);
							}
							if(mMediaPlayerCallback != null){
								mMediaPlayerCallback.updatePlayProgress(Util.generateTime(mCurPalyPosition), Util.generateTime(mDuration), seekProgress);
							}
						}
					}
					// Reschedules itself whether or not a player exists, so the loop keeps running
					// until stopGetProgress removes the pending message.
					mPlayHandler.sendEmptyMessageDelayed(GET_PLAYER_PROGRESS, INTERVAL_TIME);
					break;
				case PAUSE_PLAY:
					if(mMediaPlayer != null){
						// Polling stops first, so no further positions are reported while the
						// player is paused.
						stopGetProgress();
						mMediaPlayer.pause();
					}
					break;
				case STOP_PLAY:
					releasePlayer();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * Read only when the surface becomes available and when the player is created. A later change
	 * therefore takes effect only with the next surface.
	 */
	public void setSource(Uri source) {
		mSource = source;
	}
	
	public void set_act(Activity act){
		_act = act;
	}
	
	public void setMyFuncIn(Callable<Integer> func){
		myFuncIn = func;
	}
	
	public void setShowThumb(Callable<Integer> func){
		showThumb = func;
	}
	
	/**
	 * seekBar must be non-null, because initSeekBar dereferences it immediately.
	 */
	public void setSeekBar(SeekBar seekBar){
		mSeekBar = seekBar;
		initSeekBar();
	}
	
	/**
	 * Looping and volume are applied only inside createPalyer, so a change reaches the next
	 * player, not the current one.
	 */
	public void setLooping(boolean islooping){
		isLooping = islooping;
	}
	
	public void setVoiceSwitch(boolean voiceswitch){
		mVoiceSwitch = voiceswitch;
	}
	
	/**
	 * Gates the whole polling loop: when false, startGetProgress and stopGetProgress return at
	 * once and no position or SeekBar updates are sent.
	 */
	public void setNeedSeekPorgress(boolean needSeekPorgress){
		mNeedSeekPorgress = needSeekPorgress;
	}

	@SuppressLint("HandlerLeak")
	public AutoVideoView(final Context context) {
		this(context, null);
	}
	
	public AutoVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Starts the worker thread here, so the handler exists before any start or pause request
	 * arrives, even before a surface does.
	 */
	public AutoVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSurfaceTextureListener(this);
		initPlayHandler();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// Without an activity or a non-empty source, this surface is left unused until the surface
		// becomes available again.
		if (_act == null || _act.isFinishing() || mSource == null || mSource.toString().isEmpty()) {
			return;
		}
		// The handler is null here if releasePlayer quit the thread when an earlier surface went
		// away.
		if(mPlayHandler == null){
			initPlayHandler();
		}
		
		// STOP_PLAY and the posted creation share the worker's queue, so the old player is
		// released before the new one is built.
		if(mMediaPlayer != null){
			mPlayHandler.sendEmptyMessage(STOP_PLAY);
		}
		
		final Surface t = new Surface(surface);
		mPlayHandler.post(new Runnable() {
			@Override
			public void run() {
				createPalyer(t);
			}
		});
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			surface.release();
		}
		// Release is queued rather than run here, so it stays ordered behind any pending start or
		// pause message.
		if(mPlayHandler != null){
			mPlayHandler.sendEmptyMessage(STOP_PLAY);
		}
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		if(!isFullScreenPlayback){
			updateTextureViewSizeCenter();
		}
	}

	/**
	 * TextureView fits content to the view, so the matrix first undoes that stretch and centres
	 * the video at its own pixel size. It then scales by the smaller of the two view-to-video
	 * ratios about the view centre. Example: a 1080x1920 view and a 1920x1080 video give sx 0.5625
	 * and sy about 1.78. The translate is (-420, 420), and scaling by 0.5625 shows a centred
	 * 1080x607 picture.
	 */
	private void updateTextureViewSizeCenter() {
		if(mVideoWidth != 0 && mVideoWidth != 0){
			float sx = (float) getWidth() / (float) mVideoWidth;
			float sy = (float) getHeight() / (float) mVideoHeight;
			Matrix matrix = new Matrix();
			//第1步:把视频中心点移动到view的中心点
			matrix.preTranslate((getWidth() - mVideoWidth) / 2, (getHeight() - mVideoHeight) / 2);
			//第2步:把画面缩放回视频的原始尺寸
			matrix.preScale((float)mVideoWidth / (float)getWidth(), (float)mVideoHeight / (float)getHeight());
    		 //第3步，以view中心为基点等比例缩放，保持视频的纵横比
			if (sx >= sy) {
				matrix.postScale(sy, sy, getWidth() / 2, getHeight() / 2);
			} else {
				matrix.postScale(sx, sx, getWidth() / 2, getHeight() / 2);
			}
			setTransform(matrix);
			postInvalidate();
		}
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	/**
	 * Both methods only queue a message, and do nothing once the worker thread has been torn down.
	 */
	public void pauseVideo(){
		if(mPlayHandler != null){
			mPlayHandler.sendEmptyMessage(PAUSE_PLAY);
		}
	}
	
	public void startVideo(){
		if(mPlayHandler != null){
			mPlayHandler.sendEmptyMessage(START_PLAY);
		}
	}

	/**
	 * Runs on the worker for STOP_PLAY but is public, so it shares the lock with createPalyer. A
	 * call made while mReleasingPlayer is set returns without waiting.
	 */
	public void releasePlayer(){
		if (mReleasingPlayer)  return;
		mReleasingPlayer = true;
		lock.lock();
		try{
			stopGetProgress();
			if(mMediaPlayer != null){
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			showThumbnail(true);
			// The handler thread is torn down once the surface is gone. After that mPlayHandler is
			// null until onSurfaceTextureAvailable creates it again.
			if(mPlayHandler != null && getSurfaceTexture() == null){
				// Tear down the threads
				mPlayHandler.getLooper().quitSafely();
				mHandlerThread.quitSafely();
				mPlayHandler = null;
				mHandlerThread = null;
			}
		} finally{
			mReleasingPlayer = false;
			lock.unlock();
		}
	}
	
	/**
	 * Starts an already prepared player. The guards cover a vanished activity, source or surface,
	 * and a START_PLAY that arrives before any player exists. Exceptions from start are logged,
	 * and polling starts anyway.
	 */
	private void playVideo(){
		if(_act == null || _act.isFinishing() || mSource == null || mSource.toString()
				.isEmpty() || getSurfaceTexture() == null || mMediaPlayer == null){
			return ;
		}
		try {
			mMediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		startGetProgress();
		
		try {
			if(mCanPlay){
				myFuncIn.call();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passing true runs showThumb and false runs myFuncIn, on the UI thread through the activity.
	 * Exceptions thrown by either callable are logged.
	 */
	private void showThumbnail(final boolean b){
		if(_act != null && myFuncIn != null && showThumb != null){
	        _act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if(b){
							showThumb.call();
						}else{
							myFuncIn.call();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
	}
	
	/**
	 * Builds a player for the new surface while holding the lock. Listeners are attached before
	 * the blocking prepare, which is why this runs on the worker thread. Volume is set after
	 * prepare: 0.5 per channel with voice on, otherwise 0. Exceptions are logged and the lock is
	 * always released.
	 */
	private void createPalyer(final Surface surface){
		lock.lock();
		try {
			mMediaPlayer = new MediaPlayer();
			showThumbnail(true);
			setMediaPlayerListener();
			mMediaPlayer.setLooping(isLooping);
			mMediaPlayer.setDataSource(_act, mSource);
			mMediaPlayer.setSurface(surface);
			mMediaPlayer.prepare();
			if (mVoiceSwitch == true) {
				mMediaPlayer.setVolume(0.5f, 0.5f);
			} else {
				mMediaPlayer.setVolume(0, 0);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
	}
	
	private void setMediaPlayerListener(){
		if(mMediaPlayer == null){
			return;
		}
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Duration is captured here, so the bar can map progress before the first poll;
				// bar progress is reported as 0.
				mDuration = mMediaPlayer.getDuration();
				if(mMediaPlayerCallback != null){
					mMediaPlayerCallback.updatePlayProgress(Util.generateTime(mCurPalyPosition), Util.generateTime(mDuration), 0);
				}
				playVideo();
				
				showThumbnail(false);
			}
		});

		mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener(){
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// Resumes polling after a seek only if the loop was running, so a seek while
				// paused leaves it stopped.
				if(isPlaying){
					startGetProgress();
				}
			}
		});
		
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(mMediaPlayerCallback != null){
					mMediaPlayerCallback.onCompletion();
				}
				stopGetProgress();
			}
		});
		
		mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener(){
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				// The transform touches the view, so it is applied on the UI thread with the size
				// read from the player.
				if (!isFullScreenPlayback) {
					mVideoHeight = mMediaPlayer.getVideoHeight();
                	mVideoWidth = mMediaPlayer.getVideoWidth();
                	
                	ThreadUtils.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							updateTextureViewSizeCenter();
						}
					});
				}
			}
		});
	}

	/**
	 * Reports the player's own state, unlike the isPlaying field, which tracks polling.
	 */
	public boolean isPlaying(){
		if(mMediaPlayer != null){
			return mMediaPlayer.isPlaying();
		}
		return false;
	}
	
	/**
	 * Runs on the caller's thread rather than through the worker queue, and does nothing when no
	 * player exists.
	 */
	public void seekTo(int mSec){
		if(mMediaPlayer != null){
			mMediaPlayer.seekTo(mSec);
		}
	}
	
	/**
	 * Any pending poll is removed before a new one is sent, so repeated starts never stack more
	 * than one 10 ms chain.
	 */
	private void startGetProgress(){
		if(!mNeedSeekPorgress){
			return;
		}
		isPlaying = true;
		if(mPlayHandler.hasMessages(GET_PLAYER_PROGRESS)){
			mPlayHandler.removeMessages(GET_PLAYER_PROGRESS);
		}
		mPlayHandler.sendEmptyMessage(GET_PLAYER_PROGRESS);
	}
	
	private void stopGetProgress(){
		if(!mNeedSeekPorgress || mPlayHandler == null){
			return;
		}
		isPlaying = false;
		if(mPlayHandler.hasMessages(GET_PLAYER_PROGRESS)){
			mPlayHandler.removeMessages(GET_PLAYER_PROGRESS);
		}
	}
	
	public void initSeekBar(){
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isDragSeekBar = false;
				// Example: progress 2500 with a 60000 ms duration seeks to 60000*0.25 = 15000 ms.
				int curPlayProgress = (int)(mDuration * ((float)seekBar.getProgress() / 10000));
				seekTo(curPlayProgress);
				if(mMediaPlayerCallback != null){
					mMediaPlayerCallback.onseekOver();
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isDragSeekBar = true;
				if(mMediaPlayerCallback != null){
					mMediaPlayerCallback.onSeekStart();
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(mMediaPlayerCallback == null){
					return;
				}
				// Reports the time under the moving thumb and passes -1 as the bar progress, where
				// the polling loop passes the real value.
				int curPlayProgress = (int)(mDuration * ((float)progress / 10000));
				mMediaPlayerCallback.updatePlayProgress(Util.generateTime(curPlayProgress), Util.generateTime(mDuration), -1);
			}
		});
	}
	
	/**
	 * updatePlayProgress is called from the worker thread by the polling loop and from the UI
	 * thread by the SeekBar listeners, so implementations that touch views must post to the UI
	 * thread.
	 */
	public interface MediaPlayerCallback{
		public void onSeekStart();
		public void onseekOver();
		public void updatePlayProgress(String curPlayProgress, String totalProgress, int seekBarProgress);
		public void onCompletion();
	}
	
	public void setMediaPlayerCallback(MediaPlayerCallback callback){
		mMediaPlayerCallback = callback;
	}

}
