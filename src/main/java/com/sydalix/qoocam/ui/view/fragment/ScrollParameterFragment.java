/*
 * Scroll picker for one camera property, filled from the camera's preview strings for 55322 or
 * 55323. A successful pick sends the matching setting string to mValuesChangeListener and blocks
 * touch for 500 ms. UpdateUIValues moves the picker to a value reported back. setFPSRange reloads
 * the 55322 list and selects a clamped index, and the arguments it last received are replayed at
 * the end of initView.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.os.Handler;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.ui.view.customview.ScrollPickerView;
import com.sydalix.qoocam.ui.view.customview.StringScrollPicker;

import java.util.ArrayList;
import java.util.Arrays;

public class ScrollParameterFragment extends BaseParameterFragment {
    /**
     * Static, so the list that initData writes for 55323 replaces these defaults for every
     * instance of this class.
     */
    private static String[] mStrISO = {"100", "200", "400", "800", "1600", "3200"};
    private StringScrollPicker mStringScrollPicker = null;

    /**
     * Last arguments passed to setFPSRange. They are stored before its early returns, so initView
     * can replay them.
     */
    private int mUIMode = 0;
    private String mFPS = "30fps_4k";
    private int mIndex = 0;


    /**
     * create an instance of the fragment using ID
     */
    public static BaseParameterFragment newInstance(int propertyID){
        BaseParameterFragment fragment = new ScrollParameterFragment();
        Bundle args = new Bundle();
        args.putInt("id_num", propertyID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getlayoutResourceId(){
        return R.layout.fragment_scroll_parameter;
    }

    @Override
    protected void initView(){
        mStringScrollPicker = (StringScrollPicker) mView.findViewById(R.id.scroll_parameter_value);
        // Runs before the switch so that 55323 picks up the list initData just stored in mStrISO.
        // Any other ID leaves the picker without data here.
        initData();

        String[] strValues = null;
        switch (mIDNum){
            case 55322:
                strValues = initEXPTime();
                break;
            case 55323:
                strValues = mStrISO;
                break;
        }

        if(strValues != null) {
            mStringScrollPicker.setData(new ArrayList<String>(Arrays.asList(strValues)));
        }

        if(mValuesChangeListener != null){
            mValuesChangeListener.onInitUIValues(mIDNum);
        }

        setFPSRange(mIDNum, mUIMode, mFPS, mIndex);
    }

    private void initData(){
        mListParameterInfo = CameraManager.getInstance().getCamera().getParameterListByPropertyId(mIDNum);

        if(mListParameterInfo != null) {
            switch (mIDNum) {
                case 55323:
                    mStrISO = getListParameterInPreview();
                    break;
            }
        }
    }

    @Override
    protected void setListener(){
        mStringScrollPicker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView scrollPickerView, int selectPosition, boolean success) {
                if(success){
                    // The picker position is used as an index into mListParameterInfo, so the
                    // picker's entries must be in the same order as that list.
                    String msg = mListParameterInfo != null ? mListParameterInfo.get(selectPosition).parameterInSetting : null;
                    if(mValuesChangeListener != null && msg != null){
                        mValuesChangeListener.onValuesChange(mIDNum, msg);
                    }

                    // Touch stays blocked for 500 ms after each successful pick, through a Handler
                    // on the calling thread's looper.
                    mStringScrollPicker.setDisallowTouch(true);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mStringScrollPicker.setDisallowTouch(false);
                        }
                    }, 500);
                }
            }
        });
    }

    @Override
    public void UpdateUIValues(int id, String aUIParameter) {
        if(aUIParameter == null){
            return;
        }

        if(id == mIDNum){
            int index = getIndexByParameterInSetting(aUIParameter);
            mStringScrollPicker.setSelectedPositionWithNotify(index, true);
        }
    }

    private String[] initEXPTime(){
        return getListParameterInPreview();
    }

    public String setFPSRange(int id, int modeType, String aUIfps, int indexFPS) {
        mUIMode = modeType;
        mFPS = aUIfps;
        mIndex = indexFPS;

        // Proceeds only when id and this fragment's ID are both 55322 and aUIfps is non-null;
        // otherwise it returns an empty string.
        if(aUIfps == null || id != 55322 || id != mIDNum){
            return "";
        }

        String[] strValues = initEXPTime();
        if(strValues != null){
            mStringScrollPicker.setData(new ArrayList<String>(Arrays.asList(strValues)));
            // Clamps the index into the list: with five entries, 7 becomes 4 and -2 becomes 0. The
            // preview string at the clamped index is returned.
            if(indexFPS >= strValues.length){
                indexFPS = strValues.length - 1;
            }

            if(indexFPS < 0){
                indexFPS = 0;
            }

            mStringScrollPicker.setSelectedPositionWithNotify(indexFPS, true);
            return strValues[indexFPS];
        }
        return "";
    }
}
