/*
 * Provides the landscape variant of the media controls. It inflates its own layout, finds two
 * filler images beside the controls, and leaves the rest of the setup to the base class through
 * initView(view). Its initView override shows or hides the fillers from the visibility value, then
 * passes all arguments on to the base version.
 */
package com.sydalix.qoocam.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;

public class MediaControlsFragmentHorizontal extends BaseMediaControlsFragment {
    private View view;
    private ImageView mViewFillerLeft = null;
    private ImageView mViewFillerRight = null;

    public MediaControlsFragmentHorizontal() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogU.d("onCreateView");
        view = inflater.inflate(R.layout.fragment_media_controls_horizontal, container, false);
        mViewFillerLeft = (ImageView) view.findViewById(R.id.view_filler_left);
        mViewFillerRight = (ImageView) view.findViewById(R.id.view_filler_right);
        initView(view);
        return view;
    }

    @Override
    public void initView(int flags, Boolean isPanoramaMode, int visibility, String mode) {
        // 0 is View.VISIBLE, so visible controls hide the fillers and any other value shows them;
        // isPanoramaMode and mode play no part here.
        if(0 == visibility)
            showFiller(false);
        else
            showFiller(true);

        super.initView(flags, isPanoramaMode, visibility, mode);
    }

    private void showFiller(Boolean flag) {
        // The fillers exist only after onCreateView, so an earlier call leaves them untouched
        // while the base initView still runs.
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
