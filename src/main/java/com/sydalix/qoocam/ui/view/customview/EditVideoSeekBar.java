/*
 * A scrolling video timeline for editing. The horizontal scroll offset is the playhead, at
 * thumbnailWidth pixels per second of video. Scroll changes become progress callbacks, and
 * playback calls setProgress to move the strip. Thumbnails come from a ThumbnailExtractor that
 * setSeekBarBg builds and startLoadSeekBarBg starts, so that order is required. Key, smart-track
 * and speed points are DragView markers in mPointContainer, with matching overlays in a
 * ShadowView, and the playhead passing over a marker selects it. Trim modes edit a temporary
 * start/end pair that ensureSelectedRange commits or cancelSelectedRange reverts, while a Handler
 * collapses a burst of scroll events into one stop event.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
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

public class EditVideoSeekBar extends RelativeLayout {
    /**
     * Edit modes for changeEditMode: EDIT_NO is normal scrubbing, EDIT_START drags the trim start
     * with the scroll, EDIT_END drags the trim end.
     */
    public static final int EDIT_NO = 0;
    public static final int EDIT_START = 1;
    public static final int EDIT_END = 2;

    //==================定义客户实现的回调接口==================
    public static interface OnEditVideoBarChangeListener {
        public void onStop();

        public void onTouchDown();

        public void onMovedOver();

        public void onProgressChanged(int progress, boolean fromUser);

        public void onSpeedChanged(long time, float speed);

        public void onSmartTrackMaskFocus(long time, int type);
    }

    public interface OnPointSelectedListener {
        /**
         * 选中点
         *
         * @param point
         */
        public void OnPointSelected(TimePoint point);

        /**
         * 点击选中的点 可以进一步做些删除的操作
         *
         * @param point
         */
        public void OnClick(TimePoint point);

        /**
         * 意味这把选中的先去掉
         */
        public void OnNoPointSelected();
    }

    public interface OnTrimedChangeListener {
        /**
         * 处理选中的范围进行更改
         *
         * @param duration
         */
        public void OnTrimedChange(int duration);
    }

    private RelativeLayout mPointContainer = null;
    private DragView mCurrentPointView = null;// 当前选中的关键点
    private LinearLayout mRelativeContent = null;
    private CustomHorizontalScrollView mScrollView = null;
    private OnEditVideoBarChangeListener mOnEditVideoBarChangeListener = null;
    private OnPointSelectedListener mOnPointSelectedListener = null;
    private OnTrimedChangeListener mOnTrimedChangeListener = null;
    private int thumbnailHeight = getResources().getDimensionPixelSize(
            R.dimen.progressbar_bg_height);
    private int thumbnailWidth = getResources().getDimensionPixelSize(
            R.dimen.progressbar_bg_width);
    private boolean fromUser = false;
    private boolean isTouchDown = false;
    private List<DragView> mPointsView = new ArrayList<DragView>();
    private int pointPadding = getResources().
            getDimensionPixelSize(R.dimen.point_padding);
    private int halfPointWidth = getResources().
            getDimensionPixelSize(R.dimen.half_point_and_padding);
    private int brodasidLineWidth = getResources().
            getDimensionPixelSize(R.dimen.brodasid_line_width);
    /**
     * Total strip width in pixels, thumbnailWidth times the whole-second duration; it is 0 until
     * setSeekBarBg runs.
     */
    private int mSeekBarWidth = 0;
    /**
     * Chooses which branch of the scroll listener runs, so it decides whether scrolling moves the
     * playhead or a trim edge.
     */
    private int mEditMode = EDIT_NO;
    /**
     * True until the first thumbnail at index 0 arrives; that bitmap then fills every placeholder
     * once, and later bitmaps replace only their own slot.
     */
    private boolean mInitSeekBarBg = true;
    /**
     * Controls whether changeSelectedRangeView shows the trim mask and edge handles; onLayout
     * passes it again on every layout.
     */
    private boolean isTriming = false;
    private ImageView imgStartPosition = null;
    private ImageView imgEndPosition = null;
    private ImageView imgGryLeft = null;
    private ImageView imgGryRight = null;
    private RelativeLayout mRelativeTrim = null;
    private RelativeLayout mRelativeTrimed = null;
    private LinearLayout thumbnailLayout = null;
    private View rightFiller = null;
    private View leftFiller = null;
    private ShadowView mShadowLayout = null;
    /**
     * mStartPosition and mEndPosition are the committed range in pixels, and they bound the
     * playhead in EDIT_NO; the temp pair below is what trim editing changes.
     */
    private int mStartPosition = 0; // 开始位置
    private int mEndPosition = 0; // 结束位置
    private int mTempStartPosition = 0; // 临时变量滑动用
    private int mTempEndPosition = 0; // 临时变量滑动用
    private long mCurrentPosition = 0; // 记住上一秒的位置,只有前后1秒时才刷新视频bar界面，其他时间快速刷新，动画卡加重
    private ThumbnailExtractor mThumbnailExtractor = null;
    private Context mContext = null;
    private long mTotalTimeUs = 0;
    /**
     * When true, dispatchTouchEvent consumes every touch, so neither the strip nor the markers
     * react.
     */
    private boolean bStopUserSeekbar = false;
    /**
     * Points from the last loadPoints call; setPointViewMargin reads them to find a dragged
     * point's neighbours.
     */
    List<TimePoint> mCurVideoPoints = null;
    private boolean mScrollAble = true;
    /**
     * Shortest allowed trim length in microseconds; trim editing turns it into pixels as
     * thumbnailWidth * mMiniDurationUs / 1e6.
     */
    private long mMiniDurationUs = 0;
    private boolean mFixedDuration = false; // 固定段的时长
    private static final int USER_MOVING = 0;
    private static final int USER_STOP = 1;

    /**
     * Debounce delay in milliseconds between the last scroll event after the finger lifts and the
     * stop callback.
     */
    private static final int MSG_TIME = 300;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the view.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each scroll event while fromUser drops any pending stop; a new stop is scheduled
                // only after the finger is up, so a fling keeps postponing it until 300 ms after
                // its last scroll.
                case USER_MOVING:
                    if (mHandler.hasMessages(USER_STOP)) {
                        mHandler.removeMessages(USER_STOP);
                    }
                    if (!isTouchDown) {
                        mHandler.sendEmptyMessageDelayed(USER_STOP, MSG_TIME);
                    }
                    break;
                // Reports the final scroll position as user progress and clears fromUser, which
                // lets setProgress drive the strip again.
                case USER_STOP:
                    onStopScroll();
                    if (mOnEditVideoBarChangeListener != null) {
                        mOnEditVideoBarChangeListener.onStop();
                    }
                    break;
            }
        }
    };

    /**
     * A layout pass repositions children from their layout params, so the trim handles and masks,
     * which are placed by hand, are laid out again here afterwards.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        changeSelectedRangeView(mTempStartPosition, mTempEndPosition, isTriming);
        if (changed) {
            // 这个时候是测量过的 可以得到宽度
            LogU.d("onLayout width " + getWidth());
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(leftFiller.getLayoutParams());
            // Each filler is half the view width minus 18dp, so scroll offset 0 puts the start of
            // the video near the middle of the view, where the playhead sits.
            lp.width = getWidth()/2 - Util.dp2px(18.0F);
            leftFiller.setLayoutParams(lp);

            LinearLayout.LayoutParams rightLp =
                    new LinearLayout.LayoutParams(rightFiller.getLayoutParams());
            rightLp.width = getWidth()/2 - Util.dp2px(18.0F);
            rightFiller.setLayoutParams(rightLp);
        }
    }

    public EditVideoSeekBar(Context context) {
        super(context);
    }

    /**
     * Inflation and listener setup need the attribute constructor; the one-argument constructor
     * does neither.
     */
    public EditVideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
        setListener();
        mContext = context;
    }

    public EditVideoSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context, attrs);
        setListener();
        mContext = context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (bStopUserSeekbar) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Inflates the layout into this view and caches the child views that the scroll, trim and
     * marker code changes directly.
     */
    protected void initView(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.relative_edit_video_seekbar, this);
        mPointContainer = (RelativeLayout) findViewById(R.id.pointContainer);
        mScrollView = (CustomHorizontalScrollView) view
                .findViewById(R.id.scrollview);
        mRelativeContent = (LinearLayout) view
                .findViewById(R.id.relative_content);
        imgStartPosition = (ImageView) view.findViewById(R.id.img_start);
        imgEndPosition = (ImageView) view.findViewById(R.id.img_end);
        imgGryLeft = (ImageView) view.findViewById(R.id.gry_left);
        imgGryRight = (ImageView) view.findViewById(R.id.gry_right);
        mRelativeTrim = (RelativeLayout) view
                .findViewById(R.id.relative_trim);
        mRelativeTrimed = (RelativeLayout) view
                .findViewById(R.id.trim_selected);
        rightFiller = view.findViewById(R.id.right_filler);
        leftFiller = view.findViewById(R.id.left_filler);
        mShadowLayout = (ShadowView) view.findViewById(R.id.shadow_prograss);
        LogU.d("thumbnailWidth " + thumbnailWidth + " thumbnailHeight= " + thumbnailHeight);
    }

    // 为true时拦截所有触摸事件
    public void setStopUserSeekbar(boolean stopUserSeekbar) {
        bStopUserSeekbar = stopUserSeekbar;
    }

    // 重置单个变速点的速度
    public void resetSigleSpeedPoint(long timeUs, float speed) {
        if (mShadowLayout != null) {
            mShadowLayout.resetSingleSpeedPoint(timeUs, speed);
        }
    }

    /**
     * Smooth scrolling is turned off so that the scrollTo calls used for clamping take effect at
     * once.
     */
    private void setListener() {
        mScrollView.setSmoothScrollingEnabled(false);
        mScrollView.setOnScrollChangeListener((scrollView, left, top, oldLeft, oldTop) -> {
            mShadowLayout.invalidate();
            // Progress is reported only while the playhead is inside the committed range. It is
            // flagged as not from the user; the user-flagged report comes from onStopScroll.
            if (mOnEditVideoBarChangeListener != null && left >= mStartPosition && left <= mEndPosition) {
                // Pixels to milliseconds: with thumbnailWidth 60, left 150 gives 150 * 1000 / 60 =
                // 2500 ms.
                int time = left * 1000 / thumbnailWidth;
                mOnEditVideoBarChangeListener.onProgressChanged(time, false);
            }
            // fromUser is set on ACTION_DOWN, so only scrolls that a touch started feed the stop
            // debounce.
            if (fromUser) {
                mHandler.sendEmptyMessage(USER_MOVING);
            }
            switch (mEditMode) {
                case EDIT_NO:
                    // In normal mode the playhead is clamped to the committed range. Reaching the
                    // end also fires onMovedOver. The local left is updated so the later checks
                    // use the clamped value.
                    if (left >= mEndPosition) {
                        mScrollView.scrollTo(mEndPosition, 0);
                        if (mOnEditVideoBarChangeListener != null) {
                            mOnEditVideoBarChangeListener.onMovedOver();
                        }

                        left = mEndPosition;
                    }
                    if (left <= mStartPosition) {
                        mScrollView.scrollTo(mStartPosition, 0);
                        left = mStartPosition;
                    }
                    mShadowLayout.refreshCurPoistion(left);
                    break;
                case EDIT_START:
                    // Minimum trim length in pixels: with thumbnailWidth 60 and 2,000,000 us, (60
                    // * 2,000,000) / 1000 / 1000 = 120 px.
                    long distancePs = (thumbnailWidth * mMiniDurationUs) / (1000) / (1000);
                    LogU.d(" mTempEndPosition " + mTempEndPosition + " scrollX " + left + " mSeekBarWidth " + mSeekBarWidth);
                    // With a fixed duration the window keeps its length and slides with the
                    // scroll. Near the end it is pinned: with a bar of 600 and distance 120, start
                    // 480 and end 600.
                    if (mFixedDuration) {
                        if (left + distancePs < mSeekBarWidth) {
                            mTempEndPosition = (int) (left + distancePs);
                            mTempStartPosition = left;
                            changeSelectedRangeView(left, mTempEndPosition, isTriming);
                        } else {
                            mTempEndPosition = mSeekBarWidth;
                            mTempStartPosition = (int) (mSeekBarWidth - distancePs);
                            changeSelectedRangeView(mTempStartPosition, mTempEndPosition, isTriming);
                        }
                    } else {
                        // A start that would leave less than the minimum before the end is refused
                        // by scrolling back to the last accepted start. Otherwise the start
                        // follows the scroll and the new duration is reported.
                        if (mTempEndPosition - left <= (thumbnailWidth * mMiniDurationUs) / (1000) / (1000)) {
                            mScrollView.scrollTo(mTempStartPosition, 0);
                        } else {
                            mTempStartPosition = left;
                            LogU.d("===test==  scrollX:" + left);
                            changeSelectedRangeView(mTempStartPosition, mTempEndPosition, isTriming);
                            setTrimedChange();
                        }
                    }
                    break;
                case EDIT_END:
                    // Mirror of the start case: an end closer than the minimum to the start snaps
                    // back to the last accepted end.
                    if (left - mTempStartPosition <= (thumbnailWidth * mMiniDurationUs) / (1000) / (1000)) {
                        mScrollView.scrollTo(mTempEndPosition, 0);
                    } else {
                        mTempEndPosition = left;
                        LogU.d("===test=== mEndPosition:" + mEndPosition + "  scrollX:" + left);
                        changeSelectedRangeView(mTempStartPosition, mTempEndPosition, isTriming);
                        setTrimedChange();
                    }
                    break;
            }
            // Marker hit-testing runs only in normal mode. The playhead centre is left +
            // halfPointWidth, and pointPadding narrows each marker's hit area. The first hit
            // selects that marker and returns, so the mask check and deselection below are
            // skipped.
            if (mEditMode == EDIT_NO) {
                for (DragView dragv : mPointsView) {
                    if (left + halfPointWidth >= dragv.getLeft() + pointPadding &&
                            left + halfPointWidth <= dragv.getRight() - pointPadding) {
                        showPointSelected(dragv);
                        return;
                    }
                }
            }
            // Reached when no marker is under the playhead or in a trim mode. ShadowView checks
            // any smart-track mask under the playhead, and any current selection is cleared.
            mShadowLayout.isFloatOnSmartTrackMask(left);
            showNoPointSelected();
        });
        // Returning false leaves the gesture to the scroll view; when scrolling is disabled the
        // touch is consumed and the strip stays put.
        mScrollView.setOnTouchListener((view, motionEvent) -> {
            if (!mScrollAble) {
                return true;
            }

            int action = motionEvent.getAction();
            switch (action) {
                // Removing a stop still queued from the last gesture means the earlier scroll
                // cannot end this new touch.
                case MotionEvent.ACTION_DOWN:
                    if (mOnEditVideoBarChangeListener != null) {
                        mOnEditVideoBarChangeListener.onTouchDown();
                    }
                    fromUser = true;
                    isTouchDown = true;
                    // 如果新触摸期间之前没有触发到停止，要把停止消息去掉
                    mHandler.removeMessages(USER_STOP);
                    break;
                // The lift only starts the debounce; the stop fires 300 ms after the last scroll
                // event that follows.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isTouchDown = false;
                    mHandler.sendEmptyMessage(USER_MOVING);
                    break;
            }
            return false;
        });

        mShadowLayout.setOnFocusChangeListener(new ShadowView.IOnFocusChangeListener() {
            @Override
            public void trimChange(int start, int end) {
            }

            // A null item is passed on as time -1, so the listener can tell that focus left all
            // smart-track masks.
            @Override
            public void onFocusChange(TimePointUIBean uiItem, int type) {
                if (mOnEditVideoBarChangeListener != null) {
                    long timeUs = -1;
                    if (uiItem != null) {
                        timeUs = uiItem.mKeyPointPosition;
                    }
                    mOnEditVideoBarChangeListener.onSmartTrackMaskFocus(timeUs, type);
                }
            }
        });
    }

    /**
     * Hands the listener to the extractor when one exists; if setSeekBarBg never ran, the listener
     * is not registered.
     */
    public void release(ThumbnailExtractor.onDestroyListener listener) {
        if (mThumbnailExtractor != null) {
            mThumbnailExtractor.setOnDestroyListener(listener);
        }
    }

    /**
     * Gives the extractor the current points and target time so it can refresh thumbnails around
     * that position; it does nothing before setSeekBarBg.
     */
    public void updateSeekBarBg(List<TimePoint> list, long targetTimeUs) {
        if (mThumbnailExtractor != null) {
            mThumbnailExtractor.setPoints(list);
            mThumbnailExtractor.update(targetTimeUs);
        }
    }

    // 设置是否可以滑动
    public void setScrollAble(boolean scrollAble) {
        LogU.d("setScrollAble "+ scrollAble);
        mScrollAble = scrollAble;
    }

    // 最短裁剪最短时长
    public void setMiniDuration(long durationUs) {
        mMiniDurationUs = durationUs;
    }

    // 设置固定时长的选区
    public void setFixedDuration(boolean fixed) {
        mFixedDuration = fixed;
    }

    // 填充背景图
    public void setSeekBarBg(Context context, String videoPath, boolean isLeftAndRightCamera) {
        // Builds one placeholder ImageView per whole second of video, sizes the strip to match,
        // and wires extractor callbacks into those placeholders. It must run before
        // startLoadSeekBarBg.
        thumbnailLayout = (LinearLayout) findViewById(R.id.seekbar_bg);
        final List<ImageView> thumbnailViewList = new ArrayList<ImageView>();
        mThumbnailExtractor = new ThumbnailExtractor(context);
        mThumbnailExtractor.setLeftAndRight(isLeftAndRightCamera);
        int videoDurationSeconds = mThumbnailExtractor.setDataSource(videoPath);

        // The extractor reports duration in whole seconds, so any part of a second is left off the
        // strip.
        mTotalTimeUs = videoDurationSeconds * 1000L * 1000L; // us

        // A zero duration becomes 1 us so the later divisions by mTotalTimeUs in point placement
        // do not divide by zero.
        if (mTotalTimeUs == 0) {
            mTotalTimeUs = 1;
        }
        mSeekBarWidth = thumbnailWidth * videoDurationSeconds;
        mEndPosition = mSeekBarWidth;
        mTempEndPosition = mSeekBarWidth;
        ViewGroup.LayoutParams lp = mRelativeTrim.getLayoutParams();
        // The trim container and the shadow overlay get the strip width plus one border line on
        // each side, since the handles sit outside the video area.
        lp.width = mSeekBarWidth + brodasidLineWidth * 2;
        mRelativeTrim.setLayoutParams(lp);
        mShadowLayout.setLayoutParams(lp);

        for (int i = 0; i < videoDurationSeconds; i++) {
            ImageView img = new ImageView(getContext());
            thumbnailLayout.addView(img, thumbnailWidth, thumbnailHeight);
            thumbnailViewList.add(img);
        }
        thumbnailLayout.requestLayout();
        thumbnailLayout.invalidate();
        mRelativeContent.invalidate();
        mThumbnailExtractor.setThumbnailSize(thumbnailWidth, thumbnailHeight);
        // Bitmaps may arrive off the UI thread, so view updates are posted. Out-of-range indexes
        // and null bitmaps are only logged.
        mThumbnailExtractor.setThumbnailExtractorListener(new ThumbnailExtractor.ThumbnailExtractorListener() {
            @Override
            public void onThumbnailReady(final int index, final Bitmap bm) {
                if (bm != null && index < thumbnailViewList.size()) {
                    final ImageView img =  thumbnailViewList.get(index);
                    post(() -> {
                        // The first bitmap at index 0 fills all slots so the strip is not blank
                        // while the rest load; this happens only once per setSeekBarBg.
                        if (index == 0 && mInitSeekBarBg) {
                            for (ImageView imageview : thumbnailViewList) {
                                imageview.setBackground(new BitmapDrawable(bm));
                            }
                            mInitSeekBarBg = false;
                        } else {
                            img.setBackground(new BitmapDrawable(bm));
                        }
                    });
                } else {
                    LogU.e("thumbnail is null!");
                }

            }
        });

    }

    /**
     * Requires setSeekBarBg to have created the extractor; the stitcher is passed to it before
     * extraction starts.
     */
    public void startLoadSeekBarBg(QooCamStitcher stitcher) {
        mThumbnailExtractor.setStab(stitcher);
        mThumbnailExtractor.start();
    }

    public void pauseLoadSeekBar() {
        if (mThumbnailExtractor != null) {
            mThumbnailExtractor.cancel();
        }
    }

    public boolean isFromUser() {
        return fromUser;
    }

    /**
     * Looks up the last speed point before timeUs and reports its speed, or 1 when there is none.
     */
    public void checkSpeedChange(long timeUs, List<TimePoint> timePoints) {
        TimePoint preSpeedPoint = TimePointUtil.getPreSpeedPoint(timeUs, timePoints);
        float speedFactor = preSpeedPoint != null ? preSpeedPoint.speed : 1;
        if (mOnEditVideoBarChangeListener != null) {
            mOnEditVideoBarChangeListener.onSpeedChanged(timeUs, speedFactor);
        }
    }

    /**
     * Playback updates are ignored while the user is scrolling, so they do not fight the gesture.
     */
    public void setProgress(long progress, List<TimePoint> timePoints, long videoLenthUs) {
        if (!fromUser) {
            long progressSecond = (progress / 1000) / 1000;
            checkSpeedChange(progress, timePoints);
            if (!fromUser) {
                // Microseconds to pixels: 2,500,000 us at thumbnailWidth 60 gives 150 px.
                int distance = (int) ((thumbnailWidth * progress / 1000) / 1000);
                mScrollView.scrollTo(distance, 0);
                // Thumbnails are refreshed only when the whole second changes, not on every
                // progress tick.
                if (mCurrentPosition != progressSecond) {
                    updateSeekBarBg(timePoints, progress);
                }
            }
            mCurrentPosition = progressSecond;
        }
    }

    /**
     * Clicks count only in normal mode. The point time in ms is compared with the committed range
     * converted to ms, so points outside the trimmed range are ignored.
     */
    private void onClickPointView(View v) {
        if (mOnPointSelectedListener != null && mEditMode == EDIT_NO) {
            TimePoint point = (TimePoint) v.getTag();
            // 把在范围外的点过滤掉 不让点击获取
            if (point.timeus / 1000 >= mStartPosition * 1000 / thumbnailWidth &&
                    point.timeus / 1000 <= mEndPosition * 1000 / thumbnailWidth) {
                mOnPointSelectedListener.OnClick(point);
            }
        }
    }

    // 添加关键点view
    private DragView addPointView(int left, int type, boolean isAllowDrag) {
        // Creates a marker of width 2 * halfPointWidth at the given left offset, records it in
        // mPointsView for playhead hit-testing, and picks the key-point icon for type 1 or the
        // speed icon for any other type.
        DragView view = new DragView(getContext(), 0, mSeekBarWidth, type);
        view.setClickable(true);
        view.setAllowDrag(isAllowDrag);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(halfPointWidth * 2,
                thumbnailHeight);
        lp.leftMargin = left;
        lp.gravity = Gravity.CENTER_VERTICAL;
        mPointContainer.addView(view, lp);

        if (isAllowDrag) {
            view.setDragViewCallBack(new DragView.DragViewCallBack() {
                @Override
                public void seekToPosition(View v, long progress) {
                    if (mOnEditVideoBarChangeListener != null) {
                        // Drag offset in pixels becomes ms. A speed point also moves its overlay,
                        // and the point's timeus is overwritten with the new time.
                        int time = (int) ((progress * 1000) / thumbnailWidth);
                        mOnEditVideoBarChangeListener.onProgressChanged(time, true);
                        TimePoint point = (TimePoint) v.getTag();
                        if (point.type == 3) {
                            mShadowLayout.resetSingleSpeedPointTimeUs(point.timeus, time * 1000);
                        }
                        point.timeus = (time * 1000);
                    }
                }

                @Override
                public void onClickView(View view) {
                    onClickPointView(view);
                }

                @Override
                public void scroolTo(View v, long position) {
                    TimePoint point = (TimePoint) v.getTag();
                    if (point.type == 3) {
                        mShadowLayout.resetSingleSpeedPointPosition(point.timeus, (int) position + halfPointWidth / 2);
                    }
                }

                @Override
                public void onActionDown(DragView view) {
                    setPointViewMargin(view);
                }
            });
        } else {
            view.setOnClickListener(v -> onClickPointView(v));
        }
        mPointsView.add(view);
        if (type == 1) {
            view.setImageResource(R.drawable.icon_keypoint);
        } else {
            view.setImageResource(R.drawable.speed_point);
        }
        return view;
    }

    // 设置点view的左右边距，使其在前后点之间移动
    private void setPointViewMargin(DragView view) {
        // The left limit is the previous point's pixel position plus one marker width, or stays at
        // 0 when there is no previous point. The right limit is the next point's position, or the
        // strip end plus one marker width when the next time is -1.
        TimePoint timePoint = (TimePoint) view.getTag();
        long[] lAdjacentTime = TimePointUtil.getAdjacentPointTimeUs(timePoint.timeus, mCurVideoPoints);
        int leftMargin = (int) ((lAdjacentTime[0] / (float) mTotalTimeUs) * mSeekBarWidth);
        leftMargin = leftMargin > 0 ? leftMargin + halfPointWidth * 2 : leftMargin;
        int rightMargin = mSeekBarWidth + halfPointWidth * 2;
        if (lAdjacentTime[1] != -1) {
            rightMargin = (int) ((lAdjacentTime[1] / (float) mTotalTimeUs) * mSeekBarWidth);
        }
        view.setLeftMargin(leftMargin);
        view.setRightMargin(rightMargin);
    }

    // 添加关键点，选中时放在当前滚动位置
    public boolean addKeyPoint(Context context, TimePoint timePoint, boolean isSelected) {
        LogU.d("addKeyPoint  " + mScrollView.getScrollX() + "  " + getScaleX() + "  " + mScrollView.getWidth());
        // A selected point is placed at the current scroll offset; an unselected one is placed by
        // time ratio, e.g. 5 s of 20 s on a 1200 px strip gives 300 px.
        int left = 0;
        int type = 1;
        boolean haveEndPoint = false;
        if (isSelected) {
            left = mScrollView.getScrollX(); // 要放在中间
        } else {
            left = (int) ((((float) timePoint.timeus) / mTotalTimeUs) * mSeekBarWidth);
        }

        // Smart-track points (type 2) with an end after their start become a single end-style
        // marker (3000) when selected. When not selected they get a start marker plus a separate
        // end marker that shares the same TimePoint tag.
        switch (timePoint.type) {
            case 1:
                type = 1;
                break;
            case 2:
                if (timePoint.end_timeus > 0 && timePoint.end_timeus > timePoint.timeus) {
                    if (isSelected) {
                        type = 3000;
                    } else {
                        type = 2;
                        haveEndPoint = true;
                    }
                } else {
                    type = 2;
                }
                break;
            case 3:
                type = 3;
                break;
        }
        DragView view = addPointView(left, type, false);
        view.setTag(timePoint);
        if (isSelected) {
            showPointSelected(view);
        }
        refreshShadowView(type, left, timePoint);
        if (haveEndPoint) {
            TimePoint endPoint = timePoint;
            left = (int) ((((float) endPoint.end_timeus) / mTotalTimeUs) * mSeekBarWidth);
            view = addPointView(left, 3000, false);
            view.setTag(timePoint);
            refreshShadowView(3000, left, timePoint);
        }
        return true;
    }

    /**
     * Adds the ShadowView overlay for a marker: type 2 as a zero-width start, type 3 as a speed
     * band with its text, and 3000 as an end marker band, the last two reaching the strip end.
     */
    private void refreshShadowView(int type, int left, TimePoint timePoint) {
        switch (type) {
            case 2:
                TimePointUIBean timeItem = new TimePointUIBean();
                timeItem.mStartPosition = left + halfPointWidth / 2;
                timeItem.mEndPosition = timeItem.mStartPosition;
                timeItem.mUIHeight = thumbnailHeight;
                timeItem.mKeyPointPosition = timePoint.timeus;
                mShadowLayout.addSmartTrackUIPoint(timeItem);
                break;
            case 3:
                timeItem = new TimePointUIBean();
                timeItem.mUIText = ShadowView.speedText(timePoint.speed);
                timeItem.mStartPosition = left + halfPointWidth / 2;
                timeItem.mEndPosition = mSeekBarWidth + brodasidLineWidth;
                timeItem.mUIHeight = thumbnailHeight;
                timeItem.mKeyPointPosition = timePoint.timeus;
                mShadowLayout.addSpeedUIPoint(timeItem);
                break;
            case 3000:
                timeItem = new TimePointUIBean();
                timeItem.mStartPosition = left + halfPointWidth / 2;
                timeItem.mEndPosition = mSeekBarWidth + brodasidLineWidth;
                timeItem.mUIHeight = thumbnailHeight;
                timeItem.mKeyPointPosition = timePoint.timeus;
                mShadowLayout.addSmartTractEndPoint(timeItem);
                break;
        }
    }

    public boolean isAddedKeyPoint() {
        return mCurrentPointView != null;
    }

    /**
     * Selecting the marker already selected does nothing, so the listener is not called again
     * while the playhead stays on it.
     */
    private void showPointSelected(DragView v) {
        if (mCurrentPointView == v) {
            return;
        }
        TimePoint p = (TimePoint) v.getTag();
        mCurrentPointView = v;
        if (p.type == 1) {
            mCurrentPointView.setImageResource(R.drawable.icon_keypoint_sel);
        } else {
            mCurrentPointView.setImageResource(R.drawable.speed_point_sel);
        }

        if (mOnPointSelectedListener != null) {
            mOnPointSelectedListener.OnPointSelected(p);
        }
    }

    /**
     * Restores the plain icon if a marker was selected. The listener is told on every call,
     * including when nothing was selected.
     */
    private void showNoPointSelected() {
        if (mCurrentPointView != null) {
            TimePoint p = (TimePoint) mCurrentPointView.getTag();
            if (p.type == 1) {
                mCurrentPointView.setImageResource(R.drawable.icon_keypoint);
            } else {
                mCurrentPointView.setImageResource(R.drawable.speed_point);
            }
            mCurrentPointView = null;
        }
        if (mOnPointSelectedListener != null) {
            mOnPointSelectedListener.OnNoPointSelected();
        }
    }

    public void setOnEditVideoBarChangeListener(
            OnEditVideoBarChangeListener listener) {
        mOnEditVideoBarChangeListener = listener;
    }

    public void setOnPointSelectedListener(OnPointSelectedListener listener) {
        mOnPointSelectedListener = listener;
    }

    // 这时拖动的一直在改变
    private void setTrimedChange() {
        // Duration in ms of the temporary range: 120 px at thumbnailWidth 60 gives 2000 ms.
        if (mOnTrimedChangeListener != null) {
            int duration = (mTempEndPosition - mTempStartPosition) * 1000
                    / thumbnailWidth;
            mOnTrimedChangeListener.OnTrimedChange(duration);
        }
    }

    /**
     * Reports the current range length as soon as the listener is set.
     */
    public void setOnTrimedChangeListener(OnTrimedChangeListener listener) {
        mOnTrimedChangeListener = listener;
        setTrimedChange(); // 这时告诉外面选区的时长
    }

    /**
     * Removes only the marker selected by the playhead, together with the overlay found by the
     * given time. It returns false when no marker is selected.
     */
    public Boolean deleteKeyPoint(long time) {
        if (mCurrentPointView != null) {
            mPointContainer.removeView(mCurrentPointView);
            mPointsView.remove(mCurrentPointView);
            mShadowLayout.removeUIPoint(time);
            mCurrentPointView = null;
            return true;
        }
        return false;
    }

    /**
     * Finds a marker by its point's start time and removes it with its overlay. The loop returns
     * right after removing, so the list is not iterated after the change.
     */
    public Boolean deleteSmartTrackKeyPoint(long time) {
        for (View v : mPointsView) {
            TimePoint p = (TimePoint) v.getTag();
            if (p != null && p.timeus == time) {
                mPointContainer.removeView(v);
                mPointsView.remove(v);
                mShadowLayout.removeUIPoint(time);
                // A smart-track point with an end has a second marker tagged with the same point
                // and the same timeus, so calling again removes that end marker as well.
                if (p.type == 2 &&
                        p.end_timeus > 0) {
                    deleteSmartTrackKeyPoint(time);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Leaving trim mode hides the mask at the committed range. Entering it from normal mode shows
     * the mask, and then the strip jumps to the edge being edited so that scrolling moves that
     * edge.
     */
    public void changeEditMode(int mode) {
        LogU.d("===test=== changeEditMode:" + mode);
        if (mode == EDIT_NO) {
            isTriming = false;
            changeSelectedRangeView(mStartPosition, mEndPosition, false);
        } else {
            isTriming = true;
            if (mEditMode == EDIT_NO) {
                changeSelectedRangeView(mStartPosition, mEndPosition, true);
            }
        }

        mEditMode = mode;

        if (mEditMode == EDIT_START) {
            mScrollView.scrollTo(mTempStartPosition, 0);
        } else if (mEditMode == EDIT_END) {
            mScrollView.scrollTo(mTempEndPosition, 0);
        }
    }

    // 将选区设置回到普通编辑模式 并且选择区域生效
    public void ensureSelectedRange(boolean isBackEditMode) {
        // Commits the temporary range, which then bounds the playhead in normal mode.
        mStartPosition = mTempStartPosition;
        mEndPosition = mTempEndPosition;
        if (isBackEditMode) {
            changeEditMode(EDIT_NO);
        }
    }

    // 不选中区域，回到普通编辑模式，点击取消
    public void cancelSelectedRange() {
        // Throws away the temporary edits and reports the committed start as user progress so
        // playback goes back there.
        mTempStartPosition = mStartPosition;
        mTempEndPosition = mEndPosition;
        changeEditMode(EDIT_NO);// 回到编辑模式
        if (mOnEditVideoBarChangeListener != null) {
            mOnEditVideoBarChangeListener.onProgressChanged(mStartPosition * 1000 / thumbnailWidth, true);
        }
    }

    /**
     * Pixels to microseconds in long arithmetic: 150 px at thumbnailWidth 60 gives 2,500,000 us.
     */
    public long[] getSelectedRange() {
        long result[] = new long[2];
        result[0] = mStartPosition * 1000000L / thumbnailWidth;
        result[1] = mEndPosition * 1000000L / thumbnailWidth;
        return result;
    }

    /**
     * True only when the committed range still spans the whole strip.
     */
    public boolean isNotSelected() {
        if (mStartPosition == 0 && mEndPosition == mSeekBarWidth) {
            return true;
        }
        return false;
    }

    // 初始化选区范围
    public void initTrimSelectedRange(long startUs, long endUs) {
        // Converts microseconds to pixels, e.g. 1,000,000 us at width 60 is 60 px, then commits
        // the range, goes back to normal mode and reports the duration.
        mTempStartPosition = (int) (thumbnailWidth * startUs / 1000000);
        mTempEndPosition = (int) (thumbnailWidth * endUs / 1000000);
        ensureSelectedRange(true);
        setTrimedChange();
    }

    /**
     * Places the grey masks, edge handles and selected frame by hand. Each is shifted by one
     * border width, since the trim container is wider than the strip by a border line on each
     * side.
     */
    private void changeSelectedRangeView(int start, int end, boolean showMask) {
        imgGryLeft.layout(brodasidLineWidth, 0, start + brodasidLineWidth,
                thumbnailHeight);
        imgStartPosition.layout(start, 0, start + brodasidLineWidth,
                thumbnailHeight);
        LogU.d("changeSelectedRangeView ===test=== end:" + end);
        imgEndPosition.layout(end + brodasidLineWidth, 0, end + brodasidLineWidth
                + brodasidLineWidth, thumbnailHeight);
        imgGryRight.layout(end + brodasidLineWidth, 0, mSeekBarWidth + brodasidLineWidth,
                thumbnailHeight);
        if (showMask) {
            mRelativeTrimed.layout(start + brodasidLineWidth, 0, end + brodasidLineWidth, thumbnailHeight);
            mRelativeTrimed.setVisibility(View.VISIBLE);
            imgStartPosition.setVisibility(View.VISIBLE);
            imgEndPosition.setVisibility(View.VISIBLE);
            imgGryLeft.setVisibility(View.VISIBLE);
            imgGryRight.setVisibility(View.VISIBLE);
        } else {
            mRelativeTrimed.setVisibility(View.INVISIBLE);
            imgStartPosition.setVisibility(View.INVISIBLE);
            imgEndPosition.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs when the debounce ends. Reports the resting scroll position as user progress and gives
     * progress control back to playback.
     */
    private void onStopScroll() {
        if (mOnEditVideoBarChangeListener != null) {
            int scrollx = mScrollView.getScrollX();
            int time = scrollx * 1000 / thumbnailWidth;
            mOnEditVideoBarChangeListener.onProgressChanged(time, true);
        }
        fromUser = false;
    }

    /**
     * Current playhead in ms from the scroll offset, with a negative offset clamped to 0.
     */
    public int getCurrentProgress() {
        int scrollx = mScrollView.getScrollX();
        int time = scrollx * 1000 / thumbnailWidth;
        time = time < 0 ? 0 : time;
        return time;
    }

    /**
     * Clears every marker and overlay and restores a full-length committed and temporary range in
     * normal mode. The grey masks are set to GONE.
     */
    public void reset() {
        mPointContainer.removeAllViews();
        mShadowLayout.clearAllPoints();
        mEditMode = EDIT_NO;
        isTriming = false;
        mCurrentPointView = null;
        mEndPosition = mSeekBarWidth;
        mStartPosition = 0;
        mTempEndPosition = mSeekBarWidth;
        mTempStartPosition = 0;
        changeSelectedRangeView(0, mEndPosition, false);
        imgGryLeft.setVisibility(GONE);
        imgGryRight.setVisibility(GONE);
        mPointsView.clear();
    }

    /**
     * Keeps the list for drag limits and adds each point unselected. The final nudge makes the
     * scroll listener run so a marker already under the playhead becomes selected.
     */
    public void loadPoints(List<TimePoint> points, Context context) {
        mCurVideoPoints = points;
        if (points != null) {
            for (TimePoint point : points) {
                LogU.d(" point " + point);
                addKeyPoint(context, point, false);
            }
            nudgeScroll();
        }
    }

    /**
     * Scrolls by one pixel only so the scroll listener runs again and refreshes selection and
     * overlay state.
     */
    public void nudgeScroll() {
        mScrollView.scrollTo(mScrollView.getScrollX() + 1, mScrollView.getScrollY());
    }
}
