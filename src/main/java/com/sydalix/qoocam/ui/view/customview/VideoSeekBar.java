/*
 * Draws a scrollable video timeline. Each second of video gets one thumbnail slot. Draggable
 * markers for the time points sit over the slots, a shadow overlay marks the trim window, and a
 * time pointer shows playback. Every conversion between time and position uses thumbnailWidth
 * pixels per second. setSeekBarBg sets the width, the duration and the thumbnail extractor.
 * Scrolling moves the trim window and reports its range in microseconds. Dragging a marker reports
 * a progress fraction through the listener. setMiniDuration and setTrimCount must run before
 * setSeekBarBg, because it reads the slot width and the black filler width. setSeekBarBg must run
 * before startLoadSeekBarBg and loadPoints, which use the extractor and the bar width.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.renderer.QooCamStitcher;
import com.sydalix.meidacore.transform.timepoint.TimePoint;
import com.sydalix.meidacore.transform.timepoint.TimePointUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.thumbnail.ThumbnailExtractor;
import com.sydalix.qoocam.ui.view.viewutil.TimePointUIBean;

import java.util.ArrayList;
import java.util.List;

public class VideoSeekBar extends RelativeLayout
{

    /**
     * The point container.
     */
    private RelativeLayout mPointContainer = null;

    /**
     * The scroll view.
     */
    private CustomHorizontalScrollView mScrollView = null;

    /**
     * The shadow layout.
     */
    private ShadowView mShadowLayout = null;

    /**
     * The points view.
     */
    private List<DragView> mPointsView = new ArrayList<DragView>();

    /**
     * The layout.
     */
    private LinearLayout mThumbnailLayout = null;

    /**
     * The cur playing time pointer.
     */
    private TimePointer mTimePointer = null;

    /**
     * The layout to fill before first view.
     */
    private View mLeftFiller = null;

    /**
     * The layout to fill after the last view.
     */
    private View mRightFiller = null;

    /**
     * The seek bar width.
     */
    private int mSeekBarWidth = 0;

    /**
     * The extractor.
     */
    private ThumbnailExtractor mThumbnailExtractor = null;

    /**
     * Half the marker width: a marker view is twice this wide, and it is added to a marker's
     * position to find its centre.
     */
    private int halfPointWidth = getResources().getDimensionPixelSize(R.dimen.half_point_and_padding);

    /**
     * Subtracted from each marker's left margin when the marker is placed.
     */
    private int mPointPadding = getResources().getDimensionPixelSize(R.dimen.point_padding);

    /**
     * Whole seconds reported by the extractor, times 1,000,000. It is forced to 1 when zero,
     * because addKeyPoint and setPointViewMargin divide by it.
     */
    private long mTotalTimeUs = 0;

    /**
     * The extractor's own duration, used to turn a dragged marker's progress back into
     * microseconds.
     */
    private long mActualTotalTimeUs = 0;

    /**
     * Pixels per second of video. It is replaced by the height dimension in setMiniDuration for
     * videos under 9 seconds.
     */
    private int thumbnailWidth = getResources().getDimensionPixelSize(R.dimen.progressbar_bg_width2);

    private int thumbnailHeight = getResources().getDimensionPixelSize(R.dimen.progressbar_bg_height);

    /**
     * Border line width, added on each side of the bar for the shadow width and for the drag
     * progress denominator.
     */
    private int brodasidLineWidth = getResources().getDimensionPixelSize(R.dimen.brodasid_line_width);

    /**
     * Cleared once the first index-0 thumbnail has been copied into every slot as a placeholder.
     */
    private boolean mInitSeekBarBg = true;

    /**
     * Set by setTrimEnable. When false, touches on the scroll view are consumed and scroll
     * callbacks skip the trim updates.
     */
    private boolean mScrollAble = true;

    /**
     * Pixel width of the trim window, set by setMiniDuration and by the shadow's trimChange
     * callback.
     */
    private int mTrimMiniDurationWidth = 0;

    /**
     * Default number of thumbnail slots the strip is sized for.
     */
    private final static int MAX_TRIM_COUNT = 10;

    /**
     * The list passed to loadPoints, used to find a dragged point's neighbours.
     */
    private List<TimePoint> mCurVideoPoints = null;

    /**
     * Lets only the first draggable marker after a reset ask the listener to show the drag tip.
     */
    private boolean mAddDragPointTip = true;

    /**
     * Last progress fraction computed while dragging a marker, read back when the drag ends.
     */
    private float mProgress = 0;

    /**
     * Number of slots short of mMaxTrimCount, e.g. 10 - 7 = 3.
     */
    private int mReplenishBlackCount = 0;

    /**
     * The listener
     */
    private IonSeekBarStatusChangeListener mIonSeekBarStatusChangeListener = null;

    /**
     * Scroll offset saved when trimming was disabled; it offsets the drag tip and the last
     * marker's right bound.
     */
    private int mScrollStartAfterTrim = 0;

    /**
     * Slot count used for filler and black padding widths; it is lowered by setMiniDuration for
     * short videos.
     */
    private int mMaxTrimCount = MAX_TRIM_COUNT;

    /**
     * Width of the black padding that fills the unused slots after the thumbnails.
     */
    private int mBlackViewWidth = 0;

    /**
     * One black padding view, reused across setSeekBarBg calls.
     */
    private ImageView mImgBlackView = null;

    /**
     * Highest number of whole slots scrolled past; it only grows until reset(true) sets it back to
     * 0.
     */
    private int mStartThumbnailCount = 0;

    private boolean mNeedTimePointer = true;

    /**
     * The Interface IonSeekBarStatusChangeListener.
     */
    public interface IonSeekBarStatusChangeListener
    {
        /**
         * Notify.
         */
        public void onProgressChange(float progress, long time);

        /**
         * Control play video.
         *
         * @param play whether the video should play
         */
        public void playMedia(boolean play);

        public void showDragPointTip(int dragPointX, int dragPointY);

        /**
         * Times are in microseconds. startTime is -1 when the trim handles in the shadow view
         * moved only the end.
         */
        public void onTrimChange(long startTime, long endTime);
    }

    /**
     * Instantiates a new video seek bar.
     *
     * @param context the context
     */
    public VideoSeekBar(Context context)
    {
        super(context);
        // initView must run before setListeners, because the listeners attach to the child views
        // it looks up.
        initView(context);
        setListeners();
    }

    public VideoSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
        setListeners();
    }

    public VideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
        setListeners();
    }

    /**
     * Inits the view.
     */

    private void initView(Context context)
    {
        // The layout is attached to this view, so looking up children on this or on the returned
        // view finds the same children.
        View view = inflate(context, R.layout.layout_video_seek_bar, this);
        mPointContainer = (RelativeLayout) findViewById(R.id.pointContainer);
        mScrollView = (CustomHorizontalScrollView) findViewById(R.id.scrollview);
        mShadowLayout = (ShadowView) view.findViewById(R.id.shadow_prograss);
        mTimePointer = (TimePointer) view.findViewById(R.id.time_pointer);
        mLeftFiller = view.findViewById(R.id.left_filler);
        mRightFiller = view.findViewById(R.id.right_filler);
        mThumbnailLayout = (LinearLayout) findViewById(R.id.seekbar_bg);
        // The pointer has just been found, so the default visibility can be applied now.
        needTimePointer(mNeedTimePointer);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        if (changed)
        {
            // Centres the slot strip in the window. For example, a 1080 px window with 10 slots of
            // 100 px leaves (1080 - 1000) / 2 = 40 px of filler on each side.
            int fillWidth = (Util.getWindowWidth(getContext()) - thumbnailWidth * mMaxTrimCount) / 2;
            // Builds fresh LinearLayout params from the filler's current params and then overrides
            // only the width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mLeftFiller.getLayoutParams());
            layoutParams.width = fillWidth;
            mLeftFiller.setLayoutParams(layoutParams);
            layoutParams = new LinearLayout.LayoutParams(mRightFiller.getLayoutParams());
            layoutParams.width = fillWidth;
            mRightFiller.setLayoutParams(layoutParams);
        }
    }

    private void setListeners()
    {
        // While trimming, the window's left edge follows scrollX and spans mTrimMiniDurationWidth
        // pixels.
        mScrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) ->
        {
            LogU.d("setListeners scrollX " + scrollX + " mTrimMiniDurationWidth " + mTrimMiniDurationWidth);
            if (mScrollAble)
            {
                int scrollEnd = mTrimMiniDurationWidth + scrollX;
                mShadowLayout.refreshTrimPosition(scrollX, scrollEnd);

                if (mIonSeekBarStatusChangeListener != null)
                {
                    // Pixels to microseconds: scrollX 250 at 100 px per second gives 2,500,000 µs.
                    // Multiplying as long before dividing keeps precision and avoids int overflow.
                    mIonSeekBarStatusChangeListener.onTrimChange((scrollX * 1000000L) / thumbnailWidth,
                            (scrollEnd * 1000000L) / thumbnailWidth);
                }
                // Keeps the time pointer inside the trim window.
                mTimePointer.setLimitValues(scrollX, scrollEnd);

                // Whole slots scrolled past, e.g. scrollX 350 / 100 = 3. The extractor is told
                // only when this count grows.
                int scrolledThumbnailCount = scrollX / thumbnailWidth;
                if (scrolledThumbnailCount > mStartThumbnailCount)
                {
                    mStartThumbnailCount = scrolledThumbnailCount;
                    if (mThumbnailExtractor != null)
                    {
                        mThumbnailExtractor.setNeedLoadCount(scrolledThumbnailCount);
                    }
                }

            }
        });

        mScrollView.setOnTouchListener((v, event) ->
        {
            // Returning true consumes the touch, so the scroll view cannot be dragged while
            // trimming is disabled.
            return !mScrollAble;
        });

        mTimePointer.setOnMoveListener((v, distance, duration) ->
        {
            if (mIonSeekBarStatusChangeListener != null)
            {

                // Distance over the full shadow width (bar plus both borders) gives a fraction.
                // Time is passed as 0, so the listener works from the progress.
                float progress = distance / (mSeekBarWidth + brodasidLineWidth * 2);
                mIonSeekBarStatusChangeListener.onProgressChange(progress, 0);
            }
        });

        mShadowLayout.setOnFocusChangeListener(new ShadowView.IOnFocusChangeListener()
        {
            @Override
            public void onFocusChange(TimePointUIBean pointUI, int currentTouchType)
            {
            }

            @Override
            public void trimChange(int start, int end)
            {
                // The shadow handles reshaped the window in pixels: the new width becomes the trim
                // width, and the black padding is resized to cover the rest of the slots.
                mTrimMiniDurationWidth = end - start;
                setBlackViewWidth(mTrimMiniDurationWidth);
                mTimePointer.setLimitValues(start, end);
                mIonSeekBarStatusChangeListener.onTrimChange((-1), (end * 1000000L) / thumbnailWidth);
            }
        });

    }

    /**
     * Does nothing until setSeekBarBg has created an extractor.
     */
    public void release(ThumbnailExtractor.onDestroyListener onDestroyListener)
    {
        if (mThumbnailExtractor != null)
        {
            mThumbnailExtractor.setOnDestroyListener(onDestroyListener);
        }
    }

    /**
     * Forwards the points and duration to the extractor. Does nothing before setSeekBarBg.
     */
    public void updateSeekBarBg(List<TimePoint> points, long durationUs)
    {
        if (mThumbnailExtractor != null)
        {
            mThumbnailExtractor.setPoints(points);
            mThumbnailExtractor.update(durationUs);
        }
    }

    /**
     * Sets the scroll able.
     *
     * @param scrollAble the new scroll able
     */
    public void setScrollAble(boolean scrollAble)
    {
        LogU.d("setScrollAble " + scrollAble);
    }


    /**
     * Set trim enable.
     *
     * @param trimEnable the new trim able
     */
    public void setTrimEnable(boolean trimEnable)
    {
        LogU.d("setTrimEnable " + trimEnable);
        // Enabling redraws the trim window at the current scroll. Disabling saves scrollX for
        // later offsets and hides the trim overlay.
        mScrollAble = trimEnable;
        if (trimEnable)
        {
            int end = mTrimMiniDurationWidth + mScrollView.getScrollX();
            mShadowLayout.refreshTrimPosition(mScrollView.getScrollX(), end);
        }
        else
        {
            mScrollStartAfterTrim = mScrollView.getScrollX();
            mShadowLayout.dismissTrim();
        }
    }


    /**
     * Set trim switch
     *
     * @param trimSwitch the new trim able
     */
    public void setTrimSwitch(boolean trimSwitch)
    {
        if (mShadowLayout != null)
        {
            mShadowLayout.setTrimSwitch(trimSwitch);
        }
    }

    /**
     * Sets the mini video duration, which will change thumbnailWidth and progressbar thumbnail mini duration.
     *
     * @param miniDuration (s)
     */
    public void setMiniDuration(int miniDuration)
    {
        // Zero or negative durations leave the sizes unchanged.
        if (miniDuration <= 0)
        {
            return;
        }
        // Short videos get slots as wide as they are tall, and the slot count is refit to the
        // window, e.g. 1080 / 120 = 9.
        if (miniDuration < 9)
        {
            thumbnailWidth = getResources().getDimensionPixelSize(R.dimen.progressbar_bg_height);
            mMaxTrimCount = Util.getWindowWidth(getContext()) / thumbnailWidth;
        }
        // Trim window width is seconds times pixels per second, e.g. 5 × 120 = 600 px, starting at
        // 0.
        int endPosition = miniDuration * thumbnailWidth + 0;
        mTrimMiniDurationWidth = endPosition;
        mShadowLayout.refreshTrimPosition(0, endPosition);
    }

    /**
     * Moves the time pointer to the given playback time.
     *
     * @param timeus the playback time in microseconds
     */
    public void setProgress(long timeus, List<TimePoint> timePoints, long length)
    {
        // Microseconds to pixels: 2,500,000 × 100 / 1,000,000 = 250 px.
        timePointerOffset = (int) (timeus * thumbnailWidth / 1000 / 1000);
        mTimePointer.setStartX(timePointerOffset);
    }

    int timePointerOffset;

    /**
     * Set trim count. The thumbnails missing up to the maximum trim count are replenished by a black view.
     *
     * @param trimCount trimming count
     */
    public void setTrimCount(int trimCount)
    {
        // Ignored unless positive. For example, 10 slots with a count of 7 gives 3 black slots, or
        // 300 px at 100 px each. setSeekBarBg reads this width when it adds the padding.
        if (trimCount > 0)
        {
            mReplenishBlackCount = mMaxTrimCount - trimCount;
            mBlackViewWidth = mReplenishBlackCount * thumbnailWidth;
        }
    }

    /**
     * 设置进度条背景并记录时长.
     *
     * @param seekBarBgFilePath the seek bar bg file path
     *                          <p>
     *                          Set progress bar. mTotalTimeUs and progressbar thumbnail space will be set here.
     */
    public void setSeekBarBg(Context context, String seekBarBgFilePath)
    {
        List<ImageView> thumbnailsView = new ArrayList<ImageView>();
        // Each call creates a new extractor, replacing the one kept in the field.
        mThumbnailExtractor = new ThumbnailExtractor(context);
        // The returned duration is used as whole seconds: one slot per second.
        int duration = mThumbnailExtractor.setDataSource(seekBarBgFilePath);
        mTotalTimeUs = duration * 1000L * 1000L;
        if (mTotalTimeUs == 0)
        {
            mTotalTimeUs = 1;
        }
        mActualTotalTimeUs = mThumbnailExtractor.getDurationUs();
        // E.g. 12 s × 100 px = 1200 px.
        mSeekBarWidth = thumbnailWidth * duration;

        ViewGroup.LayoutParams params = mPointContainer.getLayoutParams();
        // The point container and the shadow share one params object, sized to the bar plus a
        // border on each side.
        params.width = mSeekBarWidth + brodasidLineWidth * 2;
        mShadowLayout.setLayoutParams(params);
        mShadowLayout.setShadowViewWidth(params.width);
        //add view to mThumbnailLayout below
        mThumbnailLayout.removeAllViews();
        // One empty slot per second; the extractor callback fills them by index.
        for (int i = 0; i < duration; i++)
        {
            ImageView image = new ImageView(getContext());
            mThumbnailLayout.addView(image, thumbnailWidth, thumbnailHeight);
            thumbnailsView.add(image);
        }

        // removeAllViews has detached the reused black view, so it can be appended again after the
        // thumbnails.
        if (mBlackViewWidth > 0)
        {
            if (mImgBlackView == null)
            {
                mImgBlackView = new ImageView(getContext());
            }
            mImgBlackView.setBackgroundColor(Util.getColorById(R.color.black));
            mThumbnailLayout.addView(mImgBlackView, mBlackViewWidth, thumbnailHeight);
        }

        mThumbnailLayout.requestLayout();
        mThumbnailLayout.invalidate();
        mThumbnailExtractor.setThumbnailSize(thumbnailWidth, thumbnailHeight);
        // post runs the view updates on this view's UI thread, whatever thread the extractor calls
        // from.
        mThumbnailExtractor.setThumbnailExtractorListener((index, thumbnail) ->
        {
            LogU.d("onThumbnailReady index " + index + " thumbnail " + thumbnail);
            // Thumbnails whose index has no slot are dropped.
            if (thumbnail != null && index < thumbnailsView.size())
            {
                post(() ->
                {
                    // The first index-0 thumbnail is copied into every slot as a placeholder;
                    // later thumbnails fill only their own slot.
                    if ((index == 0) && mInitSeekBarBg)
                    {
                        for (ImageView imageView : thumbnailsView)
                        {
                            imageView.setBackground(new BitmapDrawable(thumbnail));
                        }
                        mInitSeekBarBg = false;
                    }
                    else
                    {
                        thumbnailsView.get(index).setBackground(new BitmapDrawable(thumbnail));
                    }
                });

            }
            else
            {
                LogU.e("thumbnail is null!");
            }
        });
    }

    /**
     * 开始加载视频预览图.
     */
    public void startLoadSeekBarBg(QooCamStitcher qooCamStitcher)
    {
        // mThumbnailExtractor is used without a null check, so setSeekBarBg must have run.
        mThumbnailExtractor.setAllLoad(true);
        mThumbnailExtractor.setStab(qooCamStitcher);
        mThumbnailExtractor.start();
    }

    private void setBlackViewWidth(int trimMiniDurationWidth)
    {
        // Padding covers the slot width not taken by the trim window: 10 × 100 - 600 = 400 px.
        mBlackViewWidth = mMaxTrimCount * thumbnailWidth - trimMiniDurationWidth;
        // Before setSeekBarBg creates the black view, only the stored width changes.
        if (mImgBlackView != null)
        {
            ViewGroup.LayoutParams layoutParamsImg = mImgBlackView.getLayoutParams();
            layoutParamsImg.width = mBlackViewWidth;
            mImgBlackView.setLayoutParams(layoutParamsImg);
        }
    }

    /**
     * Clear view and scroll view to start.
     */
    public void reset(boolean isNew)
    {
        // The drag tip is shown again. When isNew is false, the scroll position and loaded-slot
        // count are kept.
        mAddDragPointTip = true;
        mPointContainer.removeAllViews();
        mShadowLayout.clearAllPoints();
        if (isNew)
        {
            mScrollView.scrollTo(0, mScrollView.getScrollY());
            mStartThumbnailCount = 0;
        }
    }

    /**
     * Loadthe key points.
     *
     * @param points the points
     * @param ctx    the context
     */
    public void loadPoints(List<TimePoint> points, Context ctx)
    {
        // Stored even when null; setPointViewMargin reads it later.
        mCurVideoPoints = points;
        if (null != points)
        {
            for (TimePoint point : points)
            {
                LogU.d(" point " + point);
                addKeyPoint(ctx, point, false);
            }
            // A one-pixel scroll fires the scroll listener, which refreshes the trim window, the
            // pointer limits and the trim callback after the markers are added.
            nudgeScroll();
        }
    }

    public void nudgeScroll()
    {
        mScrollView.scrollTo(mScrollView.getScrollX() + 1, mScrollView.getScrollY());
    }

    /**
     * 添加关键点.
     * if fromCurrentScroll is true if so added the view current scrollX, otherwise added the view at right place of seek bar by point timeus
     *
     * @param ctx                 the activity context
     * @param point               the point
     * @param fromCurrentScroll   the model
     * @return true, if successful
     */
    public boolean addKeyPoint(Context ctx, TimePoint point, boolean fromCurrentScroll)
    {
        LogU.d("addKeyPoint  point " + point);
        LogU.d("addKeyPoint  mSeekBarWidth " + mSeekBarWidth + " mTotalTimeUs " + mTotalTimeUs);
        // For points placed by time, e.g. 3 s of 12 s: 0.25 × 1200 = 300 px.
        int position;
        if (fromCurrentScroll)
        {
            position = mScrollView.getScrollX();
        }
        else
        {
            position = (int) (((double) point.timeus / mTotalTimeUs) * mSeekBarWidth);
        }
        // Type 3 keeps this value, so speed points get the speed icon.
        int pointType = 3;
        boolean addEndPointView = false;
        switch (point.type)
        {
            case 1:
            {
                pointType = 1;
            }
            break;
            case 2:
            {
                // A type-2 point with a valid end gets a single type-3000 marker when placed at
                // the scroll position. Otherwise it gets a type-2 start marker plus a type-3000
                // end marker.
                if (point.end_timeus > 0 && (point.end_timeus > point.timeus))
                {
                    pointType = fromCurrentScroll ? 3000 : 2;
                    addEndPointView = !fromCurrentScroll;
                }
                else
                {
                    pointType = 2;
                }
            }
            break;
            case 3:
            {
                // The shadow draws the speed band from this marker to the end of the bar.
                TimePointUIBean pointUI = new TimePointUIBean();
                pointUI.mUIText = ShadowView.speedText(point.speed);
                pointUI.mStartPosition = position + halfPointWidth / 2;
                pointUI.mEndPosition = mSeekBarWidth + brodasidLineWidth;
                pointUI.mUIHeight = thumbnailHeight;
                pointUI.mKeyPointPosition = point.timeus;
                mShadowLayout.addSpeedUIPoint(pointUI);
            }
            break;
            default:
            {
                pointType = 1;
            }
            break;
        }
        // Every point, including speed points, gets a marker tagged with its TimePoint.
        DragView view = addPointView(position, pointType, point.drag);
        view.setTag(point);

        if (addEndPointView)
        {
            // End marker placed by end_timeus with the same time-to-pixel ratio.
            int endPos = (int) (((float) point.end_timeus / mTotalTimeUs) * mSeekBarWidth);
            DragView dragView = addPointView(endPos, 3000, point.drag);
            dragView.setTag(point);
        }
        return true;
    }

    /**
     * Instantiate view according to type and add it to point container.
     * Type 1 shows the key point icon, other types show the speed point icon.
     *
     * @param position the position
     * @param type     the type
     * @param drag     whether the point can be dragged
     * @return the drag view
     */
    private DragView addPointView(int position, int type, boolean drag)
    {
        // The drag range is from 0 to the bar width.
        DragView dragView = new DragView(getContext(), 0, mSeekBarWidth, type);
        dragView.setClickable(true);
        dragView.setAllowDrag(drag);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(halfPointWidth * 2, thumbnailHeight);
        layoutParams.leftMargin = position - mPointPadding;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mPointContainer.addView(dragView, layoutParams);
        if (drag)
        {
            if (mAddDragPointTip)
            {
                if (mIonSeekBarStatusChangeListener != null)
                {
                    // X is relative to the scroll saved when trimming was disabled, plus half a
                    // marker.
                    mIonSeekBarStatusChangeListener.showDragPointTip(position - mScrollStartAfterTrim + halfPointWidth, dragView.getBottom());
                }
                mAddDragPointTip = false;
            }
            dragView.setDragViewCallBack(new DragView.DragViewCallBack()
            {

                @Override
                public void seekToPosition(View view, long targetPosition)
                {
                    TimePoint tag = (TimePoint) view.getTag();
                    // Writes into the tagged TimePoint itself, e.g. 0.25 × 12,400,000 µs =
                    // 3,100,000 µs.
                    tag.timeus = (long) (mProgress * mActualTotalTimeUs);
                }

                @Override
                public void scroolTo(View view, long targetPosition)
                {
                    if (mIonSeekBarStatusChangeListener != null)
                    {
                        // Progress of the marker's centre: (290 + 10) / (1200 + 0) = 0.25 with a
                        // 10 px half width and no borders.
                        mProgress = (float) (targetPosition + halfPointWidth) / (mSeekBarWidth + brodasidLineWidth * 2);

                        mIonSeekBarStatusChangeListener.onProgressChange(mProgress, 0);
                    }
                }

                @Override
                public void onClickView(View view)
                {

                }

                @Override
                public void onActionDown(DragView dragView)
                {
                    setPointViewMargin(dragView);
                }
            });
        }
        else
        {
            dragView.setOnClickListener((view) ->
            {
            });
        }
        mPointsView.add(dragView);
        // Type 1 gets the key-point icon; types 2, 3 and 3000 get the speed icon.
        if (type == 1)
        {
            dragView.setImageResource(R.drawable.icon_keypoint);
        }
        else
        {
            dragView.setImageResource(R.drawable.speed_point);
        }
        return dragView;
    }

    /**
     * Sets the point min margin.
     *
     * @param curView the new point min margin
     */
    private void setPointViewMargin(DragView curView)
    {
        TimePoint curPoint = (TimePoint) curView.getTag();
        // A right neighbour time of -1 means none, so the bound becomes the end of the trim
        // window.
        long[] margin = TimePointUtil.getAdjacentPointTimeUs(curPoint.timeus, mCurVideoPoints);
        int leftMargin = (int) (((float) margin[0] / mTotalTimeUs) * mSeekBarWidth);
        int rightMargin = margin[1] != -1 ? (int) (((float) margin[1] / mTotalTimeUs) * mSeekBarWidth) : mTrimMiniDurationWidth + mScrollStartAfterTrim;
        curView.setLeftMargin(leftMargin);
        curView.setRightMargin(rightMargin);

        if (mIonSeekBarStatusChangeListener != null)
        {
            // Seeks to the point's own time with progress 0, pauses playback and hides the pointer
            // while dragging.
            mIonSeekBarStatusChangeListener.onProgressChange(0.0f, curPoint.timeus);
            mIonSeekBarStatusChangeListener.playMedia(false);
        }
        showTimePointer(false);
    }

    /**
     * Show only if needed
     *
     * @param showTimePointer
     */
    public void showTimePointer(boolean showTimePointer)
    {
        // When the pointer is not needed, its visibility is left as needTimePointer set it.
        if (mNeedTimePointer)
        {
            if (showTimePointer)
            {
                mTimePointer.setVisibility(VISIBLE);
            }
            else
            {
                mTimePointer.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Need time pointer
     *
     * @param need
     */
    public void needTimePointer(boolean need)
    {
        // Stored even before the pointer view exists; initView applies it.
        mNeedTimePointer = need;
        if (mTimePointer != null)
        {
            mTimePointer.setVisibility(need ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Sets the on seek bar status change listener.
     *
     * @param listener the new on seek bar status change listener same as above
     */
    public void setOnSeekBarStatusChangeListener(IonSeekBarStatusChangeListener listener)
    {
        mIonSeekBarStatusChangeListener = listener;
    }
}
