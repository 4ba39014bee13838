/*
 * Scroll-picker panel for two list-valued settings: 55322 shows strings from
 * R.array.array_shutter_time, 55323 shows ISO values. Picker positions travel as hexadecimal
 * strings: onSelected sends Integer.toHexString(position) and UpdateUIValues parses it back. For
 * 55322 the visible list is chosen by initDatas from the mode, value string and index last passed
 * to setFPSRange. Every such list is a leading slice of mStrLongEXPTime, so a position names the
 * same entry whichever list is shown, which getValue and setFPSRange rely on.
 */
package com.sydalix.qoocam.view.fragment;

import android.os.Bundle;
import android.os.Handler;

import com.lannotix.sbcapp.SdkApi.VersionManager;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.customview.ScrollPickerView;
import com.sydalix.qoocam.view.customview.StringScrollPicker;

import java.util.ArrayList;
import java.util.Arrays;

public class ScrollParameterFragment extends BaseParameterFragment {
    /**
     * Full list; the shorter arrays below are its first 39, 24, 21, 19 and 18 entries.
     */
    private static String[] mStrLongEXPTime = Util.getStringArray(R.array.array_shutter_time);
    private static String[] mStrISO = {"100", "200", "400", "800", "1600", "3200"};
    private static String[] mStrEXPTime = Arrays.copyOfRange(mStrLongEXPTime, 0, 39);
    private static String[] mStrEXPTime30 = Arrays.copyOfRange(mStrLongEXPTime, 0, 24);
    private static String[] mStrEXPTime60 = Arrays.copyOfRange(mStrLongEXPTime, 0, 21);
    private static String[] mStrEXPTime100 = Arrays.copyOfRange(mStrLongEXPTime, 0, 19);
    private static String[] mStrEXPTime120 = Arrays.copyOfRange(mStrLongEXPTime, 0, 18);
    private StringScrollPicker mStringScrollPicker = null;
    /**
     * Mode used by initDatas; -1 matches none of its cases, so the 55322 picker gets no data until
     * setFPSRange supplies a mode.
     */
    private int mUIMode = -1;
    private String mFPS = "3840x1920 30";
    private int mIndex = 0;

    public static BaseParameterFragment newInstance(int IDNum) {
        Bundle bundle = new Bundle();
        BaseParameterFragment fragmengt = new ScrollParameterFragment();
        bundle.putInt("id_num", IDNum);
        fragmengt.setArguments(bundle);
        return fragmengt;
    }

    @Override
    protected int getlayoutResourceId() {
        return R.layout.fragment_scroll_parameter;
    }

    @Override
    protected void initView() {
        mStringScrollPicker = (StringScrollPicker) mView.findViewById(R.id.scroll_parameter_value);
        String[] list = null;
        switch (mIDNum) {
            case 55322:
                list = initDatas();
                break;
            case 55323:
                list = mStrISO;
                break;
            default:
                break;
        }
        // A null list, from an unknown ID or unmatched mode, leaves the picker's data as it was.
        if (list != null) {
            mStringScrollPicker.setData(new ArrayList<String>(Arrays.asList(list)));
        }
        if (mValuesChangeListener != null) {
            mValuesChangeListener.onInitUIValues(mIDNum);
        }
        // Reapplies the last stored mode, value string and index now that the picker exists.
        setFPSRange(mIDNum, mUIMode, mFPS, mIndex);
    }

