/*
 * Builds a scrolling video timeline that maps time to pixels at thumbnailWidth per second.
 * setSeekBarBg creates one cell per whole second reported by the extractor, adds black padding
 * cells, and fills the cells as thumbnails arrive; startLoadSeekBarBg must come after it because
 * it uses the extractor created there. Scroll offsets become trim start and end times, and point
 * times become the left margins of marker views. Markers report drag progress and neighbour bounds
 * to the registered listener, and setTrimEnable decides whether the scroll view moves at all.
 */
package com.sydalix.qoocam.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sydalix.apollo.sdk.transform.timepoint.TimePoint;
import com.sydalix.apollo.sdk.transform.timepoint.TimePointUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.ThumbnailExtractor;
import com.sydalix.qoocam.util.Util;
import com.sydalix.sdk.renderer.QooCamStitcher;

import java.util.ArrayList;
import java.util.List;

public class VideoSeekBar extends RelativeLayout {

	// 时间点容器
	private RelativeLayout mPointContainer = null;
	// 滚动视图
	private CustomHorizontalScrollView mScrollView = null;
	// 裁剪阴影视图
	private ShadowView mShadowLayout = null;
	// 可拖动时间点视图
	private List<DragView> mPointsView = new ArrayList<>();
	// 缩略图容器
	private LinearLayout mThumbnailLayout = null;
	// 时间指示线
	private TimePointer mTimePointer = null;
	/**
	 * The two fillers get equal widths in onLayout, which centres mMaxTrimCount cells in the
	 * window width.
	 */
	private View mLeftFiller = null;
	private View mRightFiller = null;
	// 进度条宽带
	private int mSeekBarWidth = 0;
	// 缩略图提取器
	private ThumbnailExtractor mThumbnailExtractor = null;
	// 可拖动时间点的半径
	private int halfPointWidth = getResources().getDimensionPixelSize(R.dimen.half_point_and_padding);
	// 可拖动时间点的边距
	private int mPointPadding = getResources().getDimensionPixelSize(R.dimen.point_padding);
	// 视频总长度 微妙
	private long mTotalTimeUs = 0;
	// 视频实际总长度 微妙
	private long mActualTotalTimeUs = 0;
	// 缩略图宽
	private int thumbnailWidth = getResources().getDimensionPixelSize(R.dimen.progressbar_bg_width2);
	// 缩略图高
	private int thumbnailHeight = getResources().getDimensionPixelSize(R.dimen.progressbar_bg_height);
	// 头尾黑边宽带
	private int brodasidLineWidth = getResources().getDimensionPixelSize(R.dimen.brodasid_line_width);
	// 初始化缩略图标识
	private boolean mInitSeekBarBg = true;
	// 是否可裁剪视频
	private boolean mScrollAble = true;
	// 最小裁剪视频宽度
    private int mTrimMiniDurationWidth = 0;
    /**
     * Holds the list given to loadPoints; setPointViewMargin searches it for the neighbours of a
     * pressed marker.
     */
    List<TimePoint> mCurVideoPoints = null;
	/**
	 * Only the first draggable marker added after construction or reset triggers showDragPointTip.
	 */
	private boolean mAddDragPointTip = true;
	/**
	 * Holds the fraction last computed in scroolTo, which seekToPosition turns back into a time
	 * when the drag ends.
	 */
	private float mProgress = 0;
	// 补黑帧数
	private int mReplenishBlackCount = 0;
	
	/**
	 * The default number of cells fitted to the window, and the threshold setMiniDuration compares
	 * against.
	 */
	private static final int MAX_TRIM_COUNT = 10;

	private IonSeekBarStatusChangeListener mIonSeekBarStatusChangeListener = null;
	// 视频裁剪后起始位置
	private int mScrollStartAfterTrim = 0;
	
	/**
	 * Holds the pixel x last given to the time pointer by setProgress.
	 */
	int timePointerOffset;
	
	/**
	 * setMiniDuration can recompute this, and onLayout and setTrimCount read it.
	 */
	private int mMaxTrimCount = MAX_TRIM_COUNT;

	/**
	 * Progress is reported in two forms: a fraction with seekToTimeUs 0, or progress 0 with an
	 * absolute time, as setPointViewMargin does. Trim times are microseconds from the start of the
	 * strip.
	 */
	public interface IonSeekBarStatusChangeListener {
		/**
		 * 进度改变回调
		 * 
		 */
		public void onProgressChange(float progress, long seekToTimeUs);

		/**
		 * 滚动条被修剪
		 */
		public void onTrimChange(long startUs, long endUs);

