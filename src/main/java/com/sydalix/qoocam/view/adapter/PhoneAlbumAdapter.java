/*
 * Fills the phone album grid from FileManager's local media lists. The list is chosen by a
 * FilterCondition when one is set, and otherwise by the group and warping set through
 * setMediaGroupType. loadData puts the chosen list in mListMedias through dataClassification,
 * refreshes the grid and schedules thumbnail loading. play opens an editor chosen by media type
 * and warping, and delete removes the selected items and then reloads.
 */
package com.sydalix.qoocam.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.ImageView;

import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.ThumbnailManager;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.view.activity.edit.Edit360VideoActivity;
import com.sydalix.qoocam.view.activity.edit.Edit3DImageActivity;
import com.sydalix.qoocam.view.activity.edit.PanoramaActivity;

import java.util.ArrayList;
import java.util.List;

public class PhoneAlbumAdapter extends BaseAlbumAdapter{
    private Handler mHandler = new Handler();

    /**
     * Null means unfiltered browsing. When set, its type picks the list, and for types other than
     * 3, 4 and 5 its minTime marks short media unclickable.
     */
    private FilterCondition mFilterCondition = null;
    public PhoneAlbumAdapter(Context context, int groupType) {
        super(context, groupType);
    }


    @Override
    public int loadData() {
        LogU.d("PhoneAlbumAdapter loadData ");
        int localMedaiNumber = dataClassification();

        // mDataCount is the whole list size, which can be larger than the count loadData returns:
        // with five filtered videos of which two are shorter than minTime, mDataCount is 5 and
        // loadData returns 3.
        mDataCount = mListMedias.size();

        notifyDataSetChanged();

        // Thumbnail loading runs 300 ms later on mHandler, not inside loadData.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ThumbnailManager.getInstance().loadThumbnail();
            }
        }, 300);
        // Without a filter dataClassification gives -1, so an unfiltered list of 12 returns 12.
        return (localMedaiNumber >= 0) ? localMedaiNumber :  mListMedias.size();
    }

    @Override
    public void play(final int position) {
        // The media is looked up in mListMedias, the same list the grid shows, so the position
        // matches the tapped item.
        Media selectedMedia = mListMedias.get(position);
        if (selectedMedia == null) {
            return;
        }
        GlobalSetting.getInstance().setCurSelectedMedia(selectedMedia);
        Intent intent = null;
        // Media type 0 opens the 360 video editor. Any other type is routed by warping:
        // "_180x180_sphere_lr" goes to the 3D image editor and everything else to the panorama
        // screen.
        if (selectedMedia.getMediaType() == 0) {
            intent = new Intent(mContext, Edit360VideoActivity.class);
        } else {
            if (selectedMedia.getWarping().equals("_180x180_sphere_lr")) {
                intent = new Intent(mContext, Edit3DImageActivity.class);
            } else {
                 intent = new Intent(mContext, PanoramaActivity.class);
            }
        }

        mContext.startActivity(intent);

    }

    @Override
    public void delete(final DeleteCallBack callBack) {

        List<Media> selectedList = new ArrayList<>();
        for (Media iter : mListMedias) {
            if (iter.isSelected()) {
                selectedList.add(iter);
                // Each selected item lowers its group's total count as soon as it is collected,
                // before the file deletion has run.
                FileManager.getInstance().getMediaGroup(iter, mGroupType).decreaseTotalCount();
            }
        }

        // mDataCount shrinks at once; the loadData call in onFinish later resets it to the
        // refreshed list size.
        mDataCount -= selectedList.size();
        // With nothing selected no deletion starts and callBack is never invoked.
        if (selectedList.size() > 0) {
            FileManager.getInstance().deleteFileByAlbumType(selectedList, 0, new FileManager.FileOperationsCallBack() {
                @Override
                public void onFinish(int result, Object object) {
                    // Reloading rebuilds mListMedias from FileManager. Selection state is then
                    // reset and the result is passed to the caller if a callback was given.
                    loadData();
                    FileManager.getInstance().clearListCameraFile();
                    mSelectCount = 0;
                    if (callBack != null) {
                        callBack.deleteCompleteCallBack(result);
                    }
                }
            });

        }
    }

    @Override
    public void setMediaGroupType(int type, String str) {
        // Any string other than "photo" selects group 0, which makes dataClassification read the
        // video lists.
        if (str.equals("photo")) {
            this.mGroupType = 1;
        } else {
            this.mGroupType = 0;
        }

        if (type == 1) {
            mWarping = "_360x180_sphere_mono";
        } else if (type == 0) {
            mWarping =  "_180x180_sphere_lr";

        }
    }

    @Override
    protected void setThumbnail(int vPosition, ImageView viewThumbnail) {
        // Filter type 5 lists output media, so its cells use the edited thumbnail instead of the
        // base class one.
        if(mFilterCondition != null && mFilterCondition.type ==  5) {
            ThumbnailManager.getInstance().setEditedThumbnail(
                    mListMedias.get(vPosition), viewThumbnail);
        } else {
            super.setThumbnail(vPosition, viewThumbnail);
        }
    }

    // Returns the number of usable media for the filter, or -1 when no filter is set
    private int dataClassification() {

        int mediaNumberForFilter = 0;
        if(mFilterCondition != null) {
            // Types outside 1 to 5 leave mListMedias as it was, and that list is then counted by
            // the duration rule below.
            switch (mFilterCondition.type) {
                case 1:
                    mListMedias = FileManager.getInstance().getLocal360VideoList();
                    break;
                case 2:
                    mListMedias = FileManager.getInstance().getLocal3DVideoList();
                    break;
                case 3:
                case 4:
                    mListMedias = FileManager.getInstance().getList360Photo();
                    break;
                case 5:
                    mListMedias = FileManager.getInstance().getListLocalOutPutMedia();
                    break;
            }

            if(mListMedias != null) {
                switch (mFilterCondition.type) {
                    case 3:
                    case 4:
                        mediaNumberForFilter  = mListMedias.size();
                        break;
                    case 5:
                        mediaNumberForFilter  = mListMedias.size();
                        break;
                    // Types 1 and 2 count only media at least minTime long. Shorter ones are
                    // marked unclickable rather than removed, so they stay in the list.
                    default:
                        mediaNumberForFilter = 0;
                        for (Media iterMedia : mListMedias) {
                            if (iterMedia.getDuration() < mFilterCondition.minTime) {
                                iterMedia.setClickable(false);
                            } else {
                                mediaNumberForFilter++;
                                iterMedia.setClickable(true);
                            }
                        }
                        break;
                }
            }
        } else {
            mediaNumberForFilter = -1;
            // Unfiltered group 0 picks a video list by mWarping and falls back to all local videos
            // when neither string matches; any other group uses the local photo list.
            if (mGroupType == 0) {


                if ("_180x180_sphere_lr".equals(mWarping)) {

                    mListMedias =  FileManager.getInstance().getLocal3DVideoList();
                } else if ("_360x180_sphere_mono".equals(mWarping)) {

                    mListMedias = FileManager.getInstance().getLocal360VideoList();
                } else {
                    mListMedias = FileManager.getInstance().getListLocalVideo();
                }
            } else {
                mListMedias = FileManager.getInstance().getListLocalPhoto();
            }

        }

        return mediaNumberForFilter;
    }

    /**
     * Takes effect on the next loadData call; passing null returns to unfiltered browsing.
     */
    public  void setFilterCondition(FilterCondition condition) {
        mFilterCondition = condition;
    }

    public static class FilterCondition {
        public int type = 1; //1 monoVideo 2, 3DVideo,3 3Dphoto, 4 360 photo 5 All output video;
        /**
         * 10 * 1000 = 10000, compared directly against each media's getDuration().
         */
        public int minTime = 10 * 1000;
    }
}
