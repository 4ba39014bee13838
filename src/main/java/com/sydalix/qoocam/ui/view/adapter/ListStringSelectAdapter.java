/*
 * Lists an array of strings and gives one selected row a distinct text color. The other rows are
 * drawn white or black, depending on the flag given at construction. The three shorter
 * constructors all pass to the four-argument one, which defaults to black text and the
 * item_list_select layout. setSelectPosition moves the highlight and redraws the list.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

public class ListStringSelectAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mListData;
	/**
	 * Starts at 1, so the second row is highlighted until setSelectPosition is called. With a
	 * one-element array, no row is highlighted.
	 */
	private int mSelectPosition = 1;
	private boolean mNormalWhite = false;
	private int mItemLayoutId;

	public ListStringSelectAdapter(Context context, String[] listData) {
		this(context, listData, false, R.layout.item_list_select);
	}

	public ListStringSelectAdapter(Context context, String[] listData,
			int itemLayoutId) {
		this(context, listData, false, itemLayoutId);
	}

	public ListStringSelectAdapter(Context context, String[] listData,
			boolean normalWhite) {
		this(context, listData, normalWhite, R.layout.item_list_select);
	}

	public ListStringSelectAdapter(Context context, String[] listData,
			boolean normalWhite, int itemLayoutId) {
		this.mContext = context;
		this.mListData = listData;
		this.mNormalWhite = normalWhite;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mListData.length;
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
			// A custom layout must contain a TextView with id item_list_value, because the holder
			// looks it up by that id.
			v = View.inflate(mContext, mItemLayoutId, null);
			holder.itemValue = (TextView) v.findViewById(R.id.item_list_value);
			v.setTag(holder);
		} else {
			v = view;
			holder = (ViewHolder) v.getTag();
		}
		holder.itemValue.setText(mListData[position]);
		// The color is set on every bind, because a recycled row may still carry the highlight of
		// an earlier position.
		if (mSelectPosition == position) {
			holder.itemValue.setTextColor(Util
					.getColorById(R.color.resolution_item_color));
		} else {
			if (mNormalWhite) {
				holder.itemValue.setTextColor(Util.getColorById(R.color.white));
			} else {
				holder.itemValue.setTextColor(Util.getColorById(R.color.black));
			}
		}
		return v;
	}

	/**
	 * Redraws and returns true only when the position actually changes. Passing the current
	 * position returns false and does not redraw.
	 */
	public boolean setSelectPosition(int position) {
		if (mSelectPosition != position) {
			mSelectPosition = position;
			notifyDataSetChanged();
			return true;
		}
		return false;
	}

	protected static class ViewHolder {
		TextView itemValue = null;
	}
}
