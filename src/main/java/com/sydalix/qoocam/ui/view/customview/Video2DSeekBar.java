/*
 * Builds a horizontal timeline of video thumbnails with an add icon between neighbouring clips,
 * and drives a non-draggable TimePointer along it. loadData takes the media list from FileManager,
 * adds the views, records each thumbnail's x span and limits the pointer to the strip. The host
 * reports playback with setPlayerProgress (a clip index and a fraction) and transition playback
 * with setExcessiveEffectProgress. Clicks on thumbnails and add icons are passed back through
 * IVideo2DSeekBarCallback. The current clip index and the two base x positions are shared by these
 * methods.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileManager;

import java.util.ArrayList;
import java.util.List;

public class Video2DSeekBar extends RelativeLayout {
    
    private static final int EXCESSIVE_EFFECT = 101;
    private static final int START_SEEK = 100;

    private LinearLayout mSeekBarBg = null;
    private TimePointer mTimePointer = null;
    private CustomHorizontalScrollView mScrollView = null;

    /**
     * Pixel sizes are read during field initialisation, before initView runs.
     */
    private int mThumbnailWidth = getResources().getDimensionPixelSize(R.dimen.video_thumbnail_width);
    private int mThumbnailHeight = getResources().getDimensionPixelSize(R.dimen.video_thumbnail_height);
    private int mAddIconWidth = getResources().getDimensionPixelSize(R.dimen.add_icon_width);

    /**
     * Holds one entry per media in list order; left and right are x offsets within the strip.
     */
    private List<ThumbnailBoundary> mListThumbnailBoundary = new ArrayList<ThumbnailBoundary>();
    private List<VideoThumbnailView> mListVideoThumbnailView = new ArrayList<VideoThumbnailView>();
    private List<ImageView> mListAddIcon = new ArrayList<ImageView>();
    private float mCurProgress = 0;
    /**
     * Index 0 with an initial position of 0 matches the first clip, whose left edge is 0.
     */
    private int mCurMediaIndex = 0;
    private int mLastMeidaIndex = 0;
    private int mMediaTotalCount = 0;
    /**
     * Left edge of the current clip, the base that setPlayerProgress adds to.
     */
    private int mCurInitialPosition = 0;
    /**
     * Right edge of the clip before the selected add icon, where the transition gap starts.
     */
    private int mCurLoopPosition = 0;
    
    public interface IVideo2DSeekBarCallback{
    	public void playMediaByIndex(int index);
    	public void showAddTransitionEffectUI(int index);
    }
    
    private IVideo2DSeekBarCallback mCallBack = null;
    
    public void setSeekBarCallBack(IVideo2DSeekBarCallback callback){
    	 mCallBack = callback;
    }

	public Video2DSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		setListener();
	}

	public Video2DSeekBar(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		View view = inflate(context, R.layout.layout_video_2d_seek_bar, this);
		mSeekBarBg = (LinearLayout) view.findViewById(R.id.seek_bar_2d_bg);
		mTimePointer = (TimePointer)view.findViewById(R.id.time_2d_pointer);
		mScrollView = (CustomHorizontalScrollView) view.findViewById(R.id.scrollview_2d);
	}
	
	public void loadData() {
        // The marker only follows playback; the user cannot drag it.
        mTimePointer.setSeekAble(false);
        // Each clip takes a thumbnail plus one icon slot; with widths 200 and 40 the stride is
        // 240.
        int totalThumbnailWidth = mThumbnailWidth + mAddIconWidth;
        List<Media> listMedia = FileManager.getInstance().getlistMoreVideo();
        if (listMedia != null) {
            mMediaTotalCount = listMedia.size();
            for (int i = 0; i < mMediaTotalCount; i++) {
                VideoThumbnailView videoThumbnailView = new VideoThumbnailView(getContext(), listMedia.get(i).getUri());
                // The tag stores the media index so the click handler knows which clip was tapped.
                videoThumbnailView.setTag(i);
                mSeekBarBg.addView(videoThumbnailView, mThumbnailWidth, mThumbnailHeight);
                videoThumbnailView.setOnClickListener(v -> {
					int index = (int) v.getTag();
					if(mCallBack != null){
						mCallBack.playMediaByIndex(index);
					}
				});
                mListVideoThumbnailView.add(videoThumbnailView);

                // Icons go only between clips, so n clips get n − 1 icons.
                if (i < mMediaTotalCount - 1) {
                    ImageView addView = new ImageView(getContext());
                    addView.setTag(i);
                    addView.setOnClickListener(v -> {
						clearAllAddIconSelectState();
						ImageView addIcon = (ImageView) v;
						addIcon.setImageResource(R.drawable.btn_add_sel);
						int index = (int) v.getTag();
						startExcessiveEffect(index);
						if(mCallBack != null){
							mCallBack.showAddTransitionEffectUI(index);
						}
					});
                    addView.setImageResource(R.drawable.btn_add_nor);
                    mListAddIcon.add(addView);
                    // The icon's height is its width divided by 1.5; a width of 40 gives 26.
                    mSeekBarBg.addView(addView, mAddIconWidth, (int) (mAddIconWidth / 1.5));
                }

                // With a stride of 240 and thumbnails 200 wide, clip 2 spans 480 to 680.
                ThumbnailBoundary boundary = new ThumbnailBoundary(totalThumbnailWidth * i,
                        totalThumbnailWidth * i + mThumbnailWidth);
                mListThumbnailBoundary.add(boundary);
            }

            // The strip has no trailing icon, so the end is the last thumbnail's right edge: with
            // 3 clips, 720 − 40 = 680.
            mTimePointer.setLimitValues(0, totalThumbnailWidth * mMediaTotalCount - mAddIconWidth);
        }
    }
	
	public void reset(){
		mScrollView.scrollTo(0, mScrollView.getScrollY());
		clearAllAddIconSelectState();
	}
	
	private void setListener(){
		mScrollView.setOnScrollChangeListener((v,scrollX,scrollY,oldScrollX,oldScrollY) ->{
		});
	}
	
	public void setExcessiveEffectProgress(float progress){
		// progress runs across the icon gap; with a base of 680, progress 0.5 and an icon width of
		// 40, left is 700.
		int left = (int) ((mCurLoopPosition)
				+ progress * mAddIconWidth);
		mTimePointer.setStartX(left);
	}
	
	public void setPlayerProgress(int mediaIndex,float progress){
		// The boundary is looked up only when the index changes; an index at or beyond the count
		// keeps the previous base.
		if(mCurMediaIndex != mediaIndex){
			mCurMediaIndex = mediaIndex;
			if(mediaIndex < mMediaTotalCount){
				mCurInitialPosition = mListThumbnailBoundary.get(mediaIndex).left;
			}
		}
		// For clip 1 with left 240, progress 0.25 and width 200, left is 290.
		int left = (int) (mCurInitialPosition
				+ progress * mThumbnailWidth);
		mTimePointer.setStartX(left);
	}
	
	public void clearAllAddIconSelectState(){
		 // Every icon is set back to its normal image before one is shown as selected.
		 for (ImageView mView : mListAddIcon) {
		        mView.setImageResource(R.drawable.btn_add_nor);
		 }
	}
	
	private void startExcessiveEffect(int lastMediaIndex){
		// The right edge of the clip before the icon is where the gap begins.
		int left = mListThumbnailBoundary.get(lastMediaIndex).right;
		// Also moves the playback base; the clip index is cleared, so the next setPlayerProgress
		// looks up its clip's left edge again.
		mCurLoopPosition = mCurInitialPosition = left;
		// -1 does not match any real index, so the next playback update always looks up its clip's
		// boundary again.
		mCurMediaIndex = -1;
	}
	
	private class ThumbnailBoundary {

        public ThumbnailBoundary(int left, int right) {
            this.left = left;
            this.right = right;
        }

        public int left;
        public int right;
    }

    
}
