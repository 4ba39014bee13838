/*
 * Reads and writes the camera's time-lapse settings through CameraProperties. Interval choices are
 * positions in a fixed table of seconds, and the "none" position 0 is always turned into position
 * 1. Reads therefore return 1 to 6, and writes send an interval of 5 to 300 seconds.
 * mCurIntervalIndex carries the position from a read or a setter call to setTimeLapseInterval.
 */
package com.sydalix.qoocam.module.camera;

import com.lannotix.sbcapp.SdkApi.CameraProperties;

import java.util.Locale;

public class TimeLapseManager {
    private CameraProperties cameraProperty;
    private String[] IntervalListString = null;
    private int[] IntervalListInt = {0, 5, 10, 30, 60, 120, 300};
    // NONE，  5S，10S, 30S，1MIN，2MIN，5MIN，
    private int mCurIntervalIndex = -1;

    public TimeLapseManager() {
        cameraProperty = CameraProperties.getInstance();
    }

    public int getTimeLapseCount() {
        // Property 55317 is read as hexadecimal, so "1a" gives 26; null or unparsable text gives
        // 0.
        String string = CameraProperties.getInstance().getCurrentStringPropertyValue(55317);
        int curCount = 0;
        try {
            curCount = Integer.parseInt(string, 16);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return curCount;
    }

    public int getCurTimeLapseIndex() {
        //读出的数据形如 5,2147483647：逗号前是间隔秒数，后面的次数直接忽略

        String string = CameraProperties.getInstance().getCurrentStringPropertyValue(55302);

        //属性不存在时为 null
        if (string == null) {
            // A missing property falls back to position 1, the 5 s entry, without updating
            // mCurIntervalIndex.
            return 1;
        }

        int curCount = 0;
        try {
            String[] values = string.split(",");
            String second = string;
            if (values != null && values.length > 0) {
                second = values[0];
            }
            // A value such as "30,2147483647" parses to 30; an unparsable one leaves 0.
            curCount = Integer.parseInt(second);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        int curIndex = 0;
        // A value not in the table, such as 45, leaves index 0, which the next step raises to 1.
        for (int index = 0; index < IntervalListInt.length; index++) {
            if (curCount == IntervalListInt[index]) {
                curIndex = index;
                break;
            }
        }

        mCurIntervalIndex = curIndex;
        if (mCurIntervalIndex == 0) {
            mCurIntervalIndex = 1;
        }

        return mCurIntervalIndex;
    }

    public int getCurTimeLapseInterval() {
        getCurTimeLapseIndex();
        // Covers a missing property, when mCurIntervalIndex still holds -1 or an earlier
        // out-of-range setter value; in that case 5 is returned.
        if (mCurIntervalIndex <= 0 || mCurIntervalIndex >= IntervalListInt.length) {
            return 5;
        }
        return IntervalListInt[mCurIntervalIndex];
    }

    ;

    public boolean setTimeLapaseIntervalByPosition(int position) {
        // Stores the position before it is validated, so an out-of-range value stays in
        // mCurIntervalIndex after setTimeLapseInterval rejects it.
        mCurIntervalIndex = position;
        return setTimeLapseInterval();
    }

    public boolean setTimeLapseInterval() {
        if (mCurIntervalIndex < 0 || mCurIntervalIndex >= IntervalListInt.length) {
            return false;
        }

        if (mCurIntervalIndex == 0) {
            mCurIntervalIndex = 1;
        }
        // Writes "seconds,Integer.MAX_VALUE", so position 4 gives "60,2147483647"; Locale.ROOT
        // keeps the digits ASCII.
        String final_parameter = String.format(Locale.ROOT, "%d,%d", IntervalListInt[mCurIntervalIndex], Integer.MAX_VALUE);
        boolean isOK = CameraProperties.getInstance().setStringPropertyValue(55302, final_parameter);
        return isOK;
    }

    ;
}
