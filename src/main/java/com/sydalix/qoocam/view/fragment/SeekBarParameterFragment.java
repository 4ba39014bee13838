/*
 * Seek-bar panel for three numeric settings that converts between bar progress, the hexadecimal
 * value string exchanged with mValuesChangeListener, and the text shown beside the bar. Dragging
 * updates the text live through onProgressChanged but reports a value only when the touch ends;
 * the reset button reports a fixed default. The bar and text follow a reported value only when
 * UpdateUIValues is called with this fragment's ID.
 */
package com.sydalix.qoocam.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydalix.qoocam.R;

public class SeekBarParameterFragment extends BaseParameterFragment {
    /**
     * Offsets: for 55320, progress p means the value (p+28)*100; for 55321, progress p is shown as
     * p-32.
     */
    private static int offcenterWB = 28;
    private static int offcenterTone = -32;

    /**
     * Thirteen labels indexed directly by 55325 progress 0 to 12.
     */
    private static String[] mStrEV = new String[]{"-2.0", "-1.7", "-1.3",
            "-1.0", "-0.7", "-0.3", "0", "0.3", "0.7", "1.0", "1.3", "1.7",
            "2.0"};
    private TextView mTextValue = null;
    private SeekBar mSeekBar = null;
    private ImageButton mBtnReset = null;

    public static BaseParameterFragment newInstance(int IDNum) {
        Bundle bundle = new Bundle();
        BaseParameterFragment fragmengt = new SeekBarParameterFragment();
        bundle.putInt("id_num", IDNum);
        fragmengt.setArguments(bundle);
        return fragmengt;
    }

    @Override
    protected int getlayoutResourceId() {
        return R.layout.fragment_seekbar_parameter;
    }

    @Override
    protected void initView() {
        mTextValue = (TextView) mView.findViewById(R.id.text_value);
        mSeekBar = (SeekBar) mView.findViewById(R.id.seekbar_parameter);
        mBtnReset = (ImageButton) mView.findViewById(R.id.btn_reset);
        // Bar ranges: 55320 spans 0..47 (2800 to 7500), 55321 spans 0..64 (shown -32 to 32), 55325
        // spans 0..12; any other ID keeps 100.
        int max = 100;
        switch (mIDNum) {
            case 55320:
                max = 47;
                break;
            case 55321:
                max = 64;
                break;
            case 55325:
                max = 12;
                break;
        }
        mSeekBar.setMax(max);
        if (mValuesChangeListener != null) {
            mValuesChangeListener.onInitUIValues(mIDNum);
        }
    }

    @Override
    protected void setListener() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the position at release is reported, so a whole drag sends one value.
                int progress = mSeekBar.getProgress();
                setUIChangedValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                String valueText = ProgressToStrText(mIDNum, progress);
                mTextValue.setText(valueText);
            }
        });
        mBtnReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Defaults: 55320 gets 50-28=22, meaning 5000; 55321 gets 32, shown as 0; 55325
                // gets 6, label "0". Other IDs send progress 0, which ProgressToStrValue turns
                // into null.
                int value = 0;
                switch (mIDNum) {
                    case 55320:
                        value = 50 - offcenterWB;
                        break;
                    case 55321:
                        value = 0 - offcenterTone;
                        break;
                    case 55325:
                        value = 6;
                        break;
                }
                setUIChangedValue(value);
            }
        });
    }

    private void setUIChangedValue(int progress) {
        // Nothing is sent when no listener is set.
        if (mValuesChangeListener != null) {
            String valueStr = ProgressToStrValue(mIDNum, progress);
            mValuesChangeListener.onValuesChange(mIDNum, valueStr);
        }
    }

    @Override
    public void UpdateUIValues(int IDNum, String StrValue) {
        if (StrValue == null || IDNum != mIDNum) {
            return;
        }
        int progress = StrValueToProgress(IDNum, StrValue);
        mSeekBar.setProgress(progress);
        String valueText = StrValueToStrText(IDNum, StrValue);
        mTextValue.setText(valueText);
    }

    private static int StringToInt(String strValue) {
        return Integer.parseInt(strValue, 16);
    }

    private static String IntToString(int value) {
        return Integer.toHexString(value);
    }

    /** The progress of Value HEX String */
    private String ProgressToStrValue(int IDNum, int progress) {
        String strValue = null;
        switch (IDNum) {
            case 55320:
                // Example: progress 22 gives 5000, sent as "1388".
                strValue = IntToString((progress + offcenterWB) * 100);
                break;
            case 55321:
                // Tone and 55325 send the raw progress in hex, without the display offset.
                strValue = IntToString(progress);
                break;
            case 55325:
                strValue = IntToString(progress);
                break;
        }
        return strValue;
    }

    /** The Strvalue Hex String of Progress */
    private int StrValueToProgress(int IDNum, String StrValue) {
        int progress = 0;
        switch (IDNum) {
            case 55320:
                // Inverse of the 55320 encoding: "1388" is 5000, /100 gives 50, minus 28 gives 22;
                // integer division drops any remainder below 100.
                progress = StringToInt(StrValue) / 100 - offcenterWB;
                break;
            case 55321:
                progress = StringToInt(StrValue);
                break;
            case 55325:
                progress = StringToInt(StrValue);
                break;
        }
        return progress;
    }

    /** The progress of Value Text */
    private String ProgressToStrText(int IDNum, int progress) {
        switch (IDNum) {
            case 55320:
                return (progress + offcenterWB) * 100 + "";
            case 55321:
                // Example: progress 32 shows "0", progress 0 shows "-32".
                return (progress + offcenterTone) + "";
            case 55325:
                // Stays inside mStrEV because setMax(12) limits this bar to 0..12.
                return mStrEV[progress];
        }
        return null;
    }

    /** The Strvalue Hex String of Value Text */
    public static String StrValueToStrText(int IDNum, String StrValue) {
        switch (IDNum) {
            case 55320:
                // The 55320 text is the decoded value itself, e.g. "1388" shows 5000, while tone
                // adds -32 to the raw value.
                return (StringToInt(StrValue)) + "";
            case 55321:
                return (StringToInt(StrValue) + offcenterTone) + "";
            case 55325:
                int inValue = StringToInt(StrValue);
                // Values outside 0..12 fall through to null.
                if (inValue >= 0 && inValue < mStrEV.length) {
                    return mStrEV[inValue];
                }
        }
        return null;
    }

}
