/*
 * Binds AudioBean entries to rows that show a name, a play-state icon, a select mark and a
 * download progress bar. Only the row at the position given to setSelectPosition reflects the
 * bean's playState. Every other row is drawn idle with white text. The list is read directly from
 * the given List, so changes to it show after notifyDataSetChanged.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.ui.view.adapter.bean.AudioBean;

import java.util.List;

public class MusicSelectAdapter extends BaseAdapter {
	
	public class ViewHolder {
		public TextView tvMusicName;
		public ImageView imgMusicSelect;
		public ImageView imgMusicPalyState;
		public ProgressBar mDownloadProgressBar;
	}
	
	private Context mContext;
	private List<AudioBean> mlistData;
	/**
	 * -1 means no row is selected, so every row is drawn in the idle style.
	 */
	private int mCurSelectPositon = -1;
	
	public MusicSelectAdapter(Context context, List<AudioBean> listData){
		this.mContext = context;
		this.mlistData = listData;
	}
	
	@Override
	public int getCount() {
		return mlistData.size();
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
			v = View.inflate(mContext, R.layout.select_music_item, null);
			holder.imgMusicPalyState = (ImageView) v.findViewById(R.id.music_play_state);
			holder.tvMusicName = (TextView) v.findViewById(R.id.tv_music_name);
			holder.imgMusicSelect = (ImageView) v.findViewById(R.id.music_select);
			holder.mDownloadProgressBar=(ProgressBar) v.findViewById(R.id.music_download);
			v.setTag(holder);
		}else{
			v = view;
			holder = (ViewHolder) v.getTag();
		}
		AudioBean bean =  mlistData.get(position);
		holder.tvMusicName.setText(bean.audioName);
		// Visibility of the progress bar and play icon is reset on each bind, so a recycled row
		// does not keep the downloading look of an earlier position.
		holder.mDownloadProgressBar.setVisibility(View.INVISIBLE);
		holder.imgMusicPalyState.setVisibility(View.VISIBLE);
		
		if(mCurSelectPositon == position){
			// A playing bean shows the playing icon. A downloading bean hides the icon and shows
			// the progress bar instead. Any other state shows the normal play icon.
			switch (bean.playState) {
			case AudioBean.PLAYING_STATE:
				holder.imgMusicPalyState.setImageResource(R.drawable.btn_music_playing);
				break;
			case AudioBean.DOWNLOADING_STATE:
				holder.imgMusicPalyState.setVisibility(View.INVISIBLE);
				holder.mDownloadProgressBar.setVisibility(View.VISIBLE);
				break;
			default:
				holder.imgMusicPalyState.setImageResource(R.drawable.music_play_nor);
				break;	
			}
			// The select mark is shown only when playState equals 1.
			if(bean.playState == 1){
				holder.imgMusicSelect.setVisibility(View.VISIBLE);
			}else{
				holder.imgMusicSelect.setVisibility(View.INVISIBLE);
			}
			holder.tvMusicName.setTextColor(Util.getColorById(R.color.xeme_green_light));
		}else{
			holder.imgMusicSelect.setVisibility(View.INVISIBLE);
			holder.imgMusicPalyState.setImageResource(R.drawable.music_play_nor);
			holder.tvMusicName.setTextColor(Util.getColorById(R.color.white));
		}
		return v;
	}
	
	/**
	 * Does not compare with the current position, so every call triggers a full redraw.
	 */
	public void setSelectPosition(int position){
		mCurSelectPositon = position;
		notifyDataSetChanged();
	}

}
