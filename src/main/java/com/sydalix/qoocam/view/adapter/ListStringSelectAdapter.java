/*
 * Single-choice string list for a ListView: each row shows one entry of the array, with the
 * selected entry drawn in the highlight colour and the others in white or black. setSelectPosition
 * moves the highlight and redraws only when the index actually changes.
 */
package com.sydalix.qoocam.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.util.Util;

/**
 * List single select module.
 */
public class ListStringSelectAdapter extends BaseAdapter {
    private final static int ITEM_LAYOUT = R.layout.item_list_select;

    private String[] mListData = null;
    private Context mContext = null;
    /**
     * Starts at 1, so the second entry is highlighted until setSelectPosition is called.
     */
    private int mSelectPosition = 1;
    /**
     * Despite the constructor parameter's name, true gives white unselected text and false gives
     * black.
     */
    private boolean mNormalWhite = true;
    /**
     * The layout must contain a TextView with id item_list_value, which getView looks up.
     */
    private int mItemLayoutId = -1;

    /**
     * @param context         context
     * @param data            all list content.
     * @param normalColorBlue if true, then all no select item color is white.
     * @param itemLayout      item layout.
     */
    public ListStringSelectAdapter(Context context, String[] data, boolean normalColorBlue, int itemLayout) {
        super();
        mContext = context;
        mListData = data;
        mNormalWhite = normalColorBlue;
        mItemLayoutId = itemLayout;
    }

    public ListStringSelectAdapter(Context context, String[] data) {
        // The shorter constructors default to black unselected text and/or the item_list_select
        // layout.
        this(context, data, false, ITEM_LAYOUT);
    }

    public ListStringSelectAdapter(Context context, String[] data, int itemLayout) {
        this(context, data, false, itemLayout);
    }

    public ListStringSelectAdapter(Context context, String[] data, boolean normalColorBlue) {
        this(context, data, normalColorBlue, ITEM_LAYOUT);
    }

    @Override
    public Object getItem(int position) {
        // Callers get no item or id from the adapter and must index their own array by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // The array must not be null; its length is the row count.
        return mListData.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, mItemLayoutId, null);
            holder.itemValue = (TextView) convertView.findViewById(R.id.item_list_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.itemValue.setText(mListData[position]);
        if (mSelectPosition == position) {
            holder.itemValue.setTextColor(Util.getColorById(R.color.resolution_item_color));
        } else {
            if (mNormalWhite) {
                holder.itemValue.setTextColor(Util.getColorById(R.color.white));
            } else {
                holder.itemValue.setTextColor(Util.getColorById(R.color.black));
            }
        }

        return convertView;
    }

    /**
     * @param index index
     * @return if select value not the same as mList select, then return true.
     */
    public boolean setSelectPosition(int index) {
        boolean ret = false;
        // Re-selecting the current index returns false and skips the redraw.
        if (mSelectPosition != index) {
            ret = true;
            mSelectPosition = index;
            notifyDataSetChanged();
        }
        return ret;
    }

    protected static class ViewHolder {
        TextView itemValue = null;
    }
}
