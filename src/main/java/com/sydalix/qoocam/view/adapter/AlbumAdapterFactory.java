/*
 * Creates one album adapter per album type, caches it, loads its data and reports the progress to
 * a single listener. getAlbumAdapterByType builds the adapter on first use, sets the thumbnail
 * page size, calls loadData and reports success or no data. The constructor registers a
 * file-change listener with the FileManager singleton. On a change with code 101 it reloads the
 * other-album adapter through the handler, and on a finished load it counts the matching adapter's
 * group and reports the result. The codes 100, 101 and 102 map to the phone, other and camera
 * album types.
 */
package com.sydalix.qoocam.view.adapter;

import android.content.Context;
import android.os.Handler;

import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.ThumbnailManager;
import com.sydalix.qoocam.module.util.LogU;

public class AlbumAdapterFactory {
    public static final int PHONE_ALBUM = 0;
    public static final int CAMERA_ALBUM = 1;
    public static final int OTHER_ALBUM = 2;
    public static final int SELECT_ALBUM = 3;
    /**
     * Holds the adapter returned by the most recent getAlbumAdapterByType call.
     */
    private BaseAlbumAdapter AlbumAdapter = null;
    private PhoneAlbumAdapter mPhoneAlbumAdapter;
    private CameraAlbumAdapter mCameraAlbumAdapter;
    private OtherAlbumAdapter mOtherAlbumAdapter;
    public final int ITEM_COUNT_PER_PAGE_GRID = 9;
    public final int ITEM_COUNT_PER_PAGE_LIST = 5;
    private IFactoryListener mIFactoryListener;
    private Handler mHandler;

    public AlbumAdapterFactory() {
        mPhoneAlbumAdapter = null;
        mCameraAlbumAdapter = null;
        mOtherAlbumAdapter = null;
        // The no-argument Handler binds to the Looper of the constructing thread, so the factory
        // must be built on a thread that has one, and posted reloads run there.
        mHandler = new Handler();
        mIFactoryListener = null;
        // Field initializers run before the constructor body, so mFileChangeListener is already
        // set when it is registered here.
        FileManager.getInstance().setFileChangeListenter(mFileChangeListener);
    }


    public BaseAlbumAdapter getAlbumAdapterByType(Context context, int type) {


        // SELECT_ALBUM and unknown types match no case, so AlbumAdapter keeps its previous value:
        // the last adapter is reloaded and returned again, or null is returned on the first call.
        switch (type) {
            case PHONE_ALBUM:
                if (mPhoneAlbumAdapter == null) {
                    mPhoneAlbumAdapter = new PhoneAlbumAdapter(context, type);
                }
                AlbumAdapter = mPhoneAlbumAdapter;

                ThumbnailManager.getInstance().setItemCountPerPage(ITEM_COUNT_PER_PAGE_GRID);

                break;
            case CAMERA_ALBUM:
                if (mCameraAlbumAdapter == null) {
                    mCameraAlbumAdapter = new CameraAlbumAdapter(context, type);
                }
                AlbumAdapter = mCameraAlbumAdapter;
                ThumbnailManager.getInstance().setItemCountPerPage(ITEM_COUNT_PER_PAGE_GRID);
                break;
            case OTHER_ALBUM:
                if (mOtherAlbumAdapter == null) {
                    mOtherAlbumAdapter = new OtherAlbumAdapter(context, type);
                }
                AlbumAdapter = mOtherAlbumAdapter;
                ThumbnailManager.getInstance().setItemCountPerPage(ITEM_COUNT_PER_PAGE_GRID);
                break;
        }
        // startLoading is sent before loadData, and nothing at all is reported while no listener
        // is set.
        if (mIFactoryListener != null) {
            mIFactoryListener.startLoading();
        }
        int size = 0;
        if (AlbumAdapter != null) {
            size = AlbumAdapter.loadData();
        }
        if (mIFactoryListener != null) {
            if (size > 0) {
                mIFactoryListener.loadingSuccess(type);
            } else {
                // An empty camera album gets no noData here; only loadCompleted can report it.
                if (type != CAMERA_ALBUM) {
                    mIFactoryListener.noData(type, true);
                }
            }
        }
        return AlbumAdapter;
    }

    public void setFactoryListener(IFactoryListener iFactoryListener) {
        this.mIFactoryListener = iFactoryListener;
    }

    public interface IFactoryListener {
        /**
         * @param albumType 指定哪个文件目录的页面
         */
        public void loadingSuccess(int albumType);

        /**
         * 没有数据
         */
        public void noData(int albumType, Boolean isNoData);

        /**
         * 开始加载
         */
        public void startLoading();
    }

    // 文件目录类型: 100 手机, 101 其他, 102 相机
    private FileManager.FileChangeListener mFileChangeListener = new FileManager.FileChangeListener() {
        @Override
        public void OnFileChange(int utilType) {
            switch (utilType) {
                case 101:
                    if (mOtherAlbumAdapter != null) {
                        // loadData is posted rather than called directly, so it runs on the
                        // handler's thread instead of the thread that reported the change.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mOtherAlbumAdapter.loadData();
                            }
                        });
                    }
                    break;
                default:
                    // 手机和相机目录不在此处重新加载
                    break;
            }

        }

        @Override
        public void loadCompleted(int utilType, int size) {

            LogU.d("loadCompleted size " + size);

            // Uses the adapter matching utilType. Nothing is reported while that adapter has not
            // been created by getAlbumAdapterByType.
            int albumType = getAlbumTypeFromFilUtil(utilType);
            BaseAlbumAdapter adapter = albumType == CAMERA_ALBUM ? mCameraAlbumAdapter
                    : albumType == OTHER_ALBUM ? mOtherAlbumAdapter : mPhoneAlbumAdapter;
            if (adapter == null) {
                return;
            }
            int groupType = adapter.getGroupType();

            // The count comes from the FileManager list for the adapter's group, not from the size
            // argument, which is only logged.
            int s = FileManager.getInstance().getMediaListByGroupType(groupType).size();

            if (mIFactoryListener != null) {
                if (s <= 0) {
                    // The album type passed on and the group counted by s both come from utilType.
                    mIFactoryListener.noData(getAlbumTypeFromFilUtil(utilType), true);

                } else {
                    mIFactoryListener.loadingSuccess(getAlbumTypeFromFilUtil(utilType));
                }
            }
        }
    };

    private int getAlbumTypeFromFilUtil(int type) {
        // Unknown codes keep the default 0, which equals PHONE_ALBUM, so loadCompleted treats code
        // 103 as the phone album and checks mPhoneAlbumAdapter.
        int utilType = 0;
        switch (type) {
            case 100:
                utilType = AlbumAdapterFactory.PHONE_ALBUM;
                break;
            case 102:
                utilType = AlbumAdapterFactory.CAMERA_ALBUM;
                break;
            case 101:
                utilType = AlbumAdapterFactory.OTHER_ALBUM;
                break;
            default:
                break;
        }
        return utilType;
    }

}
