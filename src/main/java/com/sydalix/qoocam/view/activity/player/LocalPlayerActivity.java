/*
 * Shows one local photo or video full screen and lets the user page through, share and delete
 * media through LocalPlayerPresenter, which calls back into this activity through
 * LocalPlayerCallBack. A video plays in the VideoView, and a Handler polls its position to drive
 * the time labels and seekbar of the orientation-specific controls fragment. Both controls
 * fragments are added in initData, and later orientation changes only hide one and show the other.
 * Tapping the photo or the video toggles the header, control bar and next/last buttons with
 * animations, and mDisPlayUI tracks which state is showing.
 */
package com.sydalix.qoocam.view.activity.player;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.presenter.activity.player.LocalPlayerPresenter;
import com.sydalix.qoocam.presenter.callback.LocalPlayerCallBack;
import com.sydalix.qoocam.util.ShareHelper;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.activity.BaseActivity;
import com.sydalix.qoocam.view.dialog.ShareDialog;
import com.sydalix.qoocam.view.dialog.StyleDialog;
import com.sydalix.qoocam.view.fragment.BaseMediaControlsFragment;
import com.sydalix.qoocam.view.fragment.MediaControlsFragmentFactory;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class LocalPlayerActivity extends BaseActivity<LocalPlayerCallBack, LocalPlayerPresenter> implements LocalPlayerCallBack {

	/**
	 * message id for polling the video play progress
	 */
	private static final int GET_PLAYER_PROGRESS = 100;
	/**
	 * Delay in milliseconds between progress polls: while polling runs, the seekbar and time
	 * labels are refreshed about every 10 ms.
	 */
	private static final int INTERVAL_TIME = 10;
	private PhotoView mPhotoView = null ;
	private TextView mTvTitle = null ;
	private ImageButton mBtnLast = null ;
	private ImageButton mBtnNext = null ;
	private ImageButton mImageShare = null ;
	private ImageView mImageBackGround = null ;
	private Button mImgBtnBack = null ;
	private View mLinearHeader = null ;
	private View mPlayControl = null ;
	private View mLayoutNext = null ;
	/**
	 * True while the header and controls are shown or animating in. Each tap flips between
	 * displayUI and hideUI based on this flag.
	 */
	private boolean mDisPlayUI = true ;
	private Animation mEnterAnim = null ;
	private Animation mExitAnim = null ;
	private Animation mControlBarEnterAnim = null;
	private Animation mControlBarExitAnim = null ;
	private StyleDialog mDeleteConfirmDialog = null ;
	private VideoView mVideoView = null;
	private MediaControlsFragmentFactory mMediaControlsFragmentFactory = null ;
	private BaseMediaControlsFragment mBaseMediaControlsFragment = null ;

	/**
	 * Desired play state. It is mirrored to the play button by setPlayState, and onResume restarts
	 * the video only while it is true.
	 */
	private boolean isPlaying = true;
	/**
	 * Set for the length of a seekbar drag so the progress poll does not move the thumb under the
	 * user's finger.
	 */
	private boolean isDragSeekBar = false;
	private int mCurPalyPosition = 0;
	private int mDuration = 0;
	/**
	 * Video position in milliseconds saved in onPause and displayShareDialog, and restored by
	 * onResume.
	 */
	private int mStopDuration = 0;
	/**
	 * Media type set by the presenter through displayUIByMediaType. Only type 0 gets the video
	 * pause, resume and share-pause handling.
	 */
	private int mCurMediaType = 1;


	/**
	 * For a video, returns to the position saved in onPause and resumes only if playback was on
	 * before. The controls are always shown again on resume.
	 */
	@Override
	protected void onResume() {
		mPresenter.onResume();
		if (mVideoView != null && mCurMediaType == 0){
			mVideoView.seekTo(mStopDuration);//seek to the progress
			if (isPlaying)
				mVideoView.start();
		}
		displayUI();
		super.onResume();
	}

	/**
	 * Saves the video position before pausing, so onResume can seek back to it.
	 */
	@Override
	protected void onPause() {
		if(mVideoView != null && mCurMediaType == 0) {
			mStopDuration = mVideoView.getCurrentPosition();
			mVideoView.pause();
		}
		super.onPause();
	}

	/**
	 * Releases the video player whenever the activity stops, whatever the media type.
	 */
	@Override
	protected void onStop() {
		if (mVideoView != null){
			mVideoView.stopPlayback();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		stopGetProgress();
		super.onDestroy();
	}

	@Override
	protected void initView() {
		mPhotoView = (PhotoView)findViewById(R.id.img_photo_view) ;
		mTvTitle = (TextView)findViewById(R.id.title_value) ;
		mBtnLast = (ImageButton)findViewById(R.id.btn_last) ;
		mBtnNext = (ImageButton)findViewById(R.id.btn_next) ;
		mImageShare = (ImageButton)findViewById(R.id.btn_share) ;
		mImageShare.setVisibility(View.VISIBLE);
		mImageBackGround = (ImageView)findViewById(R.id.blur_background) ;
		mImgBtnBack = (Button)findViewById(R.id.title_back) ;
		mLinearHeader = findViewById(R.id.local_title) ;
		mPlayControl = findViewById(R.id.fragment_local_operation) ;
		mLayoutNext = findViewById(R.id.layout_next) ;
		mVideoView = (VideoView) findViewById(R.id.play_video_view);
	}

	/**
	 * Adding the opposite orientation first makes the second call hide it. For example, in
	 * portrait current is 0: switchFragment(1) adds the landscape fragment, then switchFragment(0)
	 * hides it and adds the portrait one.
	 */
	@Override
	protected void initData() {
		mMediaControlsFragmentFactory = new MediaControlsFragmentFactory() ; 	
		// Both fragments are added, the current orientation's last, so it ends up shown and
		// current; onConfigurationChanged later only hides and shows them.
		int current = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
		switchFragment(1 - current).commit();
		switchFragment(current).commit();
		mTvTitle.setText(mPresenter.getMediaDate());
	}

	@Override
	protected void setListener() {
		mMediaControlsFragmentFactory.setOnClickListener(mOnFragmentInteractionListener);
		mMediaControlsFragmentFactory.setOnSeekBarChangeListener(mSeekListener);

		mBtnLast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPresenter.playLastMedia();
			}
		});

		mBtnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPresenter.playNextMedia();
			}
		});


		mImageShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPresenter.shareMedia();
			}
		});

		mImgBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!mDisPlayUI){
					displayUI();
				}else{
					hideUI();
				}
				// Returning false lets the VideoView go on handling the touch after the UI toggle.
				return false;
			}
		});
		mPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View view, float x, float y) {
				if(!mDisPlayUI){
					displayUI();
				}else{
					hideUI();
				}
				
			}
			
			@Override
			public void onOutsidePhotoTap() {
				if(!mDisPlayUI){
					displayUI();
				}else{
					hideUI();
				}
			}
		});
	}

	/**
	 * Polls the player on the main thread. Each GET_PLAYER_PROGRESS message reads the position and
	 * duration, updates the controls and reposts itself, so one message keeps a chain running
	 * until stopGetProgress removes it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mGetPlayerProHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_PLAYER_PROGRESS:
				if (mVideoView != null) {
					mCurPalyPosition = mVideoView.getCurrentPosition();
					mDuration = mVideoView.getDuration();
					// Skips the update until the player reports a nonzero duration and position,
					// which also avoids dividing by zero.
					if (mDuration != 0 && mCurPalyPosition != 0) {
						// Progress is on a 0 to 10000 scale. For example, 2500 ms of 10000 ms
						// gives 2500, and 4900 ms of 5000 ms gives 9800, which the next line snaps
						// to 10000.
						int pro = (int) ((float)mCurPalyPosition / mDuration * 10000);
						// snap to the end so the seekbar can reach its end
						pro  = pro < 9800 ? pro : 10000;
						if (!isDragSeekBar) {
							updatePlayProgress(Util.generateTime(mCurPalyPosition),
									Util.generateTime(mDuration), pro);						
						}
					}
				}
				// Reposts even when mVideoView is null, so the chain continues until it is removed
				// explicitly.
				mGetPlayerProHandler.sendEmptyMessageDelayed(GET_PLAYER_PROGRESS,INTERVAL_TIME);

				break;
			}
			super.handleMessage(msg);
		};
	};


	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// Only drags by the user update the time label. Progress -1 leaves the seekbar alone.
			// For example, progress 5000 with a 60000 ms duration shows 30000 ms.
			if (fromUser) {
				// calculate the time
				int current = (int) (mDuration * (progress / 10000.0f));
				updatePlayProgress(Util.generateTime(current),
						Util.generateTime(mDuration), -1);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isDragSeekBar = true;
		}

		// The seek uses mDuration from the last poll. With progress 2500 and a 40000 ms duration,
		// the video seeks to 10000 ms before polling may move the thumb again.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			// calculate the time
			int current = (int) (mDuration * (progress / 10000.0f));
			mVideoView.seekTo(current);
			isDragSeekBar = false;
		}
	};

	
	/**
	 * Created on the first share and reused; the URL, mode and type are set again on each share.
	 */
	private ShareHelper mShareHelper = null;
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
	private final BaseMediaControlsFragment.OnFragmentInteractionListener mOnFragmentInteractionListener = new BaseMediaControlsFragment.OnFragmentInteractionListener() {

		// The isPlay argument is ignored, and the activity's own isPlaying flag is flipped
		// instead. Polling starts before playback and stops after pausing, and the button is
		// updated either way.
		@Override
		public void onClickPlay(Boolean isPlay) {
			isPlaying = !isPlaying;
			if (mVideoView != null) {
				if (isPlaying) {
					startGetProgress();
					mVideoView.start();
				} else {
					// pause
					mVideoView.pause();
					mVideoView.getCurrentPosition();
					stopGetProgress();
				}
				setPlayState();
			}		
		}		

		@Override
		public void onClickEdit() {
			LogU.d("play-edit, onClickEdit");
		}

		@Override
		public void onClickDelete() {
			showDeleteConfirmDialog();
		}

		@Override
		public void onClickDownload() {

		}
	};

	@Override
	protected LocalPlayerPresenter createPresenter() {
		return new LocalPlayerPresenter(this);
	}

	/**
	 * Photos hide the VideoView and show the zoomable PhotoView instead.
	 */
	@Override
	public void displayPhoto(final Bitmap bitmap) {
		mVideoView.setVisibility(View.INVISIBLE);
		mPhotoView.setVisibility(View.VISIBLE);
		mPhotoView.setImageBitmap(bitmap);
	}



	/**
	 * Pauses a playing video and clears isPlaying so onResume will not auto-start it behind the
	 * dialog. The blurred background stays visible until the dialog's dismiss callback hides it.
	 */
	@Override
	public void displayShareDialog(String shareFileUrl, int type) {
		if(mCurMediaType == 0) {
			mStopDuration = mVideoView.getCurrentPosition();
			mVideoView.pause();
			isPlaying = false;
			setPlayState();
		}
		mImageBackGround.setVisibility(View.VISIBLE);
		if(mShareHelper==null){
			mShareHelper = new ShareHelper(this, new ShareDialog.ShareDialogCallBack() {
				
				@Override
				public void share3DPhoto() {
					
				}
				
				@Override
				public void gotoAppAlbum() {
					
				}

				@Override
				public void dismissDialog() {
					mImageBackGround.setVisibility(View.GONE);
				}
			});
			mShareHelper.setNoticeView((ListView)findViewById(R.id.lv_noticetion));	
		}
		
		mShareHelper.setShareFileUrl(shareFileUrl);
		//video
		if (1 == type) {
			mShareHelper.setShareMode(100);
			mShareHelper.setShareType(2);
			stopGetProgress();
		}else {
			mShareHelper.setShareMode(101);
			mShareHelper.setShareType(6);
		}
		mShareHelper.setChangeShareTitle(false);
		mShareHelper.show(100);
	}
	
	@Override
	public void disConnectedCamera() {

	}

	@Override
	public void changeTitleName() {
		if(mTvTitle != null){
			mTvTitle.setText(mPresenter.getMediaDate());
		}
	}

	/**
	 * Only hides and shows the fragments added in initData. commitAllowingStateLoss commits even
	 * if the activity's state has already been saved.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// land
			switchFragment(1).commitAllowingStateLoss();
		} else {
			// port
			switchFragment(0).commitAllowingStateLoss();
		}
	}

	/**
	 * States 0, 1, 2 and 4 pick which of the last and next buttons are visible. Any other value,
	 * such as 3, leaves both buttons unchanged.
	 */
	@Override
	public void showChangeMediaIcon(int state) {
		switch (state) {
		case 0:
			mBtnLast.setVisibility(View.VISIBLE);
			mBtnNext.setVisibility(View.INVISIBLE);
			break;
		case 1:
			mBtnLast.setVisibility(View.INVISIBLE);
			mBtnNext.setVisibility(View.VISIBLE);
			break;
		case 2:
			mBtnLast.setVisibility(View.VISIBLE);
			mBtnNext.setVisibility(View.VISIBLE);
			break;
		case 4:
			mBtnLast.setVisibility(View.INVISIBLE);
			mBtnNext.setVisibility(View.INVISIBLE);
			break;
		}
	}

	@Override
	public void finshActivtiy() {
		finish();
	}

	/**
	 * Resets the labels and seekbar to zero before loading, swaps the PhotoView for the VideoView
	 * and keeps the screen on. Listeners are installed before start so completion resets the play
	 * state.
	 */
	@Override
	public void playVideo(String path) {
		if(null != mVideoView){
			updatePlayProgress(Util.generateTime(0L), Util.generateTime(0L),0);
			mPhotoView.setVisibility(View.INVISIBLE);
			mVideoView.setVisibility(View.VISIBLE);
			mVideoView.setKeepScreenOn(true);
			mVideoView.setVideoURI(Uri.parse(path));
			setupVideo();
			mVideoView.start() ;
			startGetProgress();
			isPlaying = true;
			setPlayState();
		}
	}

	/**
	 * Stores the type used by the lifecycle methods and rebuilds the controls fragments for it.
	 */
	@Override
	public void displayUIByMediaType(int mediaType) {
		mCurMediaType = mediaType;
		mMediaControlsFragmentFactory.initView(3, true,mCurMediaType,"");
	}

	/**
	 * Removing any pending poll first keeps a single chain running. Without it, repeated starts
	 * would stack several chains.
	 */
	private void startGetProgress(){
		if (mGetPlayerProHandler.hasMessages(GET_PLAYER_PROGRESS)) {
			mGetPlayerProHandler.removeMessages(GET_PLAYER_PROGRESS);
		}
		mGetPlayerProHandler.sendEmptyMessage(GET_PLAYER_PROGRESS);
	}
	
	/**
	 * Ends the poll chain by dropping its pending message. A message already being handled is not
	 * affected.
	 */
	private void stopGetProgress(){
		if (mGetPlayerProHandler.hasMessages(GET_PLAYER_PROGRESS)) {
			mGetPlayerProHandler.removeMessages(GET_PLAYER_PROGRESS);
		}
	}


	/**
	 * update the player progress 
	 * @param currentTime
	 * @param duration
	 * @param progress
	 */
	private void updatePlayProgress(String currentTime, String duration, int progress){
		mMediaControlsFragmentFactory.setCurrentTime(currentTime);
		mMediaControlsFragmentFactory.setDuration(duration);
		// -1 means update the labels only and leave the seekbar position alone, as the drag
		// listener needs.
		if (progress != -1) {
			mMediaControlsFragmentFactory.SeekTo(progress);
		}
	}

	/**
	 * Pushes isPlaying to the play/pause button of the controls fragments.
	 */
	private void setPlayState() {
		mMediaControlsFragmentFactory.setBtnPlay(isPlaying);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// intentionally saves no state
	}

	private void setupVideo() {
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {

			}
		});
		// At the end of the video, the button shows paused and polling stops, so the last progress
		// stays on screen.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				isPlaying = false;
				setPlayState();
				stopGetProgress();

			}
		});
		// Returning false from the error listener makes VideoView call the completion listener, so
		// an error resets the play state the same way the end of the video does.
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
	}

	/**
	 * Animations are loaded once and reused. The header animation starts at once, while the
	 * control bar animation is only attached to the view.
	 */
	private void displayUI(){
		mDisPlayUI = true;
		if(mEnterAnim == null){
			mEnterAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_enter_anim);
		}
		mLinearHeader.setVisibility(View.VISIBLE);
		mLinearHeader.startAnimation(mEnterAnim);

		if (mControlBarEnterAnim == null) {
			mControlBarEnterAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.control_bar_enter);
		}
		mPlayControl.setVisibility(View.VISIBLE);
		mLayoutNext.setVisibility(View.VISIBLE);
		mPlayControl.setAnimation(mControlBarEnterAnim);
	}

	/**
	 * The header exit animation keeps its end frame, and its end listener sets the header and the
	 * next/last layout to GONE. The control bar is set to GONE at the end of its own exit
	 * animation.
	 */
	private void hideUI() {
		mDisPlayUI = false;
		if(mExitAnim == null){
			mExitAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_exit_anim);
			mExitAnim.setFillAfter(true);
			mExitAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mLinearHeader.clearAnimation();
					mLinearHeader.setVisibility(View.GONE);
					mLayoutNext.setVisibility(View.GONE);
				}
			});
		}
		mLinearHeader.startAnimation(mExitAnim);
		
		if (mControlBarExitAnim == null) {
			mControlBarExitAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.control_bar_exit);
			mControlBarExitAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mPlayControl.clearAnimation();
					mPlayControl.setVisibility(View.GONE);		
				}
			});
		}
		mPlayControl.startAnimation(mControlBarExitAnim);
	}

	/**
	 * The dialog is built once and reused; confirming asks the presenter to delete the current
	 * media.
	 */
	private void showDeleteConfirmDialog(){
		if (mDeleteConfirmDialog == null) {
			mDeleteConfirmDialog = new StyleDialog(this,false) ;
			mDeleteConfirmDialog.setMsg(getResources().getString(R.string.delete_confirm)) ;
			mDeleteConfirmDialog.setOkMsg(getResources().getString(R.string.delete)) ;
			mDeleteConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {

				@Override
				public void onclickOk() {
					mPresenter.deleteMedia();
				}

				@Override
				public void onclickCancel() {
				}
			});
		}
		mDeleteConfirmDialog.show();
	}
	
	/**
	 * Orientation 0 picks the portrait controls fragment and 1 the landscape one. The caller must
	 * commit the returned transaction.
	 */
	private FragmentTransaction switchFragment(int orientation){
		  FragmentTransaction ft;  
		  BaseMediaControlsFragment mPreFragment = mMediaControlsFragmentFactory.getMediaControlsFragmentByOrientation(orientation);
		  ft = getSupportFragmentManager().beginTransaction();  
		  // A fragment that is not yet added is added on top of the current one, which is hidden
		  // if one exists.
		  if (!mPreFragment.isAdded()) {
			  if(mBaseMediaControlsFragment != null){
				  ft.hide(mBaseMediaControlsFragment);
			  }
			  ft.add(R.id.fragment_local_operation, mPreFragment); 
		  } else { 
			  // When the requested fragment is already current, hiding and then showing it leaves
			  // it visible.
			  ft.hide(mBaseMediaControlsFragment).show(mPreFragment);  
		  } 
		  // Recorded before commit, so the next call hides the right fragment.
		  mBaseMediaControlsFragment = mPreFragment;
		  return ft; 
	}

	@Override
	protected int getlayoutResourceId() {
		return R.layout.activity_local_player;
	}

	@Override
	protected View getLayoutView() {
		return null;
	}
}
