/*
 * Panel of four fixed resolution and frame-rate buttons that reports the user's choice upward and
 * highlights the value it is told about. A click sends the button's value string to
 * mValuesChangeListener without highlighting anything; the highlight is set only in
 * UpdateUIValues, when a matching string for this fragment's ID arrives. The static getImageID and
 * getTextID map the same four strings to drawable and string resources.
 */
package com.sydalix.qoocam.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.sydalix.qoocam.R;

public class ResolutionParameterFragment extends BaseParameterFragment {
    private Button mBtn4k_30fps = null;
    private Button mBtn4k_60fps = null;
    private Button mBtn2k_100fps = null;
    private Button mBtn2k_120fps = null;
    private Button mBtnSelected = null;

    /**
     * Puts IDNum into the arguments Bundle under "id_num"; Android keeps fragment arguments across
     * recreation.
     */
    public static BaseParameterFragment newInstance(int IDNum) {
        Bundle bundle = new Bundle();
        BaseParameterFragment fragmengt = new ResolutionParameterFragment();
        bundle.putInt("id_num", IDNum);
        fragmengt.setArguments(bundle);
        return fragmengt;
    }

    @Override
    protected int getlayoutResourceId() {
        return R.layout.fragment_resolution_parameter;
    }

    @Override
    protected void initView() {
        mBtn4k_30fps = (Button) mView.findViewById(R.id.btn_4k_30);
        mBtn4k_60fps = (Button) mView.findViewById(R.id.btn_4k_60);
        mBtn2k_100fps = (Button) mView.findViewById(R.id.btn_2k_100);
        mBtn2k_120fps = (Button) mView.findViewById(R.id.btn_2k_120);
        // Runs after the buttons are looked up, so any value pushed back during this call finds
        // them in place.
        if (mValuesChangeListener != null) {
            mValuesChangeListener.onInitUIValues(mIDNum);
        }
        MyCamera camera = GlobalInfo.getInstance().getCurrentCamera();
        // In sport mode the two 1920x960 options are disabled; the other two buttons stay enabled.
        if (camera != null && camera.isSportMode()) {
            mBtn2k_100fps.setEnabled(false);
            mBtn2k_120fps.setEnabled(false);
        }
    }

    @Override
    protected void setListener() {
        // Each button sends its own fixed value string, and these must match the strings compared
        // in UpdateUIValues, getImageID and getTextID.
        mBtn4k_30fps.setOnClickListener(new ClickListener("3840x1920 30"));
        mBtn4k_60fps.setOnClickListener(new ClickListener("1920x1920 60"));
        mBtn2k_100fps.setOnClickListener(new ClickListener("1920x960 100"));
        mBtn2k_120fps.setOnClickListener(new ClickListener("1920x960 120"));
    }

    @Override
    public void UpdateUIValues(int IDNum, String StrValue) {
        // Ignores updates meant for another setting ID.
        if (StrValue == null || IDNum != mIDNum) {
            return;
        }
        // Clears the old highlight first, so an unrecognised string leaves no button selected.
        if (mBtnSelected != null) {
            mBtnSelected.setSelected(false);
            mBtnSelected = null;
        }
        if (StrValue.equals("3840x1920 30")) {
            mBtnSelected = mBtn4k_30fps;
        } else if (StrValue.equals("1920x1920 60")) {
            mBtnSelected = mBtn4k_60fps;
        } else if (StrValue.equals("1920x960 100")) {
            mBtnSelected = mBtn2k_100fps;
        } else if (StrValue.equals("1920x960 120")) {
            mBtnSelected = mBtn2k_120fps;
        }
        if (mBtnSelected != null) {
            mBtnSelected.setSelected(true);
        }
    }

    class ClickListener implements View.OnClickListener {
        String msgValue = null;

        ClickListener(String msgValue) {
            this.msgValue = msgValue;
        }

        @Override
        public void onClick(View v) {
            // Clears selection on the tapped button; highlighting waits until UpdateUIValues
            // reports the value.
            v.setSelected(false);
            if (mValuesChangeListener != null && msgValue != null) {
                mValuesChangeListener.onValuesChange(mIDNum, msgValue);
            }
        }

    }

    /**
     * The two larger formats share one drawable and the two 1920x960 ones another; other IDs, null
     * or unknown strings give 0.
     */
    public static int getImageID(int id, String mmsValue) {
        if (id == 54789 && mmsValue != null) {
            if (mmsValue.equals("3840x1920 30") || mmsValue.equals("1920x1920 60")) {
                return R.drawable.selector_btn_4k;
            } else if (mmsValue.equals("1920x960 100") || mmsValue.equals("1920x960 120")) {
                return R.drawable.selector_btn_2k;
            }
        }
        return 0;
    }

    /**
     * Maps each value string to its frame-rate text, e.g. "1920x960 100" to R.string.fps_100;
     * anything else for ID 54789, or another ID, gives 0.
     */
    public static int getTextID(int id, String mmsValue) {
        if (id == 54789) {
            if (mmsValue.equals("3840x1920 30")) {
                return R.string.fps_30;
            } else if (mmsValue.equals("1920x1920 60")) {
                return R.string.fps_60;
            } else if (mmsValue.equals("1920x960 100")) {
                return R.string.fps_100;
            } else if (mmsValue.equals("1920x960 120")) {
                return R.string.fps_120;
            }
        }
        return 0;
    }

}
