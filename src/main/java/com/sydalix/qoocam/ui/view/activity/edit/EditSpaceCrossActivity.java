/*
 * Walks the user through a template edit over several media items in turn, then saves, exports and
 * replays the result. Step clicks go to the presenter, and when a media item has no steps left,
 * completeTheSteps either resets the seek bar and trim for the next item or starts saving once
 * editNextMedia reports there is none. The presenter reports back through the callback methods:
 * save progress, a finished save (which starts the next export stage) and allSaveComplete, which
 * stores the output path that onClickSave and startEffect later read. After preparExportUI, the
 * saved video plays on a loop in the overlay view after a 1.5 second delay.
 */
package com.sydalix.qoocam.ui.view.activity.edit;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.template.TemplateAdjustment;
import com.sydalix.qoocam.ui.presenter.activity.edit.EditSpaceCrossPresenter;
import com.sydalix.qoocam.ui.presenter.callback.EditSpaceCrossCallBack;
import com.sydalix.qoocam.ui.view.customview.AutoVideoView;
import com.sydalix.qoocam.ui.view.customview.BubbleView;
import com.sydalix.qoocam.ui.view.customview.VideoImageView;
import com.sydalix.qoocam.ui.view.dialog.SaveDialog;

public class EditSpaceCrossActivity extends LoadTemplateActivity implements EditSpaceCrossCallBack {

    /**
     * Holds the instance returned from createPresenter with its concrete type, so the multi-media
     * methods can be called on it without casts.
     */
    private EditSpaceCrossPresenter mRealPresenter = null;

    private BubbleView mBubbleView = null;

    private SaveDialog mLoadingDialog = null;

    /**
     * Output path set by allSaveComplete; onClickSave and startEffect read it, so both must run
     * after that callback.
     */
    private String mSavePath = null;

    private VideoImageView mVideoImageView = null;

    private AutoVideoView mVideoView = null;

    /**
     * Time in ms of the last click that finished a media item's steps; the starting value 0 lets
     * the first click through.
     */
    private long mLastTime = 0;

    @Override
    protected EditSpaceCrossPresenter createPresenter() {
        mRealPresenter = new EditSpaceCrossPresenter(this, this);
        return mRealPresenter;
    }

