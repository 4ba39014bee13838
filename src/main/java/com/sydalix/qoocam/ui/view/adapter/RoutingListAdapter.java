/*
 * Shows a list of RoutingBean entries, each row with its SSID text and a delete button, and passes
 * delete taps to a registered listener. getView inflates a row or reuses one through the
 * ViewHolder kept in the view tag, then attaches a fresh InnerCartListener that carries that row's
 * position. A tap reaches IOnClickInnerChildViewListener.deleteRouting only after
 * setOnChildViewListener has been called. The adapter never changes the list itself, so removing
 * the entry is left to the listener.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.adapter.bean.RoutingBean;

import java.util.List;

public class RoutingListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, so changes the caller makes to this list show up in the next getCount and
     * getView calls.
     */
    private List<RoutingBean>   mListRouting;
    private IOnClickInnerChildViewListener mOnChildViewListener = null;

    public RoutingListAdapter(Context context,List<RoutingBean> list) {
        mContext = context;
        mListRouting = list;
    }

    @Override
    public int getCount() {
        return mListRouting.size();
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
        RoutingListAdapter.ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_wifi_item, null);
            holder = new RoutingListAdapter.ViewHolder();
            holder.tvWifiSsid = (TextView) convertView.findViewById(R.id.item_wifi_name);
            holder.tvWifiState = (TextView) convertView.findViewById(R.id.tv_wifi_state);
            holder.btnDelete = (Button) convertView.findViewById(R.id.routing_delete);
            convertView.setTag(holder);
        } else {
            holder = (RoutingListAdapter.ViewHolder) convertView.getTag();
        }

        // A new listener is set on every bind because a recycled row may now stand for another
        // position. Keeping the listener made at inflate time would report the old position.
        holder.btnDelete.setOnClickListener(new InnerCartListener(position));

        RoutingBean info = mListRouting.get(position);
        holder.tvWifiSsid.setText(info.wifiSSID);
        return convertView;

    }

    /**
     * Until this is called, taps on delete buttons are ignored.
     */
    public void setOnChildViewListener( IOnClickInnerChildViewListener onChildViewListener) {
        mOnChildViewListener = onChildViewListener;
    }

    public interface IOnClickInnerChildViewListener{
        /**
         * Receives the adapter position of the row whose delete button was tapped.
         */
        void deleteRouting(int position);
    }

    /**
     * 内部Button监听器
     */
    private class InnerCartListener implements View.OnClickListener {
        /**
         * Fixed when the row is bound and read back when the button is clicked.
         */
        private int mPosition;
        public InnerCartListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Only the delete button id is handled; a click from any other view does nothing.
            switch (v.getId()) {
                case R.id.routing_delete:// 删除
                    if (mOnChildViewListener != null) {
                        mOnChildViewListener.deleteRouting(mPosition);
                    }
                    break;
            }

        }
    }

    /**
     * 缓存的View
     */
    private class ViewHolder {
        TextView tvWifiSsid;
        TextView tvWifiState;
        Button   btnDelete;
    }

}
