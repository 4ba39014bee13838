/*
 * Shows one template's details screen, plays its guide video, and lets the user either start
 * shooting or go on to pick material while the template's mask downloads. initView must run before
 * initData and setListener, because both use the view fields it assigns. initData fills the text
 * from the presenter, sets up the video and buttons, and starts the mask download. The presenter
 * reports back through the callback methods at the end: one opens material selection, and the
 * others drive a progress dialog and a success or error notice. mVideoPalying is shared by the
 * play button and the video's completion callback, and changePlayIcon turns it into the icon.
 */
package com.sydalix.qoocam.view.activity.home;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.presenter.activity.home.TemplateDetailsPresenter;
import com.sydalix.qoocam.presenter.callback.TemplateDetailsCallBack;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.activity.BaseActivity;
import com.sydalix.qoocam.view.customview.AutoVideoView;
import com.sydalix.qoocam.view.customview.VideoImageView;
import com.sydalix.qoocam.view.dialog.ProgressDialog;
import com.sydalix.qoocam.view.viewutil.NoticeViewManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class TemplateDetailsActivity extends
		BaseActivity<TemplateDetailsCallBack, TemplateDetailsPresenter>
		implements TemplateDetailsCallBack {
	private AutoVideoView mVideoView = null;
	private Button mBtnBack = null;
	private Button mBtnGoShoot = null;
	private Button mBtnExperience = null;
	private ImageView mImgPlay = null;
	/**
	 * Starts true to match the playback that initData starts. The play icon toggles it, completion
	 * sets it false, and changePlayIcon reads it to choose the pause or play drawable.
	 */
	private boolean mVideoPalying = true;

	private TextView mTvTemplateName = null;
	private TextView mTvShootEquipment = null;
	private TextView mTvShootScene = null;
	private TextView mTvShootMethod = null;
	private VideoImageView mVideoImageView = null;

	private ProgressDialog mDownloadingDialog = null;
	private NoticeViewManager mNoticeViewManager = null;

	/**
	 * Set to this in initData, so it refers to the most recently initialised details screen.
	 */
	public static TemplateDetailsActivity instance = null;

	@Override
	protected void initView() {
		mVideoImageView = (VideoImageView) findViewById(R.id.template_details_video_image);
		// The video view is taken from the composite VideoImageView rather than looked up by id,
		// so it can only be read after that view is found.
		mVideoView = mVideoImageView.getAutoVideoView();
		mBtnBack = (Button) findViewById(R.id.title_details_back);
		mBtnGoShoot = (Button) findViewById(R.id.btn_go_shoot);
		mBtnExperience = (Button) findViewById(R.id.btn_experience);
		mImgPlay = (ImageView) findViewById(R.id.details_play);
		mVideoView.setSeekBar((SeekBar) findViewById(R.id.details_seekbar));

		mTvTemplateName = (TextView) findViewById(R.id.template_name);
		mTvShootEquipment = (TextView) findViewById(R.id.shoot_equipment);
		mTvShootScene = (TextView) findViewById(R.id.shoot_scene);
		mTvShootMethod = (TextView) findViewById(R.id.shoot_method);

	}

	@Override
	public void changeStatusBarStatus() {
		Util.changeStatusBar(this, R.color.title_black, false);
	}

	@Override
	protected int getlayoutResourceId() {
		return R.layout.activity_template_details;
	}

	@Override
	protected View getLayoutView() {
		return null;
	}

	@Override
	protected void initData() {
		instance = this;
		// Created before downloadMask is started at the end of this method, because
		// showDownloadState uses it to show the result.
		mNoticeViewManager = new NoticeViewManager(
				this,
				(ListView) findViewById(R.id.lv_noticetion));
		mTvTemplateName.setText(mPresenter.getTemplateTitle());
		mTvShootEquipment.setText(mPresenter.getShootEquipment());
		mTvShootScene.setText(mPresenter.getShootScene());
		mTvShootMethod.setText(mPresenter.getShootMethod());

		// Only a non-null guide URL configures and starts the video; with null, the player is
		// never given a source.
		if(mPresenter.getGuideUrl() != null){
			mVideoView.setSource(mPresenter.getGuideUrl());
			mVideoView.set_act(this);
			mVideoView.setNeedSeekPorgress(true);
			mVideoView.setVoiceSwitch(true);
			mVideoView.startVideo();
		}

		// The two flags each hide one of the two action buttons; if both are true, neither button
		// is visible.
		if (mPresenter.isMoreSelfTemplate()) { // 如是更多的自玩法 直接显示开始拍摄按钮
			mBtnExperience.setVisibility(View.GONE);
		}
		if (mPresenter.isMoreVideoCompound()) {
			mBtnGoShoot.setVisibility(View.GONE);
		}
		// mVideoPalying is still true here, so the pause icon is shown.
		changePlayIcon();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", mPresenter.getTemplateTitle());
		MobclickAgent.onEvent(getApplicationContext(), "template_browse", map);

		// Download progress and outcome come back through showDownloadingDialog,
		// showDownLoadProgress and showDownloadState.
		mPresenter.downloadMask(); // 下载对应的模板
	}

	@Override
	protected void setListener() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() only schedules closing, so the analytics event below is still sent.
				finish();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", mPresenter.getTemplateTitle());
				MobclickAgent.onEvent(getApplicationContext(),
						"template_detail_close", map);
			}
		});

		mBtnGoShoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPresenter.goShoot();

				new StartCameraPreview(TemplateDetailsActivity.this)
						.startPreview();

				// Also closes the template list screen through its static field, which must be set
				// at this point.
				TemplateActivity.instance.finish();

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", mPresenter.getTemplateTitle());
				MobclickAgent.onEvent(getApplicationContext(),
						"template_detail_shoot", map);
			}
		});
		mBtnExperience.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPresenter.startExperience();

			}
		});
		mImgPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the state first and then starts or pauses to match it, so the icon always
				// shows the opposite action.
				mVideoPalying = !mVideoPalying;
				if (mVideoPalying) {
					mVideoView.startVideo();
				} else {
					mVideoView.pauseVideo();
				}
				changePlayIcon();
			}
		});

		mVideoView.setMediaPlayerCallback(new AutoVideoView.MediaPlayerCallback() {
			@Override
			public void updatePlayProgress(final String strCurPlayTime,
					final String strTotalTime, final int percent) {
			}

			@Override
			public void onCompletion() {
				// The icon change is posted with runOnUiThread because the callback may arrive off
				// the UI thread.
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
			}

			@Override
			public void onSeekStart() {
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

	@Override
	protected TemplateDetailsPresenter createPresenter() {
		return new TemplateDetailsPresenter(this, this);
	}

	@Override
	public void startSelectMaterialActivity() {
		// Playback is paused before leaving, and finish() at the end removes this screen so Back
		// does not return to it.
		mVideoView.pauseVideo();

		startActivity(new Intent(this, SelectMaterialActivity.class));

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", mPresenter.getTemplateTitle());
		MobclickAgent.onEvent(getApplicationContext(),
				"template_detail_apply", map);
		finish();
	}

	@Override
	public void showDownloadingDialog() {
		// The dialog is built once and reused; each later call only resets progress to 1 and shows
		// it again.
		if (mDownloadingDialog == null) {
			mDownloadingDialog = new ProgressDialog(this);
			mDownloadingDialog.setTitleText(getResources().getString(
					R.string.download_mask));
			mDownloadingDialog.hideCancelButton();
			mDownloadingDialog.setProgress(1);
			mDownloadingDialog
					.setButtonListener(new ProgressDialog.IOnClickListener() {
						@Override
						public void onclick() {
							// The cancel button is hidden, so this listener only logs.
							LogU.d(" progress dialog cancel clicked ");
						}
					});
		}
		mDownloadingDialog.setProgress(1);
		mDownloadingDialog.show();
	}

	@Override
	public void showDownLoadProgress(int progress) {
		// Progress is dropped unless the dialog exists and is showing.
		if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
			mDownloadingDialog.setProgress(progress);
		}
	}

	@Override
	public void showDownloadState(boolean success) {
		if (success) {
			mNoticeViewManager.showSuccess(Util.getStringById(R.string.download_success));
		} else {
			mNoticeViewManager.showError(Util.getStringById(R.string.download_fail));
		}
		// The dialog is dismissed on both success and failure, after the notice is shown.
		if (mDownloadingDialog != null) {
			mDownloadingDialog.dismiss();
		}
	}

}
