/*
 * Provides the portrait variant of the media controls. It is built like the horizontal one, but
 * with its own layout and a filler rule that also depends on panorama mode. After the filler
 * decision, initView passes every argument on to the base class.
 */
package com.sydalix.qoocam.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;

public class MediaControlsFragmentVertical extends BaseMediaControlsFragment {
    private ImageView mViewFillerLeft = null;
    private ImageView mViewFillerRight = null;
    private View view;

    public MediaControlsFragmentVertical() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogU.d("onCreateView");
        view = inflater.inflate(R.layout.fragment_media_controls_vertical, container, false);
        mViewFillerLeft = (ImageView) view.findViewById(R.id.view_filler_left);
        mViewFillerRight = (ImageView) view.findViewById(R.id.view_filler_right);
        initView(view);
        return view;
    }

    @Override
    public void initView(int flags, Boolean isPanoramaMode, int visibility, String mode) {
        // In panorama mode the fillers are hidden only when visibility is 0 (View.VISIBLE) and
        // mode is the sphere-mono string; visible controls with any other mode still show them.
        // Outside panorama mode visibility alone decides, as in the horizontal layout.
        if (isPanoramaMode == true) {
            // This compares text, so any string equal to the
            // literal matches.
            if(0 == visibility && "_360x180_sphere_mono".equals(mode))
                showFiller(false);
            else
                showFiller(true);
        } else {
            if(0 == visibility)
                showFiller(false);
            else
                showFiller(true);
        }

        super.initView(flags, isPanoramaMode, visibility, mode);
    }

    private void showFiller(Boolean flag) {
        // Both fillers stay null until onCreateView finds them, so earlier calls skip the filler
        // change.
        if (mViewFillerLeft != null && mViewFillerRight != null) {
            if (flag == true) {
                mViewFillerLeft.setVisibility(View.VISIBLE);
                mViewFillerRight.setVisibility(View.VISIBLE);
            } else {
                mViewFillerLeft.setVisibility(View.GONE);
                mViewFillerRight.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onDestroyView() {
        LogU.d("onDestroyView");
        super.onDestroyView();
    }
}
