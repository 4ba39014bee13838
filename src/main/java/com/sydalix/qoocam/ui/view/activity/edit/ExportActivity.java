/*
 * Previews the media to be exported in a render view and lets the user pick an export layout from
 * tabs, one per export pattern passed in the launch intent. Each tab choice is turned into a
 * presenter call that changes the preview mode, and the right title button asks the presenter to
 * export. The presenter reports back through the callback methods, which are posted to the UI
 * thread and show progress, success, failure, upload and share-code dialogs. Most dialogs are
 * built lazily on first use and then reused, so their texts and listeners are refreshed on each
 * show where they depend on the current call.
 */
package com.sydalix.qoocam.ui.view.activity.edit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.tabs.TabLayout;
import com.sydalix.bean.StateItem;
import com.sydalix.common.util.AppToast;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.common.util.TimeTools;
import com.sydalix.meidacore.view.RenderView;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;
import com.sydalix.qoocam.model.share.ExportParams;
import com.sydalix.qoocam.model.share.ExportPattern;
import com.sydalix.qoocam.model.share.ShareItem;
import com.sydalix.qoocam.model.update.CheckUpdateNew;
import com.sydalix.qoocam.model.util.AppUtil;
import com.sydalix.qoocam.ui.presenter.activity.edit.ExportPresenter;
import com.sydalix.qoocam.ui.presenter.callback.ExportCallback;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.activity.home.AccountActivity;
import com.sydalix.qoocam.ui.view.customview.CropRenderView;
import com.sydalix.qoocam.ui.view.dialog.ProgressDialog;
import com.sydalix.qoocam.ui.view.dialog.RadioButtonSelectConfirmDialog;
import com.sydalix.qoocam.ui.view.dialog.SaveDialog;
import com.sydalix.qoocam.ui.view.dialog.ShareCardDialogFragment;
import com.sydalix.qoocam.ui.view.dialog.ShareStateDialog;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 导出activity
 */

