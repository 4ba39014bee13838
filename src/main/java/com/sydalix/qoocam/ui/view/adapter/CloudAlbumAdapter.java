/*
 * Lists the cloud album's photos or videos, loading them through the AlbumPresenter of the hosting
 * AlbumActivity and tracking selection for delete and download. setMediaGroupType picks the media
 * type and group. loadData asks the presenter for that type and swaps in the new list when the
 * callback returns. delete sends the selected ids and then reloads. Loaded lists are also stored
 * in FileManager per media type. Without an AlbumActivity host there is no presenter, so loading
 * and deleting do nothing.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.MediaGroup;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.ui.presenter.activity.home.AlbumPresenter;
import com.sydalix.qoocam.ui.view.activity.home.AlbumActivity;
import com.sydalix.qoocam.ui.view.activity.player.OriginPlayerActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class CloudAlbumAdapter extends BaseAlbumAdapter {
    private static final String TYPE_IMAGE = "image";
    private static final String TYPE_VIDEO = "video";
    private String mMediaType = TYPE_IMAGE;
    private AlbumPresenter mPresenter;
    public CloudAlbumAdapter(Context context , int group_type) {
        super(context, group_type);
        // Overrides whatever the base set from group_type, so the adapter starts on cloud photos
        // until setMediaGroupType is called.
        mGroupType = FileManager.GROUP_TYPE_CLOUD_PHOTO;
        if(context instanceof AlbumActivity) {
            mPresenter = ((AlbumActivity)context).getPresenter();
        }
    }

    @Override
    public int loadData() {
        if (mPresenter == null) {
            return 0;
        }
        // The result arrives asynchronously, so the returned 0 is not the count; mDataCount is
        // updated in the callback.
        mPresenter.loadCloudAlbum(mMediaType, new AlbumPresenter.LoadAlbumCallback() {

            @Override
            public void onSuccess(List<Media> list) {
                if(TYPE_IMAGE.equals(mMediaType)) {
                    FileManager.getInstance().setListCloudPhotoNewData(list);
                } else {
                    FileManager.getInstance().setListCloudVideoNewData(list);
                }
                // A null result keeps the old list and count in view.
                if (list!= null){
                    mListMedias.clear();
                    mListMedias.addAll(list);
                    mDataCount = mListMedias.size();
                    notifyDataSetChanged();
                }
                // The hosting activity is told the load ended on both success and failure.
                if (mContext instanceof AlbumActivity){
                    ((AlbumActivity)mContext).loadComplete();
                }
            }

            @Override
            public void onFailed(String msg) {
                // On failure the count is reset to the items already held, so a count lowered by
                // delete goes back to the current list size.
                mDataCount = mListMedias.size();
                notifyDataSetChanged();
                if (mContext instanceof AlbumActivity){
                    ((AlbumActivity)mContext).loadComplete();
                }
            }
        });
        return 0;
    }

    @Override
    protected void setThumbnail(int postion, ImageView imgView, ViewHolder holder) {
        Media item = mListMedias.get(postion);
        String thumbnailUri = item.getThumbnailUri();
        if(TextUtils.isEmpty(thumbnailUri)){
            thumbnailUri = item.getUri();
        }
        // Each view remembers the Media it last showed, stored under its own id as the tag key;
        // binding the same instance again skips a second Picasso request.
        Media tag = (Media) imgView.getTag(imgView.getId());
        if (tag == item) {
            return;
        }
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Only this warping value combined with mode "0", "2" or "4" gets the cropping
        // transformation; all other items load the thumbnail unchanged.
        if ("_90x90_flat_lr".equals(item.getWarping())
                && ("0".equals(item.getMode())||"2".equals(item.getMode())||"4".equals(item.getMode()))) {
            Picasso.with(imgView.getContext())
                    .load(thumbnailUri)
                    .transform(new EgoTransformation())
                    .into(imgView);
        } else {
            Picasso.with(imgView.getContext())
                    .load(thumbnailUri)
                    .into(imgView);
        }
        imgView.setTag(imgView.getId(),item);

    }

    @Override
    public void play(int position) {
        Intent intent = new Intent(mContext,OriginPlayerActivity.class);
        // Passes a position in the current group's list, not a media id.
        intent.putExtra("icatch_file_index",position);
        intent.putExtra("cur_media_group",mGroupType);
        mContext.startActivity(intent);
    }

    @Override
    public void delete(DeleteCallBack callBack) {
        if (mPresenter == null) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (Media media : mListMedias) {
            // Items without an id are skipped, both for the request and for the group count.
            if (media.isSelected() && !TextUtils.isEmpty(media.getId())) {
                ids.add(media.getId());
                MediaGroup mediaGroup = FileManager.getInstance().getMediaGroup(media, mGroupType);
                if(mediaGroup!=null){
                    mediaGroup.decreaseTotalCount();
                }
            }
        }
        // The count drops right away by the number of ids sent, before the server confirms; the
        // callback tells the caller, reloads the list and clears the selection.
        mDataCount -= ids.size();
        mPresenter.deleteCloudAlbum(integer -> {
            if (callBack != null) {
                callBack.deleteCompleteCallBack(integer);
            }
            loadData();
            mSelectCount = 0;
        }, ids.toArray(new String[0]));
    }

    @Override
    public int download() {
        List<Media> selectItems = new ArrayList<>();
        for (Media media : mListMedias) {
            if (media.isSelected()) {
                selectItems.add(media);
            }
        }
        mSelectCount = selectItems.size();
        //not download
        return mSelectCount;
    }


    @Override
    public void setMediaGroupType(int group_type,String type){
        // Any type other than "photo" selects videos; the new type takes effect on the next
        // loadData.
        if (type.equals("photo")){
            mMediaType = TYPE_IMAGE;
            mGroupType = FileManager.GROUP_TYPE_CLOUD_PHOTO;
        }else{
            mMediaType = TYPE_VIDEO;
            mGroupType = FileManager.GROUP_TYPE_CLOUD_VIDEO;
        }
    }


    @Override
    public int getSelectNoDownLoadCount() {
        List<Media> selectItems = new ArrayList<>();
        for (Media media : mListMedias) {
            if (media.isSelected()) {
                selectItems.add(media);
            }
        }
        return selectItems.size();
    }

    @Override
    public List<Media> getSelectItemData() {
        List<Media> selectItems = new ArrayList<>();
        for (Media media : mListMedias) {
            if (media.isSelected()) {
                selectItems.add(media);
            }
        }
        return selectItems;
    }



    /**
     * Crops each loaded bitmap before display; Picasso expects a transformation that returns a new
     * bitmap to recycle its source, which egoClipBitmap does.
     */
    private static class EgoTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            return egoClipBitmap(source);
        }

        @Override
        public String key() {
            // Picasso adds this key to its cache key, keeping cropped results apart from uncropped
            // loads of the same uri.
            return "bitmap_half";
        }

        // keeps the right half of the source bitmap
        private Bitmap egoClipBitmap(Bitmap source) {
            try {
                // For a 1920 by 960 source this takes x from 960 to 1919, giving a 960 by 960
                // bitmap; if creation throws, the source is returned uncropped and not recycled.
                Bitmap half = Bitmap.createBitmap(source, source.getWidth() / 2, 0, source.getWidth() / 2, source.getHeight());

                if (!source.isRecycled()) {
                    source.recycle();
                }

                return half;
            } catch (Exception e) {
                e.printStackTrace();
                return source;
            }
        }


    }
}
