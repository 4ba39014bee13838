/*
 * Shows one second-level camera settings list whose rows and tap behaviour come from a holder that
 * SetHolderFactory picks using the "item_index" extra. onCreate calls initView, initData and
 * setListener in that order, so the views exist before the adapter and listeners are attached to
 * them. The holder drives the screen through the IViewCallBack installed in setSetCallBack.
 * Through it, the holder asks for list refreshes, child screens and dialogs, and reports when
 * camera data has loaded so the waiting dialog can close. Row taps go straight to the holder, and
 * a camera disconnect event closes the activity through finishSelf.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalix.camera.ICameraEventCallBack;
import com.sydalix.camera.KDEvent;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.ui.presenter.activity.setting.holder.BaseParamsSetHolder;
import com.sydalix.qoocam.ui.presenter.activity.setting.holder.ISetParamsCallBack;
import com.sydalix.qoocam.ui.presenter.activity.setting.holder.IViewCallBack;
import com.sydalix.qoocam.ui.presenter.activity.setting.holder.SetHolderFactory;
import com.sydalix.qoocam.ui.view.activity.connect.CameraWorkModeActivity;
import com.sydalix.qoocam.ui.view.adapter.CameraSettingAdapter;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;
import com.sydalix.qoocam.ui.view.viewutil.NoticeViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级设置界面
 */
public class SecondSettingActivity extends Activity {
    private Button mBtnBack = null;
    private TextView mTvTitle = null;
    private ListView mLvSetting = null;
    /**
     * Supplies both the row data and the reaction to taps; it is null when the factory returns no
     * holder for the given index, and the list setup, the callbacks and the tap handler check for
     * that.
     */
    private BaseParamsSetHolder mHolder = null;
    private CameraSettingAdapter mAdapter = null;
    private WaitingDialog mWaitingDialog = null;
    private StyleDialog mChooseFormatSdDialog = null;
    private NoticeViewManager mNoticeViewManager = null;
    /**
     * Request code that lets onActivityResult recognise a return from CameraParamsSettingActivity.
     */
    private static final int CAMERA_PARAMS_SETTING_ACTIVITY_CALL_BACK = 11;

