/*
 * Binds a list of Media items to a sticky-header grid of album thumbnails and tracks which of them
 * the user has selected. Each cell is built or recycled in getView, which fills in the thumbnail,
 * duration or time-lapse label, selection marks, download state and progress from the Media at
 * that position. Headers come from each item's group number and show its shoot date, with a button
 * that selects or clears every item sharing that date. Selection lives in three places kept in
 * step by the selection methods: each Media's selected flag, the running mSelectCount, and
 * per-group counts or status held by MediaGroup objects looked up through FileManager with
 * mGroupType. getCount reports mDataCount capped at the list size, and nothing here raises
 * mDataCount from zero, so the grid stays empty until it is set along with mListMedias.
 */
package com.sydalix.qoocam.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotix.sbcapp.SystemInfo.SystemInfo;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.bean.MediaGroup;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.ThumbnailManager;
import com.sydalix.qoocam.module.http.TemplateSampleManager;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.ArcProgressBar;
import com.sydalix.qoocam.util.OnTextCenter;
import com.sydalix.qoocam.util.Util;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public abstract class BaseAlbumAdapter extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter {
	/**
	 * Holds a header's views plus the adapter position it was last bound to; the select button's
	 * click listener reads mPosition at click time, so it acts on the header's current group
	 * rather than the one it was created for.
	 */
	public static class HeaderViewHolder {
		public int mPosition;
		public TextView mTextView;
		public TextView mButtonSelect;
	}

	/**
	 * Caches the child views of one cell so recycled cells skip findViewById; the grid builder
	 * fills every field, while the list builder leaves mImgGraymask, mTvMediaIndex and
	 * imageDng8Icon unset.
	 */
	protected static class ViewHolder {
		Button btnDuration;
		ImageView imageThumbnail;
		ImageView imageMask;
		ImageView imageChooseIcon;
		ImageView image3D;
		ImageView imageDownloaded;
		TextView itemGroupDate;
		ImageView imageDng8Icon;
		ArcProgressBar downloadingProgress;
		ImageView mImgGraymask;
		TextView mTvMediaIndex;
	}

	/**
	 * Items in display order; every position passed to the adapter indexes straight into this
	 * list.
	 */
	protected List<Media> mListMedias = new ArrayList<Media>();
	protected Context mContext = null;
	/**
	 * Set at construction; values 1, 2 and 3 switch single features below: camera-file durations
	 * and download marks for 1, a hidden 3D mark for 2, and index numbers, gray masks and hidden
	 * headers for 3.
	 */
	private int mAlbumType = 0;
	/**
	 * Set by selectAll and cleared by deselect, but isSelectAll overwrites it from the count, so
	 * its stored value never outlives a count change.
	 */
	private boolean mbSelectAllFlag = false;
	// whether pressed the edit button or not
	private boolean mEditAble = false;

	/**
	 * Running number of selected items, moved one step at a time by the toggle methods and reset
	 * wholesale by selectAll and deselect.
	 */
	protected int mSelectCount = 0;
	/**
	 * Number of cells the grid shows; getCount lowers it to the list size whenever the list has
	 * shrunk below it.
	 */
	protected int mDataCount = 0;
	/**
	 * Passed to FileManager.getMediaGroup to pick which grouping an item's MediaGroup comes from;
	 * defaults to 1.
	 */
	protected int mGroupType = 1;
	/**
	 * List-row thumbnail width: window width minus 20 dp. If the margin converts to 60 px on a
	 * 1080 px window, the thumbnail is 1020 px wide and 340 px high.
	 */
	private int mListThumWifth;

	private LayoutInflater mInflater;
	/**
	 * Screen width in pixels from SystemInfo metrics, used to split the grid into three columns.
	 */
	private int width;

	protected String mWarping = null;
	private Drawable mVideoIcon = Util.getDrawableById(R.drawable.btn_select);

	/**
	 * Both widths are computed once here, so cell sizes do not follow later changes to the window
	 * or metrics.
	 */
	public BaseAlbumAdapter(Context context, int albumType) {
		this.mContext = context;
		this.mAlbumType = albumType;
		mInflater = LayoutInflater.from(mContext);
		width = SystemInfo.getMetrics().widthPixels;
		mListThumWifth = Util.getWindowWidth(context) - Util.dip2px(20.0F);
	}

	public void onDestroy() {
	}

	public abstract int loadData();

	public abstract void delete(DeleteCallBack callBack);

	/**
	 * Does nothing and returns 0 unless a subclass overrides it.
	 */
	public int download() {
		return 0;
	}

	public abstract void play(int filePosition);

	/**
	 * Every position counts as playable unless a subclass narrows this.
	 */
	public boolean isCanPlay(int position) {
		return true;
	}

	/**
	 * Items are not exposed through getItem, which returns null for every position, and getItemId
	 * is 0 for all of them.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getCount() {
		// Only clamps downward: a count of 20 over a 15-item list becomes 15, while a count of 5
		// over the same list stays 5.
		if (mDataCount > mListMedias.size()) {
			mDataCount = mListMedias.size();
		}
		return mDataCount;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		// Every cell is built by the grid builder.
		return getViewOfGridView(position, view, arg2);
	}

	/**
	 * Builds a full-width list row that shows the shoot date above the first item of each date run
	 * and binds the same duration, selection, download and 3D state as the grid builder.
	 */
	private View getViewOfListView(int position, View view, ViewGroup arg2) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(mContext, R.layout.layout_phone_album_list_item,
					null);
			holder.btnDuration = (Button) view.findViewById(R.id.btn_duration);
			holder.imageThumbnail = (ImageView) view
					.findViewById(R.id.img_thumbnail);
			holder.imageMask = (ImageView) view.findViewById(R.id.img_mask);
			holder.imageChooseIcon = (ImageView) view.findViewById(R.id.img_choose);
			holder.image3D = (ImageView) view.findViewById(R.id.img_3D);
			holder.imageDownloaded = (ImageView) view.findViewById(R.id.image_downloaded);
			holder.itemGroupDate = (TextView) view.findViewById(R.id.text_item_time);
			holder.downloadingProgress = (ArcProgressBar) view.findViewById(R.id.progress_downloading);
			view.setTag(holder);

			// Sizing happens only when the row is first inflated; recycled rows keep the size they
			// were given then.
			ViewGroup.LayoutParams layoutParams = holder.imageThumbnail
					.getLayoutParams();
			layoutParams.width = mListThumWifth;
			layoutParams.height = mListThumWifth / 3;
			holder.imageThumbnail.setLayoutParams(layoutParams);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Media fileInfo = this.mListMedias.get(position);
		holder.imageThumbnail.setBackground(Util.getDrawableById(R.drawable.img_bg_app_ablum));
		holder.imageThumbnail.setTag(fileInfo.getUri());
		this.setThumbnail(position, holder.imageThumbnail);

		// set view content
		// set time
		if (position == 0
				|| !fileInfo.getShootDate().equals(
						mListMedias.get(position - 1).getShootDate())) {
			// The date shows for position 0 and whenever the date differs from the previous
			// item's, so a run of items sharing one date shows it once.
			holder.itemGroupDate.setText(fileInfo.getShootDate());
			holder.itemGroupDate.setVisibility(View.VISIBLE);
		} else {
			holder.itemGroupDate.setVisibility(View.GONE);
		}

		// The millisecond count is formatted in UTC, with hours shown for an hour or longer.
		// For example, 3 725 000 ms shows as 01:02:05.
		SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		long fileDuration = 0;
		if (mAlbumType == 1
				&& fileInfo.getICatchFileType() == ICatchFileType.ICH_TYPE_VIDEO) {
			// Album type 1 videos take their length from the attached camera file; every other
			// item uses Media's own duration.
			fileDuration = fileInfo.getCatchFile().getFileDuration();
		} else {
			fileDuration = fileInfo.getDuration();
		}
		if (fileDuration >= 3600000L) {
			timeFormat.applyPattern("HH:mm:ss");
		}

		if (fileInfo.getMediaType() == 0) {
			holder.btnDuration.setVisibility(View.VISIBLE);
			// Media type 0 always shows the duration button; time-lapse modes other than 0 and 3
			// swap its icon for the time-lapse one.
			if (fileInfo.getTimeLapseMode() != 0
					&& fileInfo.getTimeLapseMode() != 3) {
				holder.btnDuration.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_time_lapse,
						0, 0, 0);
			} else {
				holder.btnDuration.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ablum_video,
						0, 0, 0);
			}
			// A zero duration leaves the text blank, except that time-lapse mode 2 shows 00:00.
			if (fileDuration == 0) {
				if (fileInfo.getTimeLapseMode() == 2) {
					holder.btnDuration.setText("00:00");
				} else {
					holder.btnDuration.setText("");
				}
			} else {
				String timeStr = timeFormat.format(new Date(
						fileDuration));
				holder.btnDuration.setText(timeStr);
			}
		} else {
			if (fileInfo.getTimeLapseMode() == 2) {
				holder.btnDuration.setVisibility(View.VISIBLE);
				holder.btnDuration
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_time_lapse, 0, 0, 0);
				// For other media types in time-lapse mode 2, the shown length is
				// getTimeLapsePhotoSize divided by 30, in seconds: 450 gives 15000 ms, shown as
				// 00:15.
				long fileTimeLapseVideoDuration = (long) (fileInfo
						.getTimeLapsePhotoSize()
						/ 30.0F * 1000);
				String timeStr = timeFormat.format(new Date(
						fileTimeLapseVideoDuration));
				holder.btnDuration.setText(timeStr);
			} else {
				holder.btnDuration.setVisibility(View.INVISIBLE);
			}
		}

		// The choose icon and mask show only in edit mode; outside it both are hidden whatever the
		// item's selected flag says.
		if (mEditAble) {
			holder.imageChooseIcon.setVisibility(View.VISIBLE);
			holder.imageChooseIcon.setSelected(fileInfo.isSelected());
			if (fileInfo.isSelected()) {
				holder.imageMask.setVisibility(View.VISIBLE);
			} else {
				holder.imageMask.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.imageChooseIcon.setVisibility(View.INVISIBLE);
			holder.imageMask.setVisibility(View.INVISIBLE);
		}

		// Only album type 1 shows the downloaded mark.
		if (mAlbumType == 1) {
			if (fileInfo.isDownloaded()) {
				holder.imageDownloaded.setVisibility(View.VISIBLE);
			} else {
				holder.imageDownloaded.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.imageDownloaded.setVisibility(View.INVISIBLE);
		}

		// Every album type except 2 shows the 3D mark, drawn selected when the item is 3D.
		if (mAlbumType != 2) {
			holder.image3D.setVisibility(View.VISIBLE);
			holder.image3D.setSelected(fileInfo.is3D());
		} else {
			holder.image3D.setVisibility(View.GONE);
		}

		// Progress shows only on selected items; an unselected item with progress above zero has
		// it reset to 0 here, so binding a cell changes the Media itself.
		if (fileInfo.getDownloadProgress() > 0 && fileInfo.isSelected()) {
			holder.downloadingProgress.setVisibility(View.VISIBLE);
			holder.downloadingProgress.setOnCenterDraw(new OnTextCenter());
			holder.downloadingProgress.setProgress(fileInfo.getDownloadProgress());
		} else {
			if (fileInfo.getDownloadProgress() > 0) {
				fileInfo.setDownloadprogress(0);
				holder.downloadingProgress.setVisibility(View.GONE);
			} else {
				holder.downloadingProgress.setVisibility(View.GONE);
			}
		}
		return view;
	}

	/**
	 * Every visual element is set on each call, because cells are recycled between items and would
	 * otherwise keep another item's state.
	 */
	private View getViewOfGridView(int position, View view, ViewGroup arg2) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.layout_edited_album_grid_item, arg2, false);
			holder.btnDuration = (Button) view.findViewById(R.id.btn_duration);
			holder.imageThumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
			holder.imageMask = (ImageView) view.findViewById(R.id.img_mask);
			holder.imageChooseIcon = (ImageView) view.findViewById(R.id.img_choose);
			holder.image3D = (ImageView) view.findViewById(R.id.img_3D);
			holder.imageDownloaded = (ImageView) view.findViewById(R.id.image_downloaded);
			holder.itemGroupDate = (TextView) view.findViewById(R.id.text_item_time);
			holder.downloadingProgress = (ArcProgressBar) view.findViewById(R.id.progress_downloading);
			holder.mImgGraymask = (ImageView) view.findViewById(R.id.img_masking);
			holder.mTvMediaIndex = (TextView) view.findViewById(R.id.tv_photo_index);
			holder.imageDng8Icon = (ImageView) view.findViewById(R.id.icon_dng8_label);

			ViewGroup.LayoutParams layoutParams = holder.imageThumbnail.getLayoutParams();
			// Cells are square, a third of the screen width less 3 px: on a 1080 px screen each
			// side is (1080 - 3) / 3 = 359 px.
			layoutParams.width = (width - 3) / 3;
			layoutParams.height = (width - 3) / 3;
			holder.imageThumbnail.setLayoutParams(layoutParams);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			// Recycled cells are resized too, so every bound cell gets the same square size.
			ViewGroup.LayoutParams layoutParams = holder.imageThumbnail
					.getLayoutParams();
			layoutParams.width = (width - 3) / 3;
			layoutParams.height = (width - 3) / 3;
			holder.imageThumbnail.setLayoutParams(layoutParams);

		}

		// A position past the end of the list returns the cell without binding any item to it,
		// rather than failing on get.
		if (mListMedias == null || position >= mListMedias.size()) {
			return view;
		}

		Media fileInfo = mListMedias.get(position);
		holder.imageThumbnail.setBackground(Util.getDrawableById(R.drawable.img_bg_edit_ablum));
		holder.imageThumbnail.setTag(fileInfo.getUri());
		this.setThumbnail(position, holder.imageThumbnail);

		// set time
		SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
		// Durations under an hour keep the mm:ss pattern, so 125000 ms shows as 02:05; the switch
		// to HH:mm:ss follows below.
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		long fileDuration = 0;
		if (mAlbumType == 1
				&& fileInfo.getICatchFileType() == ICatchFileType.ICH_TYPE_VIDEO) {
			fileDuration = fileInfo.getCatchFile().getFileDuration();
		} else {
			fileDuration = fileInfo.getDuration();
		}
		if (fileDuration >= 3600000L) {
			timeFormat.applyPattern("HH:mm:ss");
		}

		if (fileInfo.getMediaType() == 0) {
			// The dng8 label is hidden for media type 0 and for time-lapse mode 2, and shown for
			// time-lapse mode 4.
			holder.imageDng8Icon.setVisibility(View.INVISIBLE);
			holder.btnDuration.setVisibility(View.VISIBLE);
			if (fileInfo.getTimeLapseMode() != 0
					&& fileInfo.getTimeLapseMode() != 3) {
				holder.btnDuration
						.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.icon_time_lapse, 0, 0, 0);
			} else {
				holder.btnDuration
                        .setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.icon_ablum_video, 0, 0, 0);
			}
			if (fileDuration == 0) {
				if (fileInfo.getTimeLapseMode() == 2) {
					holder.btnDuration.setText("00:00");
				} else {
					holder.btnDuration.setText("");
				}
			} else {
				String timeStr = timeFormat.format(new Date(fileDuration));
				holder.btnDuration.setText(timeStr);
			}
		} else {
			if (fileInfo.getTimeLapseMode() == 2) {
				holder.imageDng8Icon.setVisibility(View.INVISIBLE);
				holder.btnDuration.setVisibility(View.VISIBLE);
				holder.btnDuration
						.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.icon_time_lapse, 0, 0, 0);
				// Same derived length as the list row: 90 divided by 30 gives 3 seconds, so 3000
				// ms, shown as 00:03.
				long fileTimeLapseVideoDuration = (long) (fileInfo
						.getTimeLapsePhotoSize()
						/ 30.0F * 1000);
				String timeStr = timeFormat.format(new Date(fileTimeLapseVideoDuration));
				holder.btnDuration.setText(timeStr);
			} else if (fileInfo.getTimeLapseMode() == 4) {
				holder.imageDng8Icon.setVisibility(View.VISIBLE);
				holder.btnDuration.setVisibility(View.INVISIBLE);
			} else {
				holder.btnDuration.setVisibility(View.INVISIBLE);
			}
		}

		if (mEditAble) {
			holder.imageChooseIcon.setVisibility(View.VISIBLE);
			holder.imageChooseIcon.setSelected(fileInfo.isSelected());
			if (fileInfo.isSelected()) {
				// In album type 3 a selected item shows its 1-based place from
				// FileManager.getIndexInMediaList, so index 0 shows 1; a negative index hides the
				// number.
				if(mAlbumType==3){
					int index = FileManager.getInstance().getIndexInMediaList(fileInfo);
					if(index>=0 ){
						holder.mTvMediaIndex.setVisibility(View.VISIBLE);
						holder.mTvMediaIndex.setText((index+1) + "");
					}else{
						holder.mTvMediaIndex.setVisibility(View.INVISIBLE);
					}
				}else{
					holder.mTvMediaIndex.setVisibility(View.INVISIBLE);
				}
				holder.imageMask.setVisibility(View.VISIBLE);
			} else {
				holder.imageMask.setVisibility(View.INVISIBLE);
				holder.mTvMediaIndex.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.imageChooseIcon.setVisibility(View.INVISIBLE);
			holder.imageMask.setVisibility(View.INVISIBLE);
			holder.mTvMediaIndex.setVisibility(View.INVISIBLE);
		}

		if (mAlbumType == 1) {
			if (fileInfo.isDownloaded()) {
				holder.imageDownloaded.setVisibility(View.VISIBLE);
			} else {
				holder.imageDownloaded.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.imageDownloaded.setVisibility(View.INVISIBLE);
		}

		if (mAlbumType != 2) {
			holder.image3D.setVisibility(View.VISIBLE);
			holder.image3D.setSelected(fileInfo.is3D());
		} else {
			holder.image3D.setVisibility(View.GONE);
		}

		if (fileInfo.getDownloadProgress() > 0 && fileInfo.isSelected()) {
			holder.downloadingProgress.setVisibility(View.VISIBLE);
			holder.downloadingProgress
					.setOnCenterDraw(new OnTextCenter());
			holder.downloadingProgress.setProgress(fileInfo
					.getDownloadProgress());
		} else {
			if (fileInfo.getDownloadProgress() > 0) {
				fileInfo.setDownloadprogress(0);
				holder.downloadingProgress.setVisibility(View.GONE);
			} else {
				holder.downloadingProgress.setVisibility(View.GONE);
			}
		}
		// Album type 3 grays out items that are not clickable; the same flag makes limitedSelected
		// and onlySelected refuse them.
		if(mAlbumType==3 && !fileInfo.isClickable()){
			holder.mImgGraymask.setVisibility(View.VISIBLE);
		}else{
			holder.mImgGraymask.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Subclasses can override this; the default asks ThumbnailManager for the item's local
	 * thumbnail.
	 */
	protected void setThumbnail(int position, ImageView imageThumbnail) {
		ThumbnailManager.getInstance().setLocalThumbnail(
				mListMedias.get(position), imageThumbnail);
	}

	public int getGroupType() {
		return mGroupType;
	}

	public boolean isDownloaded(int position) {
		return this.mListMedias.get(position).isDownloaded();
	}

	/**
	 * Only album type 1 reacts: the first item whose name equals filename is marked downloaded and
	 * unselected, and mSelectCount drops by one but never below zero.
	 */
	public void refreshSingleItem(final String filename) {
		if (mAlbumType == 1) {
			for (Media info : mListMedias) {
				LogU.d("filename " + filename + " list file name "
						+ info.getName());
				if (info.getName().equals(filename)) {
					info.setSelected(false);
					info.setDownloaded(true);
					if (mSelectCount > 0) {
						mSelectCount--;
					}
					LogU.d("notifyDataSetChanged");
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Only redraws, and only when an album type 1 item has that name; the cell then reads its
	 * progress from the Media.
	 */
	public void refreshDownloadingItem(final String filename, int progress) {
		if (mAlbumType == 1) {
			for (Media info : mListMedias) {
				if (info.getName().equals(filename)) {
					LogU.d("notifyDataSetChanged");
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Flips the item's flag and moves both mSelectCount and its MediaGroup's count by one in the
	 * same direction; if no group is found, only the adapter count changes.
	 */
	public void selected(int position) {
		if (this.mListMedias.get(position).isSelected()) {
			this.mListMedias.get(position).setSelected(false);
			mSelectCount--;
			MediaGroup group = FileManager.getInstance().getMediaGroup(
					this.mListMedias.get(position), this.mGroupType);
			if (group != null) {
				group.decreaseSelectCount();
			}
		} else {
			this.mListMedias.get(position).setSelected(true);
			mSelectCount++;
			MediaGroup group = FileManager.getInstance().getMediaGroup(
					this.mListMedias.get(position), this.mGroupType);
			if (group != null) {
				group.increaseSelectCount();
			}
		}
		LogU.d("notifyDataSetChanged");
		notifyDataSetChanged();
	}

	/**
	 * Toggles one item under a selection-size limit; null or non-clickable items are refused with
	 * false. Deselecting or selecting returns false when the new count is below minSelect. With
	 * maxSelect 3 and three items selected, a fourth tap raises the count to 4, which is pulled
	 * back to 3; the item stays unselected and the call returns true.
	 */
	public boolean limitedSelected(int position, int minSelect, int maxSelect) {
		boolean canDo = true;
		Media info = this.mListMedias.get(position);
		if (info == null || !info.isClickable()) {
			notifyDataSetChanged();
			return false;
		}
		if (info.isSelected()) {
			info.setSelected(false);
			mSelectCount--;
			FileManager.getInstance().deSelectMoreVideoMedia(info);
			if (mSelectCount < minSelect) {
				canDo = false;
			}
		} else {
			if (mSelectCount == 0) {
				//clear previously selected images
				FileManager.getInstance().clearMoreVideoMediaList();
			}
			mSelectCount++;
			if (mSelectCount > maxSelect) {
				mSelectCount = maxSelect;
			} else {
				info.setSelected(true);
				FileManager.getInstance().selectMoreVideoMedia(info);
				if (mSelectCount < minSelect) {
					canDo = false;
				}
			}
		}
		notifyDataSetChanged();
		return canDo;
	}

    /**
     * Makes the item the only selected one by clearing every flag first, then records it in
     * TemplateSampleManager. mSelectCount and group counts keep their values, and the result is
     * true unless the item is null or not clickable.
     */
    public boolean onlySelected(int position){
        boolean canDo = true;
        Media info = this.mListMedias.get(position);
        if (info == null || !info.isClickable()) {
            return false;
        }
        for ( Media var : mListMedias ){
            var.setSelected(false);
        }
        info.setSelected(true);
        TemplateSampleManager.getInstance().setCurSelectMedia(info);
        notifyDataSetChanged();
        return  canDo;
    }

	/**
	 * Marks every item selected, raises each item's group count once per item, and sets
	 * mSelectCount to the list size.
	 */
	public void selectAll() {
		mbSelectAllFlag = true;
		for (Media mediaInfo : mListMedias) {
			mediaInfo.setSelected(true);
			MediaGroup group = FileManager.getInstance().getMediaGroup(
					mediaInfo, this.mGroupType);
			if (group != null) {
				group.increaseSelectCount();
			}
		}
		mSelectCount = mListMedias.size();
		LogU.d("notifyDataSetChanged");
		notifyDataSetChanged();
	}

	/**
	 * Clears every flag and sets mSelectCount to 0; outside album type 3, each item's group also
	 * has its select status cleared.
	 */
	public void deselect() {
		mbSelectAllFlag = false;
		for (Media mediaInfo : mListMedias) {
			mediaInfo.setSelected(false);
			if (mAlbumType != 3) {
				MediaGroup group = FileManager.getInstance().getMediaGroup(
						mediaInfo, this.mGroupType);
				if (group != null) {
					group.setSelectStatus(false);
				}
			}
		}
		mSelectCount = 0;
		LogU.d("notifyDataSetChanged");
		notifyDataSetChanged();
	}

	public int getSelectCount() {
		return mSelectCount;
	}

	/**
	 * True only when the count equals the list size and is non-zero, so an empty list is never
	 * reported as all selected.
	 */
	public boolean isSelectAll() {
		if (mSelectCount == mListMedias.size() && mSelectCount != 0) {
			mbSelectAllFlag = true;
		} else {
			mbSelectAllFlag = false;
		}
		return mbSelectAllFlag;
	}

	/**
	 * Redraws every cell, since choose icons, masks and header buttons all depend on edit mode.
	 */
	public void setEditAble(boolean mEditAble) {
		LogU.d("set EditABle " + mEditAble);
		this.mEditAble = mEditAble;
		LogU.d("notifyDataSetChanged");
		notifyDataSetChanged();
	}

	@Override
	public long getHeaderId(int position) {
        // Items sharing a group number share one header; in album type 3 every item maps to header
        // 0, and getHeaderView hides that header.
        if(mAlbumType != 3) {
            return mListMedias.get(position).getGroupNumber();
        }else{
            return 0;
        }
	}

	// 设置header布局
	@Override
	public View getHeaderView(int mPosition, View view, ViewGroup viewGroup) {
		// The click listener is attached once per inflated header, so mPosition is rewritten on
		// every bind for it to read.
		final HeaderViewHolder mHeaderHolder;
		if (view == null) {
			mHeaderHolder = new HeaderViewHolder();
			view = mInflater.inflate(R.layout.relative_album_grid_header,
					viewGroup, false);
			mHeaderHolder.mTextView = (TextView) view
					.findViewById(R.id.album_grid_header);
			mHeaderHolder.mButtonSelect = (TextView) view
					.findViewById(R.id.btn_group_select);
			mHeaderHolder.mButtonSelect
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A tap toggles the whole group: items with the same shoot date as the
							// header's item are selected or cleared through
							// selectGroupByShootData, then the group's status flips. The listener
							// is told even when no group was found, and then receives null.
							MediaGroup groupInfo = FileManager.getInstance()
									.getMediaGroup(
											mListMedias
													.get(mHeaderHolder.mPosition),
											mGroupType);
							if (groupInfo != null) {
								LogU.d(" group select position "
										+ mHeaderHolder.mPosition
										+ " group id " + groupInfo.getGroupId()
										+ " isSelected "
										+ groupInfo.isSelectStatus());
								if (groupInfo.isSelectStatus()) {
									if (mHeaderHolder.mPosition < mListMedias
											.size()) {
										selectGroupByShootData(
                                                mListMedias.get(
														mHeaderHolder.mPosition)
														.getShootDate(), false);
									}
									groupInfo.setSelectStatus(false);
								} else {
									if (mHeaderHolder.mPosition < mListMedias
											.size()) {
										selectGroupByShootData(
                                                mListMedias.get(
														mHeaderHolder.mPosition)
														.getShootDate(), true);
									}
									groupInfo.setSelectStatus(true);
								}
							}
							if (mIOnGroupSelectChangeListener != null) {
								mIOnGroupSelectChangeListener
										.onGroupSelectChanged(groupInfo);
							}
						}
					});

			view.setTag(mHeaderHolder);
		} else {
			mHeaderHolder = (HeaderViewHolder) view.getTag();
		}

		// The button text comes from the group of the header's item: the cancel string when the
		// group is selected, the select string otherwise.
		mHeaderHolder.mPosition = mPosition;
		if (mAlbumType != 3
				&& mListMedias.size() > mHeaderHolder.mPosition) {
			MediaGroup groupInfo = FileManager.getInstance().getMediaGroup(
					mListMedias.get(mHeaderHolder.mPosition), this.mGroupType);
			if (groupInfo != null && groupInfo.isSelectStatus()) {
				mHeaderHolder.mButtonSelect.setText(Util
						.getStringById(R.string.cancel));
			} else {
				mHeaderHolder.mButtonSelect.setText(Util
						.getStringById(R.string.select));
			}
			mHeaderHolder.mTextView.setText(""
					+ mListMedias.get(mPosition).getShootDate());
		} else {
			// Album type 3 and positions past the list end hide the header view.
			view.setVisibility(View.GONE);
		}
		// The group button shows only in edit mode and never in album type 3; INVISIBLE keeps its
		// space in the header layout.
		if (mEditAble) {
			if (mAlbumType != 3) {
				mHeaderHolder.mButtonSelect
						.setVisibility(View.VISIBLE);
			} else {
				mHeaderHolder.mButtonSelect
						.setVisibility(View.INVISIBLE);
			}
		} else {
			mHeaderHolder.mButtonSelect.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	/**
	 * Adds or removes one for each matching item whose state actually changes.
	 */
	private void selectGroupByShootData(final String mShootDate,
			boolean isSelect) {
		// For example, with five items on one date of which two are selected, selecting that date
		// adds 3 to mSelectCount; MediaGroup counts are not changed here.
		for (Media info : mListMedias) {
			if (info.getShootDate().equals(mShootDate) && info.isSelected() != isSelect) {
				info.setSelected(isSelect);
				if (isSelect) {
					mSelectCount++;
				} else {
					mSelectCount--;
				}
			}
		}
		notifyDataSetChanged();
	}

	public interface DeleteCallBack {
		void deleteCompleteCallBack(int result);
	}

	/**
	 * Receives the group after a header tap; there is at most one, and each setGroupChangeListener
	 * call replaces it.
	 */
	private IOnGroupSelectChangeListener mIOnGroupSelectChangeListener = null;

	public interface IOnGroupSelectChangeListener {
		void onGroupSelectChanged(MediaGroup group);
	}

	public void setGroupChangeListener(
			IOnGroupSelectChangeListener iOnGroupSelectChangeListener) {
		mIOnGroupSelectChangeListener = iOnGroupSelectChangeListener;
	}

	public abstract void setMediaGroupType(int mediaType, String filter);
}
