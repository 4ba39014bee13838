/*
 * Shows one local media item, either a photo in a zoomable view or a video in a VideoView, and
 * lets the user step to the previous or next item, share it or delete it. The presenter drives the
 * screen through the callback methods (displayPhoto, playVideo, displayUIByMediaType,
 * showChangeMediaIcon and others), and the screen's buttons call back into the presenter. While a
 * video plays, a handler loop polls its position and pushes formatted times and a 0..10000 bar
 * value to the control fragments through the factory; a seek-bar drag pauses those updates. Two
 * control fragments, one per orientation, are added once and then swapped by hide and show. Taps
 * on the media toggle the header and control bar with animations, and the pause and resume steps
 * save and restore the video position.
 */
package com.sydalix.qoocam.ui.view.activity.player;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import androidx.fragment.app.FragmentTransaction;

import com.sydalix.common.util.LogU;
import com.sydalix.common.util.TimeUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.share.ShareHelper;
import com.sydalix.qoocam.ui.presenter.activity.player.LocalPlayerPresenter;
import com.sydalix.qoocam.ui.presenter.callback.LocalPlayerCallBack;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.dialog.ShareDialog;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.fragment.BaseMediaControlsFragment;
import com.sydalix.qoocam.ui.view.fragment.MediaControlsFragmentFactory;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class LocalPlayerActivity extends BaseActivity<LocalPlayerCallBack, LocalPlayerPresenter>
		implements LocalPlayerCallBack {

	/**
	 * Delay in milliseconds between two progress polls; each GET_PLAYER_PROGRESS message posts the
	 * next one after this interval.
	 */
	private static final int INTERVAL_TIME = 10;
	private static final int GET_PLAYER_PROGRESS = 100;

	private PhotoView mPhotoView = null;
	private TextView mTvTitle = null;
	private ImageButton mBtnLast = null;
	private ImageButton mBtnNext = null;
	private ImageButton mImageShare = null;
	private ImageView mImageBackGround = null;
	private Button mImgBtnBack = null;

	private View mLinearHeader = null;
	private View mPlayControl = null;
	private View mLayoutNext = null;
	/**
	 * Whether the header and control bar are shown; every tap handler reads it to choose between
	 * displayUI and hideUI.
	 */
	private boolean mDisPlayUI = true;

	private Animation mEnterAnim = null;
	private Animation mExitAnim = null;
	private Animation mControlBarEnterAnim = null;
	private Animation mControlBarExitAnim = null;

	private StyleDialog mDeleteConfirmDialog = null;

	private VideoView mVideoView = null;
	private MediaControlsFragmentFactory mMediaControlsFragmentFactory = null;
	private BaseMediaControlsFragment mBaseMediaControlsFragment = null;

	/**
	 * Mirrors the play button state; starts true because playVideo starts playback at once.
	 */
	private boolean isPlaying = true;
	/**
	 * Set while the user drags the seek bar, so the polling loop stops moving the thumb under the
	 * user's finger.
	 */
	private boolean isDragSeekBar = false;
	private int mCurPalyPosition = 0;
	private int mDuration = 0;
	/**
	 * Video position saved in onPause or when the share dialog opens, and restored with seekTo in
	 * onResume.
	 */
	private int mStopDuration = 0;
	/**
	 * The pause and resume steps touch the video only when this holds the video type;
	 * displayUIByMediaType sets it.
	 */
	private int mCurMediaType = Media.MEDIA_TYPE_PHOTO;

	/**
	 * Handler created during activity construction, so it runs on the main thread; each message
	 * reads position and duration, updates the controls and posts itself again, so the loop lasts
	 * until stopGetProgress removes the pending message.
	 */
	private Handler mGetPlayerProHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case GET_PLAYER_PROGRESS:
				if (mVideoView != null) {
					mCurPalyPosition = mVideoView.getCurrentPosition();

					mDuration = mVideoView.getDuration();

					// A zero duration means the player is not prepared yet and would divide by
					// zero. A zero position leaves the display as playVideo reset it.
					if (mDuration != 0 && mCurPalyPosition != 0) {
						// progress is scaled to the range 0..10000
						int time = (int) (((float) mCurPalyPosition / mDuration) * 10000f);

						// Snaps the last 2% to the end: at 9000 of 9150 ms the value is 9836,
						// which becomes 10000, so the bar is full even when the last poll lands
						// before the end.
						if (time >= 9800) {
							time = 10000;
						}

						if (!isDragSeekBar) {
							updatePlayProgress(TimeUtil.generateTime(mCurPalyPosition), TimeUtil.generateTime(mDuration),
									time);
						}
					}

				}
				// Posted outside the null check, so the loop keeps running even without a video
				// view.
				mGetPlayerProHandler.sendEmptyMessageDelayed(GET_PLAYER_PROGRESS, INTERVAL_TIME);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {

			// Only drags update the time label. Passing -1 leaves the bar alone, since the user
			// already moved it; progress 2500 with an 8000 ms duration shows 2000 ms.
			if (fromUser) {
				int target = (int) (((float) progress / 10000f) * mDuration);
				updatePlayProgress(TimeUtil.generateTime(target), TimeUtil.generateTime(mDuration), -1);
			}
		}

		@Override
		public void onStartTrackingTouch(final SeekBar seekBar) {
			isDragSeekBar = true;
		}

		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {
			// The seek happens once, on release. It uses the last polled duration, so before the
			// first poll a seek always goes to 0.
			int target = (int) (((float) seekBar.getProgress() / 10000f) * mDuration);
			mVideoView.seekTo(target);
			isDragSeekBar = false;
		}
	};

	private ShareHelper mShareHelper = null;

	private final BaseMediaControlsFragment.OnFragmentInteractionListener mOnFragmentInteractionListener = new BaseMediaControlsFragment.OnFragmentInteractionListener() {
		@Override
		public void onClickPlay(final Boolean play) {

			// The new state comes from flipping isPlaying; the play argument is not read.
			isPlaying = !isPlaying;
			if (mVideoView != null) {
				if (isPlaying) {
					// Restarts the polling loop from a fresh message before playback resumes.
					startGetProgress();
					mVideoView.start();
				} else {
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

		@Override
		public void onClickShare() {
		}
	};

	@Override
	protected void onResume() {
		mPresenter.onResume();

		// Returns to the position saved in onPause, and restarts playback only if it was playing
		// before.
		if (mVideoView != null && mCurMediaType == Media.MEDIA_TYPE_VIDEO) {
			mVideoView.seekTo(mStopDuration);
			if (isPlaying) {
				mVideoView.start();
			}
		}
		displayUI();

		super.onResume();

	}

	@Override
	protected void onPause() {

		if (mVideoView != null && mCurMediaType == Media.MEDIA_TYPE_VIDEO) {
			// Saves the position before pausing so that onResume can seek back to it.
			mStopDuration = mVideoView.getCurrentPosition();
			mVideoView.pause();
		}
		super.onPause();

	}

	@Override
	protected void onStop() {

		if (mVideoView != null) {
			// Releases the player once the activity is no longer visible.
			mVideoView.stopPlayback();
		}
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		// Removes the pending poll so the handler stops reposting after the activity is gone.
		stopGetProgress();
		super.onDestroy();
	}

	/**
	 * Nothing is written here and the superclass is not called, so no instance state is saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void initView() {
		mPhotoView = (PhotoView) findViewById(R.id.img_photo_view);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mBtnLast = (ImageButton) findViewById(R.id.btn_last);
		mBtnNext = (ImageButton) findViewById(R.id.btn_next);
		mImageShare = (ImageButton) findViewById(R.id.btn_share);
		mImageShare.setVisibility(View.VISIBLE);
		mImageBackGround = (ImageView) findViewById(R.id.blur_background);
		mImgBtnBack = (Button) findViewById(R.id.title_back);

		mLinearHeader = findViewById(R.id.local_title);
		mPlayControl = findViewById(R.id.fragment_local_operation);
		mLayoutNext = findViewById(R.id.layout_next);
		mVideoView = (VideoView) findViewById(R.id.play_video_view);
	}

	@Override
	protected void initData() {
		mMediaControlsFragmentFactory = new MediaControlsFragmentFactory();
		// Both control fragments are added up front, the one for the current orientation last.
		// This leaves it as the current one and the other already added but hidden, so later
		// switches use hide/show.
		int current = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
		// Index 1 is landscape and 0 is portrait, as in onConfigurationChanged. In portrait,
		// current is 0, so fragment 1 is added first and fragment 0 is then added while fragment 1
		// is hidden.
		switchFragment(1 - current).commit();
		switchFragment(current).commit();
		mTvTitle.setText(mPresenter.getMediaDate());
	}

	@Override
	protected void setListener() {
		mMediaControlsFragmentFactory.setOnClickListener(mOnFragmentInteractionListener);

		mMediaControlsFragmentFactory.setOnSeekBarChangeListener(mSeekListener);

		mBtnLast.setOnClickListener(v -> mPresenter.playLastMedia());

		mBtnNext.setOnClickListener(v -> mPresenter.playNextMedia());

		mImageShare.setOnClickListener(v -> mPresenter.shareMedia());

		mImgBtnBack.setOnClickListener(v -> LocalPlayerActivity.this.finish());

		// Runs for every touch event passed to this listener, not only for taps. Returning false
		// leaves the event to the view's own handling.
		mVideoView.setOnTouchListener((v, event) -> {

			if (mDisPlayUI == false) {
				displayUI();
			} else {
				hideUI();
			}
			return false;
		});
		mPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {

				if (mDisPlayUI == false) {
					displayUI();
				} else {
					hideUI();
				}
			}

			// Taps outside the image bounds toggle the interface the same way.
			public void onOutsidePhotoTap() {

				if (mDisPlayUI == false) {
					displayUI();
				} else {
					hideUI();
				}
			}
		});

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected View getLayoutView() {
		return null;
	}

	@Override
	protected LocalPlayerPresenter createPresenter() {
		return new LocalPlayerPresenter(this);
	}

	@Override
	public void displayPhoto(Bitmap bitmap) {
		// Photo and video share the same screen area; only one of them is visible at a time.
		mVideoView.setVisibility(View.INVISIBLE);
		mPhotoView.setVisibility(View.VISIBLE);
		mPhotoView.setImageBitmap(bitmap);
	}

	@Override
	public void displayShareDialog(String shareFileUrl, int mediaType) {
		// Pauses a playing video and saves its position so the share dialog covers a still frame.
		if (mCurMediaType == Media.MEDIA_TYPE_VIDEO) {
			mStopDuration = mVideoView.getCurrentPosition();
			mVideoView.pause();
			isPlaying = false;
			setPlayState();
		}

		// Blurred backdrop shown behind the dialog; the dismissDialog callback hides it again.
		mImageBackGround.setVisibility(View.VISIBLE);

		// The helper is built once and reused; later calls only change its file URL and mode.
		if (mShareHelper == null) {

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

			mShareHelper.setNoticeView((ListView) findViewById(R.id.lv_noticetion));
		}

		mShareHelper.setShareFileUrl(shareFileUrl);

		// Photos use picture mode with share type 1 and stop polling; any other type uses video
		// mode with type 0. The show call below passes picture mode in both cases.
		if (Media.MEDIA_TYPE_PHOTO == mediaType) {
			mShareHelper.setShareMode(ShareHelper.SHARE_PICTURE_MODE);
			mShareHelper.setShareType(1);
			stopGetProgress();
		} else {
			mShareHelper.setShareMode(ShareHelper.SHARE_VIDEO_MODE);
			mShareHelper.setShareType(0);
		}

		mShareHelper.setChangeShareTitle(false);
		mShareHelper.show(ShareHelper.SHARE_PICTURE_MODE);
	}

	@Override
	public void changeTitleName() {
		if (mTvTitle != null) {
			mTvTitle.setText(mPresenter.getMediaDate());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Swaps the control fragment by hide and show. commitAllowingStateLoss keeps the commit
		// from throwing if state was already saved.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			switchFragment(1).commitAllowingStateLoss();
		} else {
			switchFragment(0).commitAllowingStateLoss();
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_local_player;
	}

	@Override
	public void showChangeMediaIcon(final int mediaState) {
		// Maps the state code to arrow visibility: 2 shows both, 0 only previous, 1 only next, 4
		// neither; any other code leaves the arrows unchanged.
		switch (mediaState) {
		case 2:
			mBtnLast.setVisibility(View.VISIBLE);
			mBtnNext.setVisibility(View.VISIBLE);
			break;
		case 0:
			mBtnLast.setVisibility(View.VISIBLE);
			mBtnNext.setVisibility(View.INVISIBLE);
			break;
		case 1:
			mBtnLast.setVisibility(View.INVISIBLE);
			mBtnNext.setVisibility(View.VISIBLE);
			break;
		case 4:
			mBtnLast.setVisibility(View.INVISIBLE);
			mBtnNext.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void finshActivtiy() {
		finish();
	}

	@Override
	public void playVideo(String videoUri) {
		if (mVideoView != null) {
			// Resets labels and bar to zero so the previous video's progress does not stay on
			// screen.
			updatePlayProgress(TimeUtil.generateTime(0), TimeUtil.generateTime(0), 0);
			mPhotoView.setVisibility(View.INVISIBLE);
			mVideoView.setVisibility(View.VISIBLE);
			mVideoView.setKeepScreenOn(true);
			mVideoView.setVideoURI(Uri.parse(videoUri));
			// Listeners are attached before start so that the completion and error callbacks cover
			// this playback.
			setupVideo();
			mVideoView.start();
			startGetProgress();
			isPlaying = true;
			setPlayState();
		}
	}

	@Override
	public void displayUIByMediaType(final int mediaType) {
		// Stored before the controls are rebuilt, so the pause and resume steps see the new type.
		mCurMediaType = mediaType;
		mMediaControlsFragmentFactory.initView(3, true, mCurMediaType, "");
	}

	/**
	 * Removes any pending poll before posting one at once, so only one polling loop runs at a
	 * time.
	 */
	private void startGetProgress() {
		if (mGetPlayerProHandler.hasMessages(GET_PLAYER_PROGRESS)) {
			mGetPlayerProHandler.removeMessages(GET_PLAYER_PROGRESS);
		}
		mGetPlayerProHandler.sendEmptyMessage(GET_PLAYER_PROGRESS);
	}

	private void stopGetProgress() {
		if (mGetPlayerProHandler.hasMessages(GET_PLAYER_PROGRESS)) {
			mGetPlayerProHandler.removeMessages(GET_PLAYER_PROGRESS);
		}
	}

	/**
	 * time is the bar position from 0 to 10000; -1 updates only the two labels.
	 */
	private void updatePlayProgress(final String currentTime, final String duration, final int time) {
		mMediaControlsFragmentFactory.setCurrentTime(currentTime);
		mMediaControlsFragmentFactory.setDuration(duration);
		if (time != -1) {
			mMediaControlsFragmentFactory.SeekTo(time);

		}
	}

	private void setPlayState() {
		mMediaControlsFragmentFactory.setBtnPlay(isPlaying);
	}

	private void setupVideo() {
		mVideoView.setOnPreparedListener(mediaPlayer -> {

		});
		// At the end of playback the button returns to the paused state and polling stops; the
		// next play click flips isPlaying back to true and calls start.
		mVideoView.setOnCompletionListener(mediaPlayer -> {
			isPlaying = false;
			setPlayState();
			stopGetProgress();
		});
		// Returning false marks the error as unhandled, so MediaPlayer's contract also calls the
		// completion listener above.
		mVideoView.setOnErrorListener((mediaPlayer, i, i2) -> false);
	}

	/**
	 * Enter animations are loaded on first use and reused afterwards.
	 */
	private void displayUI() {
		mDisPlayUI = true;
		if (mEnterAnim == null) {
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
	 * fillAfter keeps the header at the animation's end state until onAnimationEnd hides it. Each
	 * listener is attached once, when its animation is first loaded.
	 */
	private void hideUI() {
		mDisPlayUI = false;
		if (mExitAnim == null) {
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
					// The next and previous layout is hidden only after the header's exit
					// animation ends.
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

	private void showDeleteConfirmDialog() {

		// The dialog is created on first use and reused. OK asks the presenter to delete the
		// media; cancel does nothing.
		if (mDeleteConfirmDialog == null) {
			mDeleteConfirmDialog = new StyleDialog(this, false);
			mDeleteConfirmDialog.setMsg(getResources().getString(R.string.delete_confirm));
			mDeleteConfirmDialog.setOkMsg(getResources().getString(R.string.delete));

			mDeleteConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {

				@Override
				public void onClickOk() {
					mPresenter.deleteMedia();

				}

				@Override
				public void onClickCancel() {

				}
			});
		}
		mDeleteConfirmDialog.show();
	}

	/**
	 * Makes the fragment at this orientation index the current one. It is added, hiding the
	 * previous one, if not yet attached; otherwise the previous one is hidden and it is shown. The
	 * else branch relies on a current fragment existing, which initData sets up. The caller must
	 * commit the returned transaction.
	 */
	private FragmentTransaction switchFragment(int fragmentFactoryModeOrientation) {
		BaseMediaControlsFragment currentFragment = mMediaControlsFragmentFactory
				.getMediaControlsFragmentByOrientation(fragmentFactoryModeOrientation);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (!currentFragment.isAdded()) {
			if (null != mBaseMediaControlsFragment) {
				transaction.hide(mBaseMediaControlsFragment);
			}
			transaction.add(R.id.fragment_local_operation, currentFragment);
		} else {
			transaction.hide(mBaseMediaControlsFragment).show(currentFragment);
		}
		mBaseMediaControlsFragment = currentFragment;
		return transaction;
	}
}
