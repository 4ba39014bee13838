/*
 * Shows one local output media at a time and lets the user step through the list. The constructor
 * reads the start index from the launching Activity's "cur_media_index" extra and resolves the
 * current Media. The first onResume sets up the view and plays that media, and playNextMedia and
 * playLastMedia move the index and redisplay. Photos are decoded on an AsyncTask and passed to the
 * view as a Bitmap, while videos go to the view by URI.
 */
package com.sydalix.qoocam.presenter.activity.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.presenter.activity.BasePresenter;
import com.sydalix.qoocam.presenter.callback.LocalPlayerCallBack;

import java.util.ArrayList;
import java.util.List;

public class LocalPlayerPresenter extends BasePresenter<LocalPlayerCallBack> {

    private Context mContext = null;

    /**
     * Stays -1 when the intent lacks the extra, leaving no media selected.
     */
    private int mFileIndex = -1;
    private Media mCurMedia = null;
    private List<Media> mAllMediaList = null;
    private long mCurMediaCreateTime = 0;
    /**
     * While true, setCurMedia leaves the view alone; it is cleared by the first onResume that has
     * a media.
     */
    private boolean isFirstLoad = true;
    private MyTast mLoadPhotoTast = null;

    public LocalPlayerPresenter(Context context) {
        mContext = context;
        // Assumes the Context is an Activity; any other Context throws ClassCastException here.
        mFileIndex = ((Activity)mContext).getIntent().getIntExtra("cur_media_index", -1);
        setCurMedia();
    }

    private void setCurMedia() {
        if (mAllMediaList == null) {
            mAllMediaList = FileManager.getInstance().getListLocalOutPutMedia();
        }
        int count = mAllMediaList.size();
        // An out-of-range index keeps the previous media and time, so mCurMedia stays null if the
        // first index is invalid.
        if (mFileIndex >= 0 && mFileIndex < count) {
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
        // media type 1 is a photo, everything else is played as video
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
        // An AsyncTask can execute only once, so a previous task that is not cancelled is
        // cancelled and replaced by a new one.
        if (mLoadPhotoTast == null) {
            mLoadPhotoTast = new MyTast();
        } else if (!mLoadPhotoTast.isCancelled()) {
            mLoadPhotoTast.cancel(true);
            mLoadPhotoTast = null;
            mLoadPhotoTast = new MyTast();
        }
        mLoadPhotoTast.execute(mCurMedia.getUri());
    }

    public void playNextMedia() {
        mFileIndex++;
        // Past the end, the index is clamped back with no switch: with 3 items at index 2, the
        // increment gives 3, which resets to 2.
        if (mFileIndex >= mAllMediaList.size()) {
            mFileIndex = mAllMediaList.size() - 1;
        } else {
            switchMedia();
        }
    }

    public void playLastMedia() {
        mFileIndex--;
        // The same clamp applies at the start: index 0 goes to -1 and back to 0 without switching.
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
        String date = "";
        if (mCurMediaCreateTime != 0) {
            date = FileUtils.formatMediaDateTime(mCurMediaCreateTime);
        }
        return date;
    }

    public void onResume() {
        // Runs only once, because isFirstLoad is cleared before playMedia.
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
        // Icon code sent: 4 for zero or one item, 1 at index 0, 0 at the last index, 2 in between;
        // e.g. 5 items at index 4 sends 0.
        if (mAllMediaList.size() <= 1) {
            getView().showChangeMediaIcon(4);
            return;
        }
        if (mFileIndex == 0) {
            getView().showChangeMediaIcon(1);
        } else if (mFileIndex == mAllMediaList.size() - 1) {
            getView().showChangeMediaIcon(0);
        } else {
            getView().showChangeMediaIcon(2);
        }
    }

    public void deleteMedia() {
        List<Media> mediaList = new ArrayList<>();
        mediaList.add(mCurMedia);
        // Deletes only the current media under album type 2 and closes the screen whatever result
        // code arrives.
        FileManager.getInstance().deleteFileByAlbumType(mediaList, 2, new FileManager.FileOperationsCallBack() {
            @Override
            public void onFinish(int res, final Object data) {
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
            String url = params[0];
            Bitmap bitmap = BitmapFactory.decodeFile(mCurMedia.getUri());
            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            // A null bitmap from a failed decode or a null view leaves the display unchanged.
            if (bitmap != null && getView() != null ) {
                getView().displayPhoto(bitmap);
            }
            super.onPostExecute(bitmap);
        }
    }
}
