/*
 * Provides a media controller fragment with a play/pause button, a seek bar, and labels for the
 * current and total time. initView binds the widgets from the inflated layout, attaches the stored
 * seek bar listener, and passes this fragment as the button's click listener. The other setters
 * write straight to the widgets, so they must only be called after onCreateView has run.
 * setOnSeekBarChangeListener is the exception and works in either order.
 */
package com.sydalix.qoocam.view.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;

/**
 * Media controller
 */
public class MediaPlayerControlsFragment extends BaseMediaControlsFragment {
    protected Button btnPlay = null;
    protected LinearLayout mLayoutControllerBar = null;
    protected TextView mTextCurrentTime = null;
    protected TextView mTextDurationTime = null;
    protected SeekBar mSeekBar = null;

    /**
     * Kept so that a listener set before the view exists can be attached when initView finds the
     * seek bar.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_controller, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        LogU.d("initView");
        btnPlay = (Button) view.findViewById(R.id.btn_play);
        mLayoutControllerBar = (LinearLayout) view.findViewById(R.id.layout_control_bar);
        mTextCurrentTime = (TextView) view.findViewById(R.id.text_current_time);
        mTextDurationTime = (TextView) view.findViewById(R.id.text_duration);
        mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);

        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        btnPlay.setOnClickListener(this);
    }

    @Override
    public void SeekTo(int progress) {
        mSeekBar.setProgress(progress);
    }
    @Override
    public void setCurrentTime(String str) {
        mTextCurrentTime.setText(str);
    }
    @Override
    public void setBtnPlay(Boolean flag) {
        Drawable dr;
        // true means playback is running, so the button offers pause; false shows the play icon
        // and text.
        if (flag) {
            dr = getResources().getDrawable(R.drawable.icon_pause);
            btnPlay.setText(R.string.pause);
        }
        else {
            dr = getResources().getDrawable(R.drawable.icon_play);
            btnPlay.setText(R.string.play);
        }
        // setCompoundDrawables draws within the bounds the drawable already has, so they are set
        // to its minimum size first; otherwise the icon would have empty bounds and not show.
        dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
        // The icon goes in the top slot, above the button text.
        btnPlay.setCompoundDrawables(null, dr, null, null);

    }

    @Override
    public void setDuration(String str) {
        mTextDurationTime.setText(str);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        LogU.d("setOnSeekBarChangeListener: " + mSeekBar + "   " + listener);
        mOnSeekBarChangeListener = listener;
        // The listener is stored in any case but attached now only if the seek bar exists;
        // otherwise initView attaches it later.
        if (null != mSeekBar)
            mSeekBar.setOnSeekBarChangeListener(listener);
    }
}
