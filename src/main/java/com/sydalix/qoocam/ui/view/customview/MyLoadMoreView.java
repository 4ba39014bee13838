/*
 * Supplies the load-more footer layout for the adapter library's LoadMoreView and names the views
 * inside it shown for the loading, failed and finished states.
 */
package com.sydalix.qoocam.ui.view.customview;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.sydalix.qoocam.R;

public class MyLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.my_layout_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.loading_tv;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.loading_err;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.loading_end;
    }
}