    //提示窗口
    private StyleDialog mWirelessInfoDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_setting);
        Util.changeStatusBar(this, android.R.color.white, true);
        initView();
        initData();
        setListener();
    }

    protected void initView() {
        mBtnBack = (Button) findViewById(R.id.second_set_title_back);
        mTvTitle = (TextView) findViewById(R.id.second_set_title_value);
        mLvSetting = (ListView) findViewById(R.id.list_second_set_params);
    }

    /**
     * Order matters here: the holder must exist before prepareData can ask whether to wait and
     * before setSetCallBack can attach to it, and the adapter is built only after both steps.
     */
    protected void initData() {
        mNoticeViewManager = new NoticeViewManager(this, (ListView) findViewById(R.id.lv_noticetion));
        Intent intent = getIntent();
        int type = intent.getIntExtra("item_index", 0);
        mHolder = SetHolderFactory.getParamsSetHolderByType(type);

        prepareData();

        setSetCallBack();

        // With no holder, the list is bound to an empty ArrayList, so the screen shows only its
        // title.
        List listData = new ArrayList();
        if (mHolder != null) {
            listData = mHolder.getListSettingItems();
        }
        mAdapter = new CameraSettingAdapter(this, listData);
        mLvSetting.setAdapter(mAdapter);

        String title = intent.getStringExtra("item_title");
        mTvTitle.setText(title);
        // The disconnect listener is only registered when a camera is connected at startup;
        // onDestroy unregisters it either way.
        if (CameraManager.getInstance().checkCameraConnect()) {
            CameraManager.getInstance().registerCameraEventCallBack(mCameraEventCallBack);
        }
    }
    /**
     * Receives every camera manager event, but only the disconnect event is acted on here.
     */
    private ICameraEventCallBack mCameraEventCallBack = (eventId, args) -> {
        // 22: camera connection lost
        if (eventId == KDEvent.EVENT_DISCONNECT) {
            finishSelf();
        }
    };

    /**
     * Set by the first finishSelf call, so repeated disconnect events call finish() at most once.
     */
    boolean mStoped = false;
    private void finishSelf() {
        if (mStoped) {
            return;
        }
        mStoped = true;
        finish();
    }

    /**
     * 准备数据
     */
    private void prepareData() {
        // Holders that must fetch values from the camera show a processing dialog here;
        // loadCameraDataComplete closes it once the data arrives.
        if (mHolder != null && mHolder.needWaitCallBack()) {
            String msg = Util.getStringById(R.string.processing);
            showWaitDialog(msg);
        }
    }

    /**
     * Creates the waiting dialog on first use and reuses it afterwards; each call only replaces
     * the text and shows the dialog again.
     */
    public void showWaitDialog(String msg) {
        if (mWaitingDialog == null) {
            mWaitingDialog = new WaitingDialog(this);
            mWaitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // A back key press while the dialog is up is passed to the activity's
                    // onBackPressed, so the user can still leave; key-up events and other keys
                    // fall through to the dialog.
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return false;// 只监听按键按下
                    if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听系统后退键
                        onBackPressed();
                        return true;
                    }
                    return false;
                }

            });
        }
        mWaitingDialog.setTitleText(msg);
        mWaitingDialog.show();
    }

    private void setSetCallBack() {
        if (mHolder != null) {
            mHolder.setViewCallBack(new IViewCallBack() {

                @Override
                public void notifyData() {
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void startChildParamsSetActivity() {
                    startParamsSetActivity();
                }

                @Override
                public void startGyroCorrectionView() {
                    startImuCalibrateActivity();
                }

                @Override
                public void startPrivacyPolicyActivity() {
                    startPrivacyPolicy();
                }

                @Override
                public void startServiceAgreementActivity() {
                    startServiceAgreement();
                }

                @Override
                public void loadCameraDataComplete(boolean success) {
                  // The completion is posted to the UI thread because it may not arrive on the
                  // main thread; the success flag is not used, so the dialog closes in both
                  // outcomes.
                  ThreadUtils.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                              // Any exception from dismiss is printed and then ignored, so a
                              // failed dismissal does not end the callback with an error.
                              try {
                                  mWaitingDialog.dismiss();
                              } catch (Exception e) {
                                  e.printStackTrace();
                              }
                          }
                      }
                  });
                }

                @Override
                public void startFormatUI(String msg) {
                    showChooseFormatSdDialog(msg);
                }

                @Override
                public void showWirelessInfo(String msg) {
                    showWirelessInfoDialog(msg);
                }

                @Override
                public void startCameraWorkModeActivity() {
                    SecondSettingActivity.this.startActivity(new Intent(SecondSettingActivity.this, CameraWorkModeActivity.class));
                }

                @Override
                public void startPanoBottomLogoActivity(int type) {
                    Intent intent = new Intent(SecondSettingActivity.this, EditBottomLogoActivity.class);
                    intent.putExtra("logo_apply_type", type);
                    SecondSettingActivity.this.startActivity(intent);
                }

            });
        }
    }

    /**
     * 提示功能的对话框
     */
    private void showWirelessInfoDialog(String msg) {
        // The dialog and its fixed title are built once; the left gravity and the message are
        // reapplied on every call.
        if (mWirelessInfoDialog == null) {
            mWirelessInfoDialog = new StyleDialog(this, StyleDialog.REMINDER_STYLE,
                    true);
            String title = Util.getStringById(R.string.str_wireless_info);
            mWirelessInfoDialog.setAlertTitle(title);
        }
        mWirelessInfoDialog.setTextGravity(Gravity.LEFT);
        mWirelessInfoDialog.setMsg(msg);
        mWirelessInfoDialog.show();
    }



    /**
     * sdSize is substituted into the str_choose_format_sd format string with String.format before
     * the warning dialog is shown.
     */
    public void showChooseFormatSdDialog(String sdSize) {
        if (mChooseFormatSdDialog == null) {
            mChooseFormatSdDialog = new StyleDialog(SecondSettingActivity.this, true);
            String title = Util.getStringById(R.string.str_warning);
            mChooseFormatSdDialog.setAlertTitle(title);
            mChooseFormatSdDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onClickOk() {
                    // Confirming shows the waiting dialog, then asks the holder to apply child
                    // selection 0; its result reaches showFormatState, which closes the waiting
                    // dialog and shows the success or failure text.
                    String msg = Util.getStringById(R.string.str_formating);
                    showWaitDialog(msg);
                    mHolder.setChildSelected(0, new ISetParamsCallBack() {

                        @Override
                        public void setParamsSuccess() {
                            String msg = Util.getStringById(R.string.str_format_success);
                            showFormatState(true, msg);
                        }

                        @Override
                        public void setParamsFailure() {
                            String msg = Util.getStringById(R.string.str_format_fail);
                            showFormatState(false, msg);
                        }
                    });
                }

                @Override
                public void onClickCancel() {
                    // nothing to do.
                }
            });
        }
        String msg = Util.getStringById(R.string.str_choose_format_sd);
        msg = String.format(msg, sdSize);
        mChooseFormatSdDialog.setMsg(msg);
        mChooseFormatSdDialog.show();
    }

    /**
     * Posted to the UI thread because the holder's result callback may run elsewhere; the waiting
     * dialog is closed before the notice appears in the notice list.
     */
    public void showFormatState(final boolean success, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                    mWaitingDialog.dismiss();
                }
                if (success) {
                    mNoticeViewManager.showSuccess(msg);
                } else {
                    mNoticeViewManager.showError(msg);
                }
            }
        });

    }

    /**
     * 设置监听
     */
    protected void setListener() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mHolder != null) {
                    // The holder decides what a tap does: it may change a value, refresh the list,
                    // or open a child screen or dialog through the view callback.
                    mHolder.setSelected(position);
                }
            }
        });
    }

    private void startServiceAgreement() {
        Intent intent = new Intent(this, PrivacyActivity.class);
        // The extra value 100 separates this request from startPrivacyPolicy, which sends 101 to
        // the same PrivacyActivity.
        intent.putExtra("privacy_agreement", 100);
        startActivity(intent);
    }

    private void startImuCalibrateActivity() {
        Intent intent = new Intent(this, ImuCalibrateActivity.class);
        startActivity(intent);
    }

    private void startPrivacyPolicy() {
        Intent intent = new Intent(this, PrivacyActivity.class);
        intent.putExtra("privacy_agreement", 101);
        startActivity(intent);
    }

    private void startParamsSetActivity() {
        Intent intent = new Intent(this, CameraParamsSettingActivity.class);
        // Started for a result so that onActivityResult can refresh this list when the child
        // screen closes.
        startActivityForResult(intent, CAMERA_PARAMS_SETTING_ACTIVITY_CALL_BACK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the parameter screen refreshes the rows, whatever the result code,
        // because a value chosen there may change what this list shows.
        if (requestCode == CAMERA_PARAMS_SETTING_ACTIVITY_CALL_BACK) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistration runs even when initData never registered the listener because no camera
        // was connected.
        CameraManager.getInstance().unregisterCameraEventCallBack(mCameraEventCallBack);
    }

}
