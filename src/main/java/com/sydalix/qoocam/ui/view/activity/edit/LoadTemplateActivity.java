/*
 * Runs the guided template editing screen for a video: a GL preview, a seek bar carrying template
 * key points, and a step-by-step flow that ends in export and sharing. initView binds the views
 * and attaches the presenter's renderer, initData applies the chosen template's trim length and
 * aspect ratio, and setListener routes every control to LoadTemplatePresenter. The Done button
 * advances the presenter's steps until nextStep returns false; completeTheSteps then loads the
 * points on a background task. Saving hides the controls and calls shareMedia, and the progress
 * and finish callbacks later open the share dialog. mExporting, shared by these paths, makes the
 * back key ask before cancelling an export.
 */
package com.sydalix.qoocam.ui.view.activity.edit;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalix.common.util.LogU;
import com.sydalix.common.util.TimeTools;
import com.sydalix.meidacore.transform.timepoint.TimePoint;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.share.ShareHelper;
import com.sydalix.qoocam.model.template.TemplateAdjustment;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.model.template.VideoTemplate;
import com.sydalix.qoocam.model.util.FillingPointUtil;
import com.sydalix.qoocam.ui.presenter.activity.edit.LoadTemplatePresenter;
import com.sydalix.qoocam.ui.presenter.callback.Edit360VideoCallBack;
import com.sydalix.qoocam.ui.presenter.callback.LoadTemplateCallBack;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.activity.home.TemplateActivity;
import com.sydalix.qoocam.ui.view.customview.BorderProcess;
import com.sydalix.qoocam.ui.view.customview.VerticalImageTextView;
import com.sydalix.qoocam.ui.view.customview.VideoSeekBar;
import com.sydalix.qoocam.ui.view.dialog.SelectMusicDialog;
import com.sydalix.qoocam.ui.view.dialog.ShareDialog;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.fragment.EffectChoiceFragment;
import com.sydalix.qoocam.ui.view.viewutil.NoticeViewManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class LoadTemplateActivity extends BaseActivity<Edit360VideoCallBack, LoadTemplatePresenter> implements
		LoadTemplateCallBack {

	private static final int SHOW_TIME = 3 * 1000;
	@Override
	public void showSDFull() {
	}
	/**
	 * Reports the GL surface's current size, which Android gives as 0 until the view has been laid
	 * out.
	 */
	public int getViewHeight() {
		return mSurfaceView.getHeight();
	}

	public int getViewWidth() {
		return mSurfaceView.getWidth();
	}

	/**
	 * Makes the same seek bar reset(false) call that LoadPointTask makes before it reloads points.
	 */
	public void removeTemplatePointView() {
		mSeekBar.reset(false);
	}

	/**
	 * Localized ratio labels, loaded in initData.
	 */
	private String[] mResRatioArray;
	/**
	 * Ratio icons, read by setRatio with the same index as Constants.RES_RATIO_ARRAY, so both
	 * arrays must line up entry for entry.
	 */
	private TypedArray mResRatioIconArray;

	@Override
	public void postSharePreview(Bitmap bitmap, int style){

	}

	@Override
	public void displayShareDialog(String shareUrl, int shareMode,  boolean has360Video) {
		if (mShareHelper == null) {
			mShareHelper = new ShareHelper(this, new ShareDialog.ShareDialogCallBack() {
				@Override
				public void share3DPhoto() {
				}
				@Override
				public void gotoAppAlbum() {
				}

				// Brings back the play icon, header, seek bar and action bar that saveMedia hid,
				// and removes the export progress border.
				@Override
				public void dismissDialog() {
					mBorderProcess.setVisibility(View.INVISIBLE);
					mBtnPlayIcon.setVisibility(View.VISIBLE);
					mLayoutHeader.setVisibility(View.VISIBLE);
					mLayoutSeekBar.setVisibility(View.VISIBLE);
					mTemplateActionBar.setVisibility(View.VISIBLE);
					mNoticeViewManager.removeAllViews();
				}
			});
		}
		mShareHelper.setShareType(0);
		mShareHelper.setVR360Mode(has360Video);
		mShareHelper.setShareMode(ShareHelper.SHARE_SMALL_VIDEO_MODE);
		mShareHelper.setShareFileUrl(shareUrl);
		mShareHelper.setShowExportCompleteFlag(true);

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(shareUrl);
		// With no time argument, the platform returns a representative frame of the file.
		Bitmap coverBitmap = retriever.getFrameAtTime();
		mShareHelper.setCoverBitmap(false,coverBitmap);
		mShareHelper.show(ShareHelper.SHARE_VIDEO_MODE);
	}

	@Override
	public void showUploadingDialog() {

	}

	@Override
	public void showUploadingDialogFinish(boolean result) {

	}

	@Override
	public void showPinCopyDialog(String url) {

	}

	/**
	 * Null until the first displayShareDialog call.
	 */
	private ShareHelper mShareHelper = null;
	/**
	 * Set in initData, either from the manager's current selection or from the bundled asset
	 * template when nothing is selected.
	 */
	public VideoTemplate mVideoTemplate = null;
	protected BorderProcess mBorderProcess = null;
	protected RelativeLayout mLayoutMainView = null;
	protected RelativeLayout mLayoutHeader = null;

	@Override
	public void addPoint(TimePoint point, boolean on) {

	}
	@Override
	public void dismissWaitingDialog() {
	}
	@Override
	public void loadTemplatePoint() {
		// mLoadedPoint allows only one LoadPointTask per load. The reset dialog clears the flag so
		// the points can be loaded again.
		if(!mLoadedPoint){
			mLoadedPoint = true;
			new LoadPointTask().execute();
		}
	}
	/**
	 * Computes the points off the UI thread through updateAllPoint. onPostExecute then runs on the
	 * UI thread, shows the points on the seek bar and starts playback. doInBackground always
	 * returns true, so the success branch always runs.
	 */
	class LoadPointTask extends AsyncTask<Void, Boolean, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			mPresenter.updateAllPoint();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean dataSuccess) {
			if (dataSuccess) {
				if (mPresenter.getShowPoint()) {
					mSeekBar.reset(false);
					mSeekBar.loadPoints(mPresenter.getPoints(), LoadTemplateActivity.this);
				}
				if (mPresenter.getPoints() != null) {
					if(mPresenter.getPoints().size() > 0){
					}
					if(mPresenter.getPoints().size() > 1){
						mPresenter.getPoints();
					}
				}
				// Playback starts only after the points have been computed.
				mPresenter.playOrPause(true);
			}
		}
	}
	@Override
	public void addPointForSeekBar(TimePoint point){
		if(mSeekBar != null){
			if(mTvDuration != null){
				mTvDuration.setText(mPresenter.getDuration()/1000/1000+"s");
			}
			mSeekBar.addKeyPoint(this, point, false);
		}

	}
	private ImageButton mBtnBack = null;
	private ImageButton mBtnSave =null;
	protected Button mBtnDone = null;
	private VerticalImageTextView mBtnAdvanced = null;
	protected VerticalImageTextView mBtnAspectRatio = null;
	protected VerticalImageTextView mBtnSelectMusic = null;
	private VerticalImageTextView mBtnFilter = null;

	protected ImageButton mBtnPlayIcon = null;
	protected ImageButton mBtnReset =null;
	private EffectChoiceFragment mFilterFragment = null ;
	private GLSurfaceView mSurfaceView = null;
	private TextView mCurrentTime = null;
	protected NoticeViewManager mNoticeViewManager = null;
	private LinearLayout mLayoutSeekBar =null;
	private StyleDialog mCloseConfirmDialog = null;
	private StyleDialog mResetConfirmDialog = null;
	private StyleDialog mStopExportDialog = null;
	protected TextView mTvDuration = null;
	private View mDragPointLayout = null ;

	protected View mTemplateActionBar = null ;
	private View mLayoutFilterView =null;

	protected VideoSeekBar mSeekBar = null;

	/**
	 * Guards loadTemplatePoint; the reset dialog sets it back to false.
	 */
	private boolean mLoadedPoint = false ;

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, which is the main
	 * thread for an activity. Runnables posted here therefore run on the UI thread.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * onProgressChange drops any seek that arrives within 100 ms of this timestamp.
	 */
	long lastSeekTime = 0;

	@Override
	protected void initView() {
		LogU.d("launch LoadTemplateActivity initView  ");
		mLayoutHeader = (RelativeLayout)findViewById(R.id.layout_header);
		mSeekBar =  (VideoSeekBar)findViewById(R.id.edit_seekbar);
		mSurfaceView = (GLSurfaceView)findViewById(R.id.surfaceView);
		// GLSurfaceView requires the client version before setRenderer and throws if it comes
		// after.
		mSurfaceView.setEGLContextClientVersion(2);
		mSurfaceView.setRenderer(mPresenter.getRenderer());
		mCurrentTime = (TextView)findViewById(R.id.text_current_time);
		mBtnBack = (ImageButton)findViewById(R.id.btn_back);
		mBtnSave = (ImageButton)findViewById(R.id.btn_save);
		mBtnDone = (Button)findViewById(R.id.btn_done);
		mBtnAdvanced = (VerticalImageTextView)findViewById(R.id.img_gesture);
		mBtnPlayIcon = (ImageButton)findViewById(R.id.btn_play);
		mBtnAspectRatio = (VerticalImageTextView)findViewById(R.id.img_aspect_ratio);
		mBtnFilter = (VerticalImageTextView)findViewById(R.id.btn_filter);
		mBtnSelectMusic = (VerticalImageTextView)findViewById(R.id.img_music);
		mBtnAspectRatio.setVisibility(View.VISIBLE);
		mBorderProcess = (BorderProcess)findViewById(R.id.process_border);
		mLayoutMainView = (RelativeLayout)findViewById(R.id.layout_main_view);
		mLayoutSeekBar = (LinearLayout)findViewById(R.id.linear_seekbar);
		mBtnReset = (ImageButton)findViewById(R.id.btn_reset);
		mTemplateActionBar = findViewById(R.id.video_action_bar);
		mLayoutFilterView = findViewById(R.id.filer_fragment);
		mNoticeViewManager = new NoticeViewManager(this,(ListView)findViewById(R.id.lv_noticetion));
		mTvDuration = (TextView)findViewById(R.id.tv_duration);
		mDragPointLayout = findViewById(R.id.drag_point_tip);
		LogU.d("launch LoadTemplateActivity initView  end");
	}

	@Override
	public void changeStatusBarStatus() {
		Util.changeStatusBar(this, R.color.black, false);
	}

	@Override
	protected void initData() {
		LogU.d("launch LoadTemplateActivity initData start  ");
		boolean isFromShoot = false;
		Intent intent = getIntent();
		if(intent != null){
			// Defaults to false when the extra is absent.
			isFromShoot = intent.getBooleanExtra("SHOOT_TO_TEMPLATE", false);
		}
		mShootToTemplate = isFromShoot;
		mVideoTemplate = TemplateSampleManager.getInstance().getCurSelectVideoTemplate();
		if (mVideoTemplate==null){
			mVideoTemplate = VideoTemplate.parsFromAssets(LoadTemplateActivity.this,"photo_video.template");
		}
		int trimCount;
		// Templates of type 7 get no time pointer and a trim count of 0. Other types use the
		// template duration in whole seconds, so 10,800,000 us gives 10.
		if(mVideoTemplate.getType() == 7){
			mSeekBar.needTimePointer(false);
			trimCount = 0 ;
		}else{
			trimCount = (int)(mVideoTemplate.getDurationus()/1000/1000);
			mTvDuration.setText(trimCount+"s");
		}
		// The ratio index from the template indexes Constants.RES_RATIO_ARRAY directly, so it must
		// be within that array. A negative (unset) index is skipped, as in the check further down.
		if(mVideoTemplate.getResolutionRatio() >= 0){
			setMainViewRes(Constants.RES_RATIO_ARRAY[mVideoTemplate.getResolutionRatio()]);
		}
		mPresenter.setColorFilter(mVideoTemplate);

		// The same value serves as both the trim count and the minimum duration.
		mSeekBar.setTrimCount(trimCount);
		mSeekBar.setSeekBarBg(this, mPresenter.getMeidaUrl());
		mSeekBar.setMiniDuration(trimCount);
		mSeekBar.setLongClickable(true);
		mResRatioIconArray = this.getResources().obtainTypedArray(R.array.resolution_ratio_array);
		mResRatioArray = Util.getStringArray(R.array.loadtemplate_resolution_ratio_string_array);
		mPresenter.setDefaultPlay(true);
		//init ratio for templateType
		int ratioIndex = mVideoTemplate.getResolutionRatio();
		if(ratioIndex >= 0){
			mCurrentRatioIndex = ratioIndex;
			setRatio(ratioIndex);
		}
		LogU.d("launch LoadTemplateActivity initData end  ");
	}

	@Override
	protected void setListener() {
		LogU.d("launch LoadTemplateActivity setListener start  ");
		// Asks for confirmation before closing and logs an analytics event with the template name.
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCloseConfirmDialog();
				HashMap<String, String> map = new HashMap<>();
				map.put("name", mVideoTemplate.getName());
				MobclickAgent.onEvent(getApplicationContext(), "template_load_close", map);
			}
		});

		mSeekBar.setOnSeekBarStatusChangeListener(new VideoSeekBar.IonSeekBarStatusChangeListener() {

			@Override
			public void onTrimChange(long startTrim, long endTrim) {
				mPresenter.setTrimTime(startTrim, endTrim);
				float d = (endTrim - mPresenter.getStartTime())/1000000f;
				mTvDuration.setText(String.format("%.2fs", d));
			}

			public void playMedia(boolean isPlay) {
				mPresenter.playOrPause(isPlay);
			}

			@Override
			public void onProgressChange(float progress, long seekTime) {

				LogU.d("onProgressChanged seek to " + progress );
				long now = System.currentTimeMillis();
				if(now - lastSeekTime < 100){
					return ;
				}
				if(seekTime <= 0)
					seekTime = (long) ((double) progress * mPresenter.getDuration());
				mPresenter.seekTo(seekTime, true);
			}

			@Override
			public void showDragPointTip(int xPosition, int timePosition) {
				if(mDragPointLayout != null){
					mDragPointLayout.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mDragPointLayout.getLayoutParams();
					lp.leftMargin = xPosition - mDragPointLayout.getWidth()/2 ;
					mDragPointLayout.setLayoutParams(lp);
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if(mDragPointLayout != null){
								mDragPointLayout.setVisibility(View.INVISIBLE);
							}
						}
					}, 3000);
				}
			}
		});

		mSurfaceView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Sampled before the presenter handles the event so it can be compared with the
				// state afterwards.
				boolean isPlaying = mPresenter.isPlaying();
				boolean result = mPresenter.onTouchEvent(event);

				if (event.getPointerCount() == 1) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mPresenter.setFromUser(true, false);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						boolean play = false;
						// play state unchanged by the touch
						if ((isPlaying && mPresenter.isPlaying())
								|| (!isPlaying && !mPresenter.isPlaying())) {
							play = true;
						}
						mPresenter.setFromUser(false, play);
					}
				}
				return result;
			}
		});

		mBtnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickSave();
			}
		});


		mBtnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickNextStep(v);
			}
		});

		// The toggle works only when the current step's flags allow roll. mDoubleFingerScale
		// starts true, so the first tap switches to the roll icon and text.
		mBtnAdvanced.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mPresenter.getCurrentFlags().roll){
					mDoubleFingerScale = !mDoubleFingerScale;
					if(mDoubleFingerScale)
					{
						mBtnAdvanced.setImageSrc(R.drawable.btn_bar_zoom);
						mBtnAdvanced.setTextID(R.string.str_zoom);
					}
					else
					{
						mBtnAdvanced.setImageSrc(R.drawable.btn_bar_roll);
						mBtnAdvanced.setTextID(R.string.str_roll);
					}
					mPresenter.setDoubleFingerScale(mDoubleFingerScale);
				}
			}
		});

		mBtnPlayIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Always asks the presenter to play; this button never pauses.
				mPresenter.playOrPause(true);
			}
		});

		mBtnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<>();
				map.put("name", mPresenter.getTemplate().getName());
				MobclickAgent.onEvent(getApplicationContext(), "template_load_reset", map);
				showResetConfirmDialog();
			}
		});

		mBtnAspectRatio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The presenter decides the next ratio in the cycle. mCurrentRatioIndex is not
				// changed, so a reset returns to the template's ratio.
				setRatio(mPresenter.getNextRatioIndex());
			}
		});
		mBtnFilter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFilterFragment(true);
			}
		});

		mBtnSelectMusic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectDialog();
			}
		});
		LogU.d("launch LoadTemplateActivity setListener end ");
	}
	@Override
	protected LoadTemplatePresenter createPresenter() {
		return new LoadTemplatePresenter(this, true, this);
	}

	protected int getLayoutResourceId() {
		LogU.d("launch LoadTemplateActivity getlayoutResourceId ");
		return R.layout.activity_load_template;
	}

	private boolean mDoubleFingerScale = true;

	/**
	 * The template's initial ratio index, restored by the reset dialog.
	 */
	private int mCurrentRatioIndex = 0 ;

	/**
	 * Set from the SHOOT_TO_TEMPLATE extra in initData.
	 */
	private boolean mShootToTemplate = false ;
	@Override
	public void showSharePlatform(boolean isInstalled, boolean isWorkThread) {

		LogU.i("install11  exportType11=");
		mPresenter.exportMedia("", 200, false);
	}

	@Override
	public void finishActivity() {
		if(mCloseConfirmDialog != null && mCloseConfirmDialog.isShowing())
			mCloseConfirmDialog.dismiss();
		if(mShootToTemplate){
			startTemplateActivity();
		}else{
			this.finish();
		}
		
	}
	private SelectMusicDialog mSelectMusicDialog = null;
	private void showSelectDialog()
	{
		mPresenter.playOrPause(false);
		if(mSelectMusicDialog == null)
		{
			mSelectMusicDialog = new SelectMusicDialog(this);
			mSelectMusicDialog.setSelectCallBack((audioPath, playMusic, isAsset, volume) ->
					mPresenter.setPlayBackgroundMusic(playMusic, isAsset, true, audioPath, volume));
		}
		if(mInitAudioId){
			mInitAudioId = false;
			int audioId = mPresenter.getBackgroundAudioId();
			mSelectMusicDialog.setAudioId(audioId);
		}
		mSelectMusicDialog.show();

	}
	/**
	 * Set in saveMedia and cleared in shareToPlatform; while it is set, onKeyDown turns the back
	 * key into the stop-export dialog.
	 */
	protected boolean mExporting = false ;
	/**
	 * A false result from nextStep means no steps remain, so the editing flow is completed.
	 */
	protected void clickNextStep(View v) {
		if(!mPresenter.nextStep()){
			completeTheSteps(v);
		}
	}

	/**
	 * index must be valid for both Constants.RES_RATIO_ARRAY and the icon array. A missing icon
	 * resource falls back to 0.
	 */
	private void setRatio(int index){
		setMainViewRes(Constants.RES_RATIO_ARRAY[index]);
		mBtnAspectRatio.setImageSrc(mResRatioIconArray.getResourceId(index, 0));
		mPresenter.setAspectRatio(Constants.RES_RATIO_ARRAY[index]);
	}
	
	@Override
	protected void onResume(){
		LogU.d("launch LoadTemplateActivity onResume  ");
		super.onResume();
		if (mPresenter.getTemplate() == null) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mPresenter.loadTemplatePoints(mVideoTemplate);
					setRatio(mPresenter.getCurrentRatioIndex());
				}
			}, 300);
		}
		LogU.d("launch LoadTemplateActivity onResume end  ");
	}
	@Override
	protected void onStop(){
		super.onStop();
	}
	@Override
	protected void onPause(){
		// Playback is paused before the base class pauses.
		mPresenter.playOrPause(false);
		super.onPause();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(mSelectMusicDialog != null)
		{
			mSelectMusicDialog.releaseAudio();
		}
		mPresenter.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if((keyCode == KeyEvent.KEYCODE_BACK) && mExporting){
			showStopExportDialog();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	protected void onClickSave() {
		saveMedia();
	}
	/**
	 * Rejects rapid repeat clicks, hides every editing control and shows the progress border at 0.
	 * mExporting is set before shareMedia starts the export.
	 */
	protected void saveMedia() {
		LogU.d("save btn click");
		if(TimeTools.isFastClick()){
			LogU.d("click too fast");
			return;
		}
		mBtnPlayIcon.setVisibility(View.INVISIBLE);
		mLayoutHeader.setVisibility(View.INVISIBLE);
		mLayoutSeekBar.setVisibility(View.INVISIBLE);
		mTemplateActionBar.setVisibility(View.INVISIBLE);
		mLayoutFilterView.setVisibility(View.INVISIBLE);
		mNoticeViewManager.removeAllViews();
		mNoticeViewManager.showWarning(getResources().getString(R.string.msg_video_processing));
		mBorderProcess.setProgress(0f);
		mBorderProcess.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<>();
		map.put("name", mVideoTemplate.getName());
		MobclickAgent.onEvent(getApplicationContext(), "template_use", map);
		mExporting = true;
		FillingPointUtil.addClickPoint("filetype_click", "output_type", "flat");
		mPresenter.shareMedia();
	}
	protected void completeTheSteps(View v){
		// Shows the export controls first, then starts the point load, which ends by resuming
		// playback.
		preparExportUI(v);
		loadTemplatePoint();
		HashMap<String, String> map = new HashMap<>();
		map.put("name", mPresenter.getTemplate().getName());
		MobclickAgent.onEvent(getApplicationContext(), "template_load_done", map);
	}
	/**
	 * v is the Done button passed from clickNextStep; it is hidden so the save button takes its
	 * place.
	 */
	protected void preparExportUI(View v) {
		v.setVisibility(View.GONE);
		mBtnSave.setVisibility(View.VISIBLE);
		mBtnPlayIcon.setVisibility(View.VISIBLE);
		mBtnAdvanced.setVisibility(View.INVISIBLE);
		mNoticeViewManager.removeAllViews();
		mSeekBar.showTimePointer(true);
	}
	private void setMainViewRes(float ratio)
	{
		int width = Util.getWindowWidth(this);
		ViewGroup.LayoutParams lp = mLayoutMainView.getLayoutParams();
		lp.width = width;
		lp.height = (int)(width/ratio);
		mLayoutMainView.setLayoutParams(lp);
	}

	@Override
	public void playOrPause(final boolean isPlay) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(isPlay){
					mBtnPlayIcon.setVisibility(View.GONE);
					mSeekBar.showTimePointer(true);
				}else if(mPresenter.getCurrentFlags().play){
					mBtnPlayIcon.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	public void setSeekBarProgress(long seekTo,boolean isEnd)
	{
			LogU.d("setSeekBarProgress " + isEnd);
			// Updates carrying isEnd are not applied to the seek bar.
			if(!isEnd){
				mSeekBar.setProgress(seekTo, mPresenter.getPoints(), mPresenter.getCurrentPosition());
			}

	}
	@Override
	public void setSavingPercent(int percent) {
		// Maps a 0–100 percent to the border's 0–1 range; 45 becomes 0.45.
		mBorderProcess.setProgress((float)percent*1.0f/100.0f);
	}
	@Override
	public void showSavingFinish(String path) {
		shareToPlatform(path);
	}
	/**
	 * Ends the export state and refreshes the album now and again 3 s later. The dialog and view
	 * changes run on the UI thread, ending with the share dialog for the exported path.
	 */
	protected void shareToPlatform(final String path)
	{
		LogU.d(" showSavingFinish " + path);
		mExporting = false;
		FileUtils.refreshAlbum(LoadTemplateActivity.this, path);
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				FileUtils.refreshAlbum(LoadTemplateActivity.this, path);
			}
		}, 3000);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(mStopExportDialog != null && mStopExportDialog.isShowing()){
					mStopExportDialog.dismiss();
				}
				mNoticeViewManager.removeAllViews();
				mBorderProcess.setProgress(1.0f);
				mBtnBack.setEnabled(true);
				displayShareDialog(path, ShareHelper.SHARE_SMALL_VIDEO_MODE, false);
			}
		});
	}
	@Override
	public void startLoadSeekBarBg() {
		mSeekBar.startLoadSeekBarBg(mPresenter.getQooCamStitcher());
	}
	/**
	 * Built once. OK leaves through finishActivity, so the shoot-to-template return path applies.
	 */
	private void showCloseConfirmDialog(){
		if(mCloseConfirmDialog == null){
			mCloseConfirmDialog = new StyleDialog(this, false);
			mCloseConfirmDialog.setMsg(getResources().getString(R.string.close_confirm));
			mCloseConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
				
				@Override
				public void onClickOk() {
					finishActivity();
				}
				
				@Override
				public void onClickCancel() {
					mCloseConfirmDialog.dismiss();
				}
			});
		}
		mCloseConfirmDialog.show();
	}
	/**
	 * OK cancels the save and finishes directly, skipping finishActivity's return to the template
	 * list.
	 */
	private void showStopExportDialog(){
		if(mStopExportDialog == null){
			mStopExportDialog = new StyleDialog(this, false);
			mStopExportDialog.setMsg(getResources().getString(R.string.str_video_exporting));
			mStopExportDialog.setCallBack(new StyleDialog.DialogCallBack() {
				
				@Override
				public void onClickOk() {
					mPresenter.cancelSave();
					LoadTemplateActivity.this.finish();
				}
				
				@Override
				public void onClickCancel() {
					mStopExportDialog.dismiss();

				}
			});
		}
		mStopExportDialog.show();
	}
	private void showResetConfirmDialog(){
		if(mResetConfirmDialog == null){
			mResetConfirmDialog = new StyleDialog(this, false);
			mResetConfirmDialog.setMsg(getResources().getString(R.string.reset_key_point));
			mResetConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {

				@Override
				public void onClickOk() {
					// The order restores the start of the flow: pause playback, allow the points
					// to reload, clear the seek bar, restart the presenter's steps, show Done
					// instead of Save, close filters, reset the trim, restore the template ratio
					// and resync the music selection on the next open.
					mPresenter.playOrPause(false);
					mLoadedPoint = false;
					mResetConfirmDialog.dismiss();
					mSeekBar.reset(true);
					mPresenter.restartSteps();
					mBtnDone.setVisibility(View.VISIBLE);
					mBtnSave.setVisibility(View.GONE);
					showFilterFragment(false);
					resetTrim();
					setRatio(mCurrentRatioIndex);
					mInitAudioId = true;

				}

				@Override
				public void onClickCancel() {
					mResetConfirmDialog.dismiss();
				}
			});
		}
		mResetConfirmDialog.show();
	}

	@Override
	public void updateEditTemplateStepsUI(final int step, final TemplateAdjustment action){
		if(action != null){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mSeekBar.setScrollAble(mPresenter.getCurrentFlags().trim);
					showTips(step, mCurrentTime, action);
				}
			}, 50);
		}
		if (action==null||action.getActions()==null)return;
		if (action.getActions().contains("trim"))
			updateTrimUI(true);
		else{
			mPresenter.seekCutStartPoint();  //跳转到起始点
			updateTrimUI(false);
		}

		if (action.getActions().contains("play")){
			LogU.d("updateEditTemplateStepsUI play enable");

		}else{
			LogU.d("updateEditTemplateStepsUI play disable");
			mPresenter.playOrPause(false);
			mBtnPlayIcon.setVisibility(View.GONE);
		}
	}
	@Override
	public void pauseRender(){
		if(mSurfaceView != null){
			mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
	}
	@Override
	public void resumeRender(){
		if(mSurfaceView != null){
			mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}
	}
	/**
	 * While trimming, the reset and advanced controls are hidden; otherwise both are shown.
	 */
	private void updateTrimUI(boolean canTrim){
		if(canTrim){
			mBtnReset.setVisibility(View.GONE);
			mBtnAdvanced.setVisibility(View.INVISIBLE);
		}else{
			mBtnReset.setVisibility(View.VISIBLE);
			mBtnAdvanced.setVisibility(View.VISIBLE);
		}
		mSeekBar.setTrimEnable(canTrim);
	}
	protected void showTips(int step, View guideView, TemplateAdjustment lastAction){
		// Only the action's localized description is shown, and it replaces any notices already on
		// screen.
		String tips =lastAction.getDescription().getLocaleDescription();
		mNoticeViewManager.removeAllViews();
		mNoticeViewManager.showWarning(tips);
	}
	/**
	 * Does nothing here; the reset dialog calls it, and it can be overridden.
	 */
	protected void resetTrim(){

	}

	/**
	 * The fragment is created and added only once, and each later open just shows it again and
	 * reselects the presenter's filter. Closing hides only the container and brings back the
	 * action bar.
	 */
	private void showFilterFragment(boolean show){
		if(show){
			mLayoutFilterView.setVisibility(View.VISIBLE);
			mTemplateActionBar.setVisibility(View.INVISIBLE);
			if(mFilterFragment == null){
				mFilterFragment = EffectChoiceFragment.newInstance(EffectChoiceFragment.FILTER_FRAGMENT);
				mFilterFragment.setCallBack(new EffectChoiceFragment.FilterCallBack() {
					
					@Override
					public void filterBack() {
						showFilterFragment(false);
					}
					
					@Override
					public void setEffectMode(int selectIndex, int color) {
						mPresenter.setFilterMode(selectIndex);
					}
				});
				getSupportFragmentManager().beginTransaction().add(R.id.filer_fragment, mFilterFragment,"").commit();
			}
			getSupportFragmentManager().beginTransaction().show(mFilterFragment).commitAllowingStateLoss();
			mFilterFragment.setSelectPosition(mPresenter.getFilterMode());
		}else{
			mLayoutFilterView.setVisibility(View.INVISIBLE);
			mTemplateActionBar.setVisibility(View.VISIBLE);
		}
	}

	private void startTemplateActivity(){
		Intent intent = new Intent(this,TemplateActivity.class);
		// CLEAR_TASK with NEW_TASK clears the current task, so the template list becomes its root.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * True until the music dialog has copied the audio id from the presenter; reset sets it true
	 * again.
	 */
	private boolean mInitAudioId = true ;

	@Override
	public void showToast(String content) {

	}

	@Override
	public void gotoLogin() {

	}

	@Override
	public void uploadSuccess() {

	}

	@Override
	public void showSavingDialog(boolean useSeekbar) {

	}

	@Override
	public void dismissSavingDialog() {

	}

	@Override
	public void setUploadPercent(double percent) {

	}

	@Override
	public void disLoadingDialog() {

	}

	@Override
	public void setVrButtonVisible(boolean visible) {

	}

	@Override
	public void resetSelectedSpecialEffect() {

	}

	@Override
	public void onTouchAndRotate() {

	}

	@Override
	public void setProjectionIcon(int icon) {

	}

	@Override
	public void showLoadingDialog() {

	}

	@Override
	public void setProjectionIconEnable(boolean enable) {

	}

	@Override
	public void pauseLoadSeekBar() {

	}

	@Override
	public void checkBackSpeedUI() {

	}

	@Override
	public void showWaitDialog(String title) {

	}

	@Override
	public void trackStopped() {

	}

	@Override
	public void resetSingleSpeedPoint(long timestamp, float speed) {

	}

	@Override
	public void deleteSmartTrackPointUI(TimePoint point) {

	}

	@Override
	public void showTrackLabel() {

	}

	@Override
	public void showExportBitrateOptions() {

	}

	@Override
	public void changeProjectionModel(String viewPath, int id) {

	}

	@Override
	protected View getLayoutView() {
		return null;
	}
}
