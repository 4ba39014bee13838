/*
 * Wraps a CenterSeekBar with a numeric label and a back button. The current integer progress is
 * kept in mCurProgress and mirrored into the arguments bundle as a float under KEY_PROGRESS, so a
 * recreated view restores it. User moves on the bar update the label and the field and are passed
 * to CallBack.onValueChange. setProgress is the path for code to set the value and works before or
 * after the view exists.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.CenterSeekBar;

public class CenterSeekBarFragment extends Fragment {

    private static final String KEY_PROGRESS = "key_progress";

    private CenterSeekBar mCenterSeekBar;
    private TextView mTvProgress;
    private CallBack mCallBack;
    private int mCurProgress;

    /**
     * The starting progress is stored as a float; initData casts it to int, which truncates, so
     * 12.7 shows as 12.
     */
    public static CenterSeekBarFragment newInstance(float progress) {
        CenterSeekBarFragment fragment = new CenterSeekBarFragment();
        Bundle args = new Bundle();
        args.putFloat(KEY_PROGRESS, progress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // initView must come before initListener, which attaches to mCenterSeekBar. initData runs
        // last so the restored value goes through setProgress with the views present.
        View view = inflater.inflate(R.layout.fragment_range_seekbar, container, false);
        initView(view);
        initListener(view);
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Saves the progress when the view is torn down, so the next onCreateView restores it from
        // the arguments.
        super.onDestroyView();
        if (getArguments() != null) {
            getArguments().putFloat(KEY_PROGRESS, mCurProgress);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView(View view) {
        mCenterSeekBar = (CenterSeekBar) view.findViewById(R.id.center_seekbar);
        // Shows the field's value first; initData then replaces it with the argument value.
        mCenterSeekBar.setProgress(mCurProgress);
        mTvProgress = (TextView) view.findViewById(R.id.tv_progress);
        mTvProgress.setText(String.valueOf(mCurProgress));
    }

    private void initData() {
        if (getArguments() != null) {
            int progress = (int) getArguments().getFloat(KEY_PROGRESS, 0f);
            setProgress(progress);
            // A callback set before the view is created receives the restored value once, even
            // without any user move.
            if (mCallBack != null) {
                mCallBack.onValueChange(progress);
            }
        }
    }

    private void initListener(View view) {
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onBack();
                }
            }
        });
        mCenterSeekBar.setOnSeekBarChangeListener(new CenterSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(CenterSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(CenterSeekBar seekBar, int progress, boolean fromUser) {
                mTvProgress.setText(String.valueOf(progress));
                mCurProgress = progress;
                if (mCallBack != null) {
                    mCallBack.onValueChange(mCurProgress);
                }
            }

            @Override
            public void onStopTrackingTouch(CenterSeekBar seekBar) {
            }
        });
    }

    public interface CallBack {
        void onValueChange(int value);

        void onBack();
    }

    public int getCurProgress() {
        return mCurProgress;
    }

    /**
     * The null checks let hosts call this before the view is built, and the copy in the arguments
     * keeps the value for the next view.
     */
    public void setProgress(int progress) {
        mCurProgress = progress;
        if (mCenterSeekBar != null) {
            mCenterSeekBar.setProgress(mCurProgress);
        }
        if (mTvProgress != null) {
            mTvProgress.setText(String.valueOf(mCurProgress));
        }
        if (getArguments() != null) {
            getArguments().putFloat(KEY_PROGRESS, mCurProgress);
        }
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }
}