		/**
		 * 开始播放
		 */
		public void playMedia(boolean play);

		/**
		 * 显示可拖动时间点占位符
		 */
		public void showDragPointTip(int scrollX, int placeholderWidth);
	}

	public VideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// initView must run first, because setListeners attaches listeners to the scroll view and
		// time pointer that it looks up.
		initView(context);
		setListeners();
	}

	public VideoSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		setListeners();
	}

	public VideoSeekBar(Context context) {
		super(context);
		initView(context);
		setListeners();
	}
	
	private void initView(Context context){
		// The layout is attached to this view, so lookups through this view or the returned view
		// reach the same children.
		View view = inflate(context, R.layout.layout_video_seek_bar, this);
		mPointContainer = (RelativeLayout) findViewById(R.id.pointContainer);
		mScrollView = (CustomHorizontalScrollView) findViewById(R.id.scrollview);
		mShadowLayout = (ShadowView) view.findViewById(R.id.shadow_prograss);
		mTimePointer = (TimePointer) view.findViewById(R.id.time_pointer);
		mLeftFiller = view.findViewById(R.id.left_filler);
		mRightFiller = view.findViewById(R.id.right_filler);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
		
		if (changed) {
			int width = Util.getWindowWidth(getContext());
			// With a 1080 px window, 100 px cells and 10 cells, each filler is (1080 - 1000) / 2 =
			// 40 px wide.
			int offset = (width - thumbnailWidth * mMaxTrimCount) / 2;

			// The filler's current params are copied, so only the width changes.
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(mLeftFiller.getLayoutParams());
			lp1.width = offset;
			mLeftFiller.setLayoutParams(lp1);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightFiller.getLayoutParams());
			lp2.width = offset;
			mRightFiller.setLayoutParams(lp2);
		}
	}

	private void setListeners() {
		mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

				LogU.d("setListeners scrollX " + scrollX + " mTrimMiniDurationWidth " + mTrimMiniDurationWidth);
				
				// While trimming is disabled, scroll changes leave the trim window, the reported
				// times and the pointer limits as they were.
				if (!mScrollAble) {
					return;
				}

				// The trim window keeps the fixed width mTrimMiniDurationWidth and starts at the
				// scroll offset.
				int rightBoundsX = scrollX + mTrimMiniDurationWidth;
				mShadowLayout.refreshTrimPosition(scrollX, rightBoundsX);

				long trimStartTime = 0;
				long trimEndTime = 0;

				if (mIonSeekBarStatusChangeListener != null) {
					// With scrollX 250, 100 px cells and a 300 px window, this gives a start of
					// 2,500,000 us and an end of 5,500,000 us.
					trimStartTime = scrollX * 1000000L / thumbnailWidth;
					trimEndTime = rightBoundsX * 1000000L / thumbnailWidth;
					mIonSeekBarStatusChangeListener.onTrimChange(trimStartTime, trimEndTime);
				}
				
				// This keeps the time pointer inside the trim window.
				mTimePointer.setLimitValues(scrollX, rightBoundsX);
			}
		});

		///禁止scrollview 滑动
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so the user cannot drag the strip while
				// trimming is off.
				return !mScrollAble;
			}
		});

		mTimePointer.setOnMoveListener(new TimePointer.IonMoveListener() {
			@Override
			public void onMove(View currentView, float pivotX, float pivotY) {
				if (mIonSeekBarStatusChangeListener != null) {
					// TODO 计算最大宽度
					float progress = pivotX / (mSeekBarWidth + 2 * brodasidLineWidth);
					mIonSeekBarStatusChangeListener.onProgressChange(progress, 0);
				}
			}
		});
	}

	public void release(ThumbnailExtractor.onDestroyListener callback) {
		// This does nothing until setSeekBarBg has created the extractor.
		if (mThumbnailExtractor != null) {
			mThumbnailExtractor.setOnDestroyListener(callback);
		}
	}

	// 更新进度条背景
	public void updateSeekBarBg(List<TimePoint> points, long bgDuration) {
		// This is a no-op before setSeekBarBg has run.
		if (mThumbnailExtractor != null) {
			mThumbnailExtractor.setPoints(points);
			mThumbnailExtractor.update(bgDuration);
		}
	}
	
	// 滑动进度条
	public void setScrollAble(boolean scrollAble) {
		LogU.d("setScrollAble " + scrollAble);		
	}

	// 可裁剪视频
	public void setTrimEnable(boolean able) {
		LogU.d("setTrimEnable " + able);
		
		mScrollAble = able;
		if (able) {
			int rightScroll = mScrollView.getScrollX() + mTrimMiniDurationWidth;
			mShadowLayout.refreshTrimPosition(mScrollView.getScrollX(), rightScroll);
		} else {
			// This saves the offset at which trimming stopped; the drag tip position and the
			// fallback right bound of a marker are measured from it.
			mScrollStartAfterTrim = mScrollView.getScrollX();
			mShadowLayout.dismissTrim();
		}
	}

	/**
	 * 图片裁剪，最小长度
	 * 
	 * @param num
	 *            动效最小时长
	 */
	public void setMiniDuration(int num) {
		int w = 0;
		
		// 短时长时改用较小的缩略图宽度
		if (num < MAX_TRIM_COUNT - 1) {
			// A duration below nine switches to a smaller cell width and refits the cell count to
			// the window. onLayout, setSeekBarBg and every time-to-pixel conversion read this
			// width.
			thumbnailWidth = getResources().getDimensionPixelSize(R.dimen.progressbar_bg_height);
			mMaxTrimCount = Util.getWindowWidth(getContext()) / thumbnailWidth;
			w = getResources().getDimensionPixelSize(R.dimen.brodasid_line_width);
		}
		
		// For num 5 and a 60 px cell, the window is 300 px plus one border width; for num 12 it is
		// 12 cells with no border added.
		mTrimMiniDurationWidth = thumbnailWidth * num + w;
		mShadowLayout.refreshTrimPosition(0, mTrimMiniDurationWidth);
	}

	/**
	 * 设置时间指示线位置
	 * 
	 * @param timeUs
	 */
	public void setProgress(long timeUs, List<TimePoint> dragPoints, long bgDuration) {	
		// For 2,500,000 us and 100 px cells, the pointer starts at 250 px.
		timePointerOffset = (int) (timeUs * thumbnailWidth / 1000 / 1000);
		mTimePointer.setStartX(timePointerOffset);	
	}

	/**
	 * 设置背景视频补黑动效数量
	 * @param count
	 */
	public void setTrimCount(int count) {
		// With 10 cells and a count of 7, three black cells are appended. This only takes effect
		// if it is called before setSeekBarBg, which reads it.
		mReplenishBlackCount = mMaxTrimCount - count;
	}
	
	/**
	 * 设置初始化缩略图
	 * 
	 * @param mediaPath
	 *            视频路径
	 */
	public void setSeekBarBg(Context context, String mediaPath) {

		mThumbnailLayout = ((LinearLayout) findViewById(R.id.seekbar_bg));		
		// This list holds only the real cells, so black padding cells never receive a thumbnail.
		final List<ImageView> thumbnailViews = new ArrayList<>();		
		mThumbnailExtractor = new ThumbnailExtractor(context);
		int count = mThumbnailExtractor.setDataSource(mediaPath);		
		// The count is whole seconds. A zero count is raised to 1 so that the later divisions by
		// mTotalTimeUs never divide by zero.
		mTotalTimeUs = count * 1000L * 1000L;
		if (mTotalTimeUs == 0) {
			mTotalTimeUs = 1;
		}
		
		mActualTotalTimeUs = mThumbnailExtractor.getDurationUs();
		
		mSeekBarWidth = count * thumbnailWidth;
		
		// ps is the point container's own params object, so widening it also widens the container,
		// and the shadow view is given that same object.
		ViewGroup.LayoutParams ps = mPointContainer.getLayoutParams();
        ps.width = mSeekBarWidth + 2 * brodasidLineWidth;
        mShadowLayout.setLayoutParams(ps);
        
		for (int i = 0; i < count; i++) {
			ImageView child = new ImageView(getContext());
			mThumbnailLayout.addView(child, thumbnailWidth, thumbnailHeight);
			thumbnailViews.add(child);
		}
		
		// Replenish black 
	    if (mReplenishBlackCount > 0) {
			// Padding cells are plain black views with the same size as the thumbnail cells.
			for (int i = 0; i < mReplenishBlackCount; i++) {
				ImageView child = new ImageView(getContext());
				child.setBackgroundColor(Util.getColorById(R.color.black));
				mThumbnailLayout.addView(child, thumbnailWidth, thumbnailHeight);
			}
		}
		
		mThumbnailLayout.requestLayout();
		mThumbnailLayout.invalidate();
		
		// The size must be set before start, which happens in startLoadSeekBarBg.
		mThumbnailExtractor.setThumbnailSize(thumbnailWidth, thumbnailHeight);

		// 设置监听函数
		mThumbnailExtractor.setThumbnailExtractorListener(new ThumbnailExtractor.ThumbnailExtractorListener() {
			@Override
			public void onThumbnailReady(final int index, final Bitmap b) {
				LogU.d("onThumbnailReady index " + index  + " thumbnail " + b);
				// A null bitmap, or an index beyond the real cells, is only logged.
				if (b != null && index < thumbnailViews.size()) {
					// post runs the background change on this view's UI thread.
					VideoSeekBar.this.post(new Runnable() {

						@Override
						public void run() {
							// The first index-0 thumbnail fills every cell as a placeholder, once
							// only. Each later thumbnail replaces only its own cell.
							if (index == 0 && mInitSeekBarBg) {
								for (ImageView iv : thumbnailViews) {
									iv.setBackground(new BitmapDrawable(b));
								}
								mInitSeekBarBg = false;
							} else {
								thumbnailViews.get(index).setBackground(new BitmapDrawable(b));
							}
						}
					});
				} else {
					LogU.e("thumbnail is null!");
				}
			}
		});
	}

	public void startLoadSeekBarBg(QooCamStitcher stitcher) {
		// This requires setSeekBarBg to have run first, since that is where the extractor is
		// created.
		mThumbnailExtractor.setStab(stitcher);
		mThumbnailExtractor.start();
	}

	// 重置界面
	public void reset(boolean scroolToHeaderAble) {
		mAddDragPointTip = true;
		mPointContainer.removeAllViews();
		mShadowLayout.clearAllPoints();
		if (scroolToHeaderAble) {
			// Only the horizontal offset returns to zero; the vertical scroll is kept.
			mScrollView.scrollTo(0, mScrollView.getScrollY());
		}
	}

	// 初始化关键时间点
	public void loadPoints(List<TimePoint> curVideoPoints, Context context) {
		mCurVideoPoints = curVideoPoints;
		if (curVideoPoints != null) {	
			
			for (TimePoint tp : curVideoPoints) {
				LogU.d(" point " + tp);
				addKeyPoint(context, tp, false);
			}
			
			// 滚动一个像素以刷新标记
			slowMotionSeekBar();
		}
	}
	
	public void slowMotionSeekBar(){
		// The change fires the scroll listener, which re-reports the trim times. Each call moves
		// the strip by one more pixel.
		mScrollView.scrollTo(mScrollView.getScrollX()+1, mScrollView.getScrollY());
	}

	/**
	 * 添加时间点
	 * 
	 * @param timePoint
	 *            时间点
	 * @param isDragPoint
	 *            是否在当前滚动位置添加
	 */
	public boolean addKeyPoint(Context context, TimePoint timePoint, boolean isDragPoint) {
		
		LogU.d("addKeyPoint  point " + timePoint);
		LogU.d("addKeyPoint  mSeekBarWidth " + mSeekBarWidth + " mTotalTimeUs " + mTotalTimeUs);
		
		// A point from a list is placed by its time. For example, 3,000,000 us out of 10,000,000
		// us on a 1000 px strip lands at 300 px. A drag point goes at the current scroll offset
		// instead.
		int x = isDragPoint ? mScrollView.getScrollX()
				: (int) ((double)timePoint.timeus / mTotalTimeUs * mSeekBarWidth);
		int type = 1;
		boolean needCreateEndMarker = false;
		
		// Type 3 keeps marker type 3. Type 2 with an end time after its start either becomes a
		// single type 3000 marker when dragged, or gets a type 2 start marker plus a type 3000 end
		// marker. Every other type becomes type 1.
		switch (timePoint.type) {
		
		case 3:
			
			type = 3;
			break;
			
		case 2:
			
			type = 2;
			
			if (timePoint.end_timeus > 0 && timePoint.end_timeus > timePoint.timeus) {
				
				
				if (isDragPoint) {
					type = 3000;
				} else {
					needCreateEndMarker = true;
				}	
			}
			
			break;
		}
		
		// Each marker is tagged with its TimePoint; both markers of a range share the same object.
		DragView kpv = addPointView(x, type, timePoint.drag);
		kpv.setTag(timePoint);
		
		if (needCreateEndMarker) {
			
			int endKeyPointX = (int)((float)timePoint.end_timeus / mTotalTimeUs * mSeekBarWidth);
			kpv = addPointView(endKeyPointX, 3000, timePoint.drag);
            kpv.setTag(timePoint);		
		}
		
		return true;
	}

	private DragView addPointView(int deltaX, int type, boolean isDraggable) {
		
		DragView kpv = new DragView(getContext(), 0, mSeekBarWidth, type);
		kpv.setClickable(true);
		kpv.setAllowDrag(isDraggable);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(halfPointWidth * 2, thumbnailHeight);
		// The margin is the point's pixel x minus mPointPadding.
		lp.leftMargin = deltaX - mPointPadding;
		lp.gravity = Gravity.CENTER_VERTICAL;
		mPointContainer.addView(kpv, lp);
		
		if (isDraggable) {
			if (mAddDragPointTip) {
				if (mIonSeekBarStatusChangeListener != null) {
					// scrollView的相对坐标
					mIonSeekBarStatusChangeListener.showDragPointTip(deltaX - mScrollStartAfterTrim + halfPointWidth,
							kpv.getBottom());
				}

				mAddDragPointTip = false;
			}

			kpv.setDragViewCallBack(new DragView.DragViewCallBack() {

				@Override
				public void seekToPosition(View currentView, long marginDistance) {
				      // The tag is mutated in place, so a point that came from loadPoints also
				      // changes inside mCurVideoPoints.
				      TimePoint timePoint = (TimePoint)currentView.getTag();
				      // The new time comes from the mProgress last set in scroolTo, scaled by the
				      // same whole-second total that places the points.
				      timePoint.timeus = (long)(mProgress * mTotalTimeUs);
				}

				@Override
				public void scroolTo(View currentView, long marginDistance) {
					if (mIonSeekBarStatusChangeListener != null) {
						// With a margin of 240, halfPointWidth 10, a 1000 px strip and zero
						// borders, progress is 250 / 1000 = 0.25.
						mProgress = (float) (marginDistance + halfPointWidth)
								/ (mSeekBarWidth + 2 * brodasidLineWidth);
						mIonSeekBarStatusChangeListener.onProgressChange(mProgress, 0);
					}
				}

				@Override
				public void onActionDown(DragView currentView) {
					// Pressing a marker computes its drag bounds before any move happens.
					setPointViewMargin(currentView);
				}

				@Override
				public void onClickView(View currentView) {
				}
			});
		} else {
			kpv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}
		mPointsView.add(kpv);

		if (kpv != null) {
			// Only type 1 gets the key-point icon; types 2, 3 and 3000 all use the speed icon.
			if (type == 1) {
				kpv.setImageResource(R.drawable.icon_keypoint);
			} else {
				kpv.setImageResource(R.drawable.speed_point);
			}
		}

		return kpv;
	}

	/**
	 * 设置时间点左右边距
	 * 
	 * @param currentView
	 */
	private void setPointViewMargin(DragView currentView) {
		
		TimePoint timePoint = (TimePoint)currentView.getTag();
		long[] intervaltimes = TimePointUtil.getAdjacentPointTimeUs(timePoint.timeus, mCurVideoPoints);
		
		int positions[] = new int[2];
		// The left bound is the earlier neighbour's time in pixels; for example, 2,000,000 us on a
		// 10 s, 1000 px strip gives 200 px.
		positions[0] = (int)((float)intervaltimes[0] / mTotalTimeUs * mSeekBarWidth);
		// A second value of -1 means there is no later neighbour, so the right bound falls back to
		// the end of the trim window measured from mScrollStartAfterTrim.
		if (intervaltimes[1] != -1)  {
			positions[1] = (int)((float)intervaltimes[1] / mTotalTimeUs * mSeekBarWidth);
		} else {
			positions[1] = mScrollStartAfterTrim + mTrimMiniDurationWidth;
		}

		currentView.setLeftMargin(positions[0]);
		currentView.setRightMargin(positions[1]);

		if (mIonSeekBarStatusChangeListener != null) {
			// This reports the point's absolute time with progress 0, pauses playback, and then
			// hides the time pointer while the marker moves.
			mIonSeekBarStatusChangeListener.onProgressChange(0, timePoint.timeus);
			// 暂停效果播放
			mIonSeekBarStatusChangeListener.playMedia(false);
		}
		showTimePointer(false);
	}

	public void showTimePointer(boolean showAble) {
		if (showAble) {
			mTimePointer.setVisibility(View.VISIBLE);
		} else {
			mTimePointer.setVisibility(View.INVISIBLE);
		}
	}

	public void setOnSeekBarStatusChangeListener(IonSeekBarStatusChangeListener statusChangeListener) {
		mIonSeekBarStatusChangeListener = statusChangeListener;
	}
}
