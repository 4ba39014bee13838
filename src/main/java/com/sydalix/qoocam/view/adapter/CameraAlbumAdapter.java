/*
 * Shows the photos or videos stored on the connected camera, taking the list from FileManager
 * according to mGroupType (3 means photo, anything else means video). loadData uses the cached
 * list when it has entries; otherwise it starts a remote fetch through loadCameraMedias. That
 * fetch's callback retries once a second through mHandler until media exist or the retry count
 * passes MAX_LOAD_COUNT. Once media exist, loadThumbnail schedules thumbnail decoding. Delete,
 * download and play act on the selected or tapped Media and pass the work to FileManager,
 * DownLoadManager or the player activity. onDestroy clears every pending message so no retry or
 * thumbnail load runs afterwards.
 */
package com.sydalix.qoocam.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.lannotix.sbcapp.SdkApi.FileOperation;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.file.DownLoadManager;
import com.sydalix.qoocam.module.file.DownloadWorker;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.ThumbnailManager;
import com.sydalix.qoocam.view.activity.player.OriginPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class CameraAlbumAdapter extends BaseAlbumAdapter {
    private final static int LOAD_CAMERA_LIST = 100;
    /**
     * Retry limit checked with <=, so a camera that never reports media is fetched at counts 0, 1,
     * 2 and 3 (four fetches); when the count reaches 4, loading is reported complete with 0.
     */
    private final int MAX_LOAD_COUNT = 3;
    /**
     * Reset by loadData and incremented only in the fetch callback; it is also passed to
     * getRemoteFileList as that call's last argument.
     */
    private int mCurLoadCount = 0;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_CAMERA_LIST) {
                // Trace: after the fourth empty fetch mCurLoadCount is 4, so this branch is
                // skipped and completion is reported instead of fetching again.
                if (mCurLoadCount <= MAX_LOAD_COUNT) {
                    loadCameraMedias();
                } else {
                    FileManager.getInstance().cameraMediasLoadComplete(0);
                }
            }
            super.handleMessage(msg);
        }
    };

    public CameraAlbumAdapter(Context context, int type) {
        super(context, type);
        // Camera albums start on the photo group; setMediaGroupType can later switch to 2 for
        // video.
        mGroupType = 3;
    }


    @Override
    public int loadData() {
        mCurLoadCount = 0;
        // Picks the cached list that matches the current group before deciding whether a remote
        // fetch is needed.
        if (mGroupType == 3) {
            mListMedias = FileManager.getInstance().getListCameraPhoto();
        } else {
            mListMedias = FileManager.getInstance().getListCameraVideo();
        }
        int count = mListMedias.size();
        // A non-empty cached list is shown at once and only thumbnails are loaded; no remote fetch
        // is made.
        if (count > 0) {
            loadThumbnail();
            notifyDataSetChanged();
        } else {
            // An empty list for this group with no camera media at all triggers a fetch; if the
            // camera has media but none in this group, loading is reported complete straight away.
            if (!FileManager.getInstance().existCameraMedias()) {
                loadCameraMedias();
            } else {
                FileManager.getInstance().cameraMediasLoadComplete(0);
            }
        }

        // Holds the size seen at call time, so it is 0 whenever a remote fetch was started here,
        // even if that fetch later fills mListMedias.
        mDataCount = count;
        return count;
    }

    @Override
    public void play(int position) {
        // Any running camera download is cancelled before the player opens.
        FileOperation.getInstance().cancelDownload();
        Intent intent = new Intent(mContext, OriginPlayerActivity.class);
        // The player gets the index within the current group plus the group type, so it can pick
        // the same list this adapter shows.
        intent.putExtra("icatch_file_index", position);
        intent.putExtra("cur_media_group", mGroupType);
        mContext.startActivity(intent);
    }

    @Override
    public void delete(final DeleteCallBack callBack) {
        List<Media> listDeleteFiles = new ArrayList<Media>();
        for (Media bean : mListMedias) {
            if (bean.isSelected()) {
                listDeleteFiles.add(bean);
                // Each selected item lowers its group's total before the remote delete runs, so
                // the totals change even while the deletion is still in progress.
                FileManager.getInstance().getMediaGroup(bean, mGroupType).decreaseTotalCount();
            }
        }
        // The count is lowered by the number selected without waiting for the delete result.
        mDataCount = mDataCount - listDeleteFiles.size();
        FileManager.getInstance().deleteRemoteFile(listDeleteFiles, new FileManager.FileOperationsCallBack() {
            @Override
            public void onFinish(int result, Object obj) {
                if (callBack != null) {
                    callBack.deleteCompleteCallBack(result);
                }
                // The list is redrawn and the selection count cleared only after FileManager
                // reports the delete as finished.
                notifyDataSetChanged();
                mSelectCount = 0;
            }
        });
    }

    @Override
    public void setMediaGroupType(int group, String listTitle) {
        // Only the title decides the group: "photo" selects 3 and any other title selects 2, while
        // the group argument is ignored. listTitle must not be null.
        if (listTitle.equals("photo")) {
            mGroupType = 3;
        } else {
            mGroupType = 2;
        }
    }

    @Override
    protected void setThumbnail(int position, ImageView thumnbnailView) {
        // Binds the camera-side ICatchFile to the view; ThumbnailManager handles the fetch.
        ThumbnailManager.getInstance().setRemoteThumbnail(
                mListMedias.get(position).getCatchFile(), thumnbnailView);
    }

    @Override
    public int download() {
        for (Media bean : mListMedias) {
            // Items that are unselected or already downloaded are skipped.
            if (bean.isSelected() && !bean.isDownloaded()) {
                // Mode 2 is a time-lapse photo set, so each of its frames is queued as its own
                // file with an encode stage.
                if (bean.getTimeLapseMode() == 2) {
                    List<ICatchFile> listFiles = bean.getListTimeLapsePhotoFile();
                    DownloadWorker.ENCODE_STATE state = null;
                    int timeLapseFileCount = listFiles.size();
                    for (int i = 0; i < timeLapseFileCount; ++i) {
                        ICatchFile file = listFiles.get(i);
                        state = DownloadWorker.ENCODE_STATE.ENCODE_MIDDLE;
                        // The first frame gets START, the last gets END and all others get MIDDLE;
                        // with 3 frames the order is START, MIDDLE, END. A single frame gets only
                        // START because the else-if never runs for i == 0.
                        if (i == 0) {
                            state = DownloadWorker.ENCODE_STATE.ENCODE_START;
                        } else if (i == timeLapseFileCount - 1) {
                            state = DownloadWorker.ENCODE_STATE.ENCODE_END;
                        }
                        DownLoadManager.getInstance().submitWorker(file.getFileName(), file, state);
                    }
                } else {
                    DownLoadManager.getInstance().submitWorker(bean.getName(), bean.getCatchFile());
                }
            }
        }
        // The returned count comes from DownLoadManager's queue after submission, not from a local
        // tally of selected items.
        mSelectCount = DownLoadManager.getInstance().getDownloadFileSize();
        // Downloading starts only after every selected item has been queued.
        DownLoadManager.getInstance().startDownloadInOrder();
        return mSelectCount;
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            // Passing null removes every pending LOAD_CAMERA_LIST retry and delayed thumbnail
            // runnable for this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /*
     * If the camera still has no media after loading the list, wait 1s and
     * reload, until the retry count exceeds MAX_LOAD_COUNT.
     */
    private void loadCameraMedias() {
        // The callback runs on each fetch completion; it re-reads the group's list because the
        // fetch refreshes FileManager's cache.
        FileManager.getInstance().getRemoteFileList(new FileManager.FileOperationsCallBack() {
            @Override
            public void onFinish(int result, Object obj) {
                if (mGroupType == 3) {
                    mListMedias = FileManager.getInstance().getListCameraPhoto();
                } else {
                    mListMedias = FileManager.getInstance().getListCameraVideo();
                }
                // Still no media: the count is bumped before scheduling, so the handler's limit
                // check sees the updated value one second later.
                if (!FileManager.getInstance().existCameraMedias()) {
                    mCurLoadCount++;
                    mHandler.sendEmptyMessageDelayed(LOAD_CAMERA_LIST, 1000);
                } else {
                    loadThumbnail();
                }
            }
        }, mCurLoadCount);
    }

    /**
     * load thumbnail after a 500ms delay.
     */
    private void loadThumbnail() {
        // Thumbnail decoding is started 500 ms later on mHandler, while the list is redrawn
        // straight away.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ThumbnailManager.getInstance().loadThumbnail();
            }
        }, 500);
        notifyDataSetChanged();
    }

    @Override
    public boolean isCanPlay(int position) {
        // cameras time_lapse photo can not play.
        if (mListMedias.get(position).getTimeLapseMode() == 2) {
            return false;
        }
        return true;
    }
}
