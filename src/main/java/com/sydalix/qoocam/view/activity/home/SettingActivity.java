/*
 * Shows the settings screen: a list of camera settings built from the presenter's items by
 * CameraSettingAdapter, plus bottom-bar buttons that switch to the album, template, tutorial and
 * camera preview screens. The activity implements SettingCallBack, so SettingPresenter drives it
 * by asking for wait, progress and format dialogs, for the parameter editor of a tapped item, and
 * for a rebuilt list after a disconnect. Lifecycle events are forwarded to the presenter. Results
 * from the parameter editor are read back by calling setCallbackParameter. A password dialog,
 * reached by tapping the title quickly several times, changes global switches in GlobalSetting and
 * Constants.
 */
package com.sydalix.qoocam.view.activity.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotix.sbcapp.Tools.TimeTools;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.http.GoogleServiceManager;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.presenter.activity.home.SettingPresenter;
import com.sydalix.qoocam.presenter.callback.SettingCallBack;
import com.sydalix.qoocam.util.Constants;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.activity.BaseActivity;
import com.sydalix.qoocam.view.activity.connect.SelectWifiActivity;
import com.sydalix.qoocam.view.adapter.CameraSettingAdapter;
import com.sydalix.qoocam.view.dialog.ProgressDialog;
import com.sydalix.qoocam.view.dialog.StyleDialog;
import com.sydalix.qoocam.view.dialog.WaitingDialog;
import com.sydalix.qoocam.view.viewutil.NoticeViewManager;

public class SettingActivity extends BaseActivity<SettingCallBack, SettingPresenter> implements SettingCallBack {

    /**
     * Bundle keys under which startCameraParamsSetingActivity passes the item's value titles,
     * current selection, title and position to CameraParamsSetingActivity.
     */
    public final static String ARRY_DATA = "arry_data";
    public final static String CURRENT_SELECT_INDEX = "current_select_index";
    public final static String ITEM_TITLE = "item_title";
    public final static String ITEM_INDEX = "item_index";
    /**
     * Interval passed to TimeTools.isFastIntervalClick to decide whether a title tap continues the
     * current tap streak.
     */
    public final static int CLICK_INTERVAL_TIME = 500;
    /**
     * Number of fast taps in a row needed to open the password dialog.
     */
    public final static int SETTING_CLICK_COUNT = 5;
    /**
     * Request code for the parameter editor, matched in onActivityResult.
     */
    private static final int CAMERA_PARAMS_SETING_ACTIVITY_CALL_BACK = 11;

    private ListView mlvCameraList = null;
    private CameraSettingAdapter mAdapter = null;
    private Button mBtnAlbum = null;
    private Button mBtnSetting = null;
    private Button mBtnTempalte = null;
    private Button mBtnTutorails = null;
    private ImageButton mImgBtnCameraList = null;
    /**
     * Album type from the "AlbumType" extra. It is sent back when returning to the album screen
     * and reset to 0 when the camera disconnects.
     */
    private int mCurAlbumType = 0;
    /**
     * Gates showLossConnectDialog. It starts true, is set to true again in initData, and is then
     * overwritten only by setLossConnectDialogInvisible.
     */
    private boolean lossConnectDialogVisible = true;
    /**
     * Set to true only by setLossConnectDialogInvisible and never cleared in this class. Once set,
     * the camera button does nothing and disConnectedCamera keeps the current list.
     */
    private boolean IsUserDisConnected = false;
    private WaitingDialog mWaitingDialog = null;
    private StyleDialog mChooseFormatSdDialog = null;
    private NoticeViewManager mNoticeViewManager = null;
    private TextView mTvSettingTitle = null;
    private int mClickSettingCount = 0;
    private ProgressDialog mProgressDialog = null;

