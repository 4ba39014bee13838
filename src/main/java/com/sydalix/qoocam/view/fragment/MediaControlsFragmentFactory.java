/*
 * Hands out one controls fragment per screen orientation and keeps the two in step. Each
 * orientation's fragment is created on first request and reused afterwards, and the one last
 * returned is remembered as the current fragment. The setters forward every listener and value to
 * both fragments. Whichever one is shown after a rotation therefore already has the same
 * listeners, times, progress and play state.
 */
package com.sydalix.qoocam.view.fragment;

import android.widget.SeekBar;

import com.sydalix.qoocam.module.util.LogU;

public class MediaControlsFragmentFactory {

    public final static int VERTICAL = 0;
    public final static int HORIZONTAL = 1;

    private BaseMediaControlsFragment mMediaControlsFragment = null;

    private MediaControlsFragmentHorizontal mMediaControlsFragmentHorizontal = null;
    private MediaControlsFragmentVertical mMediaControlsFragmentVertical = null;

    /**
     * Accepts VERTICAL or HORIZONTAL. Any other value leaves the current fragment unchanged and
     * returns it, which is null if nothing valid was requested yet.
     */
    public BaseMediaControlsFragment getMediaControlsFragmentByOrientation(int orientation) {
        LogU.d("new " + orientation);
        switch (orientation) {
            case HORIZONTAL:
                if (null == mMediaControlsFragmentHorizontal) {
                    mMediaControlsFragmentHorizontal = new MediaControlsFragmentHorizontal();
                    LogU.d("new MediaControlsFragmentHorizontal");
                }
                mMediaControlsFragment = mMediaControlsFragmentHorizontal;

                break;
            case VERTICAL:
                if (null == mMediaControlsFragmentVertical) {
                    mMediaControlsFragmentVertical = new MediaControlsFragmentVertical();
                    LogU.d("new MediaControlsFragmentVertical");
                }
                mMediaControlsFragment = mMediaControlsFragmentVertical;
                break;
            default:
                break;
        }

        return mMediaControlsFragment;
    }

    /**
     * Returns the fragment from the latest valid request without creating one.
     */
    public BaseMediaControlsFragment getCurrentFragment() {
        return mMediaControlsFragment;
    }

    /**
     * This and every forwarding method below call both fragments, so both orientations must have
     * been requested first; otherwise the missing one is null and the call throws
     * NullPointerException.
     */
    public void setOnClickListener(BaseMediaControlsFragment.OnFragmentInteractionListener clickListener) {
        LogU.d("setOnClickListenerr " + clickListener);

        mMediaControlsFragmentVertical.setOnClickListener(clickListener);
        mMediaControlsFragmentHorizontal.setOnClickListener(clickListener);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {

        mMediaControlsFragmentVertical.setOnSeekBarChangeListener(listener);
        mMediaControlsFragmentHorizontal.setOnSeekBarChangeListener(listener);
    }

    /**
     * Pushes the same progress to both seek bars, so the layout not on screen matches the shown
     * one.
     */
    public void SeekTo(int progress) {
        mMediaControlsFragmentVertical.SeekTo(progress);
        mMediaControlsFragmentHorizontal.SeekTo(progress);
    }

    public void setCurrentTime(String str) {
        mMediaControlsFragmentVertical.setCurrentTime(str);
        mMediaControlsFragmentHorizontal.setCurrentTime(str);
    }

    public void setDuration(String str) {
        mMediaControlsFragmentVertical.setDuration(str);
        mMediaControlsFragmentHorizontal.setDuration(str);
    }

    public void initView(int flags, Boolean isPanoramaMode, int visibility, String mode) {
        mMediaControlsFragmentVertical.initView(flags, isPanoramaMode, visibility, mode);
        mMediaControlsFragmentHorizontal.initView(flags, isPanoramaMode, visibility, mode);
    }

    public void setBtnPlay(Boolean flag) {
        mMediaControlsFragmentVertical.setBtnPlay(flag);
        mMediaControlsFragmentHorizontal.setBtnPlay(flag);
    }
}
