/*
 * Album adapter for media on the phone. loadData has dataClassification pick a FileManager list,
 * by FilterCondition when one is set or else by the group type and warping from setMediaGroupType.
 * It then refreshes the view and schedules thumbnail loading. With a filter, items may also be
 * de-duplicated by URI and marked clickable or not, and loadData returns the count from that pass.
 * play opens the editor that matches a tapped item, and delete removes the selected items through
 * FileManager and then reloads.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.ImageView;

import com.sydalix.common.util.LogU;
import com.sydalix.common.util.StorageUtil;
import com.sydalix.common.util.TimeTools;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.thumbnail.ThumbnailManager;
import com.sydalix.qoocam.model.util.FillingPointUtil;
import com.sydalix.qoocam.ui.view.activity.edit.Edit360VideoActivity;
import com.sydalix.qoocam.ui.view.activity.edit.Edit3DImageActivity;
import com.sydalix.qoocam.ui.view.activity.edit.PanoramaActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneAlbumAdapter extends BaseAlbumAdapter {
	private static final String TAG = PhoneAlbumAdapter.class.getCanonicalName();
	private Handler mHandler = new Handler();
	/**
	 * Null means browsing by group type and warping. When set, the filter type picks the source
	 * list and the clickability rules.
	 */
	private FilterCondition mFilterCondition = null;

	public PhoneAlbumAdapter(Context context, int adapterFrom) {
		super(context, adapterFrom);
	}

	@Override
	public int loadData() {
		LogU.d("PhoneAlbumAdapter loadData ");
		int dataCount = dataClassification();
		// mDataCount holds the whole list size, while the return value may be smaller. For
		// example, a type 2 filter over four videos of which two are usable gives mDataCount 4 and
		// returns 2. When dataClassification gives -1 (no filter), the list size is returned.
		mDataCount = mListMedias.size();
		LogU.i(TAG, "mDataCount=" + mDataCount);
		notifyDataSetChanged();

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LogU.i(TAG, "mDataCount loadThumbnail=");
				ThumbnailManager.getInstance().loadThumbnail();
			}
		}, 300);
		if (dataCount >= 0) {
			return dataCount;
		} else {
			return mListMedias.size();
		}

	}

	@Override
	public void play(int position) {

		// Taps that TimeTools.isFastClick(2000) reports as too quick are ignored.
		if (TimeTools.isFastClick(2000)) {
			LogU.i("click too fast");
			return;
		}

		// The position indexes the list of rows this adapter shows.
		Media curMedia = mListMedias.get(position);
		if (curMedia.getTimeLapseMode() == Media.KD_HDR_PHOTO) {
			List<Media> multiMediaList = curMedia.getListTimeLapsePhotoFile();
			// An HDR photo with exactly three source files goes to the adapter callback, together
			// with the storage check result, instead of opening an editor. The method returns here
			// in both cases.
			if (multiMediaList != null && multiMediaList.size() == 3) {
				boolean isSpaceOk = false;
				if (StorageUtil.getAvailableMemory(mContext) < 1) {
					isSpaceOk = true;
				}
				if (mAdapterCallBack != null) {
					mAdapterCallBack.playUnsynthesizedHdrPhoto(curMedia, isSpaceOk);
				}
				// When isSpaceOk is false, the item is removed from FileManager's group list and
				// from its 360 photo list.
				if (!isSpaceOk) {
					FileManager.getInstance().getMediaListByGroupType(getGroupType()).remove(curMedia);
					List<Media> list360Photo = FileManager.getInstance().getList360Photo();
					if (list360Photo != null) {
						if (list360Photo.contains(curMedia)) {
							list360Photo.remove(curMedia);
						}
					}
				}
				return;
			}
		}

		// The media is stored in GlobalSetting before launching. The activity is chosen by type: a
		// video opens Edit360VideoActivity, a photo with _180x180_sphere_lr warping opens
		// Edit3DImageActivity, and any other photo opens PanoramaActivity.
		if (curMedia != null) {
			GlobalSetting.getInstance().setCurSelectedMedia(curMedia);
			Intent intent;
			if (curMedia.getMediaType() == Media.MEDIA_TYPE_VIDEO) {
				intent = new Intent(mContext, Edit360VideoActivity.class);
			} else {
				if (curMedia.getWarping().equals("_180x180_sphere_lr")) {
					intent = new Intent(mContext, Edit3DImageActivity.class);
				} else {
					intent = new Intent(mContext, PanoramaActivity.class);
				}
			}
			mContext.startActivity(intent);
		}
	}

	@Override
	public void delete(DeleteCallBack callBack) {
		LogU.i(TAG, "delete");
		List<Media> deleteList = new ArrayList<>();

		// Ends up as the type of the last selected item, or 0 when nothing is selected. It is used
		// only for the analytics point below.
		int mediaType = 0;
		for (Media mediaItem : mListMedias) {
			if (mediaItem.isSelected()) {
				mediaType = mediaItem.getMediaType();
				deleteList.add(mediaItem);
				FileManager.getInstance().getMediaGroup(mediaItem, mGroupType).decreaseTotalCount();
			}
		}
		mDataCount -= deleteList.size();
		if (deleteList.size() > 0) {
			FileManager.getInstance().deleteFileByAlbumType(deleteList, 0,
					new FileManager.FileOperationsCallBack() {
						@Override
						public void onFinish(int result, Object extraInfo) {
							// The caller is notified first. Then the list is reloaded, the camera
							// file list is cleared and the selection count is reset to 0.
							if (callBack != null) {
								callBack.deleteCompleteCallBack(result);
							}
							loadData();
							FileManager.getInstance().clearListCameraFile();
							mSelectCount = 0;
						}
					});
		}
		// Recorded on every call, including one with nothing selected, which reports a count of 0.
		FillingPointUtil.addPointForDelMedia("app_del_click",
				mediaType, deleteList.size());
	}

	@Override
	public void setMediaGroupType(int model, String groupType) {
		// Any group type other than "photo" selects the local video group. A model other than 0 or
		// 1 leaves mWarping unchanged.
		if (groupType.equals("photo")) {
			mGroupType = FileManager.GROUP_TYPE_LOCAL_PHOTO;
		} else {
			mGroupType = FileManager.GROUP_TYPE_LOCAL_VIDEO;
		}
		if (model == 1) {
			mWarping = "_360x180_sphere_mono";
		} else if (model == 0) {
			mWarping = "_180x180_sphere_lr";
		}
	}

	@Override
	protected void setThumbnail(int position, ImageView imgDisplay,
			ViewHolder imgHolder) {

		// Items with _90x90_flat_lr warping are cropped to fill the image. All others are
		// stretched to fit.
		if ("_90x90_flat_lr".equals(mListMedias.get(position).getWarping())) {
			imgDisplay.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imgDisplay.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		// Under filter type 5, rows show edited thumbnails from ThumbnailManager. Otherwise the
		// base class loads the thumbnail.
		if (mFilterCondition != null && mFilterCondition.type == 5) {
			ThumbnailManager.getInstance().setEditedThumbnail(
					mListMedias.get(position), imgDisplay);
		} else {
			super.setThumbnail(position, imgDisplay, imgHolder);
		}
	}

	/**
	 * Fills mListMedias from FileManager and returns a count to loadData. With a filter, it is the
	 * result of the per-type pass below, or 0 when the chosen list is null. Without a filter, it
	 * is -1.
	 */
	private int dataClassification() {
		if (mFilterCondition != null) {
			LogU.i(TAG, "dataClassification mFilterCondition.type="
					+ mFilterCondition.type);
			// Types 1, 6 and 7 use 360 videos, type 2 uses 3D videos, types 3 and 4 use 360
			// photos, and type 5 uses output media. Any other type keeps the current list.
			switch (mFilterCondition.type) {
			case 1:
			case 6:
			case 7:
				mListMedias = FileManager.getInstance().getLocal360VideoList();
				break;
			case 2:
				mListMedias = FileManager.getInstance().getLocal3DVideoList();
				break;
			case 3:
			case 4:
				mListMedias = FileManager.getInstance()
						.getList360Photo();
				break;
			case 5:
				mListMedias = FileManager.getInstance().getListLocalOutPutMedia();
				break;

			default:
				break;

			}

			// //////////////过滤下不可编辑的
			if (mListMedias != null) {
				int count = 0;
				switch (mFilterCondition.type) {

				case 1:
				case 6:
				case 7:
					mListMedias = filterRepeatData(mListMedias);
					count = mListMedias.size();

					LogU.i(TAG, "media11 mListMedias length=" + mListMedias.size());
					break;

                // Photo filters drop HDR shots that still have more than two source files. They
                // return the remaining count and skip the clickability pass below.
                case 3:
                case 4:
					mListMedias = filterRepeatData(mListMedias);

					List<Media> hdrMediaList = new ArrayList<Media>();
					for (Media effectItem : mListMedias) {
						LogU.i(TAG, "media11 mListMedias media=" + effectItem.toString());
						if (effectItem.getTimeLapseMode() == Media.KD_HDR_PHOTO
								&& effectItem.getListTimeLapsePhotoFile() != null
								&& effectItem.getListTimeLapsePhotoFile().size() > 2) {// 未合成是HDR照片
							continue;
						} else {
							hdrMediaList.add(effectItem);
						}
					}
					mListMedias = hdrMediaList;
					return mListMedias.size();

				case 5:
					return mListMedias.size();

				default:
					break;
				}

				// Disables flat _90x90_flat_lr items, items shorter than minTime, and time-lapse
				// videos or photos. Type 6 also disables photo-to-video items and
				// equi_360x180_sphere_mono warping. With minTime 10000, an item of duration 5000
				// is disabled, while one of 12000 is enabled and counted.
				for (Media effectItem : mListMedias) {
					LogU.i(TAG, "media11 =" + effectItem.toString());
					if ("_90x90_flat_lr".equals(effectItem.getWarping())) {
						effectItem.setClickable(false);
					} else if (effectItem.getDuration() < mFilterCondition.minTime) {// 时间不够的不能被点击
						effectItem.setClickable(false);
					} else {
						if (effectItem.getTimeLapseMode() == Media.TIMELAPSE_VIDEO
								|| effectItem.getTimeLapseMode() == Media.TIMELAPSE_PHOTO) {
							effectItem.setClickable(false);
						} else {
							if (mFilterCondition.type == 6) {
								if (effectItem.getTimeLapseMode() == Media.PHOTO_TO_VIDEO
										|| "equi_360x180_sphere_mono".equals(effectItem
												.getWarping())) {
									effectItem.setClickable(false);
								} else {
									effectItem.setClickable(true);
									count++;
								}
							} else {
								effectItem.setClickable(true);
								count++;
							}
						}
					}
				}
				// //////////////过滤下不可编辑的

				return count;
			}

			return 0;
		} else {
			/*** 如果没有设置过滤条件，默认则走过滤操作 */
			LogU.i(TAG, "dataClassification mFilterCondition is null mGroupType="
					+ mGroupType + "  ,mWarping=" + mWarping);

			// Without a filter, the video group picks 3D, 360 or all local videos by mWarping. Any
			// other group gets all local photos.
			if (mGroupType == FileManager.GROUP_TYPE_LOCAL_VIDEO) {
				if ("_180x180_sphere_lr".equals(mWarping)) {
					mListMedias = FileManager.getInstance().getLocal3DVideoList();
				} else if ("_360x180_sphere_mono".equals(mWarping)) {
					mListMedias = FileManager.getInstance().getLocal360VideoList();
				} else {
					mListMedias = FileManager.getInstance().getListLocalVideo();
				}
			} else {
				mListMedias = FileManager.getInstance().getListLocalPhoto();
			}

			return -1;
		}
	}

	/**
	 * 过滤重复数据.
	 *
	 * @param originalData the original data
	 * @return the list
	 */
	private List<Media> filterRepeatData(List<Media> originalData) {
		// Keeps the first item for each URI, in list order. For example, [a, b, a2], where a2
		// shares a's URI, yields [a, b]. An empty result falls back to the list passed in.
		List<Media> newDatas = new ArrayList<Media>();
		Map<String, Media> checkMap = new HashMap<String, Media>();
		for (Media data : mListMedias) {
			if (!checkMap.containsKey(data.getUri())) {
				checkMap.put(data.getUri(), data);
				newDatas.add(data);
			}
		}

		if (newDatas.size() > 0) {
			return newDatas;
		} else {
			return originalData;
		}
	}

	/**
	 * Takes effect on the next loadData. Passing null returns to browsing by group type and
	 * warping.
	 */
	public void setFilterCondition(FilterCondition filterCondition) {
		this.mFilterCondition = filterCondition;
	}

	public static class FilterCondition {
		public int type = 1;// 过滤类型

		public int minTime = 10 * 1000;
	}

}
