/*
 * Lays out a horizontal strip of TextView tabs so that the tab at currentIndex sits centred in the
 * view, and animates the strip by scrolling its content when another tab becomes current. setTabs
 * builds the children, onMeasure sizes the strip from them, and onLayout places them left to right
 * with the current tab centred and wires each child's click to moveTo. Taps, swipes, moveToLeft
 * and moveToRight all end in moveTo, which starts the Scroller, recolours the old and new tab and
 * updates currentIndex at once. computeScroll then steps the animation frame by frame and notifies
 * the listener only after it finishes, and isScrolling, shared by the two, blocks a new move until
 * the previous one has ended.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;

import java.util.ArrayList;
import java.util.List;

public class HorizontailIndicator extends LinearLayout {
    private static final String TAG = HorizontailIndicator.class.getCanonicalName();
    /**
     * Holds the animated scroll offset: moveTo sets the start and distance with startScroll, and
     * computeScroll reads the current x each frame to move the content.
     */
    public Scroller mScroller;

    /**
     * Starts at 2. onLayout lowers it to the last child when there are fewer children.
     */
    private int currentIndex = 2;
    /**
     * Length of each scroll animation in milliseconds, passed to startScroll; setDuration affects
     * later moves only.
     */
    private int mDuration = 300;//滑动速度

    private int selectedTextColor = Utils.getApp().getColor(R.color.white);
    private int normalTextColor = Utils.getApp().getColor(R.color.white);

    /**
     * Set true by moveTo when a move starts and cleared by computeScroll once the Scroller has
     * finished; while true, moveTo ignores further requests.
     */
    private boolean isScrolling = false;
    private Drawable selectedTextBackgroundDrawable; // 选中后的背景图片
    private int selectedTextBackgroundColor;
    private int selectedTextBackgroundResources;
    /**
     * Tabs last passed to setTabs, indexed like the children; computeScroll hands
     * tabs[currentIndex] to the listener, so it needs an entry for every index that can become
     * current.
     */
    private Tab[] tabs;
    private int onLayoutCount = 0;

    private OnSelectedChangedListener listener;
    /**
     * x of the last ACTION_DOWN, written by both onInterceptTouchEvent and onTouchEvent and
     * compared with the ACTION_UP x to measure a swipe.
     */
    private float startX = 0;

    public HorizontailIndicator(Context context) {
        this(context, null);
    }

    public HorizontailIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontailIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LogU.i(TAG, "HorizontailIndicator init");
        mScroller = new Scroller(context);
    }

    private void resetParams() {
        currentIndex = 2;
        onLayoutCount = 0;
    }

    /**
     * Measures every child with the parent's specs, then sizes the strip: 0x0 with no children; a
     * dimension in AT_MOST mode becomes the sum of the children's widths or the tallest child's
     * height; any other mode takes the parent's size. Example: children 40, 60 and 50 px wide and
     * 20, 24 and 20 px tall, both modes AT_MOST, give 150 x 24. Margins are not added to the
     * summed width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogU.i(TAG, "HorizontailIndicator onMeasure");

        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);

        //测量孩子
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        if (getChildCount() == 0)
            setMeasuredDimension(0, 0);
        else if (modeW == MeasureSpec.AT_MOST && modeH == MeasureSpec.AT_MOST) {
            int width = 0, height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                width += child.getMeasuredWidth();//孩子的长度求和
                height = Math.max(height, child.getMeasuredHeight());//高度求最大值
            }
            setMeasuredDimension(width, height);

        } else if (modeW == MeasureSpec.AT_MOST) {//自评，父布局给了确定值
            int width = 0;
            //测量自己
            for (int i = 0; i < getChildCount(); i++) {
                width += getChildAt(i).getMeasuredWidth();//孩子的长度求和
            }
            setMeasuredDimension(width, sizeH);//length取长度之和，父布局给的高度作为自己的高度

        } else if (modeH == MeasureSpec.AT_MOST) {//自评，父布局给了确定值
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                height = Math.max(height, child.getMeasuredHeight());//高度求最大值
            }
            setMeasuredDimension(sizeW, height);//宽度取父布局的给的值，高度是孩子中最大的高度

        } else {//父布局给了确定值，自己的宽高即为父布局给的值
            setMeasuredDimension(sizeW, sizeH);
        }

    }

    /**
     * Places the children in a row so the current tab's centre meets the strip's centre before any
     * scroll. totalWidth sums width plus left and right margins of each child before currentIndex;
     * the first child starts at half the free space around the current tab minus that sum.
     * Example: strip 400 px, children 60 px with 10 px margins, currentIndex 2: totalWidth = 160,
     * first left = (400 - 60) / 2 - 160 = 10, child 1 at 90, child 2 at 170 to 230, centred on
     * 200. Lefts can be negative, putting early tabs off-screen.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LogU.i(TAG, "HorizontailIndicator onLayout  00=" + onLayoutCount);
        LogU.i(TAG, "HorizontailIndicator onLayout  11=" +  onLayoutCount);

        int totalWidth = 0;
        int childCount = getChildCount();
        // With no children nothing can be placed or selected, and the getChildAt(currentIndex)
        // calls below need at least one child.
        if (childCount == 0)
            return;
        if (currentIndex >= childCount)
            currentIndex = childCount - 1;
        //获取从头至第一个选中元素的总宽度（包括左边距和右边距）
        for (int i = 0; i < currentIndex; i++) {
            View child = getChildAt(i);
            //为方便计算偏移量，选中状态的字体大小应设置成正常状态
            totalWidth += child.getMeasuredWidth() + getMargins(child).get(0) + getMargins(child).get(2);
        }
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            //为每个子view设置点击事件
            child.setOnClickListener(this::moveTo);
            int left;
            if (i != 0) {
                View preChild = getChildAt(i - 1);
                // Relies on the previous child having been laid out earlier in this same loop, so
                // getRight already gives its new right edge; the loop order is required.
                left = preChild.getRight() + getMargins(preChild).get(2) + getMargins(child).get(0);
            } else {
                left = (getWidth() - getChildAt(currentIndex).getMeasuredWidth()) / 2 - totalWidth;
            }
            int right = left + child.getMeasuredWidth();
            // Centres each child vertically in the strip's current height.
            int top = (getHeight() - child.getMeasuredHeight()) / 2;
            int bottom = (getHeight() + child.getMeasuredHeight()) / 2;
            child.layout(left, top, right, bottom);
        }
        //为选中文本设置选中属性
        changeSelectedUIState(((TextView) getChildAt(currentIndex)));
    }

    /**
     * Returns the margins in the order left, top, right, bottom, so onLayout's index 0 is left and
     * 2 is right. The cast expects LinearLayout.LayoutParams, as setTabs assigns.
     */
    private List<Integer> getMargins(View child) {
        LinearLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
        List<Integer> margins = new ArrayList<>();
        margins.add(lp.leftMargin);
        margins.add(lp.topMargin);
        margins.add(lp.rightMargin);
        margins.add(lp.bottomMargin);
        return margins;
    }

    @Override
    public void computeScroll() {
        // While the Scroller is running, the content moves to its current x and invalidate
        // requests the next frame, which calls this method again. After it finishes, the first
        // call following a move clears isScrolling and reports the index that moveTo already
        // stored, provided a listener and tabs are both set.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());//移动原点
            invalidate();
        } else {
            LogU.i(TAG, "HorizontailIndicator computeScroll currentIndex=" + currentIndex);
            if (isScrolling) {
                isScrolling = false;
                if (listener != null && tabs != null)
                    listener.onChange(currentIndex, tabs[currentIndex]);
            }
        }
        super.computeScroll();
    }

    /**
     * 将nextIndex指向的item滑动到当前选中的位置
     *
     * @param currentIndex 当前选中的position
     * @param nextIndex    下一个选中的position
     */
    public final void scrollToNext(int currentIndex, int nextIndex) {
        // The old tab gets the normal colour and loses its background before the new one is
        // styled; getChildAt returns null for an index outside the children, which both checks
        // skip.
        TextView childNormal = ((TextView) getChildAt(currentIndex));

        if (childNormal != null) {
            childNormal.setTextColor(normalTextColor);
            childNormal.setBackground(null);
        }

        TextView childSelected = ((TextView) getChildAt(nextIndex));
        if (childSelected != null)
            changeSelectedUIState(childSelected);
    }

    /**
     * 设置选中item的样式，如：文字颜色
     *
     * @param tv
     */
    private void changeSelectedUIState(TextView tv) {
        tv.setTextColor(selectedTextColor);
    }

    /**
     * 右移一位
     */
    public void moveToRight() {
        // Selects the tab before the current one; at index 0 getChildAt gives null, which matches
        // no child in moveTo, so nothing happens.
        moveTo(getChildAt(currentIndex - 1));
    }

    /**
     * 左移一位
     */
    public void moveToLeft() {
        // Selects the tab after the current one; past the last child getChildAt gives null and
        // moveTo does nothing.
        moveTo(getChildAt(currentIndex + 1));
    }

    /**
     * 滑动到特定view位置
     *
     * @param v
     */
    public void moveTo(View v) {
        // Finds v by identity among the children and returns if it is already current or a move is
        // still animating. offsetX is the distance between the two tabs' centres: left-edge gap
        // plus half the width difference. Example: current tab left 170, width 60, earlier target
        // left 90, width 60: offsetX = 80, and startScroll moves by -80. Colours and currentIndex
        // change at once; the listener hears only when computeScroll sees the animation end.
        for (int i = 0; i < getChildCount(); i++) {
            //获取出待移动到中心的View的标记position
            if (v == getChildAt(i)) {
                if (i == currentIndex)
                    return;
                //移动
                if (i < currentIndex) {
                    //当前没有滑动效果时才能点击移动
                    if (isScrolling)
                        return;
                    else
                        isScrolling = true;
                    //startScroll参数，起点x, 起点y, 偏移量x, 偏移量y, 移动时间毫秒)
                    int offsetX = getChildAt(currentIndex).getLeft() - v.getLeft() + (getChildAt(currentIndex).getMeasuredWidth() - v.getMeasuredWidth()) / 2;
                    mScroller.startScroll(getScrollX(), 0, -offsetX, 0, mDuration);
                    scrollToNext(currentIndex, i);
                    setCurrentIndex(i);
                    // invalidate triggers a redraw, during which computeScroll starts stepping the
                    // animation.
                    invalidate();
                } else {
                    if (isScrolling)
                        return;
                    else
                        isScrolling = true;
                    //startScroll参数，起点x, 起点y, 偏移量x, 偏移量y, 移动时间豪米)
                    int offsetX = v.getLeft() - getChildAt(currentIndex).getLeft() + (v.getMeasuredWidth() - getChildAt(currentIndex).getMeasuredWidth()) / 2;
                    mScroller.startScroll(getScrollX(), 0, offsetX, 0, mDuration);
                    scrollToNext(currentIndex, i);
                    setCurrentIndex(i);
                    invalidate();
                }
            }
        }

    }

    /**
     * Builds one padded 14sp TextView per tab. Calling it with no tabs leaves the strip empty, so
     * the next layout places nothing. onLayoutCount is never raised in this class, so the
     * guard only matters if it is changed elsewhere.
     */
    public void setTabs(Tab... tabs) {
        LogU.i(TAG, "HorizontailIndicator setTabs--00=");
        // tabs is replaced before the guard, so it changes even when the children are not rebuilt.
        this.tabs = tabs;
        // 为防止多次重新布局而产生布局混乱
        if (onLayoutCount > 0) {
            return;
        }
        onLayoutCount = 0;
        if (getChildCount() > 0) {
            // Old children are removed so a second call replaces the tabs instead of appending;
            // currentIndex is kept, and onLayout clamps it if the new list is shorter.
            removeAllViews();
        }
        LogU.i(TAG, "HorizontailIndicator setTabs--11=");
        for (Tab tab : tabs) {
            TextView tv = new TextView(getContext());
            tv.setText(tab.getText());
            tv.setTextSize(14);
            tv.setTextColor(normalTextColor);
            // The 5 dp side margins set below are what onLayout adds between tabs, 10 dp per gap.
            tv.setPadding(dp2px(getContext(), 5), dp2px(getContext(), 2), dp2px(getContext(), 5), dp2px(getContext(), 2));

            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = dp2px(getContext(), 5);
            lp.leftMargin = dp2px(getContext(), 5);

            tv.setLayoutParams(lp);
            addView(tv);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }


    /**
     * Only stores the index: no recolouring, no scroll, and no layout request; a value past the
     * last child is clamped at the next layout pass.
     */
    public void setCurrentIndex(int index) {
        LogU.i(TAG, "currentIndex=" + index);
        this.currentIndex = index;
    }


    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public void setNormalTextColor(int normalTextColor) {
        this.normalTextColor = normalTextColor;
    }

    public void setSelectedTextBackgroundDrawable(
            Drawable selectedTextBackgroundDrawable) {
        this.selectedTextBackgroundDrawable = selectedTextBackgroundDrawable;
    }

    public void setSelectedTextBackgroundColor(int selectedTextBackgroundColor) {
        this.selectedTextBackgroundColor = selectedTextBackgroundColor;
    }

    public void setSelectedTextBackgroundResources(
            int selectedTextBackgroundResources) {
        this.selectedTextBackgroundResources = selectedTextBackgroundResources;
    }

    public int getSelectPosition() {
        return currentIndex;
    }

    /**
     * A null listener is ignored, so this method cannot clear the current one.
     */
    public void setOnSelectedChangedListener(OnSelectedChangedListener onSelectedChangedListener) {
        if (onSelectedChangedListener != null)
            this.listener = onSelectedChangedListener;
    }

    /**
     * 根据手机分辨率从dp的单位 转成为px(像素)
     */
    private int dp2px(Context context, float dpValue) {
        // Rounds to the nearest pixel: 5 dp at density 2.75 gives (int) (13.75 + 0.5) = 14 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Receives the new index and its tab once the scroll to it has finished.
     */
    public interface OnSelectedChangedListener {
        void onChange(int position, Tab tab);
    }

    /**
     * Only the text is used, as the label of the tab's TextView.
     */
    public interface Tab {
        String getText();
    }

    /**
     * A horizontal drag of more than 50 px between ACTION_DOWN and ACTION_UP counts as a swipe:
     * rightward selects the previous tab, leftward the next, each only if that tab exists.
     * Returning true keeps the rest of the gesture coming here after ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float endX = event.getX();
            if (endX - startX > 50 && currentIndex > 0) {
                moveToRight();
            }
            if (startX - endX > 50 && currentIndex < getChildCount() - 1) {
                moveToLeft();
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float endX = event.getX();
            if (Math.abs(startX - endX) > 20) {
                onTouchEvent(event);
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
