/*
 * Shows a full-width transparent popup holding a message and optional previous/next step buttons,
 * placed so its bottom edge sits at a given y. The layout is inflated and measured in the
 * constructor, and showAtLocation uses the measured size to shift the position it passes on.
 * Clicks on the two buttons go to a single IOnEventListener as EVENT_CLICK_PRE or
 * EVENT_CLICK_NEXT.
 */
package com.sydalix.qoocam.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;

public class DownArrowNoticeBox extends PopupWindow{

    /**
     * Values passed as eventId to IOnEventListener.onEvent so one listener can tell the two
     * buttons apart.
     */
    public static int EVENT_CLICK_NEXT = 1;
    public static int EVENT_CLICK_PRE = 0;
    private ImageButton mBtnPrevStep = null;
    private ImageButton mBtnNextStep = null;
    private ImageView mImageArrow = null;
    private TextView mTextMsg = null;
    private IOnEventListener mIOnEventListener = null;
    public DownArrowNoticeBox(Context context) {
        super(context);
        init(context);
        setListener();
    }

    private void init(Context context){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //动态渲染
        View popupwindowView = inflater.inflate(R.layout.pop_down_arrow_notice, null);

        //对控件大小进行测量
        popupwindowView.measure(0, 0);

        LogU.d("getMeasuredWidth "+popupwindowView.getMeasuredWidth() + " getMeasuredHeight  "+popupwindowView.getMeasuredHeight());
        // Spec 0 above is MeasureSpec.UNSPECIFIED, so the view reports its natural size;
        // showAtLocation relies on these measured values.
        setContentView(popupwindowView);
        mBtnPrevStep = (ImageButton)popupwindowView.findViewById(R.id.btn_pre_step);
        mBtnNextStep = (ImageButton)popupwindowView.findViewById(R.id.btn_next_step);
        mImageArrow = (ImageView)popupwindowView.findViewById(R.id.img_arrow);
        mTextMsg = (TextView)popupwindowView.findViewById(R.id.text_msg);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.update();
        // Colour 0x0 is fully transparent, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0x0);
        this.setBackgroundDrawable(dw);

    }

    private void setListener(){
        mBtnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setEvnetLstener is called are ignored.
                if(mIOnEventListener != null){
                    mIOnEventListener.onEvent(v, EVENT_CLICK_NEXT);
                }
            }
        });

        mBtnPrevStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIOnEventListener != null){
                    mIOnEventListener.onEvent(v, EVENT_CLICK_PRE);
                }
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        LogU.d("showAtLocation x "+x + " y "+y);
        LogU.d("showAtLocation height "+this.getHeight() + " measure height "+this.getContentView().getMeasuredHeight());
        // place the popup above y, horizontally centred around x
        int popupHeight = this.getContentView().getMeasuredHeight();
        int popupWidth = this.getContentView().getMeasuredWidth();
        int screenWidth = this.getContentView().getContext().getResources().getDisplayMetrics().widthPixels;
        // Worked example: screen 1080 px wide, popup measured 600 x 200, called with x=500, y=900
        // gives xoff=(1080-600)/2=240, so the popup is placed at x=260, y=700, with its bottom
        // edge at 900.
        int xoff = (screenWidth - popupWidth)/2;
        super.showAtLocation(parent, gravity, x-xoff, y-popupHeight  );
    }

    public void  setNextVisibility(int visibility){
        mBtnNextStep.setVisibility(visibility);
    }


    public void  setPreVisibility(int visibility){
        mBtnPrevStep.setVisibility(visibility);
    }

    public void setMsg(String msg){
        mTextMsg.setText(msg);
    }

    public interface IOnEventListener{
        void onEvent(View v, int eventId);
    }

    public void setEvnetLstener(IOnEventListener listener){
        mIOnEventListener = listener;
    }



}
