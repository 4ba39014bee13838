/*
 * Lets the user tune two beauty strengths, whitening and microdermabrasion, with one shared
 * SeekBar, while two selector buttons choose which strength the bar edits. Both strengths are kept
 * in int fields. The bar is reloaded from the selected one whenever the selection changes or
 * setBeautyStrength is called. Dragging only updates the percentage label as it moves; the value
 * is stored and sent to the callback when the touch ends. Adjustments and back presses reach the
 * host only after setCallBack has been given a receiver.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.VerticalImageTextView;

public class BeautySettingFragment extends Fragment {

    /**
     * Host-side receiver: strengths arrive as raw SeekBar progress values, and onBeautyBack
     * reports a press of the back button.
     */
    public interface ICallBackBeautySet {
        void onAdjustWhiteningStrength(int strength);

        void onAdjustMicrodermabrasionStrength(int strength);

        void onBeautyBack();
    }

    /**
     * Type codes that tell which strength the shared bar edits; every if/else here treats any
     * value other than WHITENING_TYPE as microdermabrasion.
     */
    private final int WHITENING_TYPE = 100;
    private final int MICRODERMABRASION_TYPE = 101;

    private VerticalImageTextView mBtnWhitening = null;
    private VerticalImageTextView mBtnMicrodermabrasion = null;
    private SeekBar mBeautyStrengthBar = null;
    private TextView mTvShowStrengthProgress = null;
    private ImageButton mBtnBack = null;

    /**
     * Last known strengths, 0 until setBeautyStrength or a finished drag changes them.
     */
    private int mWhiteningStrength = 0;
    private int mMicrodermabrasionStrength = 0;

    private int mBeautyType = WHITENING_TYPE;//default -Whitening

    private ICallBackBeautySet mCallBack = null;

    public BeautySettingFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // initView has to run first, because initData and setListener both use the views it looks
        // up.
        View view = inflater.inflate(R.layout.fragment_beauty_setting, container, false);
        initView(view);
        initData();
        setListener();
        return view;
    }

    private void initView(View view) {
        mBtnWhitening = view.findViewById(R.id.btn_whitening);
        mBtnMicrodermabrasion = view.findViewById(R.id.btn_microdermabrasion);
        mBeautyStrengthBar = view.findViewById(R.id.beauty_strength_bar);
        mTvShowStrengthProgress = view.findViewById(R.id.tv_strength_progress);
        mBtnBack = view.findViewById(R.id.btn_beauty_back);
    }

    private void initData() {
        setBeautyStrengthBar();
        changeSubUi();
    }

    public void setCallBack(ICallBackBeautySet callBack) {
        mCallBack = callBack;
    }

    /**
     * Can be called before the view exists: the fields keep the values, and setBeautyStrengthBar
     * skips the null bar, so initData shows them later. For example, setBeautyStrength(30, 60)
     * with whitening selected shows 30%.
     */
    public void setBeautyStrength(int whiteningStrength, int microdermabrasionStrength) {
        mWhiteningStrength = whiteningStrength;
        mMicrodermabrasionStrength = microdermabrasionStrength;
        setBeautyStrengthBar();
    }

    private void setListener() {
        mBtnWhitening.setOnClickListener((v) -> {
            mBeautyType = WHITENING_TYPE;
            changeSubUi();
        });
        mBtnMicrodermabrasion.setOnClickListener((v) -> {
            mBeautyType = MICRODERMABRASION_TYPE;
            changeSubUi();
        });
        mBtnBack.setOnClickListener((v) -> {
            if (mCallBack != null) {
                mCallBack.onBeautyBack();
            }
        });
        mBeautyStrengthBar
            .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label follows every change, including setProgress calls from
                    // setBeautyStrengthBar; "%d%%" turns 45 into "45%".
                    mTvShowStrengthProgress.setText(String.format("%d%%", progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The finished value goes to whichever strength is selected. With no callback
                    // set, the field is not updated, so a later switch of selection reloads the
                    // old stored value.
                    if (mBeautyType == WHITENING_TYPE) {
                        if (mCallBack != null) {
                            mWhiteningStrength = seekBar.getProgress();
                            mCallBack.onAdjustWhiteningStrength(mWhiteningStrength);
                        }
                    } else {
                        if (mCallBack != null) {
                            mMicrodermabrasionStrength = seekBar.getProgress();
                            mCallBack
                                .onAdjustMicrodermabrasionStrength(mMicrodermabrasionStrength);
                        }
                    }
                }
            });
    }

    /**
     * Keeps exactly one of the two buttons selected, then reloads the bar so it shows the strength
     * of the newly chosen type.
     */
    private void changeSubUi() {
        if (mBeautyType == WHITENING_TYPE) {
            mBtnWhitening.setSelected(true);
            mBtnMicrodermabrasion.setSelected(false);
        } else {
            mBtnWhitening.setSelected(false);
            mBtnMicrodermabrasion.setSelected(true);
        }
        setBeautyStrengthBar();
    }

    /**
     * The null check lets this run from setBeautyStrength before onCreateView. The label is
     * guarded only through the bar, since initView looks up both together.
     */
    private void setBeautyStrengthBar() {
        int progress = 0;
        if (mBeautyType == WHITENING_TYPE) {
            progress = mWhiteningStrength;
        } else {
            progress = mMicrodermabrasionStrength;
        }
        if (mBeautyStrengthBar != null) {
            mBeautyStrengthBar.setProgress(progress);
            mTvShowStrengthProgress.setText(String.format("%d%%", progress));
        }
    }
}
