/*
 * Builds and caches one album adapter per album type, makes the requested one current, loads its
 * data and reports the outcome to an optional IFactoryListener. The constructor registers a
 * FileManager.FileChangeListener. That listener reloads the phone or other adapter when
 * FileManager reports a change, and it reports asynchronous load completion through the same
 * IFactoryListener. Set the listener before calling getAlbumAdapterByType, because startLoading
 * and the load result are sent during that call.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.content.Context;
import android.os.Handler;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.thumbnail.ThumbnailManager;

public class AlbumAdapterFactory {

	public static final int PHONE_ALBUM = 0;  //本地Media
	public static final int CAMERA_ALBUM = 1;  //相机Media
	public static final int OTHER_ALBUM = 2;   //其他类型多媒体文件
	public static final int SELECT_ALBUM = 3;   //选择界面本地文件
    public static final int CLOUD_ALBUM = 4;    //云服务文件
	public final int ITEM_COUNT_PER_PAGE_GRID = 15;
	public final int ITEM_COUNT_PER_PAGE_LIST = 5;
	/**
	 * Adapter chosen by the last getAlbumAdapterByType call; loadCompleted uses its group type to
	 * count the loaded media.
	 */
	private BaseAlbumAdapter AlbumAdapter = null;
	private PhoneAlbumAdapter mPhoneAlbumAdapter = null;
	private CameraAlbumAdapter mCameraAlbumAdapter = null;
	private OtherAlbumAdapter mOtherAlbumAdapter = null;
	private CloudAlbumAdapter mCloudAlbumAdapter = null;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the factory;
	 * the file-change reloads run there.
	 */
	private Handler mHandler = new Handler();
	private FileManager.FileChangeListener mFileChangeListener = null;
	private IFactoryListener mIFactoryListener = null;
	/**
	 * Applied only when the camera adapter is first created, and never passed to the other
	 * adapters.
	 */
	private int mSelectMediaType; /* 0:image and video ; 1:only image*/

	public AlbumAdapterFactory(int selectMediaType){
		mSelectMediaType = selectMediaType;

		mFileChangeListener = new FileManager.FileChangeListener(){

			@Override
			public void OnFileChange(int type) {
				// Type 100 reloads the phone adapter and 101 the other adapter, each only if that
				// adapter has already been created; other types are ignored.
				switch(type){
					case 100:
						if (mPhoneAlbumAdapter != null ) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mPhoneAlbumAdapter.loadData();
								}
							});
						}
						break;
					case 101:
						if (mOtherAlbumAdapter != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mOtherAlbumAdapter.loadData();
								}
							});
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void loadCompleted(int groupType, int total) {
				LogU.d("loadCompleted size " + total);
				// Counts the media of the current adapter's group, not of groupType, which only
				// picks the album type reported; with no current adapter the count stays 0 and
				// noData is sent.
				int count = 0;
				if (AlbumAdapter != null) {
					count = FileManager.getInstance().getMediaListByGroupType(AlbumAdapter.getGroupType()).size();
				}

				if (mIFactoryListener != null) {
					if ( count > 0 ){
						mIFactoryListener.loadingSuccess(getAlbumTypeFromFilUtil(groupType));
					} else {
						mIFactoryListener.noData(getAlbumTypeFromFilUtil(groupType),true);
					}
				}
			}

		};
        FileManager.getInstance().setFileChangeListenter(mFileChangeListener);
	}

    /**
     * 获取对应类型的AlbumAdapter
     * @param activity
     * @param albumType
     * @return
     */
	public BaseAlbumAdapter getAlbumAdapterByType(Context activity, int albumType) {
		switch (albumType) {
			case PHONE_ALBUM:
				// Adapters are created lazily once and then reused, so repeated calls for one type
				// return the same instance and reload it.
				if (mPhoneAlbumAdapter == null) {
					mPhoneAlbumAdapter = new PhoneAlbumAdapter(activity, albumType);
				}
				AlbumAdapter = mPhoneAlbumAdapter;
				ThumbnailManager.getInstance().setItemCountPerPage(ITEM_COUNT_PER_PAGE_GRID);
				break;
			case CAMERA_ALBUM:
				if (mCameraAlbumAdapter == null) {
					mCameraAlbumAdapter = new CameraAlbumAdapter(activity, albumType);
					mCameraAlbumAdapter.setSelectMediaType(mSelectMediaType);
				}
				AlbumAdapter = mCameraAlbumAdapter;
				ThumbnailManager.getInstance().setItemCountPerPage(ITEM_COUNT_PER_PAGE_GRID);
				break;
			case OTHER_ALBUM:
				if (mOtherAlbumAdapter == null) {
					mOtherAlbumAdapter = new OtherAlbumAdapter(activity, albumType);
				}
				AlbumAdapter = mOtherAlbumAdapter;
				ThumbnailManager.getInstance().setItemCountPerPage(ITEM_COUNT_PER_PAGE_GRID);
				break;
            case CLOUD_ALBUM:
                if (mCloudAlbumAdapter == null) {
                    mCloudAlbumAdapter = new CloudAlbumAdapter(activity, albumType);
                }
                AlbumAdapter = mCloudAlbumAdapter;
                ThumbnailManager.getInstance().setItemCountPerPage(ITEM_COUNT_PER_PAGE_GRID);
                break;
			// For SELECT_ALBUM or any unknown value the current adapter is left as it was (null
			// before any selection), and that adapter is reloaded and returned.
			default:
				break;
		}

		if (mIFactoryListener != null){
			mIFactoryListener.startLoading();
		}

		int count = 0;
		if(AlbumAdapter != null){
			count = AlbumAdapter.loadData();
		}

		IFactoryListener listener = mIFactoryListener;
		if (listener != null){
			if (count > 0 ){
				listener.loadingSuccess(albumType);
			} else if(albumType != CAMERA_ALBUM && albumType != CLOUD_ALBUM ){
				listener.noData(albumType,true);
			}
		}

		return AlbumAdapter;
	}

    /**
     * 设置AdapterFactory监听器回调
     * @param factoryListener IFactoryListener
     */
	public void setFactoryListener(IFactoryListener factoryListener){
		mIFactoryListener = factoryListener;
	}

    /**
     * 获取对应的相册类型
     * @param mediaGroupType
     * @return
     */
	private int getAlbumTypeFromFilUtil(int mediaGroupType) {
		// Maps a FileManager group type to an album type: 101 gives OTHER_ALBUM and 102 gives
		// CAMERA_ALBUM, while anything else falls back to PHONE_ALBUM, so 100 yields PHONE_ALBUM.
		int albumType = PHONE_ALBUM;
		switch (mediaGroupType) {
			case 101:
				albumType = OTHER_ALBUM;
				break;
			case 102:
				albumType = CAMERA_ALBUM;
				break;
			default:
				break;
		}
		return albumType;
	}

	/**
	 * AdapterFactory Listener
	 *
	 */
	public interface IFactoryListener {
		void loadingSuccess(int albumType);
		void startLoading();
		/**
		 * showTip is true in every call this factory makes.
		 */
		void noData(int albumType,Boolean showTip);
	}

}
