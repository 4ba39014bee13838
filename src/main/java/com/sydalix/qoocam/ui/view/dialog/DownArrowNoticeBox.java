/*
 * Popup notice with a message, an arrow image and previous/next step buttons that report taps
 * through IOnEventListener. The content is measured once at construction. showAtLocation() then
 * uses that measured size to place the box so that its bottom sits at the requested y.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;

public class DownArrowNoticeBox extends PopupWindow {

    private ImageButton mBtnPrevStep = null;
    private ImageButton mBtnNextStep = null;
    private ImageView mImageArrow    = null;
    private TextView mTextMsg        = null;
    
    private IOnEventListener mIOnEventListener = null;
    
    /**
     * Event codes passed to onEvent() to tell which step button was tapped.
     */
    public static int EVENT_CLICK_NEXT = 1;
    public static int EVENT_CLICK_PRE = 0;
    public interface IOnEventListener {
        void onEvent(View view, int eventType);
    }

    public DownArrowNoticeBox(Context context) {
        super(context);
        init(context);
        setListener();
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.pop_down_arrow_notice, null);
        // The content is measured with unspecified specs, so getMeasuredWidth() and
        // getMeasuredHeight() hold its natural size when showAtLocation() runs.
        v.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        LogU.d("getMeasuredWidth " + v.getMeasuredWidth() + " getMeasuredHeight  " + v.getMeasuredHeight());
        setContentView(v);
        mBtnPrevStep = (ImageButton) v.findViewById(R.id.btn_pre_step);
        mBtnNextStep = (ImageButton) v.findViewById(R.id.btn_next_step);
        mImageArrow = (ImageView) v.findViewById(R.id.img_arrow);
        mTextMsg = (TextView) v.findViewById(R.id.text_msg);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        update();
        // With a transparent background drawable, only the inflated layout itself is drawn.
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    private void setListener() {
        // Taps are ignored while no listener is set. The tapped view is passed along with the
        // event code.
        mBtnNextStep.setOnClickListener(v -> {
            if(mIOnEventListener != null) {
                mIOnEventListener.onEvent(v, EVENT_CLICK_NEXT);
            }
        });

        mBtnPrevStep.setOnClickListener(v -> {
            if(mIOnEventListener != null) {
                mIOnEventListener.onEvent(v, EVENT_CLICK_PRE);
            }
        });
    }
    
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        LogU.d("showAtLocation x " + x + " y " + y);
        LogU.d("showAtLocation height " + getHeight() + " measure height " + getContentView().getMeasuredHeight());

        int height = getContentView().getMeasuredHeight();
        int width = getContentView().getMeasuredWidth();
        int screenWidth = getContentView().getContext().getResources().getDisplayMetrics().widthPixels;
        // x moves left by half the screen width that the content leaves over, and y moves up by
        // the content height, e.g. screen 1080, width 600 and height 200 at (500, 900) gives (260,
        // 700).
        super.showAtLocation(parent, gravity, x - (screenWidth - width) / 2, y - height);
    }

    public void setNextVisibility(int visibility) {
        mBtnNextStep.setVisibility(visibility);
    }
    
    public void setPreVisibility(int visibility) {
        mBtnPrevStep.setVisibility(visibility);
    }
    
    public void setMsg(String msg) {
        mTextMsg.setText(msg);
    }
    
    public void setEvnetLstener(IOnEventListener iOnEventListener) {
        this.mIOnEventListener = iOnEventListener;
    }
    
}
