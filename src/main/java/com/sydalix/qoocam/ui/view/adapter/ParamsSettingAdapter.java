/*
 * Displays setting option strings with a check image on the currently selected index. A color
 * theme is fixed at construction. The default theme keeps the layout's own colors, while
 * COLOR_BLACK_THEME_DEFAULT gives white text on a dark background. setCurSelect moves the check
 * and redraws.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

public class ParamsSettingAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mData;
	private int mCurSelectIndex;
	private LayoutInflater mInflater;
	
	public final static int COLOR_THEME_DEFAULT = 0x0;
    /**
     * Equals 1. Any theme value other than this one draws with the layout's default colors.
     */
    public final static int COLOR_BLACK_THEME_DEFAULT = COLOR_THEME_DEFAULT + 1;
	
	private int mCurColorTheme = COLOR_THEME_DEFAULT;
	
	public ParamsSettingAdapter(Context context, String[] data,
			int defaulySelectIndex) {
		this(context, data, defaulySelectIndex, COLOR_THEME_DEFAULT);
	}
	
	public ParamsSettingAdapter(Context context, String[] data,
			int defaulySelectIndex, int colorTheme) {
		this.mData = data;
		this.mContext = context;
		this.mCurSelectIndex = defaulySelectIndex;
		this.mInflater = LayoutInflater.from(mContext);
		mCurColorTheme = colorTheme;
	}
	
	public class ViewHolder {
		public TextView title;
		public ImageView img;
	}
	
	@Override
	public int getCount() {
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
	public View getView(int position, View view, ViewGroup parent) {
		View v; 
		ViewHolder holder;
		if(view == null){
			holder = new ViewHolder();
			v = View.inflate(mContext, R.layout.camera_setting_item, null);
			holder.img = (ImageView) v.findViewById(R.id.setting_item_select);
			holder.title = (TextView) v.findViewById(R.id.setting_item_name);
			// Theme colors are applied only when a row is first inflated. Recycled rows already
			// carry them, because the theme does not change after construction.
			if (mCurColorTheme == COLOR_BLACK_THEME_DEFAULT) {
				holder.title.setTextColor(Util.getColorById(R.color.white));
				v.setBackgroundColor(Util
						.getColorById(R.color.color_black_1d));
			}
			v.setTag(holder);
		}else{
			v = view;
			holder = (ViewHolder) v.getTag();
		}
		holder.title.setText(mData[position]);
		// An index outside 0 to count-1, such as -1, leaves every check image hidden.
		if(mCurSelectIndex == position){
			holder.img.setVisibility(View.VISIBLE);
		}else{
			holder.img.setVisibility(View.INVISIBLE);
		}
		return v;
	}
	
	/**
	 * Redraws even when the index is unchanged.
	 */
	public void setCurSelect(int selectIndex){
		mCurSelectIndex = selectIndex;
		notifyDataSetChanged();
	}
}
