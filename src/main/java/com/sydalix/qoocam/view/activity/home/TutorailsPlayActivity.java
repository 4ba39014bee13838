/*
 * Plays a tutorial video from a URL in the intent extra, routed through the application's proxy,
 * with an overlay of seek bar, times, play icon and back button. onCreate runs initView, initData
 * and setListener in that order. The overlay hides itself SHOW_TIME ms after it is shown, through
 * delayed CLOSE_CONTROL_UI messages on mHandler. Touching the video toggles the overlay, and
 * seeking keeps it up. mVideoPalying is shared by the play icon, the completion callback, onPause
 * and onResume, so a paused activity resumes only if the user had not paused the video.
 */
package com.sydalix.qoocam.view.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.view.XemeApplication;
import com.sydalix.qoocam.view.customview.AutoVideoView;
import com.sydalix.qoocam.view.customview.VideoImageView;

/**
 * 使用教程
 */
public class TutorailsPlayActivity extends Activity {
	private AutoVideoView mVideoView = null;
	private VideoImageView mVideoImageView = null;
	private Button mBtnBack = null;

	private TextView mTvCurrentTime = null;
	private TextView mTvTotalTime = null;
	private ImageView mImgPlay = null;
	private boolean mVideoPalying = true; // 记住是否是正在播放状态

	private View mVideoControlBar = null;

	/**
	 * Message codes for showing and hiding the overlay, and the 3000 ms it stays visible before
	 * the automatic hide.
	 */
	private static final int DISPALY_CONTROL_UI = 100;
	private static final int CLOSE_CONTROL_UI = 101;
	private static final int SHOW_TIME = 3000;

	/**
	 * Lets the first onResume skip restarting playback, because initData has already started it.
	 */
	private boolean mIsFirstStart = true;
	/**
	 * Mirrors whether the overlay is visible; touch and seek handling read it to choose between
	 * showing and hiding.
	 */
	private boolean mDisPlayUI = true;
	public static final String TUTORAILS_VIDEO_URL = "tutorails_video_url";

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case DISPALY_CONTROL_UI:
				showContorlUI();
				break;

			case CLOSE_CONTROL_UI:
				closeContorlUI();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorails_play);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		mBtnBack = (Button) findViewById(R.id.tutorails_title_back);
		mVideoImageView = (VideoImageView) findViewById(R.id.tutorails_videoview);
		mVideoView = mVideoImageView.getAutoVideoView();
		mVideoView.setFullScreenplayback(false);
		mTvCurrentTime = (TextView) findViewById(R.id.text_current_time);
		mTvTotalTime = (TextView) findViewById(R.id.text_duration);
		mImgPlay = (ImageView) findViewById(R.id.tutorails_play);
		mVideoView.setSeekBar((SeekBar) findViewById(R.id.seekbar));
		
		mVideoControlBar = findViewById(R.id.video_control_bar);
	}
	@Override
	protected void onResume() {
		// After the first resume, playback restarts only if it was playing when onPause paused it.
		if(mIsFirstStart){
			mIsFirstStart = false;
		}else{
			if(mVideoPalying){
				mVideoView.startVideo();
			}
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		// mVideoPalying is left unchanged here so that the next onResume knows whether to restart.
		if(mVideoPalying){
			mVideoView.pauseVideo();
		}
		super.onPause();
	}

	private void initData() {
		String tutorails_video_url = getIntent().getStringExtra(
				TUTORAILS_VIDEO_URL);
		// The URL must be non-null and longer than 6 characters; for example, "abc" is ignored, so
		// nothing plays and the overlay is not scheduled to hide.
		if (tutorails_video_url != null && tutorails_video_url.length() > 6) {
			Uri uri = Uri.parse(XemeApplication.getProxy(this.getApplication())
					.getProxyUrl(tutorails_video_url));
			mVideoView.setSource(uri);
			mVideoView.set_act(this);
			mVideoView.setNeedSeekPorgress(true);
			mVideoView.setLooping(false);
			mVideoView.setVoiceSwitch(true);
			mVideoView.startVideo();
			changePlayIcon();
			// Schedules the first automatic hide 3000 ms after playback starts.
			mHandler.sendEmptyMessageDelayed(CLOSE_CONTROL_UI, SHOW_TIME);
		}
	}

	private void showContorlUI() {
		mDisPlayUI = true;
		mVideoControlBar.setVisibility(View.VISIBLE);
		mImgPlay.setVisibility(View.VISIBLE);
		mBtnBack.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessageDelayed(CLOSE_CONTROL_UI, SHOW_TIME);
	}

	private void closeContorlUI() {
		mDisPlayUI = false;
		mVideoControlBar.setVisibility(View.INVISIBLE);
		mImgPlay.setVisibility(View.INVISIBLE);
		mBtnBack.setVisibility(View.INVISIBLE);
	}

	private void setListener() {
		mVideoView.setMediaPlayerCallback(new AutoVideoView.MediaPlayerCallback() {
			@Override
			public void updatePlayProgress(final String strCurPlayTime,
					final String strTotalTime, final int percent) {
				// Times are set on the UI thread because this callback may come from the player's
				// thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mTvCurrentTime.setText(strCurPlayTime);
						mTvTotalTime.setText(strTotalTime);
					}
				});
			}

			@Override
			public void onCompletion() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mVideoPalying = false;
						changePlayIcon();
					}
				});
			}

			@Override
			public void onseekOver() {
				// Once seeking ends, the overlay hides again after 3000 ms.
				mHandler.sendEmptyMessageDelayed(CLOSE_CONTROL_UI, SHOW_TIME);
			}

			@Override
			public void onSeekStart() {
				// If the overlay is visible, the pending hide is cancelled so it stays up while
				// seeking; otherwise it is shown, which schedules its own hide.
				if (mDisPlayUI) {
					mHandler.removeMessages(CLOSE_CONTROL_UI);
				} else {
					mHandler.sendEmptyMessage(DISPALY_CONTROL_UI);
				}
			}
		});
		mImgPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				mVideoPalying = !mVideoPalying;
				if (mVideoPalying) {
					mVideoView.startVideo();
				} else {
					mVideoView.pauseVideo();
				}
				changePlayIcon();
			}
		});
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				// Each touch event toggles the overlay. Returning false leaves the event to the
				// view's own touch handling.
				if(!mDisPlayUI){
					showContorlUI();
				}else {
					closeContorlUI();
				}
				return false;
			}
		});

	}

	private void changePlayIcon() {
		if (mVideoPalying) {
			mImgPlay.setImageResource(R.drawable.icon_pause);
		} else {
			mImgPlay.setImageResource(R.drawable.icon_play);
		}
	}
}
