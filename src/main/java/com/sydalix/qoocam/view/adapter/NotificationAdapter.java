/*
 * Fills a ListView of notices, each a NoticeTextView configured from an ItemNoticeViewBean with
 * its type, title and link text. Link listeners come from each bean, while one cancel callback set
 * on the adapter is shared by every row.
 */
package com.sydalix.qoocam.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.view.adapter.bean.ItemNoticeViewBean;
import com.sydalix.qoocam.view.customview.NoticeTextView;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * Replaced by the constructor's list, which is read directly, so changes to it appear after
     * notifyDataSetChanged.
     */
    private List<ItemNoticeViewBean> mlistNoticeData = new ArrayList<ItemNoticeViewBean>();
    private NoticeTextView.CancelCallback mCancelCallBack = null;

    public NotificationAdapter(Context context, List<ItemNoticeViewBean> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mlistNoticeData = data;
    }

    /**
     * Takes effect on rows bound after the call, since getView attaches it during binding.
     */
    public void setCancelCallback(NoticeTextView.CancelCallback cancelCallBack) {
        this.mCancelCallBack = cancelCallBack;
    }

    @Override
    public int getCount() {
        return mlistNoticeData.size();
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
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.layout_notification, null);
            holder.layoutnotice = (NoticeTextView) convertView.findViewById(R.id.layout_notice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A reused view gets type and texts set again for the new bean.
        ItemNoticeViewBean node = mlistNoticeData.get(position);
        holder.layoutnotice.setViewType(node.mViewType);
        holder.layoutnotice.setTitleText(node.mTitleText);
        holder.layoutnotice.setLinkText(node.mLinkText);
        // A listener is attached only when the bean has one.
        if (node.mlinkCallback != null) {
            holder.layoutnotice.setLinkListener(node.mlinkCallback);
        }
        if (mCancelCallBack != null) {
            holder.layoutnotice.setCancelCallback(mCancelCallBack);
        }
        return convertView;
    }

    protected static class ViewHolder {
        NoticeTextView layoutnotice;
    }
}