    @Override
    protected void initView() {
        super.initView();
        mBubbleView = (BubbleView) findViewById(R.id.template_bubble_view);
        mSeekBar.setTrimSwitch(true);
        mVideoImageView = (VideoImageView) findViewById(R.id.template_video_image);
        mVideoView = mVideoImageView.getAutoVideoView();
        mBtnSelectMusic.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * 切换到下一个素材；全部素材编辑完成时开始保存
     */
    @Override
    protected void completeTheSteps(View view) {
        // true means there is no further media to edit, so the guide bubble is hidden and saving
        // starts; false means the presenter moved to the next item, whose seek bar and trim are
        // reset and whose background is reloaded from its media URL.
        if (mRealPresenter.editNextMedia()) {
            showBubbleView(false, "");
            saveMedia();
        } else {
            mSeekBar.reset(true);
            resetTrim();
            mSeekBar.setSeekBarBg(this, mPresenter.getMeidaUrl());
            // The extra background loading runs only when the presenter reports isInputEqui.
            if (mPresenter.isInputEqui()) {
                startLoadSeekBarBg();
            }
        }
    }

    @Override
    public void showSavingFinish(String filePath) {
        // The finished file is handed to the presenter first, so that it is recorded before
        // startExport2DMedia begins the next export.
        mRealPresenter.exportComplete(filePath);
        LogU.i("save11  --55--");
        mRealPresenter.startExport2DMedia();
    }

    @Override
    public void setSavingPercent(int pencent) {
        // The raw percent is remapped by the presenter before it reaches the border progress bar,
        // so the bar does not show the callback value directly.
        mBorderProcess.setProgress(mRealPresenter.changeProgress(pencent));
    }

    @Override
    protected void showTips(int position, View view, TemplateAdjustment item) {
        String tips = item.getDescription().getLocaleDescription();
        // The first adjustment always shows the fixed trim notice instead of its own localized
        // description.
        if (position == 0) {
            tips = Util.getStringById(R.string.msg_trim_fix_video);
        }
        // Earlier notices are cleared so that only one warning is visible at a time.
        mNoticeViewManager.removeAllViews();
        mNoticeViewManager.showWarning(tips);
    }

    @Override
    protected void resetTrim() {
        // Microseconds are divided by 1,000,000 and truncated, so a 15,500,000 value becomes 15
        // and the seek bar cannot be trimmed below 15 s.
        int durationS = (int) (mVideoTemplate.getDurationus() / 1000 / 1000);
        //在多素材素材界面使用模板时长作为seekbar的最小值
        mSeekBar.setMiniDuration(durationS);
        if (mTvDuration != null) {
            mTvDuration.setText(durationS + "s");
        }
    }

    @Override
    public void allSaveComplete(final String saveFilePath) {
        mSavePath = saveFilePath;
        // UI changes are posted to the main thread because this callback's thread is not
        // guaranteed; mSavePath is set beforehand so the later UI code sees it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preparExportUI(mBtnDone);
            }
        });
        Util.refreshAlbum(saveFilePath);
        mExporting = false;

        // After 3 seconds the album is refreshed again and the file is registered in FileManager
        // as edited source.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Util.refreshAlbum(saveFilePath);
                FileManager.getInstance().changeFileList(saveFilePath, FileUtils.EDITED_SOURCE);
            }
        }, 3000);
    }

    /**
     * 为true时隐藏模板操作栏
     */
    @Override
    public void forbidSwitchRatio(boolean result) {
        // false leaves the action bar's visibility unchanged; it is never made visible again here.
        if (result) {
            mTemplateActionBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void updateEditTemplateStepsUI(int option, TemplateAdjustment item) {
        super.updateEditTemplateStepsUI(option, item);
        // Option 1 shows the guide bubble, with the start-joint text on the last media item and
        // the edit-next text otherwise; every other option hides it.
        if (option == 1) {
            String tips = Util.getStringById(R.string.str_edit_next);
            if (mRealPresenter.isLastOneMedia()) {
                tips = Util.getStringById(R.string.str_start_joint);
            }
            showBubbleView(true, tips);
        } else {
            showBubbleView(false, Util.getStringById(R.string.str_edit_next));
        }
    }

    @Override
    protected void onClickSave() {
        mLayoutHeader.setVisibility(View.INVISIBLE);
        shareToPlatform(mSavePath);
    }

    @Override
    protected void clickNextStep(View view) {
        long time = System.currentTimeMillis();
        // Example: if a media item's steps finished at t=10000 ms, a click at 12000 is dropped and
        // a click at 13000 is processed; mLastTime changes only when nextStep returns false.
        if (time - mLastTime < 3000) {
            return;
        } else if (!mPresenter.nextStep()) {
            // 当前素材的步骤已全部完成
            mLastTime = time;
            completeTheSteps(view);
        }
    }

    /**
     * 显示/隐藏 引导气泡
     *
     * @param show    true:显示; false:隐藏
     * @param content 内容
     */
    private void showBubbleView(boolean show, String content) {
        if (show) {
            mBubbleView.setVisibility(View.VISIBLE);
            mBubbleView.setContent(content);
        } else {
            mBubbleView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void preparExportUI(View view) {
        super.preparExportUI(view);
        mLayoutHeader.setVisibility(View.VISIBLE);
        mBtnPlayIcon.setVisibility(View.INVISIBLE);
        mBtnReset.setVisibility(View.INVISIBLE);
        // Playback of the saved file starts 1.5 s after the export UI is shown.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startEffect();
            }
        }, 1500);

    }


    @Override
    public void showLoadingDialog() {
        // The dialog is built once and reused; its message is set again on every show.
        if (mLoadingDialog == null) {
            SaveDialog.Builder builder = new SaveDialog.Builder(this);
            builder.setMessage(Util.getStringById(R.string.str_loading));
            mLoadingDialog = builder.create();
            mLoadingDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // A back-key press is consumed so the loading dialog cannot be dismissed by
                    // the user; other keys pass through.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        mLoadingDialog.setMessage(Util.getStringById(R.string.str_loading));
        mLoadingDialog.show();
    }

    @Override
    public void disLoadingDialog() {
        // Calling this when the dialog was never created or is already hidden does nothing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void startEffect() {
        mVideoImageView.setRatio(mPresenter.getRatio());
        mVideoImageView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = mVideoImageView.getLayoutParams();
        // The overlay takes the main view's layout height so that it covers the same area.
        params.height = mLayoutMainView.getLayoutParams().height;
        mVideoImageView.setLayoutParams(params);
        //播放停靠效果
        Uri uri = Uri.parse(mSavePath);
        mVideoView.setSource(uri);
        mVideoView.set_act(this);
        mVideoView.setNeedSeekPorgress(false);
        mVideoView.setLooping(true);
        mVideoView.setVoiceSwitch(true);
        mVideoView.startVideo();
    }

}
