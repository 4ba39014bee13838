/*
 * Horizontal video timeline for editing: a scrolling strip of one thumbnail per second, point
 * markers, speed and smart-track shading, and a trimmable selected range. The scroll offset in
 * pixels is the playhead, and thumbnailWidth pixels equal one second, so progress in milliseconds
 * is scrollX * 1000 / thumbnailWidth. setSeekBarBg must run first because it fixes the bar width
 * and total time; startLoadSeekBarBg, loadPoints and addKeyPoint all depend on those values.
 * Scroll events drive clamping to the committed range, trim-handle editing, point selection and a
 * 100 ms handler that reports when user scrolling stops. setProgress moves the strip from playback
 * only while the user is not scrolling it.
 */
package com.sydalix.qoocam.view.customview;

import android.annotation.SuppressLint;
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

import com.sydalix.apollo.sdk.transform.timepoint.TimePoint;
import com.sydalix.apollo.sdk.transform.timepoint.TimePointUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.ThumbnailExtractor;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.viewutil.TimePointUIBean;
import com.sydalix.sdk.renderer.QooCamStitcher;

import java.util.ArrayList;
import java.util.List;

public class EditVideoSeekBar extends RelativeLayout {

    /**
     * USER_MOVING and USER_STOP are handler message codes. MSG_TIME is the idle delay in
     * milliseconds after the last scroll before USER_STOP fires.
     */
    private static final int USER_MOVING = 0;
    private static final int USER_STOP = 1;
    private static final int MSG_TIME = 100;

    /**
     * Edit modes passed to changeEditMode. EDIT_NO clamps scrolling to the committed range, while
     * EDIT_START and EDIT_END make the scroll offset drag the start or end trim handle.
     */
    public static final int EDIT_NO = 0;
    public static final int EDIT_START = 1;
    public static final int EDIT_END = 2;

    private RelativeLayout mPointContainer;

    /**
     * The point view currently under the centre marker, or null. showPointSelected and
     * showNoPointSelected swap its icon, and deleteKeyPoint removes it.
     */
    private DragView mCurrentPointView;
    private LinearLayout mRelativeContent;
    private CustomHorizontalScrollView mScrollView;
    private OnEditVideoBarChangeListener mOnEditVideoBarChangeListener;
    private OnPointSelectedListener mOnPointSelectedListener;
    private OnTrimedChangeListener mOnTrimedChangeListener;
    private int thumbnailHeight;
    private int thumbnailWidth;
    /**
     * Set true by ACTION_DOWN and cleared when the stop timer runs onStopScroll. While it is set,
     * setProgress ignores playback updates and each scroll restarts the stop timer.
     */
    private boolean fromUser;
    /**
     * Every marker view added through addPointView, used for hit-testing under the centre marker
     * and for deletion.
     */
    private List<DragView> mPointsView;
    private int pointPadding;
    private int halfPointWidth;
    private int brodasidLineWidth;
    /**
     * Pixel width of the thumbnail strip, thumbnailWidth times the thumbnail count; also the end
     * position of a full range.
     */
    private int mSeekBarWidth;
    private int mEditMode;
    /**
     * Lets the first ready thumbnail fill every slot once as a placeholder.
     */
    private boolean mInitSeekBarBg;

    private boolean isTriming = false;
    private ImageView imgStartPosition, imgEndPosition, imgGryLeft, imgGryRight;
    private RelativeLayout mRelativeTrim, mRelativeTrimed;
    private LinearLayout thumbnailLayout;
    private View rightFiller, leftFiller;

    private ShadowView mShadowLayout;

    // 选中view的位置
    private int mStartPosition;
    /**
     * Committed trim range in scroll pixels. The mTemp positions below hold the range while a
     * handle is dragged; ensureSelectedRange copies them here and cancelSelectedRange restores
     * them from here.
     */
    private int mEndPosition;

    private int mTempStartPosition;
    private int mTempEndPosition;

    /**
     * Last playback second seen by setProgress, so thumbnails refresh only when the second
     * changes.
     */
    private long mCurrentPosition;
    private ThumbnailExtractor mThumbnailExtractor;

    private Context mContext;

    /**
     * Clip length in microseconds, derived from the thumbnail count at one second each. It is
     * never left at 0, so time-to-pixel divisions stay defined.
     */
    private long mTotalTimeUs;
    /**
     * When true, dispatchTouchEvent swallows every touch, so neither the strip nor the markers
     * react.
     */
    private boolean bStopUserSeekbar;

    /**
     * This form inflates the layout and sets listeners the same way as the other constructors.
     */
    public EditVideoSeekBar(Context context) {
        super(context);
        mPointContainer = null;
        mCurrentPointView = null;

        mRelativeContent = null;
        mScrollView = null;

        mOnEditVideoBarChangeListener = null;
        mOnPointSelectedListener = null;
        mOnTrimedChangeListener = null;

        thumbnailHeight = getResources().getDimensionPixelSize(R.dimen.progressbar_bg_height);
        thumbnailWidth = getResources().getDimensionPixelSize(R.dimen.progressbar_bg_width);
        fromUser = false;

        mPointsView = new ArrayList<DragView>();
        pointPadding = getResources().getDimensionPixelSize(R.dimen.point_padding);
        halfPointWidth = getResources().getDimensionPixelSize(R.dimen.half_point_and_padding);
        brodasidLineWidth = getResources().getDimensionPixelSize(R.dimen.brodasid_line_width);

        mSeekBarWidth = 0;
        mEditMode = EDIT_NO;

        mInitSeekBarBg = true;

        mTotalTimeUs = 0;
        imgStartPosition = null;
        imgEndPosition = null;
        imgGryLeft = null;
        mRelativeTrim = null;
        mRelativeTrimed = null;
        thumbnailLayout = null;

        rightFiller = null;
        leftFiller = null;

        mShadowLayout = null;

        mStartPosition = 0;
        mEndPosition = 0;

        mTempStartPosition = 0;
        mTempEndPosition = 0;

        mCurrentPosition = 0;
        mThumbnailExtractor = null;

        mContext = null;
        bStopUserSeekbar = false;
        // initView must run before setListener, because setListener attaches to the scroll view
        // and shadow view that initView finds.
        initView(context, null);
        setListener();
        mContext = context;
    }

