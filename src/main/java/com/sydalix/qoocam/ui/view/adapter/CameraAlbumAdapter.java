/*
 * Shows the media stored on the connected camera, either its photo group or its video group, and
 * drives their thumbnails, playback, deletion and download. loadData takes the cached camera list
 * from FileManager. When FileManager holds no camera media, loadData fetches the remote list, and
 * loadCameraMedias retries through the LOAD_CAMERA_LIST message until media appear or the retry
 * limit is reached, then reports completion to FileManager. UI refreshes are posted through
 * mHandler, so callbacks update the adapter on the handler's thread. Camera type 261 routes
 * thumbnails and downloads through FileDownLoadManager instead of ThumbnailManager and
 * DownLoadManager.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.MediaGroup;
import com.sydalix.qoocam.model.media.manage.DownLoadManager;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.thumbnail.FileDownLoadManager;
import com.sydalix.qoocam.model.thumbnail.TagResultListener;
import com.sydalix.qoocam.model.thumbnail.ThumbnailManager;
import com.sydalix.qoocam.model.util.FillingPointUtil;
import com.sydalix.qoocam.ui.view.activity.player.OriginPlayerActivity;
import com.sydalix.unicorn.camera.EgoCamera;

import java.util.ArrayList;
import java.util.List;

public class CameraAlbumAdapter extends BaseAlbumAdapter{

	private static final int LOAD_CAMERA_LIST = 100;
	private final int MAX_LOAD_COUNT = 3;
	/**
	 * Retry counter, reset by loadData and passed to each remote list request.
	 */
	private int mCurLoadCount = 0;
	/**
	 * First file queued by the last download, returned by getSingleDownloadMedia.
	 */
	private Media mSingleDownloadMedia = null;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOAD_CAMERA_LIST){
				// mCurLoadCount is raised after each empty result and checked here: counts 1, 2
				// and 3 trigger another fetch, while 4 reports completion with 0, giving four
				// fetches about one second apart.
				if (mCurLoadCount <= MAX_LOAD_COUNT){
					loadCameraMedias();
				} else {
					FileManager.getInstance().cameraMediasLoadComplete(0);
				}
			}
			super.handleMessage(msg);
		}
	};

	public CameraAlbumAdapter(Context activity,int albumType) {
		super(activity, albumType);
		mGroupType = FileManager.GROUP_TYPE_CAMERA_PHOTO;
	}

	@Override
	public int loadData(){
		// Resets the retry counter so that a new load gets the full number of attempts.
		mCurLoadCount = 0;
		if(mGroupType == FileManager.GROUP_TYPE_CAMERA_PHOTO){
			mListMedias = FileManager.getInstance().getListCameraPhoto();
		}else{
			mListMedias = FileManager.getInstance().getListCameraVideo();
		}

		int count = mListMedias.size();
		Log.d("lzh",""+count);

		// There are three cases. A non-empty cached list is shown at once. If FileManager holds no
		// camera media at all, a remote fetch starts. If media exist but this group is empty,
		// completion is reported with 0 right away.
		if (count > 0){
            loadThumbnail();
            notifyData();
		}else if (!FileManager.getInstance().existCameraMedias()){
			/**
			 * this is for ego camera
			 */
			if (GlobalSetting.getInstance().getCommonEquipmentType() == 3){
				// Equipment type 3 fetches directly; other cameras first enter playback net mode
				// and fetch from its callback, whatever result that callback receives.
				loadCameraMedias();
			} else {
				CameraManager.getInstance().getCamera().enterPlaybackNetMode(new ICommandCallBack() {
					@Override
					public void onResult(int result, float progress, Object handler) {
						CameraAlbumAdapter.this.loadCameraMedias();
					}
				});
			}
		} else {
			FileManager.getInstance().cameraMediasLoadComplete(0);
		}
		// Returns the cached count, which is 0 while a remote fetch is still running; the fetched
		// list is picked up later in loadCameraMedias.
		mDataCount = count;
		return count;
	}

    @Override
    public void play(final int position) {
        int cameraType = CameraManager.getInstance().getCameraType();
        // Video on camera types 256 and 257 only logs. Otherwise running downloads are stopped
        // before the player opens at this index in the current group.
        if (mGroupType == FileManager.GROUP_TYPE_CAMERA_VIDEO && (cameraType == 256 || cameraType == 257)) {
            LogU.i(" not support now");
        } else {
            DownLoadManager.getInstance().stop();
            Intent intent = new Intent(mContext, OriginPlayerActivity.class);
            intent.putExtra("icatch_file_index", position);
            intent.putExtra("cur_media_group", mGroupType);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void delete(final DeleteCallBack callBack) {
        List<Media> delMediaList = new ArrayList<>();
        Media delMedia;
        int filetype =0;
        for(int i = 0; i < mListMedias.size();i++){
            delMedia = mListMedias.get(i);
            // Selected items are collected and their group totals lowered before the remote delete
            // runs, so mDataCount drops by the selection size up front; for example, 10 items with
            // 3 selected gives 7.
            if (delMedia.isSelected()){
                // Only the last selected item's media type is kept, and it is recorded with the
                // deletion count below.
                filetype = delMedia.getMediaType();
                delMediaList.add(delMedia);

                MediaGroup mediaGroup = FileManager.getInstance().getMediaGroup(delMedia, mGroupType);
                if (mediaGroup != null )
                    mediaGroup.decreaseTotalCount();
            }
        }
        mDataCount = mDataCount - delMediaList.size();

        FileManager.getInstance().deleteRemoteFile(delMediaList, (code, data) -> {
            // The result callback is posted to mHandler, the refresh is posted through notifyData,
            // and the selection count is cleared.
            mHandler.post(() -> {
                if (callBack != null) {
                    callBack.deleteCompleteCallBack(code);
                }
            });

            notifyData();
            mSelectCount = 0;
        });
        FillingPointUtil.addPointForDelMedia("camera_del_click", filetype, delMediaList.size());
    }

    @Override
    public void setMediaGroupType(int albumId, String type) {
        // "photo" selects the photo group and any other string selects the video group; albumId is
        // not used.
        if (type.equals("photo")){
            mGroupType = FileManager.GROUP_TYPE_CAMERA_PHOTO;
        }else{
            mGroupType = FileManager.GROUP_TYPE_CAMERA_VIDEO;
        }
    }

    private void notifyData(){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
                notifyDataSetChanged();
			}
		});
    }

    @Override
    public int download(){
        List<Media> listDownload = new ArrayList<>();
        List<Media> listHDR = null;
        // Only selected items not yet downloaded are queued. An HDR photo is replaced by its
        // time-lapse part files and is also gathered in listHDR for the callback, so the return
        // value counts files rather than selections; for example, one HDR photo with three parts
        // plus one video returns 4.
        for (Media media : mListMedias) {
            if (media.isSelected() && !media.isDownloaded()) {
                if(media.getTimeLapseMode() == Media.KD_HDR_PHOTO){
                    if (listHDR == null){
                        listHDR = new ArrayList<>();
                    }
                    listHDR.add(media);
                    List<Media> listTimeLasepseFile = media.getListTimeLapsePhotoFile();
                    if(listTimeLasepseFile != null && listTimeLasepseFile.size() > 0){
                        listDownload.addAll(listTimeLasepseFile);
                    }
                }else{
                    listDownload.add(media);
                }
            }
        }

        // Camera type 261 hands the list to FileDownLoadManager. Other cameras queue the list in
        // DownLoadManager, and startDownload is called even when nothing new was queued.
        if(CameraManager.getInstance().getCameraType() == 261) {
            if(listDownload.size() > 0) {
                Log.d("lzh", "listDownload size :" + listDownload.size());
                FileDownLoadManager.Companion.getInstance().setMediaDownLoad(listDownload);
                mSingleDownloadMedia = listDownload.get(0);
            }
        } else {
            if(listDownload.size() > 0){
                DownLoadManager.getInstance().download(listDownload);
                mSingleDownloadMedia = listDownload.get(0);
            }
			DownLoadManager.getInstance().startDownload();
        }

        mSelectCount = listDownload.size();
        if(listHDR != null && mAdapterCallBack != null){
            mAdapterCallBack.processDownloadedHdrPhoto(listHDR);
        }
        return mSelectCount;
    }

    @Override
    public Media getSingleDownloadMedia(){
        return mSingleDownloadMedia;
    }

	@Override
	protected void setThumbnail(int position,ImageView imageView,ViewHolder holder){
		Media media = mListMedias.get(position);
		Log.d("downloadTest", "Adapter  setThumbnail");
		if (media != null){
			// Media with this warping value are center-cropped, and they show a warning icon
			// instead of a thumbnail when invalid; a size of 0 triggers loadTagInfo. Other warping
			// values are stretched with FIT_XY and loaded without the validity check.
			if ("_90x90_flat_lr".equals(media.getWarping())){
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if(media.isValid()) {
                    if(CameraManager.getInstance().getCameraType() == 261) {
                        FileDownLoadManager.Companion.getInstance().setRemoteThumbnail(media,imageView);
                    } else {
                        ThumbnailManager.getInstance().setRemoteThumbnail(media, imageView);
                    }
                }else{
					imageView.setBackgroundResource(R.drawable.album_thumb_warning_icon);
                }

				if(media.getSize() == 0)
				   loadTagInfo(media,holder);
            }else{
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if(CameraManager.getInstance().getCameraType() == 261) {
                    FileDownLoadManager.Companion.getInstance().setRemoteThumbnail(media,imageView);
                } else {
                    ThumbnailManager.getInstance().setRemoteThumbnail(media, imageView);
                }
            }
        }

	}

	private void loadTagInfo(Media curMedia,ViewHolder holder){
		// Tag lookups run only for an EgoCamera. An invalid result removes the media from the list
		// and refreshes. Otherwise the holder is updated only if its image view's tag still equals
		// the media URI, which skips views that were reused for another item in the meantime.
		if(CameraManager.getInstance().getCamera() instanceof EgoCamera){
            FileDownLoadManager.Companion.getInstance().addTagEvent(curMedia, new TagResultListener() {
                @Override
                public void tagResult(final Media media) {
                	if(!media.isValid() && mListMedias != null){
						mListMedias.remove(media);
						notifyData();
					} else {
                        holder.imageThumbnail.post(()->{
                            if(holder.imageThumbnail.getTag() != null && holder.imageThumbnail.getTag().equals(media.getUri())){
                                holder.update(media);
                            }

                        });
                    }
                }
            });
        }
	}
	@Override
	public void onDestroy() {
		if(mHandler != null){
			// Clears pending retries and posted refresh or thumbnail runnables so that none of
			// them run after destruction.
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	private void loadCameraMedias(){
        FileManager.FileOperationsCallBack callBack = new FileManager.FileOperationsCallBack() {

            @Override
            public void onFinish(int status,Object object) {
                // Re-reads FileManager's list for the current group on each result. An empty
                // camera store schedules another round in one second via LOAD_CAMERA_LIST;
                // otherwise the list size is reported to FileManager and thumbnails are loaded.
                if (mGroupType == FileManager.GROUP_TYPE_CAMERA_PHOTO) {
                    mListMedias = FileManager.getInstance().getListCameraPhoto();
                } else {
                    mListMedias = FileManager.getInstance().getListCameraVideo();
                }
                if (!FileManager.getInstance().existCameraMedias()) {
                    mCurLoadCount++;
                    mHandler.sendEmptyMessageDelayed(LOAD_CAMERA_LIST, 1000);
                } else {
                    FileManager.getInstance().cameraMediasLoadComplete(mListMedias.size());
                    loadThumbnail();
                }

            }
        };
		if (GlobalSetting.getInstance().getCommonEquipmentType() == 3){
            String egoMediaType;
            // selectMediaType 0 asks the camera for all media; any other value asks for images
            // only.
            if (selectMediaType == 0){
                egoMediaType = "all";
            } else {
                egoMediaType = "image";
            }
            FileManager.getInstance().getRemoteEgoFileList(egoMediaType,callBack,mCurLoadCount);
		} else {
            FileManager.getInstance().getRemoteFileList(callBack,mCurLoadCount);
		}


    }

	private void loadThumbnail(){
        // Thumbnail loading starts after 500 ms, while the list refresh is posted at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	if(CameraManager.getInstance().getCameraType() == 261){
					FileDownLoadManager.Companion.getInstance().loadThumbnail();
                }else{
					ThumbnailManager.getInstance().loadThumbnail();
                }
            }
        },500);

        notifyData();
    }

	@Override
	public boolean isCanPlay(int position){
		int cameraType = CameraManager.getInstance().getCameraType();

        // Positions past the end return false. Time-lapse and HDR photos, video on camera types
        // 256 and 257, and anything on type 261 are also not playable.
        if (position >= mListMedias.size()){
		    return false;
        }
		if(mListMedias.get(position).getTimeLapseMode() == Media.TIMELAPSE_PHOTO ||
                mListMedias.get(position).getTimeLapseMode() == Media.KD_HDR_PHOTO){
			return false;
		}
		if(mGroupType == FileManager.GROUP_TYPE_CAMERA_VIDEO && (cameraType == 256 || cameraType == 257)){
			return false;
		} else if (cameraType == 261) {
            return false;
        } else {
            return true;
        }
	}
}
