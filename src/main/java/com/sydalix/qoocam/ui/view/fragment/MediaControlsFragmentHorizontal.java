/*
 * Landscape variant of the media controls. It inflates its own layout, finds two filler images and
 * hands the view to the base class setup. Its initView override shows the fillers for any nonzero
 * mediaTypeStateScreen, hides them for 0, and then passes the call on to the base class.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;

public class MediaControlsFragmentHorizontal extends BaseMediaControlsFragment {
    private View view;

    private ImageView mViewFillerLeft = null;
    private ImageView mViewFillerRight = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogU.d("onCreateView");
        view = inflater.inflate(R.layout.fragment_media_controls_horizontal, container, false);
        mViewFillerLeft = (ImageView) view.findViewById(R.id.view_filler_left);
        mViewFillerRight = (ImageView) view.findViewById(R.id.view_filler_right);
        // Runs the base class's view-based setup, an overload separate from the four-argument
        // initView below.
        initView(view);
        return view;
    }



    @Override
    public void initView(int durationTimeLenInMs, Boolean needSetText, int mediaTypeStateScreen, String type) {
        if (mediaTypeStateScreen == 0) {
            showFiller(false);
        } else {
            showFiller(true);
        }
        super.initView(durationTimeLenInMs, needSetText, mediaTypeStateScreen, type);
    }


    private void showFiller(Boolean showFillerVisibility) {
        // The factory calls initView on both fragments, possibly before this view is inflated;
        // this check skips only the filler change, and the base initView still runs.
        if (mViewFillerLeft == null || mViewFillerRight == null) {
            return;
        }

        if (showFillerVisibility) {
            mViewFillerLeft.setVisibility(View.VISIBLE);
            mViewFillerRight.setVisibility(View.VISIBLE);
        } else {
            mViewFillerLeft.setVisibility(View.GONE);
            mViewFillerRight.setVisibility(View.GONE);
        }


    }

    @Override
    public void onDestroyView() {
        LogU.d("onDestroyView");
        super.onDestroyView();
    }
}
