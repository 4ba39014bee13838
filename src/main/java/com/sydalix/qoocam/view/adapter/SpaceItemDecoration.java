/*
 * Adds a fixed left gap of mSpace pixels before every item in a RecyclerView and leaves the other
 * offsets as the base class set them.
 */
package com.sydalix.qoocam.view.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration{
    int mSpace;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = mSpace;
    }

    public SpaceItemDecoration(int iSpace) {
        this.mSpace = iSpace;
    }

}
