/*
 * Shows a scroll picker of interval labels for one of three parameter ids and converts between
 * picker positions and the value strings sent for that id. Two static tables hold the labels and
 * the matching numbers at the same index. initListData loads the pair for an id, so every instance
 * and the static getText share them. On selection the number is encoded in that id's format and
 * passed to the change listener. UpdateUIValues and getText decode a value string and look up its
 * row.
 */
package com.sydalix.qoocam.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.customview.ScrollPickerView;
import com.sydalix.qoocam.view.customview.StringScrollPicker;

import java.util.ArrayList;
import java.util.Arrays;

/** 获取时间参数
 */
public class TimeParameterFragment extends BaseParameterFragment {
    /**
     * These initial tables are the 49153 set; they stay active until initListData loads another
     * id.
     */
    private static String[] IntervalListString = Util.getStringArray(R.array.array_timelapse_video);
    private static int[] TimeParameterListInt =  new int[]{1, 2, 5, 10, 30, 60, 120, 300};

    private StringScrollPicker mStringScrollPicker = null;


    public static BaseParameterFragment newInstance(int idNum) {
        TimeParameterFragment fragment = new TimeParameterFragment();
        Bundle args = new Bundle();
        args.putInt("id_num", idNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getlayoutResourceId() {
        return R.layout.fragment_scroll_parameter;
    }

    @Override
    protected void initView() {
        // The picker has to be found before initData fills it. The initial-values request is made
        // afterwards, so a reply through UpdateUIValues finds the rows already loaded.
        mStringScrollPicker = (StringScrollPicker) mView.findViewById(R.id.scroll_parameter_value);

        initData();

        if (null != mValuesChangeListener) {
            mValuesChangeListener.onInitUIValues(mIDNum);
        }

    }

    private void initData() {
        initListData(mIDNum);
        if (null != IntervalListString) {
            // The picker receives a new list built from the label array, so it holds its own copy
            // of the labels.
            mStringScrollPicker.setData(new ArrayList<String>(Arrays.asList(IntervalListString)));
        }

    }

    /**
     * Also called from the static getText, which puts the previous tables back once the label text
     * has been built.
     */
    private static void initListData(int idNum){
        // An id that is not listed leaves whichever tables were loaded last.
        switch (idNum) {
            case 49153: // time-lapse recording interval
                IntervalListString = Util.getStringArray(R.array.array_timelapse_video);
                TimeParameterListInt = new int[]{1, 2, 5, 10, 30, 60, 120, 300};
                break;

            case 55302: // time-lapse photo interval
                IntervalListString = Util.getStringArray(R.array.array_timelapse_photo);
                TimeParameterListInt = new int[]{5, 10, 30, 60, 120, 300};
                break;

            case 55330: // hyperlapse
                IntervalListString = Util.getStringArray(R.array.array_hyperlapse);
                TimeParameterListInt = new int[]{1, 2, 3, 5, 6, 10, 15};
                break;

        }
    }

    @Override
    protected void setListener() {
        mStringScrollPicker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView scrollPickerView, int position, boolean isClick) {
                // Encoding per id: 49153 sends the decimal number, e.g. position 3 gives "10".
                // 55302 adds Integer.MAX_VALUE, e.g. position 0 gives "5,2147483647". 55330 sends
                // hex, e.g. position 6 gives 15, which becomes "f". Any other id sends an empty
                // string.
                String msgValue = "";
                switch (mIDNum) {
                    case 49153:
                        int selectValue = TimeParameterListInt[position];
                        msgValue = String.valueOf(selectValue);
                        break;

                    case 55302:
                        int val = TimeParameterListInt[position];
                        msgValue = String.format("%d,%d", val, Integer.MAX_VALUE);
                        break;

                    case 55330:
                        val = TimeParameterListInt[position];
                        msgValue = Integer.toHexString(val);
                        break;

                }
                if (null != mValuesChangeListener) {
                    if (msgValue != null) {
                        mValuesChangeListener.onValuesChange(mIDNum, msgValue);
                    }
                }

                // block touch briefly after each selection
                mStringScrollPicker.setDisallowTouch(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mStringScrollPicker.setDisallowTouch(false);
                    }
                }, 500);
            }
        });
    }

    @Override
    public void UpdateUIValues(int idNum, String values) {
        if (null != values) {
            if (idNum != mIDNum) {
                return;
            }

            // If the decoded value is not in the table, the picker falls back to row 0.
            int index = 0;
            // For 55302, "30,2147483647" decodes to 30, which matches index 2.
            int value = getIntValueOnStrValue(values, idNum);

            switch (mIDNum) {
                case 49153:
                case 55302:
                case 55330:
                    for (int i = 0; i < TimeParameterListInt.length; i++) {
                        if (value == TimeParameterListInt[i]) {
                            index = i;
                            break;
                        }
                    }
                    break;

            }

            mStringScrollPicker.setSelectedPosition(index);
        }
    }

    /**
     * Returns the label for a value string, or null when the id is not one of the three or the
     * value is null. An unmatched value yields the first label.
     */
    public static String getText(int idNum, String mValues) {
        if (idNum == 55302
            || idNum == 49153
            || idNum == 55330) {
            if (null != mValues) {
                int index = 0;
                int value = getIntValueOnStrValue(mValues, idNum);

                // The shared tables are swapped to idNum's set for this lookup and put back before
                // returning, so a live picker keeps its own rows.
                String[] savedStrings = IntervalListString;
                int[] savedInts = TimeParameterListInt;
                initListData(idNum);

                switch (idNum) {
                    case 49153:
                    case 55302:
                    case 55330:
                        for (int i = 0; i < TimeParameterListInt.length; i++) {
                            if (value == TimeParameterListInt[i]) {
                                index = i;
                                break;
                            }
                        }
                        break;
                    default:
                        index = -1;
                        break;
                }

                String text = null;
                if (index >= 0 && index < IntervalListString.length) {
                    text = IntervalListString[index];
                }
                IntervalListString = savedStrings;
                TimeParameterListInt = savedInts;
                return text;

            }
        }

        return null;
    }

    // values may be "a,b"; only the first part is parsed, as hex for hyperlapse
    private static int getIntValueOnStrValue(String mValues, int mIDNum) {
        // Only the part before the first comma is parsed, in hex for 55330, e.g. "0f" gives 15.
        // Empty, null or unparsable input gives 0. No table holds 0, so lookups on such input land
        // on index 0.
        int value = 0;
        if (null != mValues && !mValues.isEmpty()) {
            try {
                String[] values = null;

                values = mValues.split(",");

                if (null != values && values.length > 0) {
                    mValues = values[0];
                }
                if (mIDNum == 55330) {
                    value = Integer.parseInt(mValues, 16);
                } else {
                    value = Integer.parseInt(mValues);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Sends a fixed value on click. It is passed unchanged for 49153; for other ids it is suffixed
     * with ",2147483647", in the same shape setListener uses for 55302.
     */
    class ClickListener implements View.OnClickListener {
        String msgValue = null;

        ClickListener(String value) {
            if (mIDNum == 49153) {
                msgValue = value;
            }else {
                msgValue = String.format("%s,%d", value, Integer.MAX_VALUE);
            }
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
