/*
 * Shows a submenu with a start/stop button for smart tracking and a back button. mIsStart holds
 * the toggle state: a click flips it, reports the new state through ISmartTrackCallBack, then
 * redraws the button. resetSmartTrack and setSmartTrackState change the state from outside without
 * calling the callback. The callback is set separately, and clicks still flip the state while it
 * is unset.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

public class SmartTrackSubMenuFragment extends Fragment {

    private Button mBtnBack = null;
    private Button mBtnSmartTrackSwitch = null;
    /**
     * May be set before the view exists; the redraw skips while the button is null, and initView
     * applies the stored state once the view is built.
     */
    private boolean mIsStart = false;
    private ISmartTrackCallBack mSmartTrackCallBack = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_smart_track_sub_menu, container, false);
        initView(v);
        setListener();
        return v;
    }

    private void initView(View view) {
        mBtnBack = view.findViewById(R.id.smart_track_back);
        mBtnSmartTrackSwitch = view.findViewById(R.id.smart_track_switch);

        //set smart track button display state
        setSmartTrackUIState();
    }

    private void setListener() {

        //set smart track button click event
        mBtnSmartTrackSwitch.setOnClickListener(v -> {
            // State flips first so the callback and the redraw both see the new value.
            mIsStart = !mIsStart;
            if (mSmartTrackCallBack != null) {
                if (mIsStart) {
                    mSmartTrackCallBack.smartTrackStart();
                } else {
                    mSmartTrackCallBack.samrtTrackStop();
                }
            }
            setSmartTrackUIState();
        });

        //click back event
        mBtnBack.setOnClickListener(v -> {
            if (mSmartTrackCallBack != null) {
                mSmartTrackCallBack.smartTrackBack();
            }
        });
    }

    /**
     * Updates only the UI state; no stop callback is sent.
     */
    public void resetSmartTrack() {
        mIsStart = false;
        setSmartTrackUIState();
    }

    public void setSmartTrackState(boolean isStart){
        mIsStart = isStart;
        setSmartTrackUIState();
    }

    /**
     * Running state shows the stop label on oval_btn_background, while idle shows the start label
     * on oval_btn_sel_background.
     */
    private void setSmartTrackUIState() {
        if(mBtnSmartTrackSwitch != null) {
            if (mIsStart) {
                mBtnSmartTrackSwitch.setBackgroundResource(R.drawable.oval_btn_background);
                mBtnSmartTrackSwitch.setText(Util.getStringById(R.string.smart_tracl_stop));
            } else {
                mBtnSmartTrackSwitch.setBackgroundResource(R.drawable.oval_btn_sel_background);
                mBtnSmartTrackSwitch.setText(Util.getStringById(R.string.smart_track_start));
            }
        }
    }

    public void setSmartTrackCallBack(ISmartTrackCallBack smartTrackCallBack) {
        mSmartTrackCallBack = smartTrackCallBack;
    }

    public interface ISmartTrackCallBack {
        void smartTrackStart();

        void samrtTrackStop();

        void smartTrackBack();
    }
}
