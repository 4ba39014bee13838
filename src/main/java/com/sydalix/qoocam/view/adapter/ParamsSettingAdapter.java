/*
 * Single-choice list of setting values for a ListView: each row shows one string, and a check
 * image is visible only on the row at the current index. setCurSelect moves the mark and redraws
 * all rows.
 */
package com.sydalix.qoocam.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalix.qoocam.R;

public class ParamsSettingAdapter extends BaseAdapter {
    /**
     * Built in the constructor; getView inflates with View.inflate instead.
     */
    private LayoutInflater mInflater;
    private Context mContext = null;
    private String[] mData = null;
    /**
     * Rows are matched to it by position, so an out-of-range value leaves no row marked.
     */
    private int mCurSelectIndex = 0;

    public ParamsSettingAdapter(Context context, String[] data, int curSelect) {
        this.mData = data;
        this.mContext = context;
        this.mCurSelectIndex = curSelect;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * The fourth argument is ignored; this behaves exactly like the three-argument constructor.
     */
    public ParamsSettingAdapter(Context context, String[] data, int curSelect, int unused) {
        this(context, data, curSelect);
    }

    @Override
    public int getCount() {
        // The array must not be null; its length is the row count.
        return mData.length;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.camera_setting_item, null);
            holder.img = (ImageView) convertView.findViewById(R.id.setting_item_select);
            holder.title = (TextView) convertView.findViewById(R.id.setting_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(mData[position]);
        if (mCurSelectIndex == position) {
            holder.img.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the check's space, so titles stay aligned whether or not they are
            // selected.
            holder.img.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public void setCurSelect(int select) {
        this.mCurSelectIndex = select;
        this.notifyDataSetChanged();
    }

    public class ViewHolder {
        public ImageView img;
        public TextView title;
    }

}