public class ExportActivity extends
        BaseActivity<ExportCallback, ExportPresenter> implements
        View.OnClickListener, TabLayout.OnTabSelectedListener,
        ExportCallback {

    /**
     * Intent extra keys written by newIntent and read back in initData; PLATFORM carries the share
     * target name, which is compared against ShareItem.Text constants and used as a key into the
     * share platform map.
     */
    public static final String EXPORT_PATTERNS = "exportPatterns";
    public static final String EXPORT_PARAMS = "exportParams";
    public static final String SHOW_TITLE = "showTitle";
    public static final String PLATFORM = "platform";

    private TextView titleTextValue;
    private TextView tvRightText;
    private Button titleTextBack;
    private TabLayout tabLayout;
    private CropRenderView renderView;
    private StyleDialog mConfirmDialog;
    /** 保存的dialog */
    private SaveDialog mWaitingDialog;
    private ArrayList<ExportPattern> exportPatterns = new ArrayList<>();
    private boolean showTitle;
    /**
     * Passed to showTransferDialog to decide what the shared progress dialog's Cancel button does:
     * EXPORT_PROGRESS_DIALOG cancels the export and records a click time; any other value cancels
     * the transfer.
     */
    public static final int EXPORT_PROGRESS_DIALOG = 1;
    public static final int TRANSFER_PROGRESS_DIALOG = 2;
    private ProgressDialog mTransferDialog;
    private ShareStateDialog mTransferSuccessDialog;
    private ShareStateDialog mTransferFailedDialog;
    private String mSharePlatform;
    private ShareStateDialog exportFinishDialog;//导出成功弹框
    private RenderView mSurfaceView;
    private ProgressDialog mUploadCloudProgressDialog = null;
    private StyleDialog mNoCancelDialog;
    private StyleDialog mHasTitleNoCancelDialog;
    private RadioButtonSelectConfirmDialog validityPeriodSelectDialog;
    /**
     * Holds the resource hash from the latest showSelectValidityPeriodDialog call, because that
     * dialog's OK listener is built only once and must read the current id when clicked.
     */
    private String validityPeriodId;
    private ShareStateDialog youtubeFinishDialog;

    /**
     * Always stores SHOW_TITLE as false, so an activity launched through this factory hides its
     * title; the true default in initData applies only when the extra is absent.
     */
    public static Intent newIntent(Activity context, String platform,
                                   ArrayList<ExportPattern> patterns, ExportParams exportParams) {
        Intent intent = new Intent(context, ExportActivity.class);
        intent.putParcelableArrayListExtra(EXPORT_PATTERNS, patterns);
        intent.putExtra(EXPORT_PARAMS, exportParams);
        intent.putExtra(SHOW_TITLE, false);
        intent.putExtra(PLATFORM, platform);
        return intent;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_export;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initView() {

        titleTextBack = findViewById(R.id.title_text_back);
        titleTextValue = findViewById(R.id.title_text_value);
        tvRightText = findViewById(R.id.tv_right_text);
        tabLayout = findViewById(R.id.tab_layout);
        renderView = findViewById(R.id.crop_render_view);
        // The GL client version is set on the inner render view here, before initData attaches the
        // presenter's renderer to the same view.
        mSurfaceView = renderView.getRenderView();
        mSurfaceView.setEGLContextClientVersion(2);
        titleTextValue.setVisibility(showTitle ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        // The presenter is given the intent and the render view first; a renderer is attached only
        // when the presenter provides one after init.
        mPresenter.init(getIntent(), renderView.getRenderView());
        if (mPresenter.getRender() != null)
            mSurfaceView.setRenderer(mPresenter.getRender());
        // Precondition: the pattern list must hold at least one entry, since initTabLayout
        // iterates it and selectShowModel(0) indexes its first element.
        exportPatterns = getIntent().getParcelableArrayListExtra(EXPORT_PATTERNS);
        showTitle = getIntent().getBooleanExtra(SHOW_TITLE, true);
        mSharePlatform = getIntent().getStringExtra(PLATFORM);
        initTabLayout();
        // The first added tab is selected by TabLayout while no listener is registered yet, so
        // onTabSelected does not fire for it and the first pattern's preview mode is applied
        // explicitly.
        selectShowModel(0);
    }

    @Override
    protected void setListener() {
        titleTextBack.setOnClickListener(this);
        tvRightText.setOnClickListener(this);
    }

    @Override
    protected ExportPresenter createPresenter() {
        return new ExportPresenter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPresenter.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPresenter.onStop();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.title_text_back) {
            finish();
        } else if (i == R.id.tv_right_text) {
            exportMedia();
        }
    }

    private void exportMedia() {
        // Repeated taps inside the fast-click window are ignored; the export Cancel button calls
        // TimeTools.setLastClickTime, which feeds this same check.
        if (TimeTools.isFastClick()) {
            return;
        }
        // Exporting to the EGO platform needs a connected camera; when it is not connected the
        // failure dialog is shown instead, and its Try again button re-enters this method.
        // mSharePlatform must be non-null here.
        if (mSharePlatform.equals(ShareItem.Text.EGO)
                && !CameraManager.getInstance().getCamera().isConnect()) {
            showTransferFailedDialog();
            return;
        }
        mPresenter.exportMedia();
    }

    private void initTabLayout() {
        // Tabs are added in list order, so a tab's position equals the index into exportPatterns
        // used by selectShowModel and uploadSuccess.
        for (int i = 0; i < exportPatterns.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(
                    exportPatterns.get(i).getName()));
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Each tab view wraps its text in width and fills the strip's height, with the label
            // centred.
            tab.view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            tab.view.setGravity(Gravity.CENTER);
        }
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void onTabUnselected(final TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(final TabLayout.Tab tab) {
        selectShowModel(tab.getPosition());
    }

    private void selectShowModel(final int position) {
        // Maps exportType 0 to 4 onto the presenter's preview modes; for example a pattern with
        // type 3 calls showParallelEye. Any other value calls nothing, leaving the previous mode
        // in place.
        final int exportType = exportPatterns.get(position).getExportType();
        if (0 == exportType) {
            mPresenter.showRight();
        } else if (1 == exportType) {
            mPresenter.showLeftRightMode();
        }

        else if (2 == exportType) {
            mPresenter.showHalfSize();
        } else if (3 == exportType) {
            mPresenter.showParallelEye();
        } else if (4 == exportType) {
            mPresenter.showTopAndBottom();
        }
    }

    @Override
    public void onTabReselected(final TabLayout.Tab tab) {

    }

    @Override
    public void showToast(final String toast) {
        // Posted to the UI thread because presenter callbacks may arrive on other threads.
        runOnUiThread(() -> AppToast.show(getApplicationContext(), toast,
                2000));
    }

    @Override
    public void exportSuccess(String path) {
        dismissDialog(mTransferDialog);
        // The finish dialog is shown for the platform name stored at launch.
        runOnUiThread(() -> showExportFinishDialog(mSharePlatform));
    }

    @Override
    public void exportYoutubeSuccess(String id) {
        dismissDialog(mTransferDialog);
        runOnUiThread(() -> {
            if (youtubeFinishDialog == null) {
                // Built once with its texts; later successes only show it again.
                youtubeFinishDialog = new ShareStateDialog(ExportActivity.this, 109, false);
                youtubeFinishDialog.setDialogTitle(Util.getStringById(R.string.str_completed));
                youtubeFinishDialog.setBtnOkText(Util.getStringById(R.string.str_ok));
                youtubeFinishDialog.setDialogMsg(Util.getStringById(R.string.youtube_upload_tips));
            }
            youtubeFinishDialog.show();
        });
    }

    private void showHasTitleNoCancelDialog(String title, String msg, String ok) {
        if (mHasTitleNoCancelDialog == null) {
            mHasTitleNoCancelDialog = new StyleDialog(this, false, StyleDialog.REMINDER_STYLE, true);
        }
        mHasTitleNoCancelDialog.setAlertTitle(title);
        mHasTitleNoCancelDialog.setMsg(msg);
        mHasTitleNoCancelDialog.setOkMsg(ok);
        mHasTitleNoCancelDialog.show();
    }


    private boolean hasEnoughCapacity(StateItem stateItem, String firmwareFilename) {
        Long length = FileUtils.getLength(new File(CheckUpdateNew.getInstance().getFirmwareLocalpath()));
        Log.d("hasEnoughCapacity", length + "kb");
        return stateItem.sdcardRemainCapacity > length;
    }

    private void showExportFinishDialog(String string) {
        if (exportFinishDialog == null) {
            // Title and texts are formatted with the platform name given on the first call only;
            // later calls reuse them.
            exportFinishDialog = new ShareStateDialog(ExportActivity.this, 107, true);
            exportFinishDialog.setDialogTitle(Util.getStringById(R.string.str_completed));
            String str = String.format(Util.getStringById(R.string.share_video_reminder), string);
            String ok = String.format(Util.getStringById(R.string.str_open), string);
            exportFinishDialog.setBtnCancelText(Util.getStringById(R.string.cancel));
            exportFinishDialog.setBtnOkText(ok);
            exportFinishDialog.setDialogMsg(str);

        }
        // The callback is replaced on every call, so OK acts on the platform passed this time even
        // though the texts were fixed on first creation.
        exportFinishDialog.setDialogCallback(new ShareStateDialog.DialogCallBack() {
            @Override
            public void onClickOk() {
                // The platform map is initialised before the lookup; the platform name is used as
                // key to get the package to open, and a missing key yields null.
                ShareItem.SharePlatform.initSharePlatformMap();
                startActivityByPackage(ShareItem.SharePlatform.getSharePlatform().get(string), string);
            }

            @Override
            public void onClickCancel() {

            }
        });
        exportFinishDialog.show();
    }

    @Override
    public void showLoadingDialog() {
        runOnUiThread(() -> showWaitDialog(getResources().getString(R.string.saving)));
    }

    /**
     * 显示一个没有取消按钮的等待对话框
     *
     * @param msg 要显示的文字
     */
    public void showWaitDialog(String msg) {
        if (mWaitingDialog == null) {
            mWaitingDialog = new SaveDialog.Builder(this).create();
            // Returns true only for a BACK key press going down, so the back key cannot close the
            // waiting dialog; other keys are left to the default handling.
            mWaitingDialog.setOnKeyListener((dialog, keyCode, event) -> event.getAction() == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_BACK);
        }
        mWaitingDialog.setMessage(msg);
        mWaitingDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        // The dismiss itself is posted to the UI thread; nothing happens when the dialog was never
        // created or the activity is finishing.
        if (mWaitingDialog != null && !isFinishing()) {
            runOnUiThread(() -> mWaitingDialog.dismiss());
        }
    }

    public void startActivityByPackage(String packageName, String platformName) {
        // The album target opens the gallery intent only when a package name was found; every
        // other case launches the package if installed, or shows a not-installed toast.
        if (null != packageName) {
            if (platformName.equals(ShareItem.Text.ALBUM)) {
                Intent intent = AppUtil.getGalleryIntent(this);
                startActivity(intent);
                return;
            }
        }
        if (Util.isAppInstalled(packageName)) {
            startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
        } else {
            ToastUtils.showLong(getResources().getString(R.string.share_app_not_installed));
        }
    }

    @Override
    public void dismissTransferDialog() {
        runOnUiThread(() -> dismissDialog(mTransferDialog));
    }

    @Override
    public void setTransferProgress(final int percentage) {
        runOnUiThread(() -> {
            // Progress updates are dropped while the transfer dialog is absent or hidden.
            if (null != mTransferDialog && mTransferDialog.isShowing())
                mTransferDialog.setProgress(percentage);
        });
    }


    @Override
    public void showTransferDialog(final int percentage, final int dialogType, String param) {
        runOnUiThread(() -> {
            // One progress dialog serves both export and transfer; its title and Cancel listener
            // are replaced on every call, so Cancel always matches the latest dialogType.
            if (mTransferDialog == null) {
                        mTransferDialog = new ProgressDialog(ExportActivity.this);
                        mTransferDialog.setButtonText(Util.getStringById(R.string.cancel));
                        mTransferDialog.setProgress(0);
            }
            mTransferDialog.setTitleText(param);
            mTransferDialog.setButtonListener(() -> {
                        if (dialogType == EXPORT_PROGRESS_DIALOG) {
                            TimeTools.setLastClickTime();
                            mPresenter.cancelExport();
                        } else {
                            mPresenter.cancelTransfer();
                        }
            });
            // A failure dialog left open from an earlier attempt is closed before progress is
            // shown again.
            dismissDialog(mTransferFailedDialog);
            // showDialog only shows the dialog when it is not already showing, so repeated calls
            // just update the title and progress.
            mTransferDialog.setProgress(percentage);
            showDialog(mTransferDialog);
        });
    }

    @Override
    public void showTransferFailedDialog() {
        // Posted through ThreadUtils because this method is also called from exportMedia on the UI
        // thread as well as from presenter callbacks.
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mTransferDialog) {
                    mTransferDialog.dismiss();
                }
                if (null == mTransferFailedDialog) {
                    mTransferFailedDialog = new ShareStateDialog(
                            ExportActivity.this, 108, false);
                    mTransferFailedDialog.setDialogTitle(Util
                            .getStringById(R.string.Transfer_failed));
                    mTransferFailedDialog.setDialogMsg(getResources().getString(
                            R.string.video_exporting_failure));
                    mTransferFailedDialog.setBtnOkText(Util.getStringById(R.string.try_again));
                    mTransferFailedDialog
                            .setDialogCallback(new ShareStateDialog.DialogCallBack() {

                                @Override
                                public void onClickOk() {
                                    // Try again goes through exportMedia, so the fast-click and
                                    // camera connection checks run again before the presenter
                                    // exports.
                                    exportMedia();
                                }

                                @Override
                                public void onClickCancel() {
                                }
                            });
                }
                dismissDialog(mTransferDialog);
                showDialog(mTransferFailedDialog);
            }
        });
    }

    @Override
    public void showTransferSuccessDialog() {
        runOnUiThread(() -> {
            // An open success dialog is closed first; showDialog then shows it again only if it is
            // not showing.
            if (mTransferSuccessDialog != null) {
                mTransferSuccessDialog.dismiss();
            }
            if (mTransferSuccessDialog == null) {
                mTransferSuccessDialog = new ShareStateDialog(this,
                        107);
                mTransferSuccessDialog.setDialogTitle(Util
                        .getStringById(R.string.export_finish));
                mTransferSuccessDialog.setDialogMsg("");
                mTransferSuccessDialog.setBtnOkText(getResources().getString(R.string.str_ok));
            }
            dismissDialog(mTransferDialog);
            showDialog(mTransferSuccessDialog);
        });
    }

    /**
     * Dismiss and show are skipped for a null dialog, one already in the target state, or a
     * finishing activity.
     */
    private void dismissDialog(Dialog dialog) {
        if (null != dialog && dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
    }

    private void showDialog(Dialog dialog) {
        if (null != dialog && !dialog.isShowing() && !isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void showUploadCloudProgressDialog() {
        runOnUiThread(() -> {
            // The upload progress dialog replaces the transfer success dialog and starts again
            // from 0 on each upload.
            dismissDialog(mTransferSuccessDialog);
            if (mUploadCloudProgressDialog == null) {
                mUploadCloudProgressDialog = new ProgressDialog(this);
                mUploadCloudProgressDialog.setTitleText(getResources().getString(R.string.str_uploading));
                mUploadCloudProgressDialog.setButtonText(getResources().getString(R.string.cancel));
                // Cancel first closes the progress dialog through showUploadDialogFinish with
                // success false, which shows no success message, and then asks the presenter to
                // cancel the upload.
                mUploadCloudProgressDialog.setButtonListener(() -> {
                    showUploadDialogFinish(false, "", 0);
                    mPresenter.cancelUpload();
                });
            }
            mUploadCloudProgressDialog.setProgress(0);
            mUploadCloudProgressDialog.show();
        });
    }

    @Override
    public void showUploadDialogFinish(final boolean success, final String id, final int type) {
        runOnUiThread(() -> {
            dismissDialog(mUploadCloudProgressDialog);
            // On failure only the progress dialog is closed; nothing else is shown here.
            if (success) {
                uploadSuccess(id, type);
            }
        });
    }

    public void uploadSuccess(String id, final int type) {
        runOnUiThread(() -> {
            dismissDialog(mUploadCloudProgressDialog);
            // Type 1 leads to a confirm dialog offering to share; any other type just shows a
            // plain upload successful notice.
            if (type == 1) {
                showNoTitleConfirmDialog(getString(R.string.upload_successful), getString(R.string.p2p_go_share), new StyleDialog.DialogOkCallBack() {
                    @Override
                    public void onClickOk() {
                        // The currently selected tab's pattern decides the path: export type 1
                        // asks for a validity period first, while other types request a pin code
                        // with only the resource hash and index 0.
                        if (exportPatterns.get(tabLayout.getSelectedTabPosition()).getExportType() == 1) {
                            showSelectValidityPeriodDialog(id);
                        } else {
                            Map<String, Object> params = new HashMap<>();
                            params.put("resource_hash", id);
                            mPresenter.loadPinCodeImpl(params, 0);
                        }
                    }
                });
            } else {
                if (mNoCancelDialog == null) {
                    mNoCancelDialog = new StyleDialog(this, false, StyleDialog.REMINDER_STYLE, false);
                }
                mNoCancelDialog.setMsg(getString(R.string.upload_successful));
                mNoCancelDialog.setOkMsg(getString(R.string.str_ok));
                mNoCancelDialog.show();
            }
        });
    }

    private void showNoTitleConfirmDialog(String title, String ok, StyleDialog.DialogCallBack callBack) {
        // The confirm dialog is reused, and its message, buttons and callback are overwritten on
        // each call.
        if (mConfirmDialog == null) {
            mConfirmDialog = new StyleDialog(this, false);
        }
        mConfirmDialog.setMsg(title);
        mConfirmDialog.setOkMsg(ok);
        mConfirmDialog.setCancelMsg(getString(R.string.cancel));
        mConfirmDialog.setCallBack(callBack);
        mConfirmDialog.show();
    }

    @Override
    public void showShareCardDialog(String id) {
        // An empty or null id shows no share card and only closes the loading dialog.
        if (!TextUtils.isEmpty(id)) {
            ShareCardDialogFragment.newInstance(id).show(getSupportFragmentManager(), "share card");
        } else {
            dismissLoadingDialog();
        }
    }

    @Override
    public void setUploadDialogPercent(double percent) {
        runOnUiThread(() -> {
            if (mUploadCloudProgressDialog != null && mUploadCloudProgressDialog.isShowing()) {
                // The percent arrives as a fraction and is scaled to whole percent with
                // truncation, for example 0.375 becomes 37.
                mUploadCloudProgressDialog.setProgress((int) (percent * 100));
            }
        });
    }

    @Override
    public void gotoLogin() {
        // The toast is posted and the account screen is started on top; this activity is not
        // finished.
        showToast(getString(R.string.plz_login_expired_login_again));
        startActivity(new Intent(this, AccountActivity.class));
    }

    private void showSelectValidityPeriodDialog(String id) {
        validityPeriodId = id;
        if (validityPeriodSelectDialog == null) {
            String[] str = {getString(R.string.share_one_hour), getString(R.string.share_one_day),
                    getString(R.string.share_seven_day), getString(R.string.share_one_month)};
            // The dialog and its OK listener are built once. The listener reads the dialog's
            // current selection, password switch and the id stored by the latest call at click
            // time.
            validityPeriodSelectDialog = new RadioButtonSelectConfirmDialog(ExportActivity.this);
            validityPeriodSelectDialog.setData(str);
            validityPeriodSelectDialog.setTitle(getString(R.string.sharing_code));
            validityPeriodSelectDialog.setOkMsg(getString(R.string.str_ok));
            validityPeriodSelectDialog.setCancelMsg(getResources().getString(R.string.back));
            validityPeriodSelectDialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected row becomes a duration in seconds: 0 gives 3600 (one hour), 1
                    // gives 86400, 2 gives 604800, 3 gives 2592000 (30 days); any other index
                    // leaves 0.
                    int index = validityPeriodSelectDialog.getSelectedPosition();
                    int duration = 0;
                    switch (index) {
                        case 0:
                            duration = 3600;
                            break;
                        case 1:
                            duration = 3600 * 24;
                            break;
                        case 2:
                            duration = 3600 * 24 * 7;
                            break;
                        case 3:
                            duration = 3600 * 24 * 30;
                            break;
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("resource_hash", validityPeriodId);
                    params.put("duration", duration);
                    params.put("add_psw", validityPeriodSelectDialog.getCreatePassWord());
                    // The selected index is passed with the params so the presenter gets both the
                    // duration and the row chosen.
                    mPresenter.loadPinCodeImpl(params, index);
                    Log.d("lzh", "set index" + index);
                }
            });
        }
        // Each show restores the saved period index and password switch from settings before the
        // dialog appears.
        int index = SettingSharedPreferences.getInt("share_time");
        boolean pas = SettingSharedPreferences.getBoolean("share_password", false);
        validityPeriodSelectDialog.setSelectIndex(index);
        validityPeriodSelectDialog.setSwitchCheck(pas);
        validityPeriodSelectDialog.show();
    }

    private String getDurationText(int duration) {
        if (duration == 3600) {
            return getResources().getString(R.string.share_one_hour);
        } else if (duration == 3600 * 24) {
            return getResources().getString(R.string.share_one_day);
        } else if (duration == 3600 * 24 * 7) {
            return getResources().getString(R.string.share_seven_day);
        } else if (duration == 3600 * 24 * 30) {
            return getResources().getString(R.string.share_one_month);
        }
        return "";
    }
}
