/*
 * Shows camera SSIDs as list rows and marks the row whose SSID equals the name passed to
 * setConnectWifiName. The caller must call notifyDataSetChanged after setting the name for the
 * mark to move, since setConnectWifiName does not redraw.
 */
package com.sydalix.qoocam.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<String> mListCameraSSID = null;
    private String mConnectedWifiName = null;

    public WifiListAdapter(Context context,List<String> listCameraSSID) {

        mContext = context;
        mListCameraSSID = listCameraSSID;
    }

    @Override
    public int getCount() {
        return mListCameraSSID.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, and getItemId always returns 0, so callers must read the SSID from
        // their own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are recycled through the ViewHolder tag; ivCameraIcon is looked up but not changed
        // here.
        if(convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_wifi_list_item, null);
            holder = new ViewHolder();
            holder.tvWifiName = (TextView) convertView.findViewById(R.id.text_ssid);
            holder.ivCameraIcon = (ImageView) convertView.findViewById(R.id.img_wifi);
            holder.imgConnected = (ImageView) convertView.findViewById(R.id.img_connected);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvWifiName.setText(mListCameraSSID.get(position));
        LogU.d("curSSiD " + mConnectedWifiName + " i " + position + " ssid " + mListCameraSSID);
        // The comparison is exact and case-sensitive, and a null name leaves every row unmarked.
        // INVISIBLE keeps the icon's space in the row.
        if(mConnectedWifiName != null && mConnectedWifiName.equals(mListCameraSSID.get(position))){
            holder.imgConnected.setVisibility(View.VISIBLE);
        }else {
            holder.imgConnected.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public void setConnectWifiName(String connectWifiName) {
        mConnectedWifiName = connectWifiName;
    }

    private class ViewHolder{
        TextView tvWifiName;
        ImageView ivCameraIcon;
        ImageView imgConnected;
    }
}
