/*
 * Renders ItemNoticeViewBean entries, each as a NoticeTextView set up with the bean's view type,
 * title and link text. One cancel callback, set through setCancelCallback, is shared by every row.
 * Each bean may carry its own link callback.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.adapter.bean.ItemNoticeViewBean;
import com.sydalix.qoocam.ui.view.customview.NoticeTextView;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater = null;
	private List<ItemNoticeViewBean> mListNoticeData = null;
	/**
	 * Shared by all rows and attached during binding. Set it before the list is shown, or call
	 * notifyDataSetChanged afterwards, so that rows already drawn receive it.
	 */
	private NoticeTextView.CancelCallback mCancelCallBack = null;

	public NotificationAdapter(Context context,
			List<ItemNoticeViewBean> listData) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mListNoticeData = listData;
	}

	public void setCancelCallback(NoticeTextView.CancelCallback cancelCallback) {
		mCancelCallBack = cancelCallback;
	}

	@Override
	public int getCount() {
		return mListNoticeData.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		View v;
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			v = View.inflate(mContext, R.layout.layout_notification, null);
			holder.layoutnotice = (NoticeTextView) v
					.findViewById(R.id.layout_notice);
			v.setTag(holder);
		} else {
			v = view;
			holder = (ViewHolder) v.getTag();
		}

		ItemNoticeViewBean noticeData = mListNoticeData.get(position);
		holder.layoutnotice.setViewType(noticeData.mViewType);
		holder.layoutnotice.setTitleText(noticeData.mTitleText);
		holder.layoutnotice.setLinkText(noticeData.mLinkText);
		// A link listener is attached only when the bean carries one. Otherwise setLinkListener is
		// not called for this bind.
		if (noticeData.mlinkCallback != null) {
			holder.layoutnotice.setLinkListener(noticeData.mlinkCallback);
		}
		// The cancel callback is passed on each bind, so rows drawn after setCancelCallback pick
		// it up.
		if (mCancelCallBack != null) {
			holder.layoutnotice.setCancelCallback(mCancelCallBack);
		}
		return v;
	}

	protected static class ViewHolder {
		NoticeTextView layoutnotice = null;
	}

}
