/*
 * Shows up to six timer buttons for a camera property and sends the matching setting value when
 * one is tapped. initView binds the buttons and loads the property's parameter list from the
 * current camera. setListener then gives each button the setting value at its position in that
 * list. UpdateUIValues highlights the button whose index matches a value from the camera. onResume
 * asks the listener for the current value each time the fragment resumes, which drives that
 * highlight. The static getText maps a setting value to a string resource id for display
 * elsewhere.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.camera.CameraParameterUtil;

public class TimerPhotoFragment extends BaseParameterFragment {

    private static String[] mTimerListString = Util.getStringArray(R.array.array_photo_timer);
    /**
     * Resource ids in button order, off through 60 s, so index 0 to 5 matches the parameter list
     * positions.
     */
    private static int[] mTimerListResId = {R.string.str_off, R.string.second_2, R.string.second_5,
            R.string.second_10, R.string.second_30, R.string.second_60};

    private Button mBtnOff = null;
    private Button mBtnTime2s = null;
    private Button mBtnTime5s = null;
    private Button mBtnTime10s = null;
    private Button mBtnTime30s = null;
    private Button mBtnTime60s = null;
    /**
     * The highlighted button, or null until an update matches an index from 0 to 5.
     */
    private Button mBtnSelected = null;

    public static BaseParameterFragment newInstance(int idNum) {
        BaseParameterFragment fragment = new TimerPhotoFragment();
        Bundle args = new Bundle();
        args.putInt("id_num", idNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void UpdateUIValues(int propertyId, String value) {
        if (value == null || propertyId != mIDNum) {
            return;
        }
        if (mBtnSelected != null) {
            mBtnSelected.setSelected(false);
        }
        // Index 0 to 5 selects the button in the same position as mTimerListResId.
        int index = getIndexByParameterInSetting(value);
        switch (index) {
            case 0:
                mBtnSelected = mBtnOff;
                break;
            case 1:
                mBtnSelected = mBtnTime2s;
                break;
            case 2:
                mBtnSelected =mBtnTime5s;
                break;
            case 3:
                mBtnSelected = mBtnTime10s;
                break;
            case 4:
                mBtnSelected = mBtnTime30s;
                break;
            case 5:
                mBtnSelected = mBtnTime60s;
                break;
            // For an unknown index mBtnSelected still points at the previous button, so the block
            // below selects it again and the old highlight stays.
            default:
                break;
        }
        if (mBtnSelected != null) {
            mBtnSelected.setSelected(true);
        }
    }

    @Override
    protected int getlayoutResourceId() {
        return R.layout.fragment_timer_photo;
    }

    @Override
    protected void initView() {
        mBtnOff = mView.findViewById(R.id.btn_timer_off);
        mBtnTime2s = mView.findViewById(R.id.btn_timer_2s);
        mBtnTime5s = mView.findViewById(R.id.btn_timer_5s);
        mBtnTime10s = mView.findViewById(R.id.btn_timer_10s);
        mBtnTime30s = mView.findViewById(R.id.btn_timer_30s);
        mBtnTime60s = mView.findViewById(R.id.btn_timer_60s);

        // Only 55332 shows the 30 s and 60 s buttons; every other id leaves them at the layout's
        // default visibility.
        if (mIDNum == 55332) {
            mBtnTime30s.setVisibility(View.VISIBLE);
            mBtnTime60s.setVisibility(View.VISIBLE);
        }
        initData();
    }

    private void initData() {
        mListParameterInfo = CameraManager.getInstance().getCamera().getParameterListByPropertyId(mIDNum);
    }

    @Override
    public void onResume() {
        // The request runs on every resume, not only at creation, so the highlight catches up with
        // changes made while the fragment was hidden.
        super.onResume();
        if (mValuesChangeListener != null)
            mValuesChangeListener.onInitUIValues(mIDNum);
    }

    @Override
    protected void setListener() {
        // Needs mListParameterInfo already filled by initData, with at least four entries for
        // 20498 and six for any other id; a shorter list throws IndexOutOfBoundsException and a
        // null list throws NullPointerException.
        if (mIDNum == 20498) {
            mBtnOff.setOnClickListener(new ClickListener(mListParameterInfo.get(0).parameterInSetting));
            mBtnTime2s.setOnClickListener(new ClickListener(mListParameterInfo.get(1).parameterInSetting));
            mBtnTime5s.setOnClickListener(new ClickListener(mListParameterInfo.get(2).parameterInSetting));
            mBtnTime10s.setOnClickListener(new ClickListener(mListParameterInfo.get(3).parameterInSetting));
        } else {
            mBtnOff.setOnClickListener(new ClickListener(mListParameterInfo.get(0).parameterInSetting));
            mBtnTime2s.setOnClickListener(new ClickListener(mListParameterInfo.get(1).parameterInSetting));
            mBtnTime5s.setOnClickListener(new ClickListener(mListParameterInfo.get(2).parameterInSetting));
            mBtnTime10s.setOnClickListener(new ClickListener(mListParameterInfo.get(3).parameterInSetting));
            mBtnTime30s.setOnClickListener(new ClickListener(mListParameterInfo.get(4).parameterInSetting));
            mBtnTime60s.setOnClickListener(new ClickListener(mListParameterInfo.get(5).parameterInSetting));
        }
    }

    /**
     * Falls back to the Off text for other ids or values with no matching index. Example: if the
     * value maps to index 2, the result is R.string.second_5.
     */
    public static int getText(int propertyId, String value) {
        int resId = mTimerListResId[0];
        if (propertyId == 20498
                || propertyId == 55332) {
            int index = CameraParameterUtil.getIndexByInSetting(propertyId, value);
            if (index >= 0 && index < mTimerListString.length) {
                resId = mTimerListResId[index];
            }
        }
        return resId;
    }

    /**
     * Holds the setting value fixed when the listener is built, so a tap always sends that string
     * even if mListParameterInfo is replaced later. A null value makes the tap send nothing.
     */
    class ClickListener implements View.OnClickListener{
        String msgValue;

        ClickListener(String value) {
            this.msgValue = value;
        }

        @Override
        public void onClick(View v) {
            if (mValuesChangeListener != null && msgValue != null) {
                mValuesChangeListener.onValuesChange(mIDNum, msgValue);
            }
        }
    }

    /**
     * Parses s as hexadecimal, for example "1A" gives 26. Null, empty or unparsable input gives 0.
     */
    private static int getInt16Value(String s) {
        if (s == null || s.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(s, 16);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Parses a decimal string, for example "30" gives 30. Null, empty or unparsable input gives 0,
     * so 0 cannot be told apart from a failure.
     */
    private static int getIntValueOnStrValue(String strValue) {
        if (strValue == null || strValue.isEmpty()) {
            return 0;
        }
        int value = 0;
        try {
            value = Integer.parseInt(strValue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
        return value;
    }
}
