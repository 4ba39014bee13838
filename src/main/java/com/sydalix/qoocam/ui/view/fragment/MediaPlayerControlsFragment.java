/*
 * Control bar with a play button, a seek bar, and labels for the current and total time.
 * onCreateView inflates the layout and initView binds the views, attaches any seek listener
 * already stored, and sets this fragment as the play button's click listener. The setters write
 * straight into those views; apart from setBtnPlay and setOnSeekBarChangeListener, they expect the
 * view to exist.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;

public class MediaPlayerControlsFragment extends BaseMediaControlsFragment {

    protected Button btnPlay = null;
    protected LinearLayout mLayoutControllerBar = null;
    protected TextView mTextCurrentTime = null;
    protected TextView mTextDurationTime = null;
    protected SeekBar mSeekBar = null;

    /**
     * Kept so that a listener supplied before the view exists is still attached by initView.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_controller, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void initView(View parentView) {
        LogU.d("initView");
        btnPlay = (Button) parentView.findViewById(R.id.btn_play);
        mLayoutControllerBar = (LinearLayout) parentView.findViewById(R.id.layout_control_bar);
        mTextCurrentTime = (TextView) parentView.findViewById(R.id.text_current_time);
        mTextDurationTime = (TextView) parentView.findViewById(R.id.text_duration);
        mSeekBar = (SeekBar) parentView.findViewById(R.id.seekbar);

        // If no listener has been supplied yet, this attaches null, and the seek bar stays without
        // one until setOnSeekBarChangeListener is called.
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        btnPlay.setOnClickListener(this);
    }

    @Override
    public void SeekTo(int i) {
        mSeekBar.setProgress(i);
    }

    @Override
    public void setCurrentTime(String msg) {
        mTextCurrentTime.setText(msg);
    }


    @Override
    public void setBtnPlay(Boolean isPlaying) {
        // Returns early while the fragment is detached, because getResources needs an attached
        // context.
        if (this.getContext() == null) {
            return;
        }
        Drawable drawable;
        if (isPlaying) {
            drawable = getResources().getDrawable(R.drawable.icon_pause);
            btnPlay.setText(R.string.pause);
        } else {
            drawable = getResources().getDrawable(R.drawable.icon_play);
            btnPlay.setText(R.string.play);
        }

        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first; the icon then sits above the label.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());

        btnPlay.setCompoundDrawables(null, drawable, null, null);
    }



    @Override
    public void setDuration(String msg) {
        mTextDurationTime.setText(msg);
    }

    /**
     * 保存监听器，若进度条已初始化则立即设置
     */
    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        LogU.d("setOnSeekBarChangeListener: "  + mSeekBar + "   " +listener);

        mOnSeekBarChangeListener = listener;

        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(listener);
        }

    }




}
