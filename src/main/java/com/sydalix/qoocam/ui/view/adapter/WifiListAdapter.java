/*
 * Lists CameraInfo entries as rows showing a name, a camera icon, a busy status and a connected
 * mark. getView reuses rows through a ViewHolder in the tag. An entry with cameraType -1 shows the
 * "none" string with no icon. Any other entry shows its model and SSID, an icon chosen by SSID
 * prefix and type, and the connected mark when its SSID equals the name given to
 * setConnectWifiName. notifyDataSetChanged is posted through ThreadUtils.runOnUiThread.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalix.common.util.StringUtil;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.ui.presenter.activity.connect.bean.CameraInfo;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {

    private Context mContext;
    private List<CameraInfo> mListCamera;
    /**
     * SSID of the current connection; while it is null, no row shows the connected mark. Rows pick
     * up a new value only when they are next bound.
     */
    private String mConnectedWifiName = null;

    public WifiListAdapter(Context context, List<CameraInfo> list) {
        mContext = context;
        mListCamera = list;
    }

    @Override
    public int getCount() {
        return mListCamera.size();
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
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_wifi_list_item, null);
            holder = new ViewHolder();
            holder.tvWifiName = (TextView) convertView.findViewById(R.id.text_ssid);
            holder.ivCameraIcon = (ImageView) convertView.findViewById(R.id.img_wifi);
            holder.imgConnected = (ImageView) convertView.findViewById(R.id.img_connected);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_camera_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CameraInfo cameraInfo = mListCamera.get(position);
        // A cameraType of -1 marks a placeholder entry that is shown as the "none" string with its
        // icon hidden.
        if (cameraInfo.cameraType == -1) {
            holder.tvWifiName.setText(Util.getStringById(R.string.str_none));
            holder.ivCameraIcon.setVisibility(View.GONE);
        } else {
            holder.ivCameraIcon.setVisibility(View.VISIBLE);
            String ssid = cameraInfo.ssid;
            String model = cameraInfo.model;
            // Model "M1" with SSID "Net" shows "M1：Net", using a full-width colon. An empty model
            // shows the SSID alone.
            holder.tvWifiName.setText(StringUtil.isEmpty(model)?ssid:(model+"："+ssid));
            holder.tvStatus.setText(getConnectStatus(cameraInfo.monopolize));

            // && binds tighter than ||, so this reads as (ssid is non-null and starts with the
            // prefix) or type 1. The uppercase copy makes the prefix match case-insensitive, so
            // "Qoocam 8k-1" matches. Type 2 gets its own icon, and every other entry gets the
            // default icon.
            if (ssid != null && ssid.toUpperCase().startsWith("QOOCAM 8K") ||
                    cameraInfo.cameraType == 1) {

                holder.ivCameraIcon.setImageResource(R.drawable.icon_qoocam8k);
            } else if (cameraInfo.cameraType == 2) {
                holder.ivCameraIcon.setImageResource(R.drawable.search_ego_black);
            } else {
                holder.ivCameraIcon.setImageResource(R.drawable.pic_qoo);
            }

            // An exact, case-sensitive match of the SSID shows the mark. INVISIBLE rather than
            // GONE keeps the row layout the same width.
            if (mConnectedWifiName != null && mConnectedWifiName.equals(ssid))
                holder.imgConnected.setVisibility(View.VISIBLE);
            else
                holder.imgConnected.setVisibility(View.INVISIBLE);
        }
        return convertView;

    }

    @Override
    public void notifyDataSetChanged() {
        ThreadUtils.runOnUiThread(()->{
            // The base notification always runs on the UI thread, whichever thread calls this
            // method.
            super.notifyDataSetChanged();
        });
    }

    public void setConnectWifiName(String wifiName) {
        mConnectedWifiName = wifiName;
    }

    private String getConnectStatus(boolean monopolize) {
        // The busy string when the camera is monopolized, otherwise an empty status.
        return monopolize ? Util.getStringById(R.string.camera_status_busy) : "";
    }

    /**
     * 缓存的View
     */
    private class ViewHolder {
        TextView  tvWifiName;
        ImageView ivCameraIcon;
        ImageView imgConnected;
        TextView  tvStatus;
    }

}
