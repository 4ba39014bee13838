/*
 * Shows self-timer buttons for one of two parameter ids and keeps the button selection in step
 * with the value strings exchanged through the change listener. For 20498 a value is a decimal
 * button position. For 55332 it is the delay in seconds written in hex, which timeToPosition maps
 * to a position. Each resume asks for the current value, and UpdateUIValues moves the selection to
 * the button for that position. The static getText turns a value string into the string resource
 * id of its label.
 */
package com.sydalix.qoocam.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.util.Util;

/** 时间延迟选择
 */
public class TimerPhotoFragment extends BaseParameterFragment {
    /**
     * The resource-id table, the seconds table and the button order share indexes 0 to 5: off, 2,
     * 5, 10, 30 and 60 seconds.
     */
    private static String[] mTimerListString = Util.getStringArray(R.array.array_photo_timer);
    private static int[] mTimerListResId = new int[]{R.string.str_off,
            R.string.second_2, R.string.second_5, R.string.second_10,
            R.string.second_30, R.string.second_60};
    private static int[] aTimerValueList = new int[]{0, 2, 5, 10, 30, 60};

    private Button mBtnOff = null;
    private Button mBtnTime2s = null;
    private Button mBtnTime5s = null;
    private Button mBtnTime10s = null;
    private Button mBtnTime30s = null;
    private Button mBtnTime60s = null;

    private Button mBtnSelected = null;

    public static BaseParameterFragment newInstance(int idNum) {
        TimerPhotoFragment fragment = new TimerPhotoFragment();
        Bundle args = new Bundle();
        args.putInt("id_num", idNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void UpdateUIValues(int idNum, String values) {
        if (null != values) {
            if (idNum != mIDNum) {
                return;
            }

            // Read as a decimal position for 20498; for 55332 this result is replaced below.
            int index = getIntValueOnStrValue(values);

            // The old button is cleared first so that only one button shows as selected.
            if (null != mBtnSelected) {
                mBtnSelected.setSelected(false);
            }

            switch (idNum) {
                case 55332: // value is a hex time in seconds
                    // E.g. "1e" parses to 30 and maps to position 4, the 30 s button.
                    index = getInt16Value(values);
                    index = timeToPosition(index);
                    break;
            }

            // A position outside 0 to 5 leaves mBtnSelected unchanged, so the previous button is
            // marked selected again.
            switch (index) {
                case 0:
                    mBtnSelected = mBtnOff;
                    break;
                case 1:
                    mBtnSelected = mBtnTime2s;
                    break;
                case 2:
                    mBtnSelected = mBtnTime5s;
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
            }

            if (null != mBtnSelected) {
                mBtnSelected.setSelected(true);
            }

        }
    }

    @Override
    protected int getlayoutResourceId() {
        return R.layout.fragment_timer_photo;
    }

    @Override
    protected void initView() {
        mBtnOff = (Button) mView.findViewById(R.id.btn_timer_off);
        mBtnTime2s = (Button) mView.findViewById(R.id.btn_timer_2s);
        mBtnTime5s = (Button) mView.findViewById(R.id.btn_timer_5s);
        mBtnTime10s = (Button) mView.findViewById(R.id.btn_timer_10s);
        mBtnTime30s = (Button) mView.findViewById(R.id.btn_timer_30s);
        mBtnTime60s = (Button) mView.findViewById(R.id.btn_timer_60s);
        // The 30 s and 60 s buttons are made visible only for 55332; for other ids they keep the
        // layout's visibility.
        if (mIDNum == 55332) {
            mBtnTime30s.setVisibility(View.VISIBLE);
            mBtnTime60s.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Requesting values on every resume re-syncs the selection after the fragment returns to
        // the foreground.
        if (null != mValuesChangeListener) {
            mValuesChangeListener.onInitUIValues(mIDNum);
        }
    }

    @Override
    protected void setListener() {
        // Only 20498 uses positions, and it gets listeners on four buttons. Every other id sends
        // seconds in hex, e.g. "0a" for 10 and "3c" for 60.
        if (mIDNum == 20498) {
            // values are list positions
            mBtnOff.setOnClickListener(new TimerPhotoFragment.ClickListener("0"));
            mBtnTime2s.setOnClickListener(new TimerPhotoFragment.ClickListener("1"));
            mBtnTime5s.setOnClickListener(new TimerPhotoFragment.ClickListener("2"));
            mBtnTime10s.setOnClickListener(new TimerPhotoFragment.ClickListener("3"));
        } else {
            // values are seconds in hex
            mBtnOff.setOnClickListener(new TimerPhotoFragment.ClickListener("0"));
            mBtnTime2s.setOnClickListener(new TimerPhotoFragment.ClickListener("2"));
            mBtnTime5s.setOnClickListener(new TimerPhotoFragment.ClickListener("5"));
            mBtnTime10s.setOnClickListener(new TimerPhotoFragment.ClickListener("0a"));
            mBtnTime30s.setOnClickListener(new TimerPhotoFragment.ClickListener("1e"));
            mBtnTime60s.setOnClickListener(new TimerPhotoFragment.ClickListener("3c"));
        }
    }

    /**
     * Unknown times map to position 0 (off), e.g. 7 seconds gives 0.
     */
    private static int timeToPosition(int time) {
        int i;
        for (i = 0; i < aTimerValueList.length; i++) {
            if (time == aTimerValueList[i]) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Defaults to the "off" resource for any other id or an unreadable value. The index is checked
     * against the photo-timer string array's length before the resource table is read. E.g.
     * (55332, "0a") gives 10, then position 3, then R.string.second_10; (20498, "2") gives
     * R.string.second_5.
     */
    public static int getText(int idNum, String mValues) {
        int resId = mTimerListResId[0];
        if (idNum == 20498
                || idNum == 55332) {
            int index;
            if (idNum == 55332) {
                index = getInt16Value(mValues);
                index = timeToPosition(index);
            } else {
                index = getIntValueOnStrValue(mValues);
            }

            if (index >= 0 && index < mTimerListString.length) {
                resId = mTimerListResId[index];
            }
        }

        return resId;
    }

    private static int getInt16Value(String mValues) {
        // Null, empty or unparsable hex input gives 0, which timeToPosition and the button switch
        // treat as off.
        int index = 0;
        if (null != mValues && !mValues.isEmpty()) {
            try {
                index = Integer.parseInt(mValues, 16);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return index;
    }

    private static int getIntValueOnStrValue(String mValues) {
        // Parses decimal and gives 0 on null, empty or bad input, so the off button or label is
        // chosen.
        int index = 0;
        if (null != mValues && !mValues.isEmpty()) {
            try {
                index = Integer.parseInt(mValues);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return index;
    }


    class ClickListener implements View.OnClickListener {
        String msgValue = null;

        ClickListener(String value) {
            // The value string is stored as given; it already carries the format for this
            // fragment's id.
            msgValue = value;
        }

        @Override
        public void onClick(View v) {
            if (null != mValuesChangeListener) {
                if (msgValue != null) {
                    mValuesChangeListener.onValuesChange(mIDNum, msgValue);
                }
            }
        }
    }
}
