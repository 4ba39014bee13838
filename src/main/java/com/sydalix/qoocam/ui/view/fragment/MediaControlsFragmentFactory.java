/*
 * Keeps one vertical and one horizontal media-controls fragment, creates each lazily the first
 * time its orientation is requested, and remembers the last one returned as the current fragment.
 * The other methods broadcast each update, such as seek position, times, play state and button
 * visibility, to both fragments, so the one swapped in after a rotation already shows the same
 * state. The broadcast methods call both fragments directly, so both orientations must have been
 * requested through getMediaControlsFragmentByOrientation before any of them is used.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.widget.SeekBar;

import com.sydalix.common.util.LogU;

public class MediaControlsFragmentFactory {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    /**
     * Fragment last returned by getMediaControlsFragmentByOrientation; null until that method is
     * first called.
     */
    private BaseMediaControlsFragment mMediaControlsFragment = null;

    private MediaControlsFragmentHorizontal mMediaControlsFragmentHorizontal = null;


    private MediaControlsFragmentVertical mMediaControlsFragmentVertical = null;


    public BaseMediaControlsFragment getMediaControlsFragmentByOrientation(int orientation) {
        LogU.d("new " +orientation);
        // An orientation other than VERTICAL or HORIZONTAL changes nothing and returns the
        // previously current fragment, which is null on a first call.
        switch (orientation) {
            case VERTICAL:
                if (null == mMediaControlsFragmentVertical) {
                    mMediaControlsFragmentVertical = new MediaControlsFragmentVertical();
                    LogU.d("new MediaControlsFragmentVertical");
                }
                mMediaControlsFragment = mMediaControlsFragmentVertical;
                break;
            case HORIZONTAL:
                if (null == mMediaControlsFragmentHorizontal) {
                    mMediaControlsFragmentHorizontal = new MediaControlsFragmentHorizontal();
                    LogU.d("new MediaControlsFragmentHorizontal");
                }
                mMediaControlsFragment = mMediaControlsFragmentHorizontal;
                break;
        }

        return mMediaControlsFragment;
    }

    public BaseMediaControlsFragment getCurrentFragment(){
        return mMediaControlsFragment;
    }

    public void setOnClickListener(BaseMediaControlsFragment.OnFragmentInteractionListener listener) {
        LogU.d("setOnClickListenerr " +listener);

        mMediaControlsFragmentVertical.setOnClickListener(listener);
        mMediaControlsFragmentHorizontal.setOnClickListener(listener);
    }


    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {

        mMediaControlsFragmentVertical.setOnSeekBarChangeListener(listener);
        mMediaControlsFragmentHorizontal.setOnSeekBarChangeListener(listener);

    }


    public void SeekTo(int i) {
        mMediaControlsFragmentVertical.SeekTo(i);
        mMediaControlsFragmentHorizontal.SeekTo(i);
    }


    public void setCurrentTime(String msg) {
        mMediaControlsFragmentVertical.setCurrentTime(msg);
        mMediaControlsFragmentHorizontal.setCurrentTime(msg);
    }


    public void setDuration(String msg) {
        mMediaControlsFragmentVertical.setDuration(msg);
        mMediaControlsFragmentHorizontal.setDuration(msg);
    }

    /**
     * Forwards the same arguments to each fragment; each subclass decides its own filler
     * visibility from them before running the base setup.
     */
    public void initView(int durationTimeLenInMs, Boolean needSetText, int mediaTypeStateScreen, String type) {
        mMediaControlsFragmentVertical.initView(durationTimeLenInMs,needSetText,mediaTypeStateScreen,type);
        mMediaControlsFragmentHorizontal.initView(durationTimeLenInMs,needSetText,mediaTypeStateScreen,type);
    }


    public void setBtnPlay(Boolean isPlaying) {
        mMediaControlsFragmentVertical.setBtnPlay(isPlaying);
        mMediaControlsFragmentHorizontal.setBtnPlay(isPlaying);
    }



    public void setBtnDeleteVisibility(int visibility){
        mMediaControlsFragmentVertical.setBtnDeleteVisibility(visibility);
        mMediaControlsFragmentHorizontal.setBtnDeleteVisibility(visibility);
    }

    public void setBtnShareVisibility(int visibility){
        mMediaControlsFragmentVertical.setBtnShareVisibility(visibility);
        mMediaControlsFragmentHorizontal.setBtnShareVisibility(visibility);
    }



}