    @Override
    protected int getlayoutResourceId() {
        return R.layout.activity_setting;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initView() {
        mlvCameraList = (ListView) this.findViewById(R.id.camera_setting);
        mBtnAlbum = (Button) this.findViewById(R.id.btn_album);
        mImgBtnCameraList = (ImageButton) this.findViewById(R.id.img_camera_list);
        mBtnSetting = (Button) this.findViewById(R.id.btn_album_settings);
        mTvSettingTitle = (TextView) this.findViewById(R.id.setting_title);

        mBtnTempalte = (Button) this.findViewById(R.id.btn_sample);
        mBtnTutorails = (Button) this.findViewById(R.id.btn_tutorial);

        // Draws the settings tab in its selected state, since this screen is that tab.
        mBtnSetting.setSelected(true);
    }

    @Override
    protected void onResume() {
        mPresenter.onResume();

        super.onResume();
    }

    @Override
    protected void onStop() {

        // Closes the waiting dialog so it is not left open while the screen is hidden.
        dismissWaitDialog();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Only the waiting dialog is closed here, before the presenter is released.
        dismissAllDialog();
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void initData() {
        // Must exist before showFormatState or the password dialog run, since both post their
        // notices through it.
        mNoticeViewManager = new NoticeViewManager(this, (ListView) findViewById(R.id.lv_noticetion));
        lossConnectDialogVisible = true;
        mCurAlbumType = getIntent().getIntExtra("AlbumType", 0);
        // The adapter wraps the presenter's list. notifyDataSetChanged refreshes it in place,
        // while disConnectedCamera replaces it with a new adapter.
        mAdapter = new CameraSettingAdapter(this, mPresenter.getListSettingItems());
        mlvCameraList.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        // Tapping the title quickly SETTING_CLICK_COUNT times opens the hidden password dialog
        mTvSettingTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fast tap adds one and a slow tap resets the count to zero. For example, a slow
                // first tap leaves 0, and five quick follow-up taps reach 5 and open the dialog.
                if (TimeTools.isFastIntervalClick(CLICK_INTERVAL_TIME)) {
                    mClickSettingCount++;
                } else {
                    mClickSettingCount = 0;
                }
                if (mClickSettingCount == SETTING_CLICK_COUNT) {
                    // Reset so the next dialog needs a fresh streak of taps.
                    mClickSettingCount = 0;
                    showInputPasswordDiglog();
                }
            }
        });
        mlvCameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is passed on. The presenter decides what the item needs and
                // calls back into this activity for it.
                mPresenter.setSelected(position);
            }
        });
        mBtnAlbum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AlbumActivity.class);
                intent.putExtra("AlbumType", mCurAlbumType);
                startActivity(intent);
                // Passing 0, 0 switches tabs with no animation. finish() keeps the previous tab
                // out of the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mImgBtnCameraList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a user-initiated disconnect, the camera button is ignored.
                if (IsUserDisConnected) {
                    return;
                }

                // Goes to preview if a camera is connected, starts connecting when on a camera
                // Wi-Fi, or otherwise opens Wi-Fi selection.
                new StartCameraPreview(SettingActivity.this).startPreview();

            }
        });

        mBtnTempalte.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, TemplateActivity.class);
                // The template and tutorial buttons open the same TemplateActivity and differ only
                // in this flag.
                intent.putExtra("is_template_activity", true);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mBtnTutorails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, TemplateActivity.class);
                intent.putExtra("is_template_activity", false);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    public void disConnectedCamera() {
        // UI changes are posted with runOnUiThread, because this callback may arrive on another
        // thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                changeSettingIcon(false);
            }
        });
        // On a disconnect the user did not start, the presenter switches to its disconnected item
        // list. The adapter is rebuilt from that list and set on the UI thread, and the album type
        // falls back to 0.
        if (!IsUserDisConnected) {
            mPresenter.setQoocamDisConnected();
            mAdapter = new CameraSettingAdapter(this, mPresenter.getListSettingItems());
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mlvCameraList.setAdapter(mAdapter);
                }
            });
            mCurAlbumType = 0;
        }
    }

    @Override
    protected SettingPresenter createPresenter() {
        return new SettingPresenter(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back ends the whole process at once, so super.onKeyDown is never reached for
                // this key.
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void startCameraListActivity() {
        startActivity(new Intent(SettingActivity.this, SelectWifiActivity.class));
        // Finished so that back from Wi-Fi selection does not return here.
        finish();
    }

    @Override
    public void setLossConnectDialogInvisible(boolean lossConnectDialogVisible) {
        // Stores the given value unchanged and also marks the disconnect as user-initiated.
        this.lossConnectDialogVisible = lossConnectDialogVisible;
        IsUserDisConnected = true;
    }

    @Override
    protected void showLossConnectDialog() {
        // When the flag is false, the base class's lost-connection dialog is suppressed.
        if (lossConnectDialogVisible) {
            super.showLossConnectDialog();
        }
    }

    private void dismissAllDialog() {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }

    private void showConnectingDialog() {
        showWaitDialog(getResources().getString(R.string.status_connecting));
    }

    @Override
    public void showWaitDialog(String title) {
        // The dialog is created once and reused, and only its title changes between calls.
        if (mWaitingDialog == null) {
            mWaitingDialog = new WaitingDialog(this);
            mWaitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Only key-down is acted on, so one press is not handled twice.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    }

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Calls onBackPressed directly, which does not go through this activity's
                        // onKeyDown.
                        SettingActivity.this.onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        }
        mWaitingDialog.setTitleText(title);
        mWaitingDialog.show();
    }

    @Override
    public void dismissWaitDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }

    @Override
    public void showFormatState(boolean state, String errorTitle) {
        // The same text is shown as a success notice when state is true and as an error otherwise.
        if (state) {
            mNoticeViewManager.showSuccess(errorTitle);
        } else {
            mNoticeViewManager.showError(errorTitle);
        }
    }

    @Override
    public void showProgressDialog() {
        // Created once with the cache-clearing title. Progress is reset to 0 on every show so a
        // previous run's value does not linger.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitleText(getResources().getString(R.string.clear_cache));
            mProgressDialog.setProgress(0);
        }
        mProgressDialog.setProgress(0);
        mProgressDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void clearCacheProgress(float progress) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // The fraction is turned into a whole percent by truncation, so 0.375 becomes 37.
            // Updates are dropped unless the dialog is showing.
            mProgressDialog.setProgress((int) (progress * 100));
        }
    }

    @Override
    public void changeSettingIcon(boolean isRemind) {
        if (isRemind) {
            Drawable top = getResources().getDrawable(R.drawable.btn_setting_remind_sel);
            // setCompoundDrawables uses the drawable's bounds as they are, so bounds must be set
            // or the icon is not sized.
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            mBtnSetting.setCompoundDrawables(null, top, null, null);
        } else {
            Drawable top = getResources().getDrawable(R.drawable.btn_setting);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            mBtnSetting.setCompoundDrawables(null, top, null, null);
        }
    }

    @Override
    public void startCameraParamsSetingActivity(int settingItemPos, String title, int currentInde, String[] settingItemValueTitleParams) {
        Intent intentCameraParamsSetingActivity = new Intent(this, CameraParamsSetingActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt(ITEM_INDEX, settingItemPos);
        bundle.putString(ITEM_TITLE, title);

        bundle.putInt(CURRENT_SELECT_INDEX, currentInde);
        // The String[] of value titles is stored as a Serializable, which arrays are.
        bundle.putSerializable(ARRY_DATA, settingItemValueTitleParams);

        intentCameraParamsSetingActivity.putExtras(bundle);
        // The result comes back in onActivityResult under CAMERA_PARAMS_SETING_ACTIVITY_CALL_BACK.
        this.startActivityForResult(intentCameraParamsSetingActivity, CAMERA_PARAMS_SETING_ACTIVITY_CALL_BACK);

    }

    @Override
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showchooseFormatSdDialog() {
        // Built once. OK asks the presenter to format the SD card, and Cancel just closes the
        // dialog.
        if (mChooseFormatSdDialog == null) {
            mChooseFormatSdDialog = new StyleDialog(this, true);
            String msg = Util.getStringById(R.string.str_choose_format_sd);
            mChooseFormatSdDialog.setMsg(msg);
            mChooseFormatSdDialog.setAlertTitle(Util.getStringById(R.string.str_warning));
            mChooseFormatSdDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onclickOk() {
                    mPresenter.formatSd();
                }

                @Override
                public void onclickCancel() {

                }
            });
        }
        mChooseFormatSdDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_PARAMS_SETING_ACTIVITY_CALL_BACK) {
            // Runs for any result code, including cancel, and the returned Intent is not read
            // here.
            mPresenter.setCallbackParameter();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showInputPasswordDiglog() {
        final EditText et = new EditText(this);
        // Masks the typed text as a password.
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this).setTitle(Util.getStringById(R.string.str_input_password)).setView(et)
                .setPositiveButton(Util.getStringById(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (et != null) {
                            String password = et.getText().toString();
                            if (password != null) {
                                // Each known word changes one global switch (QR code generation,
                                // API id 0, 1 or 2, template editing) or signs out of Google, then
                                // shows a notice. Any other text shows the failure notice.
                                switch (password) {
                                    case "sharephoto":
                                        GlobalSetting.getInstance().setGenerateQrCode(true);
                                        mNoticeViewManager.showSuccess(Util.getStringById(R.string.str_input_password_success));
                                        break;

                                    case "apiprd":
                                        GlobalSetting.getInstance().setApiId(0);
                                        mNoticeViewManager.showSuccess("已成功切换到正式线");
                                        break;
                                    case "apitest":
                                        GlobalSetting.getInstance().setApiId(1);
                                        mNoticeViewManager.showSuccess("已成功切换到预发布线");
                                        break;
                                    case "testapi":
                                        GlobalSetting.getInstance().setApiId(2);
                                        mNoticeViewManager.showSuccess("已成功切换到测试线");
                                        break;
                                    case "template":
                                        Constants.EDIT_TEMPLATE_FILE = true;
                                        mNoticeViewManager.showSuccess("已成功打开模板编辑开关");
                                        break;
                                    case "google":
                                        mNoticeViewManager.showSuccess("Google 账户已退出");
                                        (new GoogleServiceManager(SettingActivity.this)).googleSignOut();
                                        break;
                                    default:
                                        mNoticeViewManager.showError(Util.getStringById(R.string.str_input_password_fail));
                                        break;
                                }
                            } else {
                                mNoticeViewManager.showError(Util.getStringById(R.string.str_input_password_fail));
                            }
                        }
                    }
                }).setNegativeButton(Util.getStringById(R.string.cancel), null).setCancelable(false).show();
    }
}
