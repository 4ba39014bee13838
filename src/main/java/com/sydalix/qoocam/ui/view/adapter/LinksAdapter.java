/*
 * Shows link titles in a list, one row per LinkBean, and reuses recycled rows through a ViewHolder
 * kept in each row's tag.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.adapter.bean.LinkBean;

import java.util.List;

public class LinksAdapter extends BaseAdapter {

	private List<LinkBean> mlinks;
	private Context mContext = null;
	
	public LinksAdapter(Context context ,List<LinkBean> links) {
		this.mlinks = links;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mlinks.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Keeps the title TextView so that a recycled row does not need another findViewById.
	 */
	private class ViewHolder {
		public TextView linkTitle = null;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View v;
		ViewHolder holder;
		// A null view means there is no row to recycle, so an item_link row is inflated and its
		// holder stored as the tag. Otherwise the holder is read back from that tag.
		if (view == null) {
			holder = new ViewHolder();
			v = View.inflate(mContext, R.layout.item_link, null);
			holder.linkTitle = (TextView) v.findViewById(R.id.item_link_name);
			v.setTag(holder);
		} else {
			v = view;
			holder = (ViewHolder) v.getTag();
		}

		holder.linkTitle.setText(mlinks.get(position).linkName);
		return v;
	}

}
