/*
 * EV slider with 91 positions, from 0 to 90, where the middle position 45 means 0.0. The label
 * shows (progress − 45) / 22 to one decimal place. When the user releases the thumb, progress − 45
 * + 19 is sent to the listener as a string. UpdateUIValues and getCurEvText reverse that mapping:
 * they add 45 and then subtract 19 unless the value is 0. For example, progress 67 shows "1.0" and
 * sends "41", and an incoming "41" moves the thumb back to 67.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydalix.common.util.StringUtil;
import com.sydalix.qoocam.R;

import java.util.Locale;

public class FragmentSeekBarWithMark extends BaseParameterFragment {
    private static final int MAX_SEEK_PROGRESS = 90;
    private static final int SEEK_MIDDLE_POS = 45;
    private static final int EV_START_VALUE = 38;


    private TextView mTextValue = null;
    private SeekBar mSeekBar = null;
    private ImageButton mBtnReset = null;

    public FragmentSeekBarWithMark() {
        super();
    }


    public static BaseParameterFragment newInstance(int id) {
        FragmentSeekBarWithMark fragment = new FragmentSeekBarWithMark();
        Bundle args = new Bundle();
        args.putInt("id_num", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        mTextValue = (TextView) mView.findViewById(R.id.text_value);
        mSeekBar = (SeekBar) mView.findViewById(R.id.seekbar_parameter);
        mSeekBar.setMax(MAX_SEEK_PROGRESS);
        mSeekBar.setProgress(SEEK_MIDDLE_POS);
        mBtnReset = (ImageButton) mView.findViewById(R.id.btn_reset);
        mTextValue.setText("0.0");
        // Once the views exist, asks the listener to push the current value back in through
        // UpdateUIValues.
        if (mValuesChangeListener != null) {
            mValuesChangeListener.onInitUIValues(mIDNum);
        }
    }

    @Override
    protected int getlayoutResourceId() {
        return R.layout.fragment_seekbar_parameter;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updateParameter() {

    }

    @Override
    public void UpdateUIValues(int idNum, String value) {
        // For a String parameter, instanceof is false only when value is null, which skips the
        // update.
        if (value instanceof String) {
            try {
                // A value that is not an integer throws, and the exception is caught below,
                // leaving the slider where it was.
                int strta = Integer.parseInt(value);
                getActivity().runOnUiThread(() -> {
                    // An incoming "0" maps to the middle, 45, without the −19 offset, and so does
                    // "19" (19 + 45 − 19). Both therefore show 0.0.
                    int progressValue = strta + SEEK_MIDDLE_POS;
                    if (strta != 0) {
                        progressValue -= 19;
                    }
                    mSeekBar.setProgress(progressValue);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void setListener() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is sent only when the thumb is released, not on every step of the
                // drag.
                int progress = mSeekBar.getProgress();
                setEv(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                float mCurEv = (progress - SEEK_MIDDLE_POS) / 22.0f;
                // Progress 44 and 43 give about −0.045 and −0.091. These are set to 0 so that the
                // label shows "0.0" rather than "-0.0"; progress 42 gives −0.136 and shows "-0.1".
                if ((mCurEv > -0.1f) && (mCurEv < 0f)) {
                    mCurEv = 0f;
                }
                mTextValue.setText(String.format(Locale.getDefault(), "%.1f", mCurEv));

            }
        });

        mBtnReset.setOnClickListener(v -> {
            // setProgress updates the label through onProgressChanged, and setEv(45) then sends
            // "19", the value for the middle position.
            mSeekBar.setProgress(SEEK_MIDDLE_POS);
            setEv(SEEK_MIDDLE_POS);

        });
    }

    private void setEv(int progress) {
        final int evadd = 19;
        // Adds 19 to the offset from the middle. For example, progress 0 sends "−26" and progress
        // 90 sends "64".
        int mCurEv = progress - SEEK_MIDDLE_POS + evadd;
        if (mValuesChangeListener != null) {
            mValuesChangeListener.onValuesChange(mIDNum, String.valueOf(mCurEv));
        }
    }

    /**
     * Converts a value in the form setEv sends into the label text, the same way UpdateUIValues
     * and onProgressChanged would, without touching any view. For example, "41" gives progress 67
     * and "1.0", and null gives "0".
     */
    public static String getCurEvText(String evValue) {
        String ev = "0";
        if (evValue != null) {
            final int mCurEv = StringUtil.stringToInt(evValue);
            int progressValue = mCurEv + SEEK_MIDDLE_POS;
            if (mCurEv != 0) {
                progressValue -= 19;
            }
            float evfloat = (progressValue - SEEK_MIDDLE_POS) / 22.0f;
            if ((evfloat > -0.1f) && (evfloat < 0f)) {
                evfloat = 0f;
            }
            ev = String.format(Locale.getDefault(), "%.1f", evfloat);

        }

        return ev;

    }
}
