/*
 * Shows a code-entry field as a row of underlined slots, one per allowed character, and hides the
 * normal text rendering. onMeasure sizes the slots. onDraw draws the text transparently, then
 * draws the underlines and each character centred over its slot. onTextChanged sets a flag when
 * the length reaches the maximum, and the next onDraw uses it to hide the keyboard and notify the
 * listener once. Copy and paste menu actions are blocked, and the cursor is hidden.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

public class CodeEditText extends AppCompatEditText {
    private static final int DEFAULT_MAX_LENGTH = 6;// 默认最大长度
    private int mMaxLength = DEFAULT_MAX_LENGTH;

    private int mTextColor;// 颜色
    private int mStrokeWidth;// 矩形边框的宽度
    private int mStrokePadding;// 空余间隙
    private int mStrokeHeight;// 矩形边框的高度

    private final Rect mRect;
    private Paint mPaint;

    private boolean isMaxLength = false;//是否达到最大长度
    private OnTextFinishListener mOnInputFinishListener;// 完成输入时的回调接口
    
    
    /**
     * 完成输入时的回调接口
     */
    public interface OnTextFinishListener {
        void onTextFinish(CharSequence charSequence, int length);
    }

    public CodeEditText(Context context) {
        this(context, null);
    }

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRect = new Rect();
        mPaint = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CodeEditText);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == 0) {
                mMaxLength = typedArray.getInteger(attr, DEFAULT_MAX_LENGTH);
                break;
            }
        }
        typedArray.recycle();
        // Limits input to mMaxLength characters, so the text can never have more characters than
        // there are slots.
        setMaxLength(mMaxLength);
        setLongClickable(false);
        setBackgroundColor(Color.TRANSPARENT);
        setCursorVisible(false);
    }

    /**
     * 设置最大长度
     */
    private void setMaxLength(int maxLength) {
        // A negative length clears all filters, so input has no length limit.
        if (maxLength >= 0) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        } else {
            setFilters(new InputFilter[]{});
        }
    }

    /**
     * Returning false makes every text context-menu action, such as paste, do nothing.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        // 禁止长按复制粘贴
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each gap is half a slot, so the width is split into maxLength + (maxLength − 1)/2 units:
        // 330 px with 6 slots gives 330/8.5 ≈ 38 px slots and 19 px gaps.
        mStrokeWidth = (int) (getMeasuredWidth() / (mMaxLength + 1 / 2.0f * (mMaxLength - 1))); //初始化边框的宽度
        mStrokePadding = (int) (mStrokeWidth / 2.0f);//设置踪空间隙
        mStrokeHeight = getMeasuredHeight(); //初始化边框的高度
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mTextColor = getCurrentTextColor();
        // Hides the built-in text but keeps its layout and selection behaviour; the real colour is
        // restored right after super.onDraw and then used by drawText.
        setTextColor(Color.TRANSPARENT); // 设置文字透明才能看到自定义文字
        super.onDraw(canvas);
        setTextColor(mTextColor);
        drawStrokeBackground(canvas);
        drawText(canvas);

        // Runs after drawing, so the last character is on screen before the keyboard hides and the
        // listener fires.
        onTextFinish();//判断是否输入完成
    }

    /**
     * 判断是否输入完成
     */
    private void onTextFinish() {
        if (isMaxLength) {
            // Clears the flag before notifying, so later redraws do not fire the callback again
            // until the length changes and reaches the maximum anew.
            isMaxLength = false;
            hideSoftInput();
            if (mOnInputFinishListener != null) {
                mOnInputFinishListener.onTextFinish(getEditableText().toString(), mMaxLength);
            }
        }
    }

    /**
     * 绘制带边框的背景
     */
    private void drawStrokeBackground(Canvas canvas) {
        mRect.left = 0;
        mRect.top = 0;
        mRect.right = mStrokeWidth;// 右边的位置为初始化边框宽度
        mRect.bottom = mStrokeHeight;// 下边的位置为初始化边框高度

        final int count = canvas.getSaveCount();
        // 画布保存之前的状态
        canvas.save();
        mPaint.setAntiAlias(true);
        // The slot at index equal to the text length is the next one to fill and is highlighted;
        // when all slots are full, none is highlighted.
        int curPosition = Math.max(0, getEditableText().length());// 当前光标对应的位置

        int translateX;
        // Each pass draws an underline across one slot width at the bottom edge, then translates
        // by slot plus gap; restoreToCount undoes all these nested saves at once.
        for (int i = 0; i < mMaxLength; i++) {
            // 计算偏移量
            translateX = mRect.right + mStrokePadding;
            // 绿色，当前框为聚焦状态
            // 灰色，未聚焦状态
            if (curPosition == i) {
                mPaint.setStrokeWidth(Util.dp2px(6)); //设置边框的宽度
                mPaint.setColor(getContext().getColor(R.color.xeme_green_light));//设置边框的颜色
            } else {
                mPaint.setStrokeWidth(Util.dp2px(4)); //设置边框的宽度
                mPaint.setColor(getContext().getColor(R.color.gray_d8));//设置边框的颜色
            }

            //画边框
            canvas.drawLine(mRect.left, mRect.bottom, mRect.right, mRect.bottom, mPaint);

            canvas.save();
            // 画布向右面移动指定的间距
            canvas.translate(translateX, 0);
        }
        // 将画布恢复到之前的状态
        canvas.restoreToCount(count);
    }

    /**
     * 绘制文字
     */
    private void drawText(Canvas canvas) {
        // 画布保存之前的状态
        final int count = canvas.getSaveCount();
        final int length = getEditableText().length();
        String str = null;
        TextPaint paint = null;

        for (int i = 0; i < length; i++) {
            // 获取每个输入的文字
            str = String.valueOf(getEditableText().charAt(i));
            paint = getPaint();
            paint.setColor(mTextColor);
            // 测量文字所占的区域大小
            paint.getTextBounds(str, 0, 1, mRect);
            // The x position is the slot's start plus half its width minus the glyph's centre
            // offset; the y position centres the glyph's bounds vertically. For example, i = 2
            // with 38/19 px slots starts at 114 + 19 = 133 before the offset.
            canvas.drawText(
                    str,
                    i
                            * (mStrokeWidth + mStrokePadding) + (mStrokeWidth / 2)
                            - mRect.centerX(), canvas.getHeight()
                            / 2 + mRect.height() / 2, paint);
        }

        // 将画布恢复到之前的状态
        canvas.restoreToCount(count);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore,
                                 int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        //判断输入框内文字的长度是否达到最大值
        if (getText().length() == mMaxLength) {
            isMaxLength = true;
        } else {
            isMaxLength = false;
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
            imm.hideSoftInputFromWindow(getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 设置输入完成的监听器
     */
    public void setOnTextFinishListener(OnTextFinishListener listener) {
        mOnInputFinishListener = listener;
    }
}
