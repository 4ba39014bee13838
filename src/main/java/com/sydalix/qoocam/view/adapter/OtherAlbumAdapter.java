/*
 * Album of media produced locally on the device, taken from FileManager's local output list.
 * loadData shows the list and starts thumbnail loading after 300 ms. Deleting removes the selected
 * items under album type 2 and then reloads the list before reporting the result.
 */
package com.sydalix.qoocam.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.ThumbnailManager;
import com.sydalix.qoocam.view.activity.player.LocalPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Other album adapter
 */
public class OtherAlbumAdapter extends BaseAlbumAdapter {
    private Handler mHandler = new Handler();

    public OtherAlbumAdapter(Context context, int type) {
        super(context, type);
    }

    @Override
    public int loadData() {
        mListMedias = FileManager.getInstance().getListLocalOutPutMedia();
        // The count is taken from the list at load time and is also what loadData returns.
        mDataCount = mListMedias.size();
        notifyDataSetChanged();
        // Thumbnail decoding waits 300 ms, after the redraw has been requested.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ThumbnailManager.getInstance().loadThumbnail();
            }
        }, 300);
        return mDataCount;
    }

    @Override
    public void play(int position) {
        Intent intent = new Intent(mContext, LocalPlayerActivity.class);
        // The local player receives only the index into the shown list.
        intent.putExtra("cur_media_index", position);
        mContext.startActivity(intent);
    }

    @Override
    public void delete(final DeleteCallBack callBack) {
        List<Media> listDeleteFiles = new ArrayList<Media>();
        for (Media bean : mListMedias) {
            if (bean.isSelected()) {
                listDeleteFiles.add(bean);
            }
        }
        // The count drops by the number selected before deletion; it is recomputed by loadData
        // when the delete finishes.
        mDataCount = mDataCount - listDeleteFiles.size();
        // With nothing selected, no delete runs and the callback is never invoked.
        if (listDeleteFiles.size() > 0) {
            FileManager.getInstance().deleteFileByAlbumType(listDeleteFiles, 2, new FileManager.FileOperationsCallBack() {
                @Override
                public void onFinish(int result, Object obj) {
                    // Reloading first means the list and count are already updated when the caller
                    // receives the result.
                    loadData();
                    if (callBack != null) {
                        callBack.deleteCompleteCallBack(result);
                    }
                }
            });
        }
    }

    @Override
    public void setMediaGroupType(int group, String listTitle) {

    }
}
