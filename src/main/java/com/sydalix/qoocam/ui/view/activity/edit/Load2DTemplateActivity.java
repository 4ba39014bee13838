/*
 * Previews a sequence of video clips on an OpenGL surface and lets the user choose a filter, pick
 * transition effects between clips, cycle the aspect ratio, reset everything, and export and share
 * the result. The presenter drives playback and export and reports back through the
 * Load2DTemplateCallBack methods, which update the seek bar, time label, play icon and export
 * border. initData needs the views found in initView and an existing mPresenter, because it
 * installs the presenter's renderer on the surface. mActionUiMode and mPlayAnmiation are shared
 * state: the mode decides which bottom panel shows and whether seek-bar taps start playback, while
 * mPlayAnmiation routes presenter progress either to the transition preview or to normal clip
 * progress.
 */
package com.sydalix.qoocam.ui.view.activity.edit;

import android.content.res.TypedArray;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.share.ShareHelper;
import com.sydalix.qoocam.ui.presenter.activity.edit.Load2DTemplatePresenter;
import com.sydalix.qoocam.ui.presenter.callback.Load2DTemplateCallBack;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.customview.BorderProcess;
import com.sydalix.qoocam.ui.view.customview.VerticalImageTextView;
import com.sydalix.qoocam.ui.view.customview.Video2DSeekBar;
import com.sydalix.qoocam.ui.view.dialog.ShareDialog;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.fragment.EffectChoiceFragment;
import com.sydalix.qoocam.ui.view.viewutil.NoticeViewManager;

