/*
 * Lists cameras already found by a wireless scan, taken from the global WirelessConnectHolder, by
 * serial number, and connects to the one the user taps in STA mode. A tap stores the camera IP and
 * STA flag in GlobalSetting, shows a waiting dialog and starts CameraConnectNew with a callback.
 * The callback only posts a success or failure message to mHandler, which runs on the main thread.
 * Success opens PreviewActivityNew and closes this list; failure clears the STA flag and dismisses
 * the dialog.
 */
package com.sydalix.qoocam.ui.view.activity.connect;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sydalix.common.util.ScanDeviceTool;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.camera.connect.CameraConnectNew;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.ui.presenter.activity.setting.holder.BaseParamsSetHolder;
import com.sydalix.qoocam.ui.presenter.activity.setting.holder.WirelessConnectHolder;
import com.sydalix.qoocam.ui.view.activity.player.PreviewActivityNew;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class CameraListActivity extends AppCompatActivity {
    /**
     * Message codes handled by mHandler.
     */
    private static final int CAMERA_CONNECT_SUCCESS = 100;
    private static final int CAMERA_CONNECT_FAILURE = 101;
    private static final int CAMERA_CONNECT_TIMEOUT = 102;
    private static final int STA_MODE = 1;
    private static final int AP_MODE = 0;

    private static final int MAX_TIME_OUT = 1000 * 20;

    private ListView mLvCameraList = null;
    private WaitingDialog mProgressdlg = null;

    /**
     * Starts empty so the adapter works when no scan holder exists; initData may replace it with
     * the holder's list before the adapter and click listener are created, so both read that same
     * list object.
     */
    List<ScanDeviceTool.DeviceInfo> deviceInfoList = new ArrayList<>();

    private GlobalSetting mGlobalSetting = null;

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread, so results posted from connection callbacks are handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CAMERA_CONNECT_SUCCESS:
                    // Keeps the STA flag and drops any pending timeout message before moving on to
                    // the preview.
                    mGlobalSetting.setStaModeEnable(true);
                    mHandler.removeMessages(CAMERA_CONNECT_TIMEOUT);
                    startPreviewActivity();
                    break;
                case CAMERA_CONNECT_FAILURE:
                    // Undoes the STA flag that connectCamera set before the attempt.
                    mGlobalSetting.setStaModeEnable(false);
                    mHandler.removeMessages(CAMERA_CONNECT_TIMEOUT);
                    if (null != mProgressdlg) {
                        mProgressdlg.dismiss();
                    }
                    break;
                case CAMERA_CONNECT_TIMEOUT:
                    // A timeout is turned into a failure message, so both end in the same cleanup
                    // branch.
                    mHandler.sendEmptyMessage(CAMERA_CONNECT_FAILURE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_list);
        initView();
        initData();
    }

    private void initView() {
        mLvCameraList = (ListView) findViewById(R.id.list_camera);
    }

    private void initData() {
        mGlobalSetting = GlobalSetting.getInstance();
        BaseParamsSetHolder holder = GlobalSetting.getInstance().getParamsSetHolder();
        // Only a WirelessConnectHolder carries a scanned device list; with any other holder, or
        // none, the list stays empty and no rows are shown.
        if (holder != null && holder instanceof WirelessConnectHolder) {
            deviceInfoList = ((WirelessConnectHolder) holder).getListDevice();
        }
        ListSelectAdapter adapter = new ListSelectAdapter(this, deviceInfoList);
        mLvCameraList.setAdapter(adapter);

        mLvCameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter displays, so row n connects to device
                // n's Ip.
                connectCamera(deviceInfoList.get(position).Ip);
            }
        });
    }

    private void connectCamera(String cameraIp) {
        showWaitDialog();
        // The STA flag and camera IP are stored globally before the connection starts; a failure
        // resets the flag in mHandler.
        mGlobalSetting.setStaModeEnable(true);
        mGlobalSetting.setCameraStaIp(cameraIp);
        mGlobalSetting.setCommonEquipmentType(1);

        CameraConnectNew.getInstance().ConnectCamera(new CameraConnectNew.IConnectCallBack() {
            @Override
            public void handleMsg(int result, String msg, int param) {
                // Result 0 counts as success and any other code as failure; the callback only
                // posts messages, so all UI work stays in mHandler.
                if (result == 0) {
                    mHandler.sendEmptyMessage(CAMERA_CONNECT_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(CAMERA_CONNECT_FAILURE);
                }
            }
        }, 257);
    }

    public void onBackClick(View v) {
        finish();
    }

    public void onCameraListBackClick(View v) {
        finish();
    }

    private void showWaitDialog() {
        // Built once and reused on later connection attempts.
        if (null == mProgressdlg) {
            mProgressdlg = new WaitingDialog(this);
            mProgressdlg.setTitleText(getResources().getString(R.string.Connecting));
            mProgressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    // Only key-down events are handled, so one back press acts once rather than on
                    // both down and up.
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Hands the back key to the activity's own back handling instead of only
                        // closing the dialog.
                        onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        }

        if (null != mProgressdlg) {
            mProgressdlg.show(); // 显示等待框
        }
    }

    private void startPreviewActivity() {
        Intent intent = new Intent(this, PreviewActivityNew.class);
        startActivity(intent);
        // Finishing removes this list from the back stack, so leaving the preview does not return
        // here.
        finish();
    }

    /**
     * Read-only adapter over the device list passed in, one row per device.
     */
    private class ListSelectAdapter extends BaseAdapter {

        private Context mContext;
        private List<ScanDeviceTool.DeviceInfo> mListCamera;

        public ListSelectAdapter(Context context, List<ScanDeviceTool.DeviceInfo> listCamera) {
            mContext = context;
            mListCamera = listCamera;
        }

        @Override
        public int getCount() {
            return mListCamera.size();
        }

        @Override
        public Object getItem(int position) {
            // The click listener reads deviceInfoList directly, so it does not go through getItem
            // or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.layout_camera_item, null);
                holder.tvCameraName = (TextView) convertView.findViewById(R.id.item_camera_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows show the device's sn; the Ip field is used only when a row is clicked.
            holder.tvCameraName.setText(mListCamera.get(position).sn);
            return convertView;
        }

        private class ViewHolder {
            public TextView tvCameraName;
        }
    }
}
