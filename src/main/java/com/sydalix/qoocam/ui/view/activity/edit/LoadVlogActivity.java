/*
 * Shows a vlog being generated by the presenter: its cover thumbnail, a progress border and, once
 * the presenter reports a finished file, a share flow. The presenter feeds the screen through
 * showVlogThumbnail, updateProgress and shareMedia, and receives the onResume and onDestroy
 * lifecycle calls. The hardware back key is swallowed, so the screen can be left only through the
 * back button's confirm dialog. That path stops generation, waits 3 seconds behind a waiting
 * dialog that cannot be cancelled if generation did not succeed, and then starts the camera
 * preview.
 */
package com.sydalix.qoocam.ui.view.activity.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.share.ShareHelper;
import com.sydalix.qoocam.ui.presenter.activity.edit.LoadVlogPresenter;
import com.sydalix.qoocam.ui.presenter.callback.LoadVlogCallBack;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.activity.home.StartCameraPreview;
import com.sydalix.qoocam.ui.view.customview.BorderProcess;
import com.sydalix.qoocam.ui.view.dialog.ShareDialog;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;
import com.sydalix.qoocam.ui.view.viewutil.NoticeViewManager;

public class LoadVlogActivity extends BaseActivity<LoadVlogCallBack, LoadVlogPresenter> implements LoadVlogCallBack {


