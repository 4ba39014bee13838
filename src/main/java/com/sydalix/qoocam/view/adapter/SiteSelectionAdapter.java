/*
 * Shows a list of strings as fixed-height rows, highlights one selected row and hides the divider
 * on the last row. The caller sets the highlighted row with setSelectPosition, which redraws the
 * list.
 */
package com.sydalix.qoocam.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.util.Util;

import java.util.List;

public class SiteSelectionAdapter extends BaseAdapter {
  private List<String> mListData = null;
  private Context mContext = null;

  /**
   * Index of the highlighted row. It starts at 0, so the first row is highlighted until the caller
   * changes it.
   */
  private int mCurSelectPosition = 0;
  private int mItemHeight = 0;

  public SiteSelectionAdapter(Context context,List<String> list,int height){
    this.mContext = context;
    mItemHeight = height;
    mListData = list;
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
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;

    if (convertView == null){
      holder = new ViewHolder();
      convertView = View.inflate(mContext, R.layout.site_selection_item, null);
      holder.ItemSite = (TextView)convertView.findViewById(R.id.tv_site);
      holder.verticalLine = (TextView)convertView.findViewById(R.id.tv_vertical_line);
      // Row height is forced to the constructor's height only on inflation; recycled rows keep it.
      AbsListView.LayoutParams lpr = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
      convertView.setLayoutParams(lpr);
      convertView.setTag(holder);
    }else
      holder = (ViewHolder) convertView.getTag();

    holder.ItemSite.setText(mListData.get(position));

    // The background is set on every bind, because a recycled view may still carry the previous
    // row's highlight.
    if(mCurSelectPosition == position){
      convertView.setBackgroundColor(Util.getColorById(R.color.color_white_40));
    }else {
      convertView.setBackgroundColor(Util.getColorById(R.color.color_black_80));
    }

    // The last row hides its vertical line. Other rows must set it back to visible, because views
    // are recycled.
    if(position == getCount()-1){
      holder.verticalLine.setVisibility(View.GONE);
    }else {
      holder.verticalLine.setVisibility(View.VISIBLE);
    }

    return convertView;
  }

  public void setSelectPosition(int iPosition){
    // Indexes at or above the list size are ignored and the list is not redrawn.
    if(iPosition < mListData.size()) {
      mCurSelectPosition = iPosition;
      notifyDataSetChanged();
    }
  }

  public class ViewHolder {
    public TextView ItemSite;
    public TextView verticalLine;
  }

}