    @Override
    protected void setListener() {
        mStringScrollPicker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {

            @Override
            public void onSelected(ScrollPickerView view, int position, boolean fromUser) {
                // Position 26 becomes "1a"; the receiver must read it as hex.
                String strValue = Integer.toHexString(position);
                if (mValuesChangeListener != null && strValue != null) {
                    mValuesChangeListener.onValuesChange(mIDNum, strValue);
                }
                // Blocks touch for 500 ms after each selection; the no-argument Handler posts the
                // re-enable to the current thread's looper.
                mStringScrollPicker.setDisallowTouch(true);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    public void run() {
                        mStringScrollPicker.setDisallowTouch(false);
                    }
                }, 500);
            }

        });
    }

    @Override
    public void UpdateUIValues(int IDNum, String StrValue) {
        if (StrValue == null || IDNum != mIDNum) {
            return;
        }
        // Hex string back to position, e.g. "1a" to 26; non-hex text throws NumberFormatException.
        int intValue = Integer.parseInt(StrValue, 16);
        mStringScrollPicker.setSelectedPosition(intValue);
    }

    /**
     * Static lookup from a hex position to display text; 55322 always reads the full list, which
     * works because every shown list is a leading slice of it. Out-of-range positions and other
     * IDs give null.
     */
    public static String getValue(int IDNum, String StrValue) {
        int inValue = Integer.parseInt(StrValue, 16);
        switch (IDNum) {
            case 55322:
                if (inValue >= 0 && inValue < mStrLongEXPTime.length) {
                    return mStrLongEXPTime[inValue];
                }
                break;
            case 55323:
                if (inValue >= 0 && inValue < mStrISO.length) {
                    return mStrISO[inValue];
                }
                break;
        }
        return null;
    }

    /**
     * Mode 0 picks the full list or 39 entries by VersionManager.mIsLongEXP; mode 1 picks by value
     * string, e.g. "1920x960 120" gives 18 entries; mode 2 picks by the time-lapse shoot mode from
     * GlobalSetting; mode 3 picks 39 or 24 entries. Any unmatched case returns null.
     */
    private String[] initDatas() {
        String[] res = null;
        switch (mUIMode) {
            case 0:
                res = VersionManager.mIsLongEXP ? mStrLongEXPTime : mStrEXPTime;
                break;
            case 1:
                if ("3840x1920 30".equals(mFPS)) {
                    res = mStrEXPTime30;
                } else if ("1920x1920 60".equals(mFPS)) {
                    res = mStrEXPTime60;
                } else if ("1920x960 100".equals(mFPS)) {
                    res = mStrEXPTime100;
                } else if ("1920x960 120".equals(mFPS)) {
                    res = mStrEXPTime120;
                }
                break;
            case 2:
                int mode = GlobalSetting.getInstance().getCurTimeLapseShootMode();
                switch (mode) {
                    case 0:
                        res = VersionManager.mIsLongEXP ? mStrLongEXPTime : mStrEXPTime;
                        break;
                    case 1:
                        res = mStrEXPTime;
                        break;
                    case 2:
                        res = mStrEXPTime30;
                        break;
                }
                break;
            case 3:
                res = VersionManager.mIsLongEXP ? mStrEXPTime : mStrEXPTime30;
                break;
        }
        return res;
    }

    /**
     * Records mode, value string and index; for this fragment's own 55322 picker it reloads the
     * list and returns the full-list entry at the shown position, otherwise it returns the
     * full-list entry at the index clamped to that list's bounds.
     */
    public String setFPSRange(int IDNum, int mode, String fps, int index) {
        mUIMode = mode;
        mFPS = fps;
        mIndex = index;
        if (mFPS != null) {
            if (IDNum == 55322) {
                if (IDNum == mIDNum) {
                    String[] res = initDatas();
                    if (res != null) {
                        mStringScrollPicker.setData(new ArrayList<String>(Arrays.asList(res)));
                        // clamp only the displayed position; the stored index is kept as given
                        int position = index;
                        // Example: index 30 with an 18-entry list shows position 17.
                        if (position >= res.length) {
                            position = res.length - 1;
                        }
                        if (position < 0) {
                            position = 0;
                        }
                        mStringScrollPicker.setSelectedPosition(position);
                        // Indexing the full list with the picker position matches the shown entry
                        // because res is a leading slice of it.
                        return mStrLongEXPTime[mStringScrollPicker.getSelectedPosition()];
                    }
                }
            }
        }
        // Here the stored index itself is clamped, e.g. -3 becomes 0, keeping the lookup in range.
        if (mIndex >= mStrLongEXPTime.length) {
            mIndex = mStrLongEXPTime.length - 1;
        }
        if (mIndex < 0) {
            mIndex = 0;
        }
        return mStrLongEXPTime[mIndex];
    }

}