    private Button
            mBtnback = null;
    private ImageView mImgThumbnail = null;
    private BorderProcess mBorderProcess = null;
    private StyleDialog mCloseConfirmDialog = null;
    private NoticeViewManager mNoticeViewManager = null;
    private ShareHelper mShareHelper = null;
    private View mMainView = null;
    private Button mBtnShare = null;
    /**
     * URL of the last exported file; it stays null until shareMedia runs, and share-button clicks
     * are ignored while it is null.
     */
    private String mShareMediaUrl = null;
    private WaitingDialog mWaitingDialog = null;
    /**
     * Runs the delayed return to camera preview in backActivity.
     */
    private Handler mHandler = new Handler();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_load_vlog;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }

    @Override
    protected void initView() {
        mBtnback = (Button) findViewById(R.id.vlog_back_button);
        mBtnShare = (Button) findViewById(R.id.vlog_share);
        mImgThumbnail = (ImageView) findViewById(R.id.vlog_thumbnail);
        mBorderProcess = (BorderProcess) findViewById(R.id.vlog_process_border);
        mMainView = findViewById(R.id.layout_main_view);
        // Kept hidden until shareMedia reveals it after an export.
        mBtnShare.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        mNoticeViewManager = new NoticeViewManager(this, (ListView) findViewById(R.id.lv_noticetion));
        // Sizes the preview area from the presenter's resolution ratio.
        setMainViewSize(mPresenter.getResolutionRatio());
    }

    @Override
    protected void setListener() {
        mBtnback.setOnClickListener(view->showCloseConfirmDialog());
        mBtnShare.setOnClickListener(view->{
                // Re-running shareMedia with the stored URL reopens the share dialog; it also
                // resets the progress border and refreshes the album again.
                if (mShareMediaUrl != null) {
                    shareMedia(mShareMediaUrl);
                }
        });

    }

    @Override
    protected LoadVlogPresenter createPresenter() {
        return new LoadVlogPresenter(this);
    }



    @Override
    public void showVlogThumbnail(Bitmap coverBitmap) {
        mImgThumbnail.setImageBitmap(coverBitmap);
    }

    @Override
    public void updateProgress(float progress) {
        mBorderProcess.setProgress(progress);
    }

    @Override
    public void shareMedia(String mediaUrl) {
        // Reveals the share button, remembers the URL, resets the border and refreshes the album
        // so the file becomes visible to other apps.
        mBtnShare.setVisibility(View.VISIBLE);
        this.mShareMediaUrl = mediaUrl;
        if (mBorderProcess != null)
            mBorderProcess.setProgress(0);
        //scan file
        FileUtils.refreshAlbum(this, mediaUrl);
        // The helper is created once, so the export-success notice shows only on the first call.
        if (mShareHelper == null) {
            mShareHelper = new ShareHelper(this, new ShareDialog.ShareDialogCallBack() {

                @Override
                public void gotoAppAlbum() {
                }

                @Override
                public void dismissDialog() {
                }

                @Override
                public void share3DPhoto() {
                }
            });

            if (mNoticeViewManager != null) {
                mNoticeViewManager.showSuccess(Util.getStringById(R.string.export_success_warning));
            }
        }
        mShareHelper.setShareFileUrl(mediaUrl);
        mShareHelper.setShareMode(ShareHelper.SHARE_VIDEO_MODE);
        mShareHelper.setShareType(0);

        // A frame taken from the exported file becomes the share cover.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(mediaUrl);
        Bitmap coverBitmap = mmr.getFrameAtTime();
        mShareHelper.setCoverBitmap(false, coverBitmap);

        mShareHelper.setNoticeView((ListView) findViewById(R.id.lv_noticetion));
        mShareHelper.show(ShareHelper.SHARE_PICTURE_MODE);
    }

    private void backActivity() {
        // Generation is stopped first. If it had not succeeded, the return waits 3000 ms behind a
        // waiting dialog; otherwise it is still posted, but with no delay.
        mPresenter.stopVlog();
        int stopSleepTime = 0;
        if (!mPresenter.isVlogGenerateSussess()) {
            stopSleepTime = 3000;
            showWaitDialog(Util.getStringById(R.string.processing));
        }
        mHandler.postDelayed(()->{
            if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                mWaitingDialog.dismiss();
            }
            StartCameraPreview cameraPreview = new StartCameraPreview(this);
            cameraPreview.startPreview();
        }, stopSleepTime);
    }

    private void showWaitDialog(String msg) {
        // Created once; its key listener consumes back-key presses, so the dialog stays up until
        // backActivity dismisses it. The title is updated on every call.
        if (mWaitingDialog == null) {
            mWaitingDialog = new WaitingDialog(LoadVlogActivity.this);
            mWaitingDialog.setOnKeyListener((dialog, keyCode, event)->{
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            });
        }
        mWaitingDialog.setTitleText(msg);
        mWaitingDialog.show();
    }

    /**
     * Opens the given activity and finishes this one, so it is not left on the back stack.
     */
    private void startActivity(Class<?> intentActivity) {
        Intent intent = new Intent(this, intentActivity);
        startActivity(intent);
        finish();
    }

    private void showCloseConfirmDialog() {
        if (mCloseConfirmDialog == null) {
            mCloseConfirmDialog = new StyleDialog(this, false);
            mCloseConfirmDialog.setMsg(getResources().getString(R.string.close_confirm));
            mCloseConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {

                @Override
                public void onClickOk() {
                    backActivity();
                }

                @Override
                public void onClickCancel() {
                    mCloseConfirmDialog.dismiss();
                }

            });
        }
        mCloseConfirmDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogU.d("onKeyDown " + keyCode + " event= " + event);
        // The back key is consumed, so leaving goes only through the confirm dialog; all other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setMainViewSize(double ratio) {
        if (mMainView == null) return;
        LogU.d("ratio " + ratio);
        // Assumes the main view's parent is a RelativeLayout; otherwise the cast throws.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMainView.getLayoutParams();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = Util.getScreenSize();
        int screenW = screenSize.x;
        int screenH = screenSize.y;

        // Portrait fits the width: on a 1080x1920 screen with ratio 16/9 the view becomes
        // 1080x607. Otherwise, including a square screen, it fits the height: on 1920x1080 with
        // ratio 1.5 it becomes 1620x1080.
        if (screenW < screenH) {
            lp.width = screenW;
            lp.height = (int) (lp.width / ratio);
        } else {
            lp.width = (int) (screenH * ratio);
            lp.height = screenH;
        }
        LogU.d("viewport w " + lp.width + " h= " + lp.height + " left " + lp.leftMargin + " top " + lp.topMargin);
        mMainView.setLayoutParams(lp);
    }
}
