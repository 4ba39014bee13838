/*
 * Shows one item at a time from the local output media list. The constructor only picks the
 * starting item from the intent. The first onResume draws the UI and starts playback, and later
 * switches go through setCurMedia, which plays the item and updates the view itself. Photos are
 * decoded by an AsyncTask, while videos go to the view by URI.
 */
package com.sydalix.qoocam.ui.presenter.activity.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.callback.LocalPlayerCallBack;

import java.util.ArrayList;
import java.util.List;

public class LocalPlayerPresenter extends BasePresenter<LocalPlayerCallBack> {

    private Context mContext;
    private int mFileIndex = -1;
    private Media mCurMedia = null;
    private List<Media> mAllMediaList = null;
    private long mCurMediaCreateTime = 0;
    private boolean isFirstLoad = true;
    private MyTast mLoadPhotoTast = null;

    public LocalPlayerPresenter(Context context) {
        mContext = context;
        // The context is cast to Activity, so this presenter must be built with an Activity; the
        // intent's index defaults to -1 when absent.
        mFileIndex = ((Activity) mContext).getIntent().getIntExtra("cur_media_index", -1);
        setCurMedia();
    }

    private void setCurMedia() {
        if (mAllMediaList == null) {
            mAllMediaList = FileManager.getInstance().getListLocalOutPutMedia();
        }
        int len = mAllMediaList.size();
        // An out-of-range index leaves the previous media selected, or null on first load.
        if (mFileIndex >= 0 && mFileIndex < len) {
            mCurMedia = mAllMediaList.get(mFileIndex);
            mCurMediaCreateTime = mCurMedia.getCreateTime();
        }
        if (!isFirstLoad) {
            playMedia();
            getView().changeTitleName();
            getView().displayUIByMediaType(mCurMedia.getMediaType());
        }
    }

    private void playMedia() {
        // media type 1 is a photo
        if (mCurMedia.getMediaType() == 1) {
            loadImage();
        } else {
            playVideo();
        }
    }

    private void playVideo() {
        getView().playVideo(mCurMedia.getUri());
    }

    private void loadImage() {
        // An AsyncTask instance runs only once, so an earlier task is cancelled and replaced
        // before a new decode starts.
        if (mLoadPhotoTast == null) {
            mLoadPhotoTast = new MyTast();
        } else {
            if (!mLoadPhotoTast.isCancelled()) {
                mLoadPhotoTast.cancel(true);
                mLoadPhotoTast = null;
                mLoadPhotoTast = new MyTast();
            }
        }
        mLoadPhotoTast.execute(mCurMedia.getUri());
    }

    /**
     * 播放下一个图片，从产生输出文件列表中获取
     */
    public void playNextMedia() {
        mFileIndex++;
        // Past the end the index clamps back without switching: with 3 items at index 2, it goes
        // to 3, then back to 2.
        if (mFileIndex >= mAllMediaList.size()) {
            mFileIndex = mAllMediaList.size() - 1;
        } else {
            switchMedia();
        }
    }

    /**
     * 播放上一个图片，从产品输出文件列表中获取
     */
    public void playLastMedia() {
        mFileIndex--;
        // Before the start it clamps to 0 and the current media stays shown.
        if (mFileIndex < 0) {
            mFileIndex = 0;
        } else {
            switchMedia();
        }
    }

    public void switchMedia() {
        setSwitchMediaIconState();
        setCurMedia();
    }

    public String getMediaDate() {
        // A create time of 0 means no media was selected, so an empty string is returned.
        if (mCurMediaCreateTime != 0) {
            return FileUtils.formatMediaDateTime(mCurMediaCreateTime);
        }
        return "";
    }

    public void onResume() {
        // Runs once, and only if a media was selected; clearing isFirstLoad before playMedia lets
        // later setCurMedia calls drive the view.
        if (isFirstLoad && mCurMedia != null) {
            if (getView() != null) {
                getView().displayUIByMediaType(mCurMedia.getMediaType());
            }
            setSwitchMediaIconState();
            isFirstLoad = false;
            playMedia();
        }
    }

    private void setSwitchMediaIconState() {
        // The size check comes first, so a single item hides the icons instead of counting as both
        // first and last.
        if (mAllMediaList.size() <= 1) { //没有文件或者只有一个文件
            getView().showChangeMediaIcon(View.INVISIBLE);
        } else if (mFileIndex == 0) { //第一个文件
            getView().showChangeMediaIcon(1);
        } else if (mFileIndex == (mAllMediaList.size() - 1)) { //最后一个文件
            getView().showChangeMediaIcon(0);
        } else {
            getView().showChangeMediaIcon(2);
        }
    }

    public void deleteMedia() {
        final List<Media> list = new ArrayList<>();
        list.add(mCurMedia);
        // Only the current media is deleted, and the activity finishes in the callback whatever
        // errorCode comes back.
        FileManager.getInstance().deleteFileByAlbumType(list, 2, new FileManager.FileOperationsCallBack() {
            @Override
            public void onFinish(int errorCode, Object result) {
                getView().finshActivtiy();
            }
        });
    }

    public void shareMedia() {
        getView().displayShareDialog(mCurMedia.getUri(), mCurMedia.getMediaType());
    }

    private class MyTast extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // Decodes from the current media at run time, not from params.
            return BitmapFactory.decodeFile(mCurMedia.getUri());
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A failed decode gives null, and a detached view is skipped, so nothing is displayed
            // then.
            if (bitmap != null && getView() != null) {
                getView().displayPhoto(bitmap);
            }
            super.onPostExecute(bitmap);
        }
    }
}
