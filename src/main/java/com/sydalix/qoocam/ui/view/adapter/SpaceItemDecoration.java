/*
 * Adds the same left gap before every RecyclerView item by setting only the left edge of each
 * item's offsets. The other edges keep the values the base class set.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    int mSpace = 0;
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left =  mSpace;
    }
    public SpaceItemDecoration(int space)
    {
        mSpace = space;
    }

}