public class Load2DTemplateActivity extends BaseActivity<Load2DTemplateCallBack, Load2DTemplatePresenter>
        implements Load2DTemplateCallBack {

    private GLSurfaceView mSurfaceView = null;
    private Video2DSeekBar mSeekBar = null;
    private ImageButton mBtnBack = null;
    private ImageButton mBtnSave = null;
    private TextView mTvCurTime = null;

    private VerticalImageTextView mBtnAspectRatio = null, mBtnFilter = null;
    /**
     * Icons for the aspect-ratio button, read in setRatio at the same index as both ratio tables.
     */
    private TypedArray mResRatioIconArray;
    private ImageButton mBtnPlayIcon = null;
    private ShareHelper mShareHelper = null;
    private BorderProcess mBorderProcess = null;
    private NoticeViewManager mNoticeViewManager = null;
    private ImageButton mBtnReset = null;

    private View mActionFragmentView = null;
    private View mVideoActionBar = null;
    private EffectChoiceFragment mFilterFragment = null;
    private EffectChoiceFragment mTransitionEffectFragment = null;

    private StyleDialog mCloseConfirmDialog = null, mResetConfirmDialog = null;
    /**
     * Index of the gap between clips whose transition is being edited; set by the seek-bar
     * callback and read by the transition panel.
     */
    private int mVideoIntervalIndex = 0;
    private RelativeLayout mLayoutMainView = null;
    /**
     * True once a transition effect has been picked in the transition panel; cleared by that
     * panel's back action and by resetAll. It decides which of the two seek-bar progress callbacks
     * is applied.
     */
    private boolean mPlayAnmiation = false;
    private View mLayoutControlBar = null;

    /**
     * The three bottom-panel modes handled by switchActionUI; the main action bar is the starting
     * mode.
     */
    private static final int VIDEO_ACTION_UI = 100;
    private static final int FILTER_UI = 101;
    private static final int TRANSITION_EFFECT_UI = 102;
    private int mActionUiMode = VIDEO_ACTION_UI;

    /**
     * Bound to the thread that constructs the activity; used only for the delayed album refresh
     * after export.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void initView() {
        mBtnBack = (ImageButton) findViewById(R.id.btn_2d_back);
        mSurfaceView = (GLSurfaceView) findViewById(R.id.video_2d_surfaceView);
        mSeekBar = (Video2DSeekBar) findViewById(R.id.video_2d_seek_bar);
        mBtnSave = (ImageButton) findViewById(R.id.btn_2d_save);
        mBtnAspectRatio = (VerticalImageTextView) findViewById(R.id.img_2d_aspect_ratio);
        mBtnFilter = (VerticalImageTextView) findViewById(R.id.btn_2d_filter);
        mActionFragmentView = findViewById(R.id.filer_2d_fragment);
        mVideoActionBar = findViewById(R.id.video_2d_action_bar);
        mBtnReset = (ImageButton) findViewById(R.id.btn_2d_reset);
        mBorderProcess = (BorderProcess) findViewById(R.id.process_2d_border);
        mBtnPlayIcon = (ImageButton) findViewById(R.id.btn_2d_play);
        mLayoutMainView = (RelativeLayout) findViewById(R.id.layout_2d_main_view);
        mTvCurTime = (TextView) findViewById(R.id.video_2d_play_progress);
        mLayoutControlBar = findViewById(R.id.control_2d_bar);
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback whenever the activity leaves the foreground.
        if(mPresenter != null){
            mPresenter.pausePlayer();
        }
    }

    @Override
    protected void initData() {
        mNoticeViewManager = new NoticeViewManager(this, (ListView) findViewById(R.id.lv_noticetion));
        mBtnPlayIcon.setVisibility(View.GONE);
        // Starts with ratio 1.0, so the preview area is as tall as it is wide until another ratio
        // is chosen.
        setMainViewRes(1.0f);
        // Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        mSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        // GLSurfaceView requires the config chooser and the ES 2.0 client version to be set before
        // setRenderer, so these calls must stay in this order.
        mSurfaceView.setEGLContextClientVersion(2);
        mSurfaceView.setRenderer(mPresenter.getGlRenderer());

        mResRatioIconArray = getResources().obtainTypedArray(R.array.resolution_ratio_array);
        mSeekBar.loadData();
    }

    @Override
    protected void setListener() {
        mSurfaceView.setOnClickListener( view-> mPresenter.playOrPause());


        mBtnBack.setOnClickListener(view-> showCloseConfirmDialog());

        mBtnReset.setOnClickListener(view-> showResetConfirmDialog());

        // The controls are hidden and the processing notice shown before export starts; progress
        // then arrives through setSavingPercent and completion through showSavingFinish.
        mBtnSave.setOnClickListener(view-> {
            showExportUI(true);
            mPresenter.shareMedia();
        });

        mBtnFilter.setOnClickListener(view->switchActionUI(FILTER_UI));

        mSeekBar.setSeekBarCallBack(new Video2DSeekBar.IVideo2DSeekBarCallback() {
            @Override
            public void showAddTransitionEffectUI(int intervalIndex) {
                // The index is stored before switching panels because showTransitionEffectFragment
                // reads it to preselect that gap's current effect.
                mVideoIntervalIndex = intervalIndex;
                switchActionUI(TRANSITION_EFFECT_UI);
                mPresenter.playTargetAnimation(intervalIndex);
            }

            @Override
            public void playMediaByIndex(int intervalIndex) {
                // While the transition panel is open, seek-bar taps are ignored so the looping
                // transition preview is not replaced by normal clip playback.
                if(mActionUiMode != TRANSITION_EFFECT_UI){
                    mPresenter.playMediaByIndex(intervalIndex);
                }
            }
        });
        mBtnPlayIcon.setOnClickListener(view-> mPresenter.playOrPause());

        mBtnAspectRatio.setOnClickListener(view->{
            // The presenter supplies the next index in its cycle, and setRatio applies it to the
            // layout, the icon and the renderer.
            setRatio(mPresenter.getNextRatioIndex());
        } );
    }

    @Override
    protected Load2DTemplatePresenter createPresenter() {
        return new Load2DTemplatePresenter(this, this);
    }

    /**
     * The mode is recorded even for an unknown value, which leaves the visibility of both panels
     * unchanged.
     */
    private void switchActionUI(int filterUi) {
        mActionUiMode = filterUi;
        switch (filterUi){
            case VIDEO_ACTION_UI:
                mActionFragmentView.setVisibility(View.INVISIBLE);
                mVideoActionBar.setVisibility(View.VISIBLE);
                break;
            case FILTER_UI:
                mActionFragmentView.setVisibility(View.VISIBLE);
                mVideoActionBar.setVisibility(View.INVISIBLE);
                showFilterFragment();
                break;
            case TRANSITION_EFFECT_UI:
                mActionFragmentView.setVisibility(View.VISIBLE);
                mVideoActionBar.setVisibility(View.INVISIBLE);
                showTransitionEffectFragment();
                break;
            default:
                break;
        }
    }

    private void showFilterFragment() {
        // The filter panel is created and added to the container only once; later calls just show
        // it again.
        if (mFilterFragment == null) {
            mFilterFragment = EffectChoiceFragment.newInstance(EffectChoiceFragment.FILTER_FRAGMENT);
            mFilterFragment.setCallBack(new EffectChoiceFragment.FilterCallBack() {

                @Override
                public void filterBack() {
                    switchActionUI(VIDEO_ACTION_UI);
                }

                @Override
                public void setEffectMode(int pos, int stringId) {
                    mPresenter.setFilterMode(pos);
                }
            });
            getSupportFragmentManager().beginTransaction().add(R.id.filer_2d_fragment, mFilterFragment, "").commit();
        }
        // The two effect panels share one container, so showing one hides the other if it has
        // already been created.
        if (mTransitionEffectFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .show(mFilterFragment).hide(mTransitionEffectFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .show(mFilterFragment).commitAllowingStateLoss();
        }
        // Highlights the filter the presenter is currently using.
        mFilterFragment.setSelectPosition(mPresenter.getFilterMode());
    }

    private void showCloseConfirmDialog() {
        // Built once and reused on every back press; confirming finishes the activity.
        if (mCloseConfirmDialog == null) {
            mCloseConfirmDialog = new StyleDialog(this, false);
            mCloseConfirmDialog.setMsg(getResources().getString(R.string.close_confirm));
            mCloseConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onClickOk() {
                    finish();
                }

                @Override
                public void onClickCancel() {
                    mCloseConfirmDialog.dismiss();
                }
            });
        }
        mCloseConfirmDialog.show();
    }

    private void showResetConfirmDialog() {
        // Built once and reused; confirming runs resetAll.
        if (mResetConfirmDialog == null) {
            mResetConfirmDialog = new StyleDialog(this, false);
            mResetConfirmDialog.setMsg(getResources().getString(R.string.reset_key_point));
            mResetConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onClickOk() {
                    resetAll();
                }

                @Override
                public void onClickCancel() {
                    mResetConfirmDialog.dismiss();
                }
            });
        }
        mResetConfirmDialog.show();
    }

    /**
     * Clears seek-bar state, returns to the main action bar, resets the presenter, and clears the
     * transition flag so clip progress reaches the seek bar again.
     */
    private void resetAll() {
        mSeekBar.reset();
        switchActionUI(VIDEO_ACTION_UI);
        mPresenter.reset();
        mPlayAnmiation = false;
    }

    private void showTransitionEffectFragment() {
        // Created and added once. Its back action undoes what opening it did: it clears the flag,
        // the selected gap icon and animation looping. Choosing an effect applies it to the stored
        // gap and sets the flag.
        if (mTransitionEffectFragment == null) {
            mTransitionEffectFragment = EffectChoiceFragment
                    .newInstance(EffectChoiceFragment.TRANSITION_FRAGMENT);
            mTransitionEffectFragment.setCallBack(new EffectChoiceFragment.FilterCallBack() {

                @Override
                public void filterBack() {
                    mPlayAnmiation = false;
                    switchActionUI(VIDEO_ACTION_UI);
                    mSeekBar.clearAllAddIconSelectState();
                    mPresenter.setAnimationLoop(false);
                }

                @Override
                public void setEffectMode(int pos, int stringId) {
                    mPlayAnmiation = true;
                    mPresenter.setTransitionEffect(mVideoIntervalIndex, pos);
                }
            });
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.filer_2d_fragment, mTransitionEffectFragment, "").commit();
        }
        if (mFilterFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .show(mTransitionEffectFragment).hide(mFilterFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .show(mTransitionEffectFragment).commitAllowingStateLoss();
        }
        // Preselects the effect already set for the stored gap, then loops the transition preview
        // while the panel is open.
        mTransitionEffectFragment.setSelectPosition(mPresenter.getAnimationByInterval(mVideoIntervalIndex));
        mPresenter.setAnimationLoop(true);
    }

    @Override
    public void setSavingPercent(float percent) {
        // Forwards export progress from the presenter to the border indicator.
        mBorderProcess.setProgress(percent);
    }

    @Override
    public void showSavingFinish(String mediaUrl) {
        // scan file
        FileUtils.refreshAlbum(this, mediaUrl);
        mHandler.postDelayed(() -> Util.refreshAlbum(mediaUrl), 3000);
        FileManager.getInstance().changeFileList(mediaUrl, FileUtils.EDITED_SOURCE);
        // UI changes are posted to the main thread, so the presenter may report completion from a
        // worker thread; the border is set to full, the back button is re-enabled and the share
        // dialog opens.
        runOnUiThread(()-> {
            mNoticeViewManager.removeAllViews();
            mBorderProcess.setProgress(1f);
            mBtnBack.setEnabled(true);
            displayShareDialog(mediaUrl, false);
        });
    }

    @Override
    public void playOrPause(boolean palying) {
            // Posted to the main thread; the play icon is hidden while playing and shown while
            // paused.
            runOnUiThread(()->{
                if(palying){
                    mBtnPlayIcon.setVisibility(View.GONE);
                }else{
                    mBtnPlayIcon.setVisibility(View.VISIBLE);
                }
            });
    }

    @Override
    public void setExcessiveEffectProgress(float progress) {
        // Applied only after a transition effect has been picked; setPlayerProgress handles the
        // opposite case, so exactly one of the two reaches the seek bar.
        if(mPlayAnmiation ){
            mSeekBar.setExcessiveEffectProgress(progress);
        }
    }

    @Override
    public void setPlayerProgress(int index, float progress) {
        if(!mPlayAnmiation){
            mSeekBar.setPlayerProgress(index, progress);
        }
    }

    @Override
    public void setEntirePlayerProgress(String currPosition) {
        runOnUiThread(()->{
            mTvCurTime.setText(currPosition);
        });
    }

    private void displayShareDialog(String fileUrl, boolean vr360) {
        // The helper is made once; closing its dialog hides the border, shows the play icon and
        // restores the controls through showExportUI(false). Every call re-applies the file URL
        // and share settings before showing the dialog.
        if (mShareHelper == null) {
            mShareHelper = new ShareHelper(this, new ShareDialog.ShareDialogCallBack() {

                @Override
                public void gotoAppAlbum() {
                }

                @Override
                public void dismissDialog() {
                    mBorderProcess.setVisibility(View.INVISIBLE);
                    mBtnPlayIcon.setVisibility(View.VISIBLE);
                    mNoticeViewManager.removeAllViews();
                    showExportUI(false);
                }

                @Override
                public void share3DPhoto() {
                }
            });
        }
        mShareHelper.setShareType(0);
        mShareHelper.setVR360Mode(vr360);
        mShareHelper.setShareMode(ShareHelper.SHARE_SMALL_VIDEO_MODE);
        mShareHelper.setShareFileUrl(fileUrl);
        mShareHelper.setShowExportCompleteFlag(true);
        mShareHelper.show(ShareHelper.SHARE_VIDEO_MODE);
    }

    /**
     * The index must be valid for Constants.RES_RATIO_ARRAY, the icon array and the presenter's
     * RES_RATIO_ARRAY, since all three are read at that same index.
     */
    private void setRatio(int index){
        setMainViewRes(Constants.RES_RATIO_ARRAY[index]);
        mBtnAspectRatio.setImageSrc(mResRatioIconArray.getResourceId(index, 0));
        mPresenter.setAspectRatio(Load2DTemplatePresenter.RES_RATIO_ARRAY[index]);
    }

    /**
     * Width is fixed to the window width and height is width divided by ratio, truncated; for
     * example a width of 1080 gives 1080 at ratio 1.0 and 540 at ratio 2.0.
     */
    private void setMainViewRes(float ratio) {
        int maxWidth = Util.getWindowWidth(this);
        ViewGroup.LayoutParams layoutParams = mLayoutMainView.getLayoutParams();
        layoutParams.width = maxWidth;
        layoutParams.height = (int) (maxWidth / ratio);
        mLayoutMainView.setLayoutParams(layoutParams);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_load_2d_template;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity's own teardown.
        mPresenter.release();
        super.onDestroy();
    }

    /**
     * true hides every control, clears notices and shows the processing warning; false brings the
     * controls back, shows the border and clears notices.
     */
    public void showExportUI(boolean isExport) {
        if (isExport) {
            mBorderProcess.setVisibility(View.VISIBLE);
            mBtnBack.setVisibility(View.INVISIBLE);
            mBtnReset.setVisibility(View.INVISIBLE);
            mBtnSave.setVisibility(View.INVISIBLE);
            mBtnPlayIcon.setVisibility(View.INVISIBLE);
            mLayoutControlBar.setVisibility(View.INVISIBLE);
            mNoticeViewManager.removeAllViews();
            LogU.i("saveVideo11  --00");
            mNoticeViewManager.showWarning(getResources().getString(R.string.msg_video_processing));
        } else {
            mBorderProcess.setVisibility(View.VISIBLE);
            mLayoutControlBar.setVisibility(View.VISIBLE);
            mBtnBack.setVisibility(View.VISIBLE);
            mBtnReset.setVisibility(View.VISIBLE);
            mBtnSave.setVisibility(View.VISIBLE);
            mBtnPlayIcon.setVisibility(View.VISIBLE);
            mNoticeViewManager.removeAllViews();
        }
    }

}
