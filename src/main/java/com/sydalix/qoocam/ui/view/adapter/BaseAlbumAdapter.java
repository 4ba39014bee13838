/*
 * Backs a sticky-header photo/video album grid with a list of Media items: subclasses fill
 * mListMedias and mDataCount through loadData, getView binds one cell per item, and
 * getHeaderId/getHeaderView group the cells under shoot-date headers. Selection state lives in
 * three places that the methods keep in step by hand: the selected flag on each Media, the running
 * mSelectCount, and per-group counters or flags on MediaGroup objects looked up through
 * FileManager. In template selection the chosen items are also mirrored into FileManager lists,
 * whose order supplies the numbers drawn on the cells. Every method that changes selection or edit
 * mode calls notifyDataSetChanged so the grid redraws from that state.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalix.common.util.LogU;
import com.sydalix.common.util.TimeUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.MediaGroup;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.model.thumbnail.ThumbnailManager;
import com.sydalix.qoocam.ui.view.customview.ArcProgressBar;
import com.sydalix.qoocam.ui.view.customview.OnTextCenter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract grid adapter shared by the album screens; subclasses supply loading, grouping, deleting
 * and playing, and may override the thumbnail source and the default hooks.
 */
public abstract class BaseAlbumAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    /**
     * Backing list for every cell and header; getMediaLists hands out this same reference, so
     * outside changes show up on the next redraw.
     */
    protected List<Media> mListMedias = new ArrayList<Media>();
    protected Context mContext;
    private LayoutInflater mInflater;
    private boolean mbSelectAllFlag = false;
    private boolean mEditAble = false;
    /**
     * Running count kept up by the selection methods rather than recomputed from the Media flags,
     * so each path that flips a flag must also adjust it.
     */
    protected int mSelectCount = 0;
    /**
     * Index last toggled by selected; -1 means none, and deselect resets it to that.
     */
    private int mSelectIndex = -1;
    /**
     * Number of cells reported to the grid; set by subclasses and clamped down to the list size by
     * getCount.
     */
    protected int mDataCount = 0;
    private int mAlbumType;
    /**
     * Window width read once in the constructor and used to size every thumbnail.
     */
    private int width;
    protected int mGroupType = FileManager.GROUP_TYPE_LOCAL_PHOTO;
    protected String mWarping = null;
    protected IAdapterCallBack mAdapterCallBack = null;
    /**
     * Template id last passed to limitedSelected; 5 and 6 choose which FileManager list getView
     * reads a cell's pick number from.
     */
    private int mCurSelectTemplate = -1;
    /**
     * A nonzero value hides the header select button while in edit mode.
     */
    protected int selectMediaType = 0;

    /**
     * The inflater and the screen width are obtained once here, because getView and getHeaderView
     * reuse them for every cell.
     */
    public BaseAlbumAdapter(Context context, int albumType) {
        this.mContext = context;
        mAlbumType = albumType;
        mInflater = LayoutInflater.from(this.mContext);
        width = Util.getWindowWidth(mContext);
    }

    public void setSelectMediaType(int mediaType) {
        selectMediaType = mediaType;
    }

    @Override
    public int getCount() {
        // Only lowers the count: with mDataCount 50 and a list shrunk to 30, this returns 30 and
        // stores 30; a later larger list still shows 30 until a subclass raises mDataCount.
        if (mDataCount > mListMedias.size()) {
            mDataCount = mListMedias.size();
        }
        return mDataCount;
    }

    @Override
    public Object getItem(int position) {
        // Items are read straight from mListMedias by the methods below, not through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // All cells go through the grid binder; there is a single view type.
        return getViewOfGridView(position, convertView, parent);
    }

    /**
     * Reuses a recycled cell when one is given, then resets every badge from the Media at this
     * position, because a recycled cell still shows the previous item's state.
     */
    private View getViewOfGridView(int position, View convertView, ViewGroup parent) {

        View rowView = null;
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.layout_edited_album_grid_item, parent, false);
            holder.btnDuration = (Button) rowView.findViewById(R.id.btn_duration);
            holder.imageThumbnail = ((ImageView) rowView.findViewById(R.id.img_thumbnail));
            holder.imageMask = ((ImageView) rowView.findViewById(R.id.img_mask));
            holder.imageChooseIcon = ((ImageView) rowView.findViewById(R.id.img_choose));
            holder.image3D = ((ImageView) rowView.findViewById(R.id.img_3D));
            holder.imageDownloaded = ((ImageView) rowView.findViewById(R.id.image_downloaded));
            holder.downloadingProgress = ((ArcProgressBar) rowView.findViewById(R.id.progress_downloading));
            holder.mImgGraymask = (ImageView) rowView.findViewById(R.id.img_masking);
            holder.mTvMediaIndex = ((TextView) rowView.findViewById(R.id.tv_photo_index));
            holder.imageIcon = (ImageView) rowView.findViewById(R.id.icon_label);
            holder.imageResolution = (ImageView) rowView.findViewById(R.id.img_resolution);
            holder.imageProxy = (ImageView) rowView.findViewById(R.id.img_proxy);
            holder.imgStabilization = (ImageView) rowView.findViewById(R.id.img_stabilization);
            holder.imgCorrection = (ImageView) rowView.findViewById(R.id.img_correction);
            // Three columns across the screen: with a width of 1080, (1080 - 3) / 3 = 359 wide and
            // 1077 * 3 / 12 = 269 high.
            ViewGroup.LayoutParams params = holder.imageThumbnail.getLayoutParams();
            params.width = (width - 3) / 3;
            params.height = (width - 3) * 3 / 12;
            holder.imageThumbnail.setLayoutParams(params);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
            // Applied to recycled cells as well, so a cell inflated before the width was read the
            // same way still ends up the same size.
            ViewGroup.LayoutParams params = holder.imageThumbnail.getLayoutParams();
            params.width = (width - 3) / 3;
            params.height = (width - 3) * 3 / 12;
            holder.imageThumbnail.setLayoutParams(params);
        }
        // A position past the list end returns the recycled cell unchanged.
        if (mListMedias != null && position < mListMedias.size()) {
            Media file = mListMedias.get(position);
            LogU.d("album", "holder.imageThumbnail.getTag():" + holder.imageThumbnail.getTag());
            LogU.d("album", "media.getUri():" + file.getUri());
            // The tag holds the URI last requested for this ImageView, so the thumbnail is
            // reloaded and the placeholder background set only when the cell now shows a different
            // item; rebinding the same item leaves the loaded image in place.
            if (null == holder.imageThumbnail.getTag()
                    || !holder.imageThumbnail.getTag().equals(file.getUri())) {
                holder.imageThumbnail.setBackground(Util.getDrawableById(R.drawable.img_bg_edit_ablum));
                holder.imageThumbnail.setTag(file.getUri());
                setThumbnail(position, holder.imageThumbnail, holder);
            }
            long duration = 0;
            if (mAlbumType == AlbumAdapterFactory.CAMERA_ALBUM && file.getMediaType() == Media.MEDIA_TYPE_VIDEO) {
                duration = file.getDuration();
            } else {
                duration = file.getDuration();
            }

            // The 8K badge is set first; a 120 fps video below reuses the same slot and replaces
            // it with the slow-motion icon.
            if (file.getResolution() == Media.RESOLUTION_8K) {
                holder.imageResolution.setVisibility(View.VISIBLE);
                holder.imageResolution.setImageResource(R.drawable.icon_8k);
            } else {
                holder.imageResolution.setVisibility(View.GONE);
            }
            // Hidden for every item first and shown again only for proxy videos, so a recycled
            // cell cannot keep it.
            holder.imageProxy.setVisibility(View.GONE);
            if (file.isCorrected()) {
                holder.imgCorrection.setVisibility(View.VISIBLE);
            } else {
                holder.imgCorrection.setVisibility(View.GONE);
            }
            if (file.isAntiShaken()) {
                holder.imgStabilization.setVisibility(View.VISIBLE);
            } else {
                holder.imgStabilization.setVisibility(View.GONE);
            }
            // Videos show a duration button whose leading icon depends on the recording mode,
            // while photos pick a badge from the same mode field in the switch below.
            if (file.getMediaType() == Media.MEDIA_TYPE_VIDEO) {
                holder.imageIcon.setVisibility(View.GONE);
                holder.btnDuration.setVisibility(View.VISIBLE);
                if (file.getTimeLapseMode() == Media.KD_VLOG_VIDEO) {
                    holder.btnDuration.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.icon_ablum_vlog, 0, 0, 0);
                } else if (file.getTimeLapseMode() == Media.NON_TIMELAPSE_MODE || file.getTimeLapseMode() == Media.PHOTO_TO_VIDEO || file.getTimeLapseMode() == Media.KD_WITH_PHONE_IMU_FILE) {
                    holder.btnDuration.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.icon_ablum_video, 0, 0, 0);
                } else {
                    holder.btnDuration.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.icon_time_lapse, 0, 0, 0);
                }
                if (file.getFramerate() == 120) {
                    holder.imageResolution.setVisibility(View.VISIBLE);
                    holder.imageResolution.setImageResource(R.drawable.icon_slom);
                }
                if (file.isProxyFile()) {
                    holder.imageProxy.setVisibility(View.VISIBLE);
                }
                // A zero duration shows "00:00" only for the TIMELAPSE_PHOTO mode and an empty
                // label otherwise.
                if (duration == 0) {
                    if (file.getTimeLapseMode() == Media.TIMELAPSE_PHOTO) {
                        holder.btnDuration.setText("00:00");
                    } else {
                        holder.btnDuration.setText("");
                    }
                } else {
                    String videoDuration = TimeUtil.generateTime(duration);
                    holder.btnDuration.setText(videoDuration);
                }

            } else {
                switch (file.getTimeLapseMode()) {
                case Media.TIMELAPSE_PHOTO:
                    holder.imageIcon.setVisibility(View.GONE);
                    holder.btnDuration.setVisibility(View.VISIBLE);
                    holder.btnDuration.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.icon_time_lapse, 0, 0, 0);
                    // playback length of the photo sequence at 30 fps, in milliseconds
                    long timeduration = (long) (((float) (file.getTimeLapsePhotoSize() - 1) / 30.0F) * 1000.0F);
                    // With 31 photos the value is (30 / 30) * 1000 = 1000 ms; a single photo gives
                    // 0.
                    String timeStr = TimeUtil.generateTime(timeduration);
                    holder.btnDuration.setText(timeStr);
                    break;
                case Media.KD_HDR_PHOTO:
                case Media.KD_INSIDE_HDR_PHOTO:
                    holder.imageIcon.setVisibility(View.VISIBLE);
                    holder.imageIcon.setImageResource(R.drawable.icon_ablum_hdr);
                    holder.btnDuration.setVisibility(View.GONE);
                    break;
                case Media.FAST_DNG8_PHOTO:
                    holder.imageIcon.setVisibility(View.VISIBLE);
                    holder.imageIcon.setImageResource(R.drawable.icon_dng8);
                    holder.btnDuration.setVisibility(View.GONE);
                    break;
                case Media.KD_RAW_PHOTO:
                    holder.imageIcon.setVisibility(View.VISIBLE);
                    holder.imageIcon.setImageResource(R.drawable.icon_ablum_raw);
                    holder.btnDuration.setVisibility(View.GONE);
                    break;
                default:
                    holder.btnDuration.setVisibility(View.GONE);
                    holder.imageIcon.setVisibility(View.GONE);
                    break;
                }
            }

            // In edit mode the choose icon's selected state mirrors the Media flag, and selected
            // cells get the mask overlay.
            if (mEditAble) {
                // 可选状态
                holder.imageChooseIcon.setVisibility(View.VISIBLE);
                holder.imageChooseIcon.setSelected(file.isSelected());
                if (file.isSelected()) {
                    // The pick number comes from the template's FileManager list and is shown
                    // 1-based, so index 0 draws "1"; any other template, or an item missing from
                    // the list (index -1), hides it.
                    if (mAlbumType == AlbumAdapterFactory.SELECT_ALBUM) {
                        int index = -1;
                        switch (mCurSelectTemplate) {
                        case 6:
                            index = FileManager.getInstance().getIndexInSpaceCrossVideoList(file);
                            break;
                        case 5:
                            index = FileManager.getInstance().getIndexInMediaList(file);
                            break;
                        default:
                            break;
                        }

                        if (index >= 0) {
                            holder.mTvMediaIndex.setVisibility(View.VISIBLE);
                            holder.mTvMediaIndex.setText((index + 1) + "");
                        } else {
                            holder.mTvMediaIndex.setVisibility(View.GONE);
                        }
                    } else {
                        holder.mTvMediaIndex.setVisibility(View.GONE);
                    }

                    holder.imageMask.setVisibility(View.VISIBLE);
                } else {
                    holder.imageMask.setVisibility(View.GONE);
                    holder.mTvMediaIndex.setVisibility(View.GONE);
                }
            } else {
                holder.imageChooseIcon.setVisibility(View.GONE);
                holder.imageMask.setVisibility(View.GONE);
            }
            // The downloaded badge applies only to camera and cloud albums.
            if ((mAlbumType == AlbumAdapterFactory.CAMERA_ALBUM || mAlbumType == AlbumAdapterFactory.CLOUD_ALBUM)
                    && file.isDownloaded()) {
                holder.imageDownloaded.setVisibility(View.VISIBLE);
            } else {
                holder.imageDownloaded.setVisibility(View.GONE);
            }
            // Every album type except OTHER_ALBUM shows a 3D or 360 icon, and the selected state
            // marks the 3D case.
            if (mAlbumType != AlbumAdapterFactory.OTHER_ALBUM) {
                holder.image3D.setVisibility(View.VISIBLE);
                if (file.is3D()) {
                    holder.image3D.setImageResource(R.drawable.icon_album_3d);
                } else {
                    holder.image3D.setImageResource(R.drawable.icon_album_360);
                }
                holder.image3D.setSelected(file.is3D());
            } else {
                holder.image3D.setVisibility(View.GONE);
            }

            // The ring shows only for a selected item with progress above 0; an unselected item
            // that still has progress has it reset to 0 on the Media itself, so binding changes
            // model state.
            if ((file.getDownloadProgress() > 0) && file.isSelected()) {
                holder.downloadingProgress.setVisibility(View.VISIBLE);
                holder.downloadingProgress.setOnCenterDraw(new OnTextCenter());
                holder.downloadingProgress.setProgress(file.getDownloadProgress());
            } else if (file.getDownloadProgress() > 0) {
                file.setDownloadprogress(0);
                holder.downloadingProgress.setVisibility(View.GONE);
            } else {
                holder.downloadingProgress.setVisibility(View.GONE);
            }

            // Only the selection album greys out items the user cannot pick.
            if (mAlbumType == AlbumAdapterFactory.SELECT_ALBUM) {
                if (!file.isClickable()) {
                    // 灰色遮罩
                    holder.mImgGraymask.setVisibility(View.VISIBLE);
                } else {
                    holder.mImgGraymask.setVisibility(View.GONE);
                }
            } else {
                holder.mImgGraymask.setVisibility(View.GONE);
            }
        }

        return rowView;
    }

    /**
     * Child views found once at inflation and stored as the cell's tag, so recycled cells skip
     * findViewById.
     */
    protected static class ViewHolder {
        Button btnDuration;
        ImageView imageThumbnail;
        ImageView imageMask;
        ImageView imageChooseIcon;
        ImageView image3D;
        ImageView imageDownloaded;
        ArcProgressBar downloadingProgress;
        ImageView mImgGraymask;
        TextView mTvMediaIndex;
        ImageView imageIcon;
        ImageView imageResolution;
        ImageView imageProxy;
        ImageView imgStabilization;
        ImageView imgCorrection;

        /**
         * Reapplies the correction, stabilization, duration and badge part of getView to an
         * already bound cell; it only ever shows imageResolution and imageProxy, so it relies on
         * getView having reset them for this item.
         */
        public void update(Media file) {
            if (file.isCorrected()) {
                imgCorrection.setVisibility(View.VISIBLE);
            } else {
                imgCorrection.setVisibility(View.GONE);
            }
            if (file.isAntiShaken()) {
                imgStabilization.setVisibility(View.VISIBLE);
            } else {
                imgStabilization.setVisibility(View.GONE);
            }
            long duration = file.getDuration();
            if (file.getMediaType() == Media.MEDIA_TYPE_VIDEO) {
                imageIcon.setVisibility(View.GONE);
                btnDuration.setVisibility(View.VISIBLE);
                if (file.getTimeLapseMode() == Media.KD_VLOG_VIDEO) {
                    btnDuration.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.icon_ablum_vlog, 0, 0, 0);
                } else if (file.getTimeLapseMode() == Media.NON_TIMELAPSE_MODE || file.getTimeLapseMode() == Media.PHOTO_TO_VIDEO || file.getTimeLapseMode() == Media.KD_WITH_PHONE_IMU_FILE) {
                    btnDuration.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.icon_ablum_video, 0, 0, 0);
                } else {
                    btnDuration.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.icon_time_lapse, 0, 0, 0);
                }
                if (file.getFramerate() == 120) {
                    imageResolution.setVisibility(View.VISIBLE);
                    imageResolution.setImageResource(R.drawable.icon_slom);
                }
                if (file.isProxyFile()) {
                    imageProxy.setVisibility(View.VISIBLE);
                }
                if (duration == 0) {
                    if (file.getTimeLapseMode() == Media.TIMELAPSE_PHOTO) {
                        btnDuration.setText("00:00");
                    } else {
                        btnDuration.setText("");
                    }
                } else {
                    String videoDuration = TimeUtil.generateTime(duration);
                    btnDuration.setText(videoDuration);
                }

            } else {
                switch (file.getTimeLapseMode()) {
                case Media.TIMELAPSE_PHOTO:
                    imageIcon.setVisibility(View.GONE);
                    btnDuration.setVisibility(View.VISIBLE);
                    btnDuration.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_time_lapse,
                            0,
                            0, 0);
                    // playback length of the photo sequence at 30 fps, in milliseconds
                    long timeduration = (long) (((float) (file.getTimeLapsePhotoSize() - 1) / 30.0F) * 1000.0F);
                    String timeStr = TimeUtil.generateTime(timeduration);
                    btnDuration.setText(timeStr);
                    break;
                case Media.KD_HDR_PHOTO:
                case Media.KD_INSIDE_HDR_PHOTO:
                    imageIcon.setVisibility(View.VISIBLE);
                    imageIcon.setImageResource(R.drawable.icon_ablum_hdr);
                    btnDuration.setVisibility(View.GONE);
                    break;
                case Media.FAST_DNG8_PHOTO:
                    imageIcon.setVisibility(View.VISIBLE);
                    imageIcon.setImageResource(R.drawable.icon_dng8);
                    btnDuration.setVisibility(View.GONE);
                    break;
                case Media.KD_RAW_PHOTO:
                    imageIcon.setVisibility(View.VISIBLE);
                    imageIcon.setImageResource(R.drawable.icon_ablum_raw);
                    btnDuration.setVisibility(View.GONE);
                    break;
                default:
                    btnDuration.setVisibility(View.GONE);
                    imageIcon.setVisibility(View.GONE);
                    break;
                }
            }
        }

    }

    /**
     * Default thumbnail source is the local file through ThumbnailManager; the holder is passed so
     * subclasses overriding this can reach other views of the cell.
     */
    protected void setThumbnail(int position, ImageView view, ViewHolder holder) {
        ThumbnailManager.getInstance().setLocalThumbnail(mListMedias.get(position),view);
    }

    public int getGroupType() {
        return mGroupType;
    }

    /** 加载数据列表 */
    public abstract int loadData();

    public abstract void setMediaGroupType(int groupType, String type);

    public abstract void delete(DeleteCallBack callBack);

    public abstract void play(int position);

    /**
     * Default lets every position play; subclasses may refuse some.
     */
    public boolean isCanPlay(int position) {
        return true;
    };

    /**
     * Positions at or past the end report not downloaded; a negative position throws from
     * List.get.
     */
    public boolean isDownloaded(int position) {
        if (position < mListMedias.size()) {
            return mListMedias.get(position).isDownloaded();
        } else {
            return false;
        }
    }

    /**
     * Default starts nothing and reports 0.
     */
    public int download() {
        return 0;
    }

    public void onDestroy() {
    };

    /**
     * Runs when a file finishes downloading: compares the name against each item's file name,
     * through FileUtils.changeTimepalsePhotoName for time-lapse photos and the third sub-file
     * (index 2) for HDR photos, which do not match when they have fewer than three sub-files. The
     * first match is deselected and marked downloaded, the count drops but never below 0, and the
     * loop stops.
     */
    public void refreshSingleItem(String filename) {
        if (mAlbumType == AlbumAdapterFactory.CAMERA_ALBUM || mAlbumType == AlbumAdapterFactory.CLOUD_ALBUM) {
            for (Media media : mListMedias) {
                LogU.d("filename " + filename + " list file name " + media.getName());
                String checkFile = null;
                switch (media.getTimeLapseMode()) {
                case Media.TIMELAPSE_PHOTO:
                    checkFile = FileUtils.changeTimepalsePhotoName(media.getName());
                    break;
                case Media.KD_HDR_PHOTO:
                    List<Media> listHdr = media.getListTimeLapsePhotoFile();
                    if (listHdr != null) {
                        if (listHdr.size() >= 3) {
                            Media mediaHdr = listHdr.get(2);
                            checkFile = mediaHdr.getName();
                        }
                    }
                    break;
                default:
                    checkFile = media.getName();
                    break;

                }

                if (checkFile != null && checkFile.equals(filename)) {
                    media.setSelected(false);
                    media.setDownloaded(true);
                    if (mSelectCount > 0) {
                        mSelectCount--;
                    }
                    LogU.d("notifyDataSetChanged");
                    notifyDataSetChanged();
                    return;
                }
            }

        }
    }

    /**
     * Only camera albums react; the redraw makes getView read the current progress from the
     * matching Media rather than from the argument.
     */
    public void refreshDownloadingItem(String filename, int progress) {
        if (mAlbumType == AlbumAdapterFactory.CAMERA_ALBUM) {
            for (Media media : mListMedias) {
                if (media.getName().equals(filename)) {
                    LogU.d("notifyDataSetChanged");
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    public Media getSingleDownloadMedia() {
        return null;
    }

    /**
     * Returns the item last toggled by selected, or null when none is recorded or the list has
     * since shrunk below that index.
     */
    public Media getCurSelectMedia() {
        if (mSelectIndex >= 0 && mSelectIndex < mListMedias.size()) {
            return mListMedias.get(mSelectIndex);
        } else {
            return null;
        }
    }

    /**
     * Toggles one item and moves both mSelectCount and its MediaGroup counter by one; an index at
     * or past the end is ignored and a negative one throws.
     */
    public void selected(final int index) {
        if (index >= mListMedias.size())
            return;
        this.mSelectIndex = index;
        Log.d("album", mListMedias.get(index).isSelected() + "index:" + index);
        if (mListMedias.get(index).isSelected()) {
            mListMedias.get(index).setSelected(false);
            mSelectCount--;
            MediaGroup group = FileManager.getInstance().getMediaGroup(mListMedias.get(index),
                    mGroupType);
            if (group != null) {
                group.decreaseSelectCount();
            }
        } else {
            mListMedias.get(index).setSelected(true);
            mSelectCount++;
            MediaGroup group = FileManager.getInstance().getMediaGroup(mListMedias.get(index),
                    mGroupType);
            if (group != null) {
                group.increaseSelectCount();
            }
        }
        LogU.d("notifyDataSetChanged");
        notifyDataSetChanged();
    }

    /**
     * Clears only the flag, leaving mSelectCount, the group counter and the display untouched
     * until the caller updates them.
     */
    public void unSelect(final int index) {
        mListMedias.get(index).setSelected(false);
        Log.d("album", mListMedias.get(index).isSelected() + "index:" + index);
    }

    /**
     * Toggles the selection of a media item for a template, keeping the count within maxLimit.
     *
     * @return whether at least minLimit items are selected
     */
    public boolean limitedSelected(final int index, int minLimit, int maxLimit, int curTemplate) {
        // Stored so later redraws number the cells from this template's FileManager list.
        mCurSelectTemplate = curTemplate;
        final Media selectMedia = mListMedias.get(index);
        boolean result = false;
        // A null or non-clickable item changes nothing; the result only reports whether the
        // minimum is already met.
        if (selectMedia == null || !selectMedia.isClickable()) {
            if (mSelectCount >= minLimit) {
                result = true;
            }
        } else {
            if (selectMedia.isSelected()) {
                selectMedia.setSelected(false);
                mSelectCount--;

                switch (curTemplate) {
                case 6:
                    FileManager.getInstance().deSelectSpaceCrossVideo(selectMedia);
                    break;
                case 5:
                    FileManager.getInstance().deSelectMoreVideoMedia(selectMedia);
                    break;
                default:
                    break;
                }

                if (mSelectCount >= minLimit) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                // The first pick of a session empties the template's FileManager list so stale
                // entries from an earlier session are not kept.
                if (mSelectCount == 0) {
                    // 第一次选取先清空list
                    switch (curTemplate) {
                    case 6:
                        FileManager.getInstance().clearSpaceCrossVideoList();
                        break;

                    case 5:
                        FileManager.getInstance().clearMoreVideoMediaList();
                        break;

                    default:
                        break;
                    }
                }

                // The count is raised before the check: with maxLimit 3 and three picked, a fourth
                // tap gives 4, the else branch puts it back to 3 and the item stays unselected,
                // yet the result is still true.
                mSelectCount++;
                if (mSelectCount <= maxLimit) {
                    selectMedia.setSelected(true);
                    switch (curTemplate) {
                    case 6:
                        FileManager.getInstance().selectSpaceCrossVideo(selectMedia);
                        break;
                    case 5:
                        FileManager.getInstance().selectMoreVideoMedia(selectMedia);
                        break;
                    default:
                        break;
                    }
                    if (mSelectCount >= minLimit) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    mSelectCount = maxLimit;
                    result = true;
                }

            }
        }
        notifyDataSetChanged();
        return result;
    }

    /**
     * Single selection: clears every flag, marks this item and hands it to TemplateSampleManager;
     * mSelectCount is not changed, and a null or non-clickable item returns false with nothing
     * cleared.
     */
    public boolean onlySelected(int index) {
        final Media selectMedia = mListMedias.get(index);
        boolean result = false;
        LogU.d(" onlySelected " + index + " SelectMedia " + selectMedia);
        if (selectMedia == null || !selectMedia.isClickable()) {
            result = false;
        } else {
            for (Media media : mListMedias) {
                media.setSelected(false);
            }
            selectMedia.setSelected(true);
            TemplateSampleManager.getInstance().setCurSelectMedia(selectMedia);
            notifyDataSetChanged();
            result = true;
        }
        return result;
    }

    /**
     * Flags only valid items and bumps their group counters even if already selected, yet sets the
     * count to the whole list size: with 10 items of which 2 are invalid, 8 are flagged and the
     * count is 10.
     */
    public void selectAll() {
        mbSelectAllFlag = true;
        for (Media media : mListMedias) {
            if (media.isValid()) {
                media.setSelected(true);
                MediaGroup group = FileManager.getInstance().getMediaGroup(media, mGroupType);
                if (group != null) {
                    group.increaseSelectCount();
                }
            }
        }
        mSelectCount = mListMedias.size();
        LogU.d("notifyDataSetChanged");
        notifyDataSetChanged();
    }

    /**
     * Clears every flag and resets index and count; group select flags are cleared except in the
     * selection album, where no group headers are used.
     */
    public void deselect() {
        mbSelectAllFlag = false;
        for (Media media : mListMedias) {
            media.setSelected(false);
            if (mAlbumType != AlbumAdapterFactory.SELECT_ALBUM) {
                MediaGroup group = FileManager.getInstance().getMediaGroup(media, mGroupType);
                if (group != null) {
                    group.setSelectStatus(false);
                }
            }
        }
        mSelectIndex = -1;
        mSelectCount = 0;

        LogU.d("notifyDataSetChanged");
        notifyDataSetChanged();
    }

    public int getSelectCount() {
        return mSelectCount;
    }

    /**
     * Counts selected items that still need downloading, the same filter getSelectItemData uses.
     */
    public int getSelectNoDownLoadCount() {
        List<Media> tmpData = new ArrayList<Media>();
        for (Media data : mListMedias) {
            if (data.isSelected() && !data.isDownloaded()) {
                tmpData.add(data);
            }
        }
        return tmpData.size();
    }

    public boolean isSelectAll() {
        // Recomputed from the count each call and overwrites the flag set by selectAll; an empty
        // list is never all selected.
        if ((mSelectCount == mListMedias.size()) && (mSelectCount != 0)) {
            mbSelectAllFlag = true;
        } else {
            mbSelectAllFlag = false;
        }

        return mbSelectAllFlag;
    }

    /**
     * Redraws so choose icons and header select buttons appear or hide with the new mode.
     */
    public void setEditAble(boolean editable) {
        LogU.d("set EditABle " + editable);
        this.mEditAble = editable;
        LogU.d("notifyDataSetChanged");
        notifyDataSetChanged();

    }

    @Override
    public long getHeaderId(int position) {
        // Cells with the same group number share one header; the selection album returns 0 for
        // all, giving one header for the whole grid.
        if (mAlbumType != AlbumAdapterFactory.SELECT_ALBUM) {
            Media media = mListMedias.get(position);
            if (media != null) {
                return media.getGroupNumber();
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * mPosition records which cell a header was last bound for, so selectHeaderByPosition can find
     * its group from the view alone.
     */
    public static class HeaderViewHolder {
        public TextView mTextView;
        public TextView mButtonSelect;
        public int mPosition;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            holder = new HeaderViewHolder();
            view = mInflater.inflate(R.layout.relative_album_grid_header, parent, false);
            holder.mTextView = (TextView) view.findViewById(R.id.album_grid_header);
            holder.mButtonSelect = (TextView) view.findViewById(R.id.btn_group_select);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }
        holder.mPosition = position;

        if ((mAlbumType != AlbumAdapterFactory.SELECT_ALBUM) && (mListMedias.size() > holder.mPosition)) {
            MediaGroup group = FileManager.getInstance().getMediaGroup(
                    mListMedias.get(holder.mPosition),
                    mGroupType);
            if (group != null && group.isSelectStatus()) {
                holder.mButtonSelect.setText(Util.getStringById(R.string.cancel));
            } else {
                holder.mButtonSelect.setText(Util.getStringById(R.string.select));
            }
            // A header with a shoot date is made visible again, so a recycled view does not keep
            // a hidden state for later dates.
            if (TextUtils.isEmpty(mListMedias.get(position).getShootDate())) {
                // An empty shoot date keeps the header's space but hides its contents.
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
                holder.mTextView.setText((mListMedias.get(position).getShootDate()) + "");
            }
        } else {
            // The selection album, or a position past the list end, has no header content.
            view.setVisibility(View.GONE);
        }

        // The group select button shows only in edit mode, outside the selection album and when no
        // media type filter is set.
        if (mEditAble) {
            if (mAlbumType == AlbumAdapterFactory.SELECT_ALBUM || selectMediaType != 0) {
                holder.mButtonSelect.setVisibility(View.GONE);
            } else {
                holder.mButtonSelect.setVisibility(View.VISIBLE);
            }
        } else {
            holder.mButtonSelect.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Toggles a whole shoot-date group from a tapped header; does nothing outside edit mode. A
     * header without a HeaderViewHolder tag falls back to position 0.
     */
    public void selectHeaderByPosition(View headerView, int index) {
        if (mEditAble == false) {
            return;
        }
        HeaderViewHolder holder = null;
        if (headerView.getTag() instanceof HeaderViewHolder) {
            holder = (HeaderViewHolder) headerView.getTag();
        }
        int position = 0;
        if (holder != null) {
            position = holder.mPosition;
        }

        Media media = null;
        if (mListMedias != null && position < mListMedias.size()) {
            media = mListMedias.get(position);
        }
        if (media == null) {
            return;
        }

        MediaGroup group = FileManager.getInstance().getMediaGroup(media, mGroupType);
        if (group != null) {
            LogU.d(" group select position " + index + " group id " + group.getGroupId()
                    + " isSelected " + group.isSelectStatus() + "time="
                    + group.getTime());
            // The group's current flag decides the direction, and the flag is flipped only after
            // the items are updated.
            if (group.isSelectStatus()) {
                selectGroupByShootData(group.getTime(), false);
                group.setSelectStatus(false);
            } else {
                selectGroupByShootData(group.getTime(), true);
                group.setSelectStatus(true);
            }
        }
        // The callback fires even when no group was found, so it receives null in that case.
        if (mAdapterCallBack != null) {
            mAdapterCallBack.onGroupSelectChanged(group);
        }
    }

    /**
     * The count moves by one for each matching item whose selection state actually changes.
     * A media with a null shoot date throws here.
     */
    private void selectGroupByShootData(String shootDate, boolean selected) {
        // Matches by the group's time string against each item's shoot date; with three matching
        // valid items of which one is already selected, selecting adds 2 to the count.
        for (Media media : mListMedias) {
            if (media.getShootDate().equals(shootDate) && media.isValid()
                    && media.isSelected() != selected) {
                media.setSelected(selected);
                if (selected) {
                    // 取消分组选中时（Button文字为Select）批量选中
                    mSelectCount++;
                } else {
                    // 取消分组选中时（Button文字为Cancel）批量取消选中
                    mSelectCount--;
                }
            }
        }
        notifyDataSetChanged();
    }

    public List<Media> getMediaLists() {
        // The live list, not a copy.
        return mListMedias;
    }

    /**
     * Returns the first index whose name matches, or -1 for a null or empty name or no match.
     */
    public int getIndexByName(String name) {
        if (!TextUtils.isEmpty(name)) {
            for (int i = 0; i < mListMedias.size(); i++) {
                if (name.equals(mListMedias.get(i).getName())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Builds a new list of selected items not yet downloaded on each call.
     */
    public List<Media> getSelectItemData(){
        List<Media>  selectItemDatas = new ArrayList<Media>();
        for(Media data : mListMedias){
            if(data.isSelected() && !data.isDownloaded()){
                selectItemDatas.add(data);
            }
        }
        return selectItemDatas;
    };

    /**
     * Reported by subclasses when delete finishes, with how many items were removed.
     */
    public interface DeleteCallBack {
        public void deleteCompleteCallBack(int deleteCount);
    };

    /**
     * Hooks to the hosting screen; only onGroupSelectChanged is called from this class.
     */
    public interface IAdapterCallBack {
        void onGroupSelectChanged(MediaGroup group);

        void playUnsynthesizedHdrPhoto(Media picture, boolean isPlayLocal);

        void processDownloadedHdrPhoto(List<Media> hdrMedias);
    }

    /**
     * A null callback is allowed; selectHeaderByPosition then skips the notification.
     */
    public void setAdapterCallBack(IAdapterCallBack adapterCallBack) {
        this.mAdapterCallBack = adapterCallBack;
    }
}
