/*
 * Lists plain strings as fixed-height rows and marks one row as selected by its background color.
 * Each row is inflated once with the given height and cached with a ViewHolder in its tag. On
 * every bind it gets its text, the selected or normal background, and a separator line that is
 * hidden on the last row. setSelectPosition moves the mark and calls notifyDataSetChanged so the
 * visible rows redraw; the first row starts selected.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

import java.util.List;

public class SiteSelectionAdapter extends BaseAdapter{

    public class ViewHolder {
        public TextView ItemSite;
        public TextView verticalLine;
    }

    private Context             mContext;
    private int                 mItemHeight;
    private List<String>        mListData;
    /**
     * Index of the highlighted row, starting at 0 even while the list is empty.
     */
    private int                 mCurSelectPosition;

    /**
     * height is the row height handed to AbsListView.LayoutParams, which is measured in pixels.
     */
    public SiteSelectionAdapter(Context context, List<String> input_list, int height){
        mCurSelectPosition = 0;
        mContext = context;
        mItemHeight = height;
        mListData = input_list;
    }
    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = View.inflate(mContext, R.layout.site_selection_item, null);
            holder.ItemSite = (TextView) contentView.findViewById(R.id.tv_site);
            holder.verticalLine = (TextView) contentView.findViewById(R.id.tv_vertical_line);
            // The row was inflated with a null parent, so its height is set here. This happens
            // only at creation, because recycled rows keep their params.
            contentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        holder.ItemSite.setText(mListData.get(position));

        // Both branches set a color, so a recycled row that was once selected loses its highlight.
        if (mCurSelectPosition == position) {
            contentView.setBackgroundColor(Util.getColorById(R.color.color_white_40));
        } else {
            contentView.setBackgroundColor(Util.getColorById(R.color.color_black_80));
        }
        // With 3 items only position 2 hides the separator. The else branch makes it visible again
        // on rows recycled from the last position.
        if  (position == getCount() -1) {
            holder.verticalLine.setVisibility(View.GONE);
        } else {
            holder.verticalLine.setVisibility(View.VISIBLE);
        }
        return contentView;
    }

    public void setSelectPosition(int index) {
        // An index equal to or beyond the list size leaves the selection and the display
        // unchanged.
        if (index < mListData.size()) {
            mCurSelectPosition = index;
            notifyDataSetChanged();
        }
    }

}
