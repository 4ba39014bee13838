/*
 * A screen for choosing, adding or deleting the Wi-Fi network the camera should join. Data binding
 * inflates the layout and binds RoutingModeModel, and the list adapter shows that model's list of
 * saved routings. A tap on a list item asks to confirm switching the camera to that network, and
 * the adapter's child-view callback asks to confirm deleting one. The model reports results as
 * integer codes on mRoutingUIEvent. The activity turns these into opening
 * WaitCameraConnectActivity, showing a failure dialog or refreshing the list. Each dialog is built
 * once and reused.
 */
package com.sydalix.qoocam.ui.view.activity.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.databinding.ActivityRoutingModeBinding;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.ui.view.adapter.RoutingListAdapter;
import com.sydalix.qoocam.ui.view.adapter.bean.RoutingBean;
import com.sydalix.qoocam.ui.view.dialog.ShareStateDialog;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.viewmodel.RoutingModeModel;

/**
 * 自定义WIFI页面
 */
public class RoutingModeActivity extends AppCompatActivity {

    private ActivityRoutingModeBinding mRoutingModeBinding;

    private RoutingModeModel mRoutingModeModel;

    private RoutingListAdapter mRoutingListAdapter;

    private StyleDialog mChangeModeConfirmDialog;

    private StyleDialog mDeleteNetworkConfirmDialog;

    private ShareStateDialog mConnectFailedDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setListener();
    }

    private void initData() {
        // DataBindingUtil.setContentView both sets the layout and returns the binding, so every
        // binding access below depends on it running first.
        mRoutingModeBinding = DataBindingUtil.setContentView(this, R.layout.activity_routing_mode);
        // NewInstanceFactory builds the model through its no-argument constructor. The provider
        // returns the same instance for this activity across configuration changes.
        mRoutingModeModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(RoutingModeModel.class);
        mRoutingModeBinding.setViewModel(mRoutingModeModel);
        Util.changeStatusBar(this, R.color.white, true);

        // The adapter is given the model's list itself, so changes the model makes appear only
        // after the REFRESH_WIFI_LIST event calls notifyDataSetChanged.
        mRoutingListAdapter = new RoutingListAdapter(RoutingModeActivity.this, mRoutingModeModel.getListRoutings());
        mRoutingModeBinding.lvSavedWifi.setAdapter(mRoutingListAdapter);
        mRoutingModeBinding.etInputSsid.requestFocus();
    }


    private void setListener() {
        mRoutingListAdapter.setOnChildViewListener(position -> {
            showDeleteNetworkConfirmDialog(position);
        });

        mRoutingModeBinding.lvSavedWifi.setOnItemClickListener((parent, view, position, id) -> {
            showChangeModeConfirmDialog(position);
        });


        // Observing with this activity as lifecycle owner delivers events only while it is
        // started, and removes the observer when it is destroyed.
        mRoutingModeModel.mRoutingUIEvent.observe(this, integer -> {
            switch (integer) {
                case RoutingModeModel.SHOW_WAIT_CAMERA_CONNECT_UI:
                    startWaitCameraConnectActivity();
                    break;
                case RoutingModeModel.SHOW_WIFI_CONNECT_FAILURE:
                    showConnectCameraFailure(Util.getStringById(R.string.str_retry_hotspot));
                    break;
                case RoutingModeModel.SHOW_INPUT_PASSWORD_FAILURE:
                    showConnectCameraFailure(Util.getStringById(R.string.input_passwork_fail));
                    break;
                case RoutingModeModel.REFRESH_WIFI_LIST:
                    mRoutingListAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        });
    }

    private void startWaitCameraConnectActivity() {
        Intent waitCameraConnectIntent = new Intent(RoutingModeActivity.this, WaitCameraConnectActivity.class);
        // With no current routing, the wait screen is started without the SSID and password
        // extras.
        final RoutingBean curRouting = mRoutingModeModel.getCurRouting();
        if (curRouting != null) {
            waitCameraConnectIntent.putExtra("camera_wifi_ssid", curRouting.wifiSSID);
            waitCameraConnectIntent.putExtra("camera_wifi_password", curRouting.wifiPassword);
        }
        startActivity(waitCameraConnectIntent);
    }

    /**
     * position is the list index of a saved network, or -1 when called from remindAddNewHotSpot to
     * add a new one; onClickOk picks the model call by that sign.
     */
    private void showChangeModeConfirmDialog(final int position) {
        if (mChangeModeConfirmDialog == null) {
            mChangeModeConfirmDialog = new StyleDialog(this, true);
            mChangeModeConfirmDialog.setAlertTitle(getResources().getString(R.string.change_wifi_mode));
            mChangeModeConfirmDialog.setMsg(getResources().getString(R.string.change_mode_content));
        }

        // The title and message are set only on first creation, but the callback is replaced on
        // every call so it captures the current position.
        mChangeModeConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
            @Override
            public void onClickOk() {
                if (position >= 0) {
                    mRoutingModeModel.setWifiHostSpotForCamera(position);
                } else {
                    mRoutingModeModel.addWifiHotSpot();
                }
            }

            @Override
            public void onClickCancel() {
            }
        });

        mChangeModeConfirmDialog.show();
    }

    /**
     * 删除wifi网络确认框
     *
     * @param position 当前列表序号
     */
    private void showDeleteNetworkConfirmDialog(final int position) {
        if (mDeleteNetworkConfirmDialog == null) {
            mDeleteNetworkConfirmDialog = new StyleDialog(this, true);
            mDeleteNetworkConfirmDialog.setAlertTitle(getResources().getString(R.string.delete_network_info));
            mDeleteNetworkConfirmDialog.setMsg(getResources().getString(R.string.del_network_content));
        }

        // As above, the callback is rebound on each show so the delete targets the row the user
        // just pressed.
        mDeleteNetworkConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
            @Override
            public void onClickOk() {
                mRoutingModeModel.deleteWifiHostSpot(position);
            }

            @Override
            public void onClickCancel() {
            }
        });

        mDeleteNetworkConfirmDialog.show();
    }

    /**
     * 提示连接相机失败
     */
    private void showConnectCameraFailure(String failReason) {
        if (mConnectFailedDialog == null) {
            mConnectFailedDialog = new ShareStateDialog(this, 108);
            mConnectFailedDialog.setDialogTitle(Util.getStringById(R.string.connection_failed));
            mConnectFailedDialog.setBtnOkText(Util.getStringById(R.string.try_again));
            // Both buttons have empty callbacks here; the dialog only reports the failure.
            mConnectFailedDialog.setDialogCallback(new ShareStateDialog.DialogCallBack() {
                @Override
                public void onClickCancel() {

                }

                @Override
                public void onClickOk() {

                }
            });
        }
        // The message is set on every call, so the reused dialog shows the latest reason, either
        // the hotspot retry text or the wrong-password text.
        mConnectFailedDialog.setDialogMsg(failReason);
        mConnectFailedDialog.show();
    }


    /**
     * Takes a View so it can serve directly as a click handler.
     */
    public void onBackClick(View view) {
        finish();
    }

    /**
     * -1 selects the add-new-network branch in the confirm dialog.
     */
    public void remindAddNewHotSpot(View view) {
        showChangeModeConfirmDialog(-1);
    }
}
