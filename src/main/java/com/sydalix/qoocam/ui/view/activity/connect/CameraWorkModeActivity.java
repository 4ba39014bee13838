/*
 * Shows the two wireless modes, hotspot at list position 0 and routing at position 1, and marks
 * the camera's current mode as read from the global WirelessConnectHolder. List positions double
 * as mode values. Choosing routing opens RoutingModeActivity. Choosing hotspot asks for
 * confirmation and, if a camera is connected, sends changeCameraWifiMode("ap"). On a non-negative
 * result it disconnects the camera, clears the STA flag and opens SelectWifiActivity on the UI
 * thread, closing this screen.
 */
package com.sydalix.qoocam.ui.view.activity.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sydalix.camera.ICommandCallBack;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.ui.presenter.activity.setting.holder.BaseParamsSetHolder;
import com.sydalix.qoocam.ui.presenter.activity.setting.holder.WirelessConnectHolder;
import com.sydalix.qoocam.ui.view.adapter.bean.ItemSettingBean;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;

import java.util.ArrayList;
import java.util.List;

public class CameraWorkModeActivity extends AppCompatActivity {

    /**
     * These values equal the row positions built in ListSelectAdapter and are compared with
     * mCurSelectMode.
     */
    private static final int STA_MODE = 1;
    private static final int AP_MODE = 0;
    private ListView mLvCameraMode = null;

    private List<ItemSettingBean> mListSettingItems = null;

    /**
     * Stays 0, hotspot mode, when no WirelessConnectHolder is available.
     */
    private int mCurSelectMode = 0;
    private StyleDialog mChangeModeConfirmDialog = null;

    private final static int CAMERA_WORK_MODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_work_mode);
        initView();
        initData();
    }

    private void initView() {
        mLvCameraMode = (ListView) findViewById(R.id.list_wireless_mode);
    }

    private void initData() {
        //查询当前模式
        BaseParamsSetHolder holder = GlobalSetting.getInstance().getParamsSetHolder();
        if (holder != null && holder instanceof WirelessConnectHolder) {
            mCurSelectMode = ((WirelessConnectHolder) holder).getCameraWorkMode();
        }
        ListSelectAdapter adapter = new ListSelectAdapter(this);
        mLvCameraMode.setAdapter(adapter);

        mLvCameraMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the mode that is already current does nothing.
                if (mCurSelectMode == position) {
                    return;
                }
                switch (position) {
                    case AP_MODE:
                        showChangeModeConfirmDialog();
                        break;
                    case STA_MODE:
                        // mCurSelectMode is not changed here; the marks reflect the value read in
                        // initData.
                        startRoutingModeActivity();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void startRoutingModeActivity() {
        Intent intent = new Intent(this, RoutingModeActivity.class);
        startActivity(intent);
    }

    public void onBackClick(View v) {
        finish();
    }

    private void showChangeModeConfirmDialog() {
        // The dialog and its callback are built once and reused on later taps.
        if (mChangeModeConfirmDialog == null) {
            mChangeModeConfirmDialog = new StyleDialog(this, true);
            mChangeModeConfirmDialog.setAlertTitle(this.getResources().getString(R.string.change_wifi_mode));
            mChangeModeConfirmDialog.setMsg(this.getResources().getString(R.string.change_mode_content));
            mChangeModeConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onClickOk() {
                    // With no connected camera, pressing OK sends nothing.
                    if (CameraManager.getInstance().checkCameraConnect()) {
                        CameraManager.getInstance().getCamera().changeCameraWifiMode("ap", new ICommandCallBack() {
                            @Override
                            public void onResult(int resultCode, float progress, Object obj) {
                                // Any non-negative result counts as success; a negative result
                                // leaves this screen unchanged.
                                if (resultCode >=0) {
                                    startWifiActivity();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onClickCancel() {

                }
            });
        }
        mChangeModeConfirmDialog.show();
    }

    /**
     * Runs inside the command callback, which may be off the UI thread, so the disconnect and flag
     * change happen on the calling thread and only the activity switch is posted to the UI thread.
     */
    private void startWifiActivity() {
        CameraManager.getInstance().getCamera().disConnect();
        GlobalSetting.getInstance().setStaModeEnable(false);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(CameraWorkModeActivity.this, SelectWifiActivity.class);
                intent.putExtra("scan_sta_camera",false);
                startActivity(intent);
                finish();
            }
        });
    }


    private class ListSelectAdapter extends BaseAdapter {

        private Context mContext;
        private List<String> listMode = new ArrayList<>();

        public ListSelectAdapter(Context context) {
            mContext = context;
            // The order of these adds fixes the positions: hotspot 0 (AP_MODE), routing 1
            // (STA_MODE).
            listMode.add(Util.getStringById(R.string.str_hot_spot_mode));
            listMode.add(Util.getStringById(R.string.str_routing_mode));
        }

        @Override
        public int getCount() {
            return listMode.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.layout_camera_work_mode_item, null);
                holder.imgSelectIcon = (ImageView) convertView.findViewById(R.id.mode_select_icon);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.mode_item_name);
                holder.imgClick = (ImageView) convertView.findViewById(R.id.btn_clickIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The click arrow shows only on the routing row while hotspot is current; for example
            // mCurSelectMode 0 shows it on row 1, and mCurSelectMode 1 hides it on both rows.
            if (position == AP_MODE) {
                holder.imgClick.setVisibility(View.INVISIBLE);
            } else {
                if (mCurSelectMode == STA_MODE) {
                    holder.imgClick.setVisibility(View.INVISIBLE);
                } else {
                    holder.imgClick.setVisibility(View.VISIBLE);
                }
            }
            // The select icon marks the single row whose position equals the current mode.
            if (position == mCurSelectMode) {
                holder.imgSelectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.imgSelectIcon.setVisibility(View.INVISIBLE);
            }

            holder.tvTitle.setText(listMode.get(position));
            return convertView;
        }

        public class ViewHolder {
            public ImageView imgSelectIcon;
            public ImageView imgClick;
            public TextView tvTitle;
        }
    }
}