    public EditVideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPointContainer = null;
        mCurrentPointView = null;

        mRelativeContent = null;
        mScrollView = null;

        mOnEditVideoBarChangeListener = null;
        mOnPointSelectedListener = null;
        mOnTrimedChangeListener = null;

        thumbnailHeight = getResources().getDimensionPixelSize(R.dimen.progressbar_bg_height);
        thumbnailWidth = getResources().getDimensionPixelSize(R.dimen.progressbar_bg_width);
        fromUser = false;

        mPointsView = new ArrayList<DragView>();
        pointPadding = getResources().getDimensionPixelSize(R.dimen.point_padding);
        halfPointWidth = getResources().getDimensionPixelSize(R.dimen.half_point_and_padding);
        brodasidLineWidth = getResources().getDimensionPixelSize(R.dimen.brodasid_line_width);

        mSeekBarWidth = 0;
        mEditMode = EDIT_NO;

        mInitSeekBarBg = true;

        mTotalTimeUs = 0;
        imgStartPosition = null;
        imgEndPosition = null;
        imgGryLeft = null;
        mRelativeTrim = null;
        mRelativeTrimed = null;
        thumbnailLayout = null;

        rightFiller = null;
        leftFiller = null;

        mShadowLayout = null;

        mStartPosition = 0;
        mEndPosition = 0;

        mTempStartPosition = 0;
        mTempEndPosition = 0;

        mCurrentPosition = 0;
        mThumbnailExtractor = null;

