/*
 * Album adapter for locally output media. loadData pulls the list from FileManager, play opens
 * LocalPlayerActivity at a row's index, and delete removes the selected items and then reloads.
 * Grouping by type does not apply here, so setMediaGroupType does nothing.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.thumbnail.ThumbnailManager;
import com.sydalix.qoocam.ui.view.activity.player.LocalPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class OtherAlbumAdapter extends BaseAlbumAdapter {

	private Handler mHandler = new Handler();

	public OtherAlbumAdapter(Context context, int adapterFrom) {
		super(context, adapterFrom);
	}

	@Override
	public int loadData() {
		mListMedias = FileManager.getInstance().getListLocalOutPutMedia();
		mDataCount = mListMedias.size();

		this.notifyDataSetChanged();
		// Thumbnails are requested 300 ms after the refresh, through this Handler, rather than
		// during the data reload.
		mHandler.postDelayed(() -> ThumbnailManager.getInstance().loadThumbnail(), 300);
		return mDataCount;
	}

	@Override
	public void play(int position) {
		Intent intent = new Intent(mContext, LocalPlayerActivity.class);
		intent.putExtra("cur_media_index", position);
		mContext.startActivity(intent);
	}

	@Override
	public void delete(DeleteCallBack callBack) {
		List<Media> deleteList = new ArrayList<>();
		for (Media mediaItem : mListMedias) {
			if (mediaItem.isSelected()) {
				deleteList.add(mediaItem);
			}
		}
		// The count drops before the deletion runs. loadData in the finish callback then resets it
		// from the refreshed list.
		mDataCount -= deleteList.size();
		if (deleteList.size() > 0) {
			// Album type 2 is passed to FileManager. The list is reloaded before the caller's
			// callback is invoked.
			FileManager.getInstance().deleteFileByAlbumType(deleteList, 2, new FileManager.FileOperationsCallBack() {
				@Override
				public void onFinish(int result, Object extraInfo) {
					loadData();
					if (callBack != null) {
						callBack.deleteCompleteCallBack(result);
					}
				}
			});
		}
	}

	@Override
	public void setMediaGroupType(int mode, String groupType) {
	}
}
