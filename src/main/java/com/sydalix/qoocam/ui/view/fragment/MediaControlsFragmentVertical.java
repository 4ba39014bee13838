/*
 * Portrait variant of the media controls, built like the landscape one but with its own layout
 * file and filler rule. When needSetText is true, the fillers are hidden only for
 * mediaTypeStateScreen 0 together with type "_360x180_sphere_mono". Otherwise they are hidden for
 * mediaTypeStateScreen 0 alone. In every case the base initView runs afterwards.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;

public class MediaControlsFragmentVertical extends BaseMediaControlsFragment {
    private View view;

    private ImageView mViewFillerLeft = null;
    private ImageView mViewFillerRight = null;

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
    public void initView(int durationTimeLenInMs, Boolean needSetText, int mediaTypeStateScreen, String type) {
        if (needSetText) {
            // For example, state 0 with any other type string, or a null type, shows the fillers;
            // calling equals on the literal keeps a null type from throwing.
            if (mediaTypeStateScreen == 0 && "_360x180_sphere_mono".equals(type)) {
                showFiller(false);
            } else {
                showFiller(true);
            }
        } else {
            if (mediaTypeStateScreen == 0) {
                showFiller(false);
            } else {
                showFiller(true);
            }
        }
        super.initView(durationTimeLenInMs,needSetText,mediaTypeStateScreen,type);
    }

    private void showFiller( Boolean showFillerVisibility) {
        // Skips the filler change when initView arrives before onCreateView has found the views.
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
