/*
 * Builds a horizontal strip of video thumbnails with an add icon between each neighbouring pair,
 * and moves a time pointer across it as playback or a transition effect advances. loadData lays
 * out the strip from FileManager's video list and records each thumbnail's x range.
 * setPlayerProgress and setExcessiveEffectProgress then turn a fraction into a pointer x, measured
 * from the last chosen start. Clicking a thumbnail asks the callback to play that media. Clicking
 * an add icon marks it selected, moves the start to the gap after that thumbnail, and asks the
 * callback for the transition UI.
 */
package com.sydalix.qoocam.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.file.FileManager;

import java.util.ArrayList;
import java.util.List;

public class Video2DSeekBar extends RelativeLayout {
    private final static int START_SEEK = 100;
    private final static int EXCESSIVE_EFFECT = 101;
    private LinearLayout mSeekBarBg = null;
    private TimePointer mTimePointer = null;
    private CustomHorizontalScrollView mScrollView = null;

    private int mThumbnailWidth = getResources().getDimensionPixelSize(R.dimen.video_thumbnail_width);
    private int mThumbnailHeight = getResources().getDimensionPixelSize(R.dimen.video_thumbnail_height);
    private int mAddIconWidth = getResources().getDimensionPixelSize(R.dimen.add_icon_width);

    /**
     * Entry i holds the x range of thumbnail i within the strip and is used to place the pointer.
     */
    private List<ThumbnailBoundary> mListThumbnailBoundary = new ArrayList<ThumbnailBoundary>();
    private List<VideoThumbnailView> mListVideoThumbnailView = new ArrayList<VideoThumbnailView>();
    private List<ImageView> mListAddIcon = new ArrayList<ImageView>();

    private float mCurProgress = 0f;
    private int mCurMediaIndex = 0;
    private int mLastMeidaIndex = 0;
    private int mMediaTotalCount = 0;
    /**
     * Strip x where the current progress fraction starts counting: either a thumbnail's left edge
     * or the right edge before a chosen transition gap.
     */
    private int mCurInitialPosition = 0;

    private IVideo2DSeekBarCallback mCallBack = null;

    public Video2DSeekBar(Context context) {
        super(context);
        initView(context);
    }

    public Video2DSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        setListener();
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.layout_video_2d_seek_bar, this);
        mSeekBarBg = (LinearLayout) view.findViewById(R.id.seek_bar_2d_bg);
        mTimePointer = (TimePointer) view.findViewById(R.id.time_2d_pointer);
        mScrollView = (CustomHorizontalScrollView) view.findViewById(R.id.scrollview_2d);
    }

    public void setSeekBarCallBack(IVideo2DSeekBarCallback callback) {
        mCallBack = callback;
    }

    public void loadData() {
        mTimePointer.setSeekAble(false);
        // Each media takes one slot made of a thumbnail plus a gap; with 100 px thumbnails and 30
        // px icons, media 2 spans 260 to 360.
        int indexWidth = mThumbnailWidth + mAddIconWidth;
        List<Media> list = FileManager.getInstance().getlistMoreVideo();
        if (list != null) {
            mMediaTotalCount = list.size();
            for (int i = 0; i < mMediaTotalCount; i++) {
                VideoThumbnailView videoThumbnail = new VideoThumbnailView(getContext(), list.get(i).getUri());
                // The click code reads the media index back from this tag.
                videoThumbnail.setTag(i);
                mSeekBarBg.addView(videoThumbnail, mThumbnailWidth, mThumbnailHeight);
                videoThumbnail.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View view) {
                        int mediaIndex = (Integer) view.getTag();
                        if (mCallBack != null) {
                            mCallBack.playMediaByIndex(mediaIndex);
                        }
                    }
                });
                mListVideoThumbnailView.add(videoThumbnail);

                // The last thumbnail gets no icon after it, so n media have n - 1 icons, and icon
                // i sits between media i and i + 1.
                if (i < mMediaTotalCount - 1) {
                    ImageView add = new ImageView(getContext());
                    add.setTag(i);
                    add.setOnClickListener(new OnClickListener() {
                        @Override public void onClick(View view) {
                            clearAllAddIconSelectState();
                            ImageView curImage = (ImageView) view;
                            curImage.setImageResource(R.drawable.btn_add_sel);
                            int mediaIndex = (Integer) view.getTag();
                            startExcessiveEffect(mediaIndex);

                            if (mCallBack != null) {
                                mCallBack.showAddTransitionEffectUI(mediaIndex);
                            }
                        }
                    });
                    add.setImageResource(R.drawable.btn_add_nor);
                    mListAddIcon.add(add);
                    // Icon height is two thirds of its width; for example, a 30 px wide icon is 20
                    // px tall.
                    mSeekBarBg.addView(add, mAddIconWidth, (int) (mAddIconWidth / 1.5));
                }

                int left = indexWidth * i;
                ThumbnailBoundary boundary = new ThumbnailBoundary(left, indexWidth * i + mThumbnailWidth);
                mListThumbnailBoundary.add(boundary);
            }
            // The right limit leaves out the final gap, which has no icon: three media in 130 px
            // slots with 30 px icons end at 360.
            mTimePointer.setLimitValues(0, indexWidth * mMediaTotalCount - mAddIconWidth);
        }
    }

    public void reset() {
        // Keeps the vertical scroll and returns horizontally to the start of the strip; the
        // pointer position is left as it is.
        mScrollView.scrollTo(0, mScrollView.getScrollY());
        clearAllAddIconSelectState();
    }

    private void setListener() {
        mScrollView.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override public void onScrollChange(View view, int i, int i1, int i2, int i3) {
            }
        });

    }

    public void setExcessiveEffectProgress(float progress) {
        int leftX = mCurInitialPosition;
        // Progress is a fraction of the gap width: after icon 0 is chosen with 100 px thumbnails
        // and 30 px icons, 0.5 puts the pointer at 115.
        int pos = (int) (leftX + progress * mAddIconWidth);
        mTimePointer.setStartX(pos);
    }

    public void setPlayerProgress(int mediaIndex, float progress) {
        if (mCurMediaIndex != mediaIndex) {
            mCurMediaIndex = mediaIndex;
            // An index at or beyond the loaded count is stored, but the old start position is
            // kept.
            if (mCurMediaIndex < mMediaTotalCount) {
                mCurInitialPosition = mListThumbnailBoundary.get(mCurMediaIndex).left;
            }
        }

        int leftX = mCurInitialPosition;
        // Media 1 at progress 0.5, with 130 px slots and 100 px thumbnails, gives 130 + 50 = 180.
        int pos = (int) (leftX + progress * mThumbnailWidth);
        mTimePointer.setStartX(pos);
    }

    public void clearAllAddIconSelectState() {
        for (ImageView view : mListAddIcon) {
            view.setImageResource(R.drawable.btn_add_nor);
        }
    }

    /**
     * The transition gap for media i starts at that thumbnail's right edge. The media index is
     * cleared, so the next playback progress looks up its thumbnail's left edge again.
     */
    private void startExcessiveEffect(int mediaIndex) {
        ThumbnailBoundary curBoundary = mListThumbnailBoundary.get(mediaIndex);
        int leftX = curBoundary.right;
        mCurInitialPosition = leftX;
        mCurMediaIndex = -1;
    }

    private class ThumbnailBoundary {
        public ThumbnailBoundary(int l, int r) {
            left = l;
            right = r;
        }

        public int left = 0;
        public int right = 0;
    }


    public interface IVideo2DSeekBarCallback {
        void showAddTransitionEffectUI(int index);

        void playMediaByIndex(int mediaIdx);
    }


}
