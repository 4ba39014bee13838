/*
 * Shows one camera property as a seek bar whose positions are indexes into the camera's list of
 * allowed values for property mIDNum. initView binds the views, reads the id passed to newInstance
 * and then runs initData, which sizes the bar to the list and tells the listener the bar is ready.
 * Ending a drag or tapping reset turns a position into that entry's parameterInSetting and hands
 * it to mValuesChangeListener. UpdateUIValues moves the bar and label back to a value that arrives
 * from outside.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.camera.CameraManager;

public class SeekBarParameterFragment extends BaseParameterFragment{

    private TextView mTextValue = null;
    private SeekBar mSeekBar = null;
    private ImageButton mBtnReset = null;

    /**
     * Reset for property 55320 goes to index 50 - 28 = 22, and for 55321 to index 0 - (-32) = 32.
     */
    private static int offcenterWB = 28;
    private static int offcenterTone = -32;

    private int idNumber;
    private ImageView ivLeft;

    /**
     * The id travels in the arguments bundle, and initView calls getArguments() with no null
     * check, so instances must be built here.
     */
    public static BaseParameterFragment newInstance(int idNum) {
        final BaseParameterFragment f = new SeekBarParameterFragment();

        final Bundle args = new Bundle();
        args.putInt("id_num", idNum);

        f.setArguments(args);

        return f;
    }

    @Override
    protected int getlayoutResourceId() {
        return R.layout.fragment_seekbar_parameter;
    }

    @Override
    protected void initView() {
        mTextValue = mView.findViewById(R.id.text_value);
        mSeekBar = mView.findViewById(R.id.seekbar_parameter);
        mBtnReset = mView.findViewById(R.id.btn_reset);
        ivLeft = mView.findViewById(R.id.iv_left);

        // A missing key gives 0.
        idNumber = getArguments().getInt("id_num", 0);
        // property 55338 shows an icon instead of the value text
        ivLeft.setVisibility(idNumber == 55338 ? View.VISIBLE : View.GONE);
        mTextValue.setVisibility(idNumber == 55338 ? View.GONE : View.VISIBLE);
        // The same property also gets a different image on the reset button.
        if (idNumber == 55338) {
            mBtnReset.setImageResource(R.drawable.icon_mountains);
        }

        initData();
    }

    private void initData() {
        mListParameterInfo = CameraManager.getInstance().getCamera().getParameterListByPropertyId(mIDNum);

        // With no list the bar keeps positions 0..100; with a list of n entries max is n - 1, so 7
        // entries give positions 0..6, each a valid list index.
        int max = 100;
        if(mListParameterInfo != null) {
            max = mListParameterInfo.size() - 1;
        }
        mSeekBar.setMax(max);
        if(mValuesChangeListener != null) {
            mValuesChangeListener.onInitUIValues(mIDNum);
        }
    }


    @Override
    protected void setListener() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires on programmatic setProgress as well as drags, so the label also follows
                // UpdateUIValues; it indexes the list directly, only when a list is present.
                if (mListParameterInfo != null) {
                    mTextValue.setText(mListParameterInfo.get(progress).uiStringInPreview);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is sent once, when the drag ends, not on every step.
                int idx = mSeekBar.getProgress();
                setUIChangedValue(idx);
            }
        });

        mBtnReset.setOnClickListener(v -> {
            // Properties not listed below reset to the first list entry, index 0; the fixed
            // indexes need lists long enough to hold them.
            int idx = 0;
            switch (mIDNum) {
                case 55320:
                    idx = 50 - offcenterWB;
                    break;
                case 55321:
                    idx = 0 - offcenterTone;
                    break;
                case 55325:
                    idx = 6;
                    break;
            }
            setUIChangedValue(idx);
        });
    }

    /**
     * position must be a valid index into the list; nothing is sent without a listener or a list.
     */
    private void setUIChangedValue(int position) {
        if(mValuesChangeListener != null && mListParameterInfo != null) {
            mValuesChangeListener.onValuesChange(mIDNum, mListParameterInfo.get(position).parameterInSetting);
        }
    }

    @Override
    public void UpdateUIValues(int idNum, String parameterInSetting) {
        // Updates for other properties, null values and a fragment with no parameter list are
        // ignored, so one broadcast can reach every parameter fragment.
        if(parameterInSetting != null && idNum == mIDNum && mListParameterInfo != null) {
            // getIndexByParameterInSetting maps the incoming value back to its list index.
            int idx = getIndexByParameterInSetting(parameterInSetting);
            mSeekBar.setProgress(idx);
            // The label is set here too because setProgress does not call onProgressChanged when
            // the position is unchanged.
            mTextValue.setText(mListParameterInfo.get(idx).uiStringInPreview);
        }
    }
}