        mContext = null;
        initView(context, attrs);
        setListener();
        mContext = context;
    }

    public EditVideoSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPointContainer = null;
        mCurrentPointView = null;

        mRelativeContent = null;
        mScrollView = null;

        mOnEditVideoBarChangeListener = null;
        mOnPointSelectedListener = null;
        mOnTrimedChangeListener = null;

        thumbnailHeight = getResources().getDimensionPixelSize(R.dimen.progressbar_bg_height);
        thumbnailWidth = getResources().getDimensionPixelSize(R.dimen.progressbar_bg_width);
        fromUser = false;

        mPointsView = new ArrayList<DragView>();
        pointPadding = getResources().getDimensionPixelSize(R.dimen.point_padding);
        halfPointWidth = getResources().getDimensionPixelSize(R.dimen.half_point_and_padding);
        brodasidLineWidth = getResources().getDimensionPixelSize(R.dimen.brodasid_line_width);

        mSeekBarWidth = 0;
        mEditMode = EDIT_NO;

        mInitSeekBarBg = true;

        mTotalTimeUs = 0;
        imgStartPosition = null;
        imgEndPosition = null;
        imgGryLeft = null;
        mRelativeTrim = null;
        mRelativeTrimed = null;
        thumbnailLayout = null;

        rightFiller = null;
        leftFiller = null;

        mShadowLayout = null;

        mStartPosition = 0;
        mEndPosition = 0;

        mTempStartPosition = 0;
        mTempEndPosition = 0;

        mCurrentPosition = 0;
        mThumbnailExtractor = null;

        mContext = null;
        initView(context, attrs);
        setListener();
        mContext = context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event consumed without passing it to any child.
        if (bStopUserSeekbar) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setStopUserSeekbar(boolean bStopUserSeekbar) {
        this.bStopUserSeekbar = bStopUserSeekbar;
    }

    public void resetSigleSpeedPoint(long originTimeUs, float newSpeed) {
        if (mShadowLayout != null)
            mShadowLayout.resetSingleSpeedPoint(originTimeUs, newSpeed);
    }

    /**
     * Looks up child views from relative_edit_video_seekbar. Later methods use these fields
     * directly, so every id must exist in that layout.
     */
    protected void initView(Context context, AttributeSet attrs) {
        View v = inflate(context, R.layout.relative_edit_video_seekbar, this);
        mPointContainer = findViewById(R.id.pointContainer);
        mScrollView = v.findViewById(R.id.scrollview);
        mRelativeContent = v.findViewById(R.id.relative_content);
        imgStartPosition = v.findViewById(R.id.img_start);
        imgEndPosition = v.findViewById(R.id.img_end);
        imgGryLeft = v.findViewById(R.id.gry_left);
        imgGryRight = v.findViewById(R.id.gry_right);
        mRelativeTrim = v.findViewById(R.id.relative_trim);
        mRelativeTrimed = v.findViewById(R.id.trim_selected);

        rightFiller = v.findViewById(R.id.right_filler);
        leftFiller = v.findViewById(R.id.left_filler);

        mShadowLayout = v.findViewById(R.id.shadow_prograss);
        LogU.d("thumbnailWidth " + thumbnailWidth + " thumbnailHeight= " + thumbnailHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The manual layout of the trim masks and handles is reapplied after every pass, because
        // super.onLayout positions those children again.
        changeSelectedRangeView(mTempStartPosition, mTempEndPosition, isTriming);

        // Each filler is sized to half the view width minus dip2px(18), padding the scroll content
        // on both sides. At scroll offset 0 the bar start therefore sits that far from the left
        // edge, and the bar end can reach the same spot.
        if (changed) {
            LogU.d("onLayout width " + getWidth());
            LinearLayout.LayoutParams originParam = new LinearLayout.LayoutParams(leftFiller.getLayoutParams());
            originParam.width = getWidth() / 2 - Util.dip2px(18);
            leftFiller.setLayoutParams(originParam);
            LinearLayout.LayoutParams rightOriginParam = new LinearLayout.LayoutParams(rightFiller.getLayoutParams());
            rightOriginParam.width = getWidth() / 2 - Util.dip2px(18);
            rightFiller.setLayoutParams(rightOriginParam);
        }
    }


    private void setListener() {
        mScrollView.setSmoothScrollingEnabled(false);
        mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
                                       int oldScrollY) {
                mShadowLayout.invalidate();
                if (mOnEditVideoBarChangeListener != null) {
                    // Progress is in milliseconds at thumbnailWidth pixels per second and is
                    // reported only inside the committed range. With thumbnailWidth 100, scrollX
                    // 250 gives 2500.
                    if (scrollX >= mStartPosition && scrollX <= mEndPosition) {
                        int progress = scrollX * 1000 / thumbnailWidth;
                        mOnEditVideoBarChangeListener.onProgressChanged(progress, false);
                    }
                }

                // Each user scroll step re-posts USER_MOVING, which pushes the USER_STOP timer
                // another 100 ms out.
                if (fromUser) {
                    mHandler.sendEmptyMessage(USER_MOVING);
                }

                switch (mEditMode) {
                    case EDIT_NO:
                        // Outside editing the playhead cannot leave the committed range. Reaching
                        // the end snaps back and fires onMovedOver; going before the start snaps
                        // forward. scrollX is overwritten so the rest of this callback uses the
                        // clamped value.
                        if (scrollX >= mEndPosition) {
                            mScrollView.scrollTo(mEndPosition, 0);

                            if (mOnEditVideoBarChangeListener != null) {
                                mOnEditVideoBarChangeListener.onMovedOver();
                            }
                            scrollX = mEndPosition;
                        }

                        if (scrollX <= mStartPosition) {
                            mScrollView.scrollTo(mStartPosition, 0);
                            scrollX = mStartPosition;
                        }
                        mShadowLayout.refreshCurPoistion(scrollX);
                        break;
                    case EDIT_START:
                        // Minimum selection length in pixels: thumbnailWidth 100 and
                        // mMiniDurationUs 3,000,000 give 300.
                        long miniimumDuration = thumbnailWidth * mMiniDurationUs / 1000000;
                        LogU.d(" mTempEndPosition " + mTempEndPosition + " scrollX " + scrollX + " mSeekBarWidth " + mSeekBarWidth);

                        // With a fixed duration the whole window slides with the start handle and
                        // keeps its length, pinned at the bar end. For example, mSeekBarWidth
                        // 1000, length 300 and scrollX 800 give start 700 and end 1000. This path
                        // sends no trim-change callback.
                        if (mFixedDuration) {
                            // 指定区间滑动
                            if (scrollX + miniimumDuration < mSeekBarWidth) {
                                mTempEndPosition = scrollX + (int) miniimumDuration;
                                mTempStartPosition = scrollX;

                                changeSelectedRangeView(mTempStartPosition, mTempEndPosition, isTriming);
                            } else {
                                mTempEndPosition = mSeekBarWidth;
                                mTempStartPosition = mSeekBarWidth - (int) miniimumDuration;
                                changeSelectedRangeView(mTempStartPosition, mTempEndPosition, isTriming);
                            }
                        } else {
                            // 自由滑动
                            if (mTempEndPosition - scrollX <= thumbnailWidth * mMiniDurationUs / 1000000) {
                                mScrollView.scrollTo(mTempStartPosition, 0);
                            } else {
                                mTempStartPosition = scrollX;

                                LogU.d("===test==  scrollX:" + scrollX);
                                changeSelectedRangeView(mTempStartPosition, mTempEndPosition, isTriming);
                                setTrimedChange();
                            }
                        }
                        break;
                    case EDIT_END:
                        // Applies the same minimum-length rule to the end handle, measured from
                        // the temporary start.
                        if (scrollX - mTempStartPosition <= thumbnailWidth * mMiniDurationUs / 1000000) {
                            mScrollView.scrollTo(mTempEndPosition, 0);
                        } else {
                            mTempEndPosition = scrollX;
                            LogU.d("===test=== mEndPosition:" + mEndPosition + "  scrollX:" + scrollX);
                            changeSelectedRangeView(mTempStartPosition, mTempEndPosition, isTriming);
                            setTrimedChange();
                        }

                    default:
                        break;
                }

                // A point is selected only outside edit mode: the one whose padded bounds contain
                // scrollX + halfPointWidth. Returning here skips the smart-track mask check and
                // showNoPointSelected, so the found point stays selected.
                if (mEditMode == EDIT_NO) {
                    for (DragView pointView : mPointsView) {
                        if (scrollX + halfPointWidth >= pointView.getLeft() + pointPadding
                                && scrollX + halfPointWidth <= pointView.getRight() - pointPadding) {
                            showPointSelected(pointView);
                            return;
                        }
                    }
                }

                // Runs only when no marker lies under the centre; the previous selection is
                // cleared right after.
                mShadowLayout.isFloatOnSmartTrackMask(scrollX);

                showNoPointSelected();
            }
        });
        mScrollView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Consuming the event stops the scroll view from scrolling while scrolling is
                // disabled.
                if (!mScrollAble) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning false below lets the scroll view still handle the touch.
                        // ACTION_DOWN only marks the scrolls that follow as user-driven.
                        fromUser = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Starts the 100 ms stop timer on finger lift, so onStopScroll runs even
                        // if the lift produces no further scroll events.
                        mHandler.sendEmptyMessage(USER_MOVING);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        mShadowLayout.setOnFocusChangeListener(
                new ShadowView.IOnFocusChangeListener() {
                    @Override
                    public void onFocusChange(TimePointUIBean focusBean, int newState) {
                        if (mOnEditVideoBarChangeListener != null) {
                            // -1 tells the listener that no smart-track mask has focus.
                            long focusedKeyPointTimeUs = -1;
                            if (focusBean != null)
                                focusedKeyPointTimeUs = focusBean.mKeyPointPosition;
                            mOnEditVideoBarChangeListener.onSmartTrackMaskFocus(focusedKeyPointTimeUs, newState);
                        }
                    }
                });
    }

    /**
     * Hands the listener only to an existing extractor and does nothing if setSeekBarBg never ran.
     */
    public void release(ThumbnailExtractor.onDestroyListener onDestroyListener) {
        if (mThumbnailExtractor != null) {
            mThumbnailExtractor.setOnDestroyListener(onDestroyListener);
        }
    }

    /**
     * Gives the extractor the latest points and time; setProgress calls this once per playback
     * second.
     */
    public void updateSeekBarBg(List<TimePoint> keyPoints, long curTimeUs) {
        if (mThumbnailExtractor != null) {
            mThumbnailExtractor.setPoints(keyPoints);
            mThumbnailExtractor.update(curTimeUs);
        }
    }

    private boolean mScrollAble = true;

    public void setScrollAble(boolean scrollAble) {
        LogU.d("setScrollAble " + scrollAble);
        mScrollAble = scrollAble;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case USER_MOVING:
                    if (mHandler.hasMessages(USER_STOP)) {
                        mHandler.removeMessages(USER_STOP);
                    }
                    mHandler.sendEmptyMessageDelayed(USER_STOP, MSG_TIME);
                    break;
                case USER_STOP:
                    onStopScroll();
                    if (mOnEditVideoBarChangeListener != null) {
                        mOnEditVideoBarChangeListener.onStop();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Used by EDIT_START and EDIT_END in microseconds. With 0 the handles still cannot meet or
     * cross, because the checks use <=.
     */
    private long mMiniDurationUs = 0; // 所选择的区域的最小限制
    /**
     * When true, dragging the start handle moves a window of exactly mMiniDurationUs instead of
     * changing the range length.
     */
    private boolean mFixedDuration = false;

    public void setMiniDuration(long miniDurationUs) {
        mMiniDurationUs = miniDurationUs;
    }

    public void setFixedDuration(boolean isFixed) {
        mFixedDuration = isFixed;
    }

    /**
     * Sets up the timeline for a new clip. It asks the extractor how many one-second thumbnails
     * the data yields, sizes the strip and trim container from that count, adds one empty
     * ImageView per slot and moves the range end to the full width. It must run before
     * startLoadSeekBarBg.
     */
    public void setSeekBarBg(final Context context, String data) {
        thumbnailLayout = findViewById(R.id.seekbar_bg);
        final List<ImageView> imageViews = new ArrayList<ImageView>();

        mThumbnailExtractor = new ThumbnailExtractor(context);
        int thumbnailCount = mThumbnailExtractor.setDataSource(data);

        // one thumbnail per second
        mTotalTimeUs = thumbnailCount * 1000L * 1000L;
        if (mTotalTimeUs == 0) {
            mTotalTimeUs = 1;   // 不为0，避免除0异常
        }

        // 添加bar的起始线的长度， 一起算到进图条上
        mSeekBarWidth = thumbnailWidth * thumbnailCount;
        // The committed and temporary ends both start at the full width, so a new clip begins
        // fully selected.
        mEndPosition = mSeekBarWidth;
        mTempEndPosition = mEndPosition;
        ViewGroup.LayoutParams params = mRelativeTrim.getLayoutParams();
        // Two border widths are added so that an end handle at mSeekBarWidth, laid out up to
        // mSeekBarWidth + 2 * brodasidLineWidth, still fits. The shadow layer takes the same
        // params so it matches.
        params.width = mSeekBarWidth + brodasidLineWidth * 2;
        mRelativeTrim.setLayoutParams(params);
        mShadowLayout.setLayoutParams(params);

        for (int i = 0; i < thumbnailCount; i++) {
            ImageView imgView = new ImageView(getContext());
            thumbnailLayout.addView(imgView, thumbnailWidth, thumbnailHeight);
            imageViews.add(imgView);
        }

        thumbnailLayout.requestLayout();
        thumbnailLayout.invalidate();
        mRelativeContent.invalidate();

        mThumbnailExtractor.setThumbnailSize(thumbnailWidth, thumbnailHeight);
        mThumbnailExtractor.setThumbnailExtractorListener(new ThumbnailExtractor.ThumbnailExtractorListener() {
            @Override
            public void onThumbnailReady(final int index, final Bitmap thumbnail) {
                // Null bitmaps and indices beyond the slots created here are dropped. post moves
                // the background change onto the UI thread.
                if (thumbnail != null && index < imageViews.size()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // The first thumbnail for index 0 is copied into every slot once so
                            // the strip is not blank while the others load. Later thumbnails
                            // replace only their own slot.
                            if (index == 0 && mInitSeekBarBg) {
                                for (ImageView view : imageViews) {
                                    view.setBackground(new BitmapDrawable(thumbnail));
                                }
                                mInitSeekBarBg = false;
                            } else {
                                ImageView view = imageViews.get(index);
                                view.setBackground(new BitmapDrawable(thumbnail));
                            }
                        }
                    });
                } else {
                    LogU.e("thumbnail is null!");
                }
            }
        });
    }

    /**
     * Requires setSeekBarBg to have run, since the extractor it creates is used here directly.
     */
    public void startLoadSeekBarBg(QooCamStitcher stab) {
        mThumbnailExtractor.setStab(stab);
        mThumbnailExtractor.start();
    }

    public void pauseLoadSeekBar() {
        if (mThumbnailExtractor != null) {
            mThumbnailExtractor.cancel();
        }
    }

    /**
     * True while a user scroll is in progress, until the stop timer fires.
     */
    public boolean isFromUser() {
        return fromUser;
    }

    /**
     * The speed in effect at currentTime is that of the preceding speed point found by
     * TimePointUtil, or 1 when there is none.
     */
    public void checkSpeedChange(long currentTime, List<TimePoint> keyPoints) {
        TimePoint speedPoint = TimePointUtil.getPreSpeedPoint(currentTime, keyPoints);
        float speed = 1;
        if (speedPoint != null) {
            speed = speedPoint.speed;
        }
        if (null != mOnEditVideoBarChangeListener) {
            mOnEditVideoBarChangeListener.onSpeedChanged(currentTime, speed);
        }
    }

    /**
     * Playback-driven update, ignored while the user scrolls so the two do not fight. It converts
     * microseconds to pixels: thumbnailWidth 100 and currentTime 2,500,000 give scroll 250. The
     * scroll then runs onScrollChange, which clamps to the range and reports progress with
     * fromUser false.
     */
    public void setProgress(long currentTime, List<TimePoint> keyPoints, long totalTime) {
        if (this.fromUser) {
            return;
        }

        long curSecond = currentTime / 1000 / 1000;

        checkSpeedChange(currentTime, keyPoints);

        if (!this.fromUser) {
            int position = (int) (thumbnailWidth * currentTime / 1000 / 1000);
            LogU.d("setProgress currentTime:" + currentTime + " position= " + position + " scrollview_right = " + mScrollView.getRight() + " scrollview_left " + mScrollView.getLeft() + " scrollview_width " + mScrollView.getWidth());
            mScrollView.scrollTo(position, 0);

            // Thumbnails are refreshed only when the whole second changes, for example from 2.9 s
            // to 3.0 s.
            if (mCurrentPosition != curSecond) {
                updateSeekBarBg(keyPoints, currentTime);
            }
        }
        mCurrentPosition = curSecond;
        LogU.d(" thumbnailLayout " + thumbnailLayout.getWidth() + " left " + thumbnailLayout.getLeft() + " right " + thumbnailLayout.getRight());
    }

    /**
     * A click counts only outside edit mode and only for a point inside the committed range,
     * compared in milliseconds. With thumbnailWidth 100 and mStartPosition 200, a point at
     * 1,500,000 us is ignored, because 1500 is less than 2000.
     */
    private void onClickPointView(View v) {
        if (mOnPointSelectedListener != null && mEditMode == EDIT_NO) {
            TimePoint keyPoint = (TimePoint) v.getTag();
            if (keyPoint.timeus / 1000 < mStartPosition * 1000 / thumbnailWidth) {
                return;
            }
            if (keyPoint.timeus / 1000 > mEndPosition * 1000 / thumbnailWidth) {
                return;
            }
            mOnPointSelectedListener.OnClick(keyPoint);
        }
    }

    /**
     * Creates a marker 2 * halfPointWidth wide at left pixels in the point container and registers
     * it in mPointsView. Draggable markers report moves through the callback, while fixed ones
     * only handle clicks. Type 1 gets the key-point icon; any other type gets the speed icon.
     */
    private DragView addPointView(int left, int type, boolean isDraged) {
        DragView view = new DragView(getContext(), 0, mSeekBarWidth, type);
        view.setClickable(true);
        view.setAllowDrag(isDraged);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                halfPointWidth * 2, thumbnailHeight);
        params.leftMargin = left;
        params.gravity = Gravity.CENTER_VERTICAL;
        mPointContainer.addView(view, params);
        if (isDraged) {
            view.setDragViewCallBack(new DragView.DragViewCallBack() {

                @Override
                public void seekToPosition(View v, long timeus) {
                    if (mOnEditVideoBarChangeListener != null) {
                        // pos uses the same formula as scroll progress, and the point's time is
                        // then stored as pos * 1000. A speed point's shading is moved first from
                        // its old time to the new one, since the shadow layer looks points up by
                        // time.
                        int pos = (int) (timeus * 1000 / thumbnailWidth);

                        mOnEditVideoBarChangeListener.onProgressChanged(pos, true);
                        TimePoint tp = (TimePoint) v.getTag();
                        // speed point
                        if (tp.type == 3) {
                            mShadowLayout.resetSingleSpeedPointTimeUs(tp.timeus, pos * 1000);
                        }
                        tp.timeus = pos * 1000;
                    }
                }

                @Override
                public void onClickView(View v) {
                    onClickPointView(v);
                }

                @Override
                public void scroolTo(View v, long x) {
                    TimePoint tp = (TimePoint) v.getTag();
                    // only speed points move their shadow
                    if (tp.type != 3) {
                        return;
                    }
                    // The shading is offset by halfPointWidth / 2, matching the offset used in
                    // refreshShadowView.
                    mShadowLayout.resetSingleSpeedPointPosition(tp.timeus, (int) x + halfPointWidth / 2);
                }

                @Override
                public void onActionDown(DragView v) {
                    // Drag limits are recomputed on each touch down from the neighbouring points.
                    setPointViewMargin(v);
                }
            });

        } else {
            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    onClickPointView(v);
                }
            });
        }
        mPointsView.add(view);
        if (view != null) {
            // key point
            if (type == 1) {
                view.setImageResource(R.drawable.icon_keypoint);
            } else {
                view.setImageResource(R.drawable.speed_point);
            }
        }

        return view;
    }

    /**
     * Limits a dragged point to the gap between its neighbours, converting their times to pixels
     * by their share of mTotalTimeUs. With a total of 10 s, width 1000 and a previous point at 2
     * s, preMargin is 200 plus one marker width, so the markers do not overlap. A previous time of
     * 0 adds no marker width, and with no next point (-1) the right limit is the bar end plus a
     * marker width.
     */
    private void setPointViewMargin(DragView v) {
        TimePoint tp = (TimePoint) v.getTag();
        long[] pointTime = TimePointUtil.getAdjacentPointTimeUs(tp.timeus, mCurVideoPoints);
        // [preMargin ...(cur)... nextMargin]
        int preMargin = (int) ((float) pointTime[0] / mTotalTimeUs * mSeekBarWidth);
        if (preMargin > 0)
            preMargin += halfPointWidth * 2;

        int nextMargin;
        int seekBarRight = mSeekBarWidth + halfPointWidth * 2;
        if (pointTime[1] == -1) {
            nextMargin = seekBarRight;
        } else {
            nextMargin = (int) ((float) pointTime[1] / mTotalTimeUs * mSeekBarWidth);
        }
        v.setLeftMargin(preMargin);
        v.setRightMargin(nextMargin);
    }

    /**
     * Point list from the last loadPoints, shared with the caller and used only for neighbour
     * lookups while dragging.
     */
    List<TimePoint> mCurVideoPoints = null;

    /**
     * Places a marker either at the current scroll offset or at the time's share of the bar. A
     * total of 10,000,000 us, width 1000 and timeus 2,500,000 give position 250. It returns true
     * in every case.
     */
    public boolean addKeyPoint(Context context, TimePoint p, boolean isOnCurrentPosition) {
        LogU.d("addKeyPoint  " + mScrollView.getScrollX() + "  " + getScaleX() + "  " + mScrollView.getWidth());
        DragView pointView = null;
        boolean addSmartPointEnd = false;

        int position;
        if (isOnCurrentPosition) {
            position = mScrollView.getScrollX();
        } else {
            position = (int) ((float) p.timeus / mTotalTimeUs * mSeekBarWidth);
        }

        // 1: key point, 2: smart track start, 3: speed, 3000: smart track end
        int pointType = 1;
        // Types other than 2 and 3 become key points. A smart-track start (2) with a later end
        // time added at the current position shows as a single end-type marker (3000). When loaded
        // instead, it gets a start marker plus a second 3000 marker at end_timeus, both sharing
        // the same TimePoint tag.
        switch (p.type) {
            default:
                pointType = 1;
                break;
            case 3:
                pointType = 3;
                break;
            case 2:
                pointType = 2;
                if (p.end_timeus > 0) {
                    if (p.end_timeus > p.timeus) {
                        if (isOnCurrentPosition) {
                            pointType = 3000;
                        } else {
                            addSmartPointEnd = true;
                        }
                    }
                }
                break;
        }
        pointView = addPointView(position, pointType, false);
        pointView.setTag(p);
        // A point added at the cursor sits under the centre marker, so it is selected at once and
        // the listener is told.
        if (isOnCurrentPosition) {
            showPointSelected(pointView);
        }

        refreshShadowView(pointType, position, p);

        if (addSmartPointEnd) {
            int endPosition = (int) ((float) p.end_timeus / mTotalTimeUs * mSeekBarWidth);
            pointView = addPointView(endPosition, 3000, false);
            pointView.setTag(p);
            refreshShadowView(3000, endPosition, p);
        }

        return true;
    }

    /**
     * Registers shading with the shadow layer, starting halfPointWidth / 2 right of the marker's
     * left edge. A smart-track start gets a zero-width mask, and speed points and smart-track ends
     * get a band to the bar's right edge. Key points add nothing.
     */
    private void refreshShadowView(int pointType, int position, TimePoint p) {
        TimePointUIBean mSmartTrackUIPoint;
        switch (pointType) {
            case 2:
                // smart track start
                mSmartTrackUIPoint = new TimePointUIBean();
                mSmartTrackUIPoint.mStartPosition = position + halfPointWidth / 2;
                mSmartTrackUIPoint.mEndPosition = mSmartTrackUIPoint.mStartPosition;
                mSmartTrackUIPoint.mUIHeight = thumbnailHeight;
                mSmartTrackUIPoint.mKeyPointPosition = p.timeus;
                mShadowLayout.addSmartTrackUIPoint(mSmartTrackUIPoint);
                break;
            case 3:
                // speed
                TimePointUIBean bean = new TimePointUIBean();
                // Whole speeds drop the decimal: 2.0 shows as "2x" and 1.5 as "1.5x".
                bean.mUIText = (p.speed == (int) p.speed ? String.valueOf((int) p.speed) : String.valueOf(p.speed)) + "x";
                bean.mStartPosition = position + halfPointWidth / 2;
                bean.mEndPosition = mSeekBarWidth + brodasidLineWidth;
                bean.mUIHeight = thumbnailHeight;
                bean.mKeyPointPosition = p.timeus;
                mShadowLayout.addSpeedUIPoint(bean);
                break;
            case 3000:
                // smart track end
                mSmartTrackUIPoint = new TimePointUIBean();
                mSmartTrackUIPoint.mStartPosition = position + halfPointWidth / 2;
                mSmartTrackUIPoint.mEndPosition = mSeekBarWidth + brodasidLineWidth;
                mSmartTrackUIPoint.mUIHeight = thumbnailHeight;
                mSmartTrackUIPoint.mKeyPointPosition = p.timeus;
                mShadowLayout.addSmartTractEndPoint(mSmartTrackUIPoint);
                break;
            default:
                break;
        }
    }

    /**
     * True when a marker currently sits under the centre marker.
     */
    public boolean isAddedKeyPoint() {
        return mCurrentPointView != null;
    }

    /**
     * Selecting the same view again does nothing, so the listener is not told twice. Type 1 gets
     * the selected key-point icon, and every other type gets the selected speed icon.
     */
    private void showPointSelected(DragView view) {
        if (mCurrentPointView == view) {
            return;
        }

        TimePoint tp = (TimePoint) view.getTag();
        mCurrentPointView = view;
        if (tp.type == 1) {
            mCurrentPointView.setImageResource(R.drawable.icon_keypoint_sel);
        } else {
            mCurrentPointView.setImageResource(R.drawable.speed_point_sel);
        }

        if (mOnPointSelectedListener != null) {
            mOnPointSelectedListener.OnPointSelected(tp);
        }
    }

    /**
     * Restores the icon of the selected marker, if there is one. OnNoPointSelected is sent even
     * when nothing was selected.
     */
    private void showNoPointSelected() {
        if (mCurrentPointView != null) {
            TimePoint tp = (TimePoint) mCurrentPointView.getTag();
            if (tp.type == 1) {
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

    public void setOnEditVideoBarChangeListener(OnEditVideoBarChangeListener listener) {
        mOnEditVideoBarChangeListener = listener;
    }

    public void setOnPointSelectedListener(OnPointSelectedListener listener) {
        mOnPointSelectedListener = listener;
    }

    /**
     * Reports the temporary range length in milliseconds: 450 pixels at thumbnailWidth 100 gives
     * 4500.
     */
    private void setTrimedChange() {
        if (mOnTrimedChangeListener != null) {
            int trimedWidth = mTempEndPosition - mTempStartPosition;
            trimedWidth = trimedWidth * 1000 / thumbnailWidth;
            mOnTrimedChangeListener.OnTrimedChange(trimedWidth);
        }
    }

    public void setOnTrimedChangeListener(
            OnTrimedChangeListener listener) {
        mOnTrimedChangeListener = listener;

        // A newly set listener receives the current length at once.
        setTrimedChange();
    }

    /**
     * Removes only the selected marker, whatever its time; timeus only chooses which shading the
     * shadow layer drops. Returns false when nothing is selected.
     */
    public Boolean deleteKeyPoint(long timeus) {

        if (mCurrentPointView != null) {
            mPointContainer.removeView(mCurrentPointView);
            mPointsView.remove(mCurrentPointView);
            mShadowLayout.removeUIPoint(timeus);
            mCurrentPointView = null;
            return true;
        }
        return false;
    }

    /**
     * Removes the first marker whose point time equals timeUs. A smart-track start with an end has
     * two markers sharing one TimePoint, so the recursive call finds and removes the second one.
     * The method returns right after a removal, so the loop does not continue over the changed
     * list.
     */
    public Boolean deleteSmartTrackKeyPoint(long timeUs) {
        for (View v : mPointsView) {
            TimePoint p = (TimePoint) v.getTag();
            if (p.timeus == timeUs) {
                mPointContainer.removeView(v);
                mPointsView.remove(v);
                mShadowLayout.removeUIPoint(timeUs);
                // smart track start with an end point: remove the end point too
                if (p.type == 2
                        && p.end_timeus > 0) {
                    deleteSmartTrackKeyPoint(timeUs);
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Leaving edit mode hides the handles. Entering it from EDIT_NO draws the committed range,
     * while switching between start and end keeps the current drawing. The strip then scrolls to
     * the chosen handle, so later scrolls move that handle from where it is.
     */
    public void changeEditMode(int editMode) {
        LogU.d("===test=== changeEditMode:" + editMode);

        if (editMode == EDIT_NO) {
            isTriming = false;

            changeSelectedRangeView(mStartPosition, mEndPosition, isTriming);
        } else {
            isTriming = true;
            if (mEditMode == EDIT_NO) {
                changeSelectedRangeView(mStartPosition, mEndPosition, isTriming);
            }
        }

        mEditMode = editMode;
        if (mEditMode == EDIT_START) {
            mScrollView.scrollTo(mTempStartPosition, 0);
        }

        if (mEditMode == EDIT_END) {
            mScrollView.scrollTo(mTempEndPosition, 0);
        }
    }

    /**
     * Commits the temporary range; with isEditing it also leaves edit mode and redraws.
     */
    public void ensureSelectedRange(boolean isEditing) {
        mStartPosition = mTempStartPosition;
        mEndPosition = mTempEndPosition;
        if (isEditing) {
            changeEditMode(EDIT_NO);
        }
    }

    /**
     * Discards handle moves, leaves edit mode and sends playback to the committed start. For
     * example, mStartPosition 300 at thumbnailWidth 100 gives progress 3000.
     */
    public void cancelSelectedRange() {
        mTempStartPosition = mStartPosition;
        mTempEndPosition = mEndPosition;
        changeEditMode(EDIT_NO);

        if (mOnEditVideoBarChangeListener != null) {
            int progress = mStartPosition * 1000 / thumbnailWidth;
            mOnEditVideoBarChangeListener.onProgressChanged(progress, true);
        }
    }

    /**
     * Committed range in microseconds: 250 pixels at thumbnailWidth 100 gives 2,500,000. The long
     * literal makes the multiplication happen in long, so it cannot overflow int.
     */
    public long[] getSelectedRange() {
        long start = mStartPosition * 1000000L / thumbnailWidth;
        long end = mEndPosition * 1000000L / thumbnailWidth;

        return new long[]{start, end};
    }

    /**
     * The inverse of getSelectedRange: converts microseconds to pixels, commits and draws the
     * range with edit mode off, then reports the length.
     */
    public void initTrimSelectedRange(long startTimeUs, long endTimeUs) {
        mTempStartPosition = (int) (startTimeUs * thumbnailWidth / 1000000);
        mTempEndPosition = (int) (endTimeUs * thumbnailWidth / 1000000);

        ensureSelectedRange(true);

        setTrimedChange();
    }

    /**
     * Lays out the grey masks and handles by hand in trim-container coordinates, offset by one
     * border width. The left mask covers up to startPosition, and the right mask runs from
     * endPosition to the bar end. Outside editing the handles and selected frame are hidden, but
     * the masks keep their visibility.
     */
    private void changeSelectedRangeView(int startPosition, int endPosition, boolean isEditing) {
        imgGryLeft.layout(brodasidLineWidth, 0, brodasidLineWidth + startPosition, thumbnailHeight);
        imgStartPosition.layout(startPosition, 0, brodasidLineWidth + startPosition, thumbnailHeight);
        LogU.d("changeSelectedRangeView ===test=== end:" + endPosition);
        imgEndPosition.layout(brodasidLineWidth + endPosition, 0, brodasidLineWidth + endPosition + brodasidLineWidth, thumbnailHeight);
        imgGryRight.layout(brodasidLineWidth + endPosition, 0, mSeekBarWidth + brodasidLineWidth, thumbnailHeight);

        if (isEditing) {
            mRelativeTrimed.layout(startPosition + brodasidLineWidth, 0, endPosition + brodasidLineWidth, thumbnailHeight);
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
     * Reports the settled scroll position as user progress and ends the user-scroll state, so
     * setProgress may move the strip again.
     */
    private void onStopScroll() {
        if (mOnEditVideoBarChangeListener != null) {
            int progress = mScrollView.getScrollX() * 1000 / thumbnailWidth;
            mOnEditVideoBarChangeListener.onProgressChanged(progress, true);
        }
        fromUser = false;
    }

    /**
     * Uses the same millisecond formula as scroll progress, floored at 0 when the scroll offset is
     * negative.
     */
    public int getCurrentProgress() {
        int progress = mScrollView.getScrollX() * 1000 / thumbnailWidth;
        if (progress < 0) {
            progress = 0;
        }
        return progress;
    }

    /**
     * Clears all markers and shading, resets the committed range to the whole bar with edit mode
     * off, and hides the grey masks. The temporary positions keep their values.
     */
    public void reset() {
        mPointContainer.removeAllViews();
        mShadowLayout.clearAllPoints();
        mEditMode = EDIT_NO;
        mStartPosition = 0;
        mEndPosition = mSeekBarWidth;

        changeSelectedRangeView(mStartPosition, mEndPosition, false);
        imgGryLeft.setVisibility(View.GONE);
        imgGryRight.setVisibility(View.GONE);
        mPointsView.clear();
    }

    /**
     * Keeps the list for drag-limit lookups and adds each point without selecting it. It then
     * nudges the scroll so onScrollChange re-evaluates selection and shading. A null list is
     * stored but adds nothing.
     */
    public void loadPoints(List<TimePoint> keyPoints, Context context) {
        mCurVideoPoints = keyPoints;
        if (null != keyPoints) {
            for (TimePoint p : keyPoints) {

                LogU.d(" point " + p);

                addKeyPoint(context, p, false);
            }

            slowMotionSeekBar();
        }
    }

    /**
     * A one-pixel scroll makes onScrollChange run again over the current markers.
     */
    public void slowMotionSeekBar() {
        int currentPositionX = mScrollView.getScrollX();
        mScrollView.scrollTo(currentPositionX + 1, mScrollView.getScrollY());
    }

    /**
     * Timeline events: progress in milliseconds, reaching the range end, scroll stop, the speed in
     * effect, and smart-track mask focus.
     */
    public interface OnEditVideoBarChangeListener {
        /**
         * Notification that the progress level has changed. Clients can use the
         * fromUser parameter to distinguish user-initiated changes from those
         * that occurred programmatically.
         *
         * @param progress the new progress level
         * @param fromUser True if the progress change was initiated by the user.
         */
        void onProgressChanged(int progress, boolean fromUser);

        /**
         * Sent when the playhead hits the committed end outside edit mode.
         */
        void onMovedOver();

        /**
         * Sent 100 ms after the last scroll or finger lift, after the final onProgressChanged.
         */
        void onStop();

        /**
         * speed is 1 when no earlier speed point exists.
         */
        void onSpeedChanged(long currentTime, float speed);

        /**
         * focusedKeyPointTimeUs is -1 when no mask has focus.
         */
        void onSmartTrackMaskFocus(long focusedKeyPointTimeUs, int side);

    }

    /**
     * OnPointSelected fires once per change of the marker under the cursor, and OnNoPointSelected
     * on every scroll that finds none. OnClick fires only outside edit mode and only for points
     * inside the committed range.
     */
    public interface OnPointSelectedListener {
        void OnPointSelected(TimePoint kp);

        void OnNoPointSelected();

        void OnClick(TimePoint kp);
    }

    /**
     * trimedWidth is the temporary range length in milliseconds.
     */
    public interface OnTrimedChangeListener {
        void OnTrimedChange(int trimedWidth);
    }
}
