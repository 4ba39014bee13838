/*
 * Shows filter choices in a RecyclerView and highlights one chosen position. convert fills each
 * row's icon and name. onBindViewHolder then applies the selection look, either as a green
 * background or as the icon's selected state, depending on the flag given at construction.
 */
package com.sydalix.qoocam.view.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.adapter.bean.FilterItemBean;

import java.util.List;

public class FilerActionAdapter extends BaseQuickAdapter<FilterItemBean, BaseViewHolder> {

    private int mCurSelectPosition = 0;
    /**
     * When true, selection is shown by a background colour; when false, by the ImageView's
     * selected state, which the icon's drawable must handle.
     */
    private boolean mAddSelectBackgoundColor = true;

    public FilerActionAdapter(int layoutResId, @Nullable List<FilterItemBean> data,
            boolean addSelectBackgoundColor) {
        super(layoutResId, data);
        this.mAddSelectBackgoundColor = addSelectBackgoundColor;
    }

    public void setCurSelectPosition(int selectPosition) {
        this.mCurSelectPosition = selectPosition;
        // Redraws every row, since both the old and the new selection need their look updated.
        this.notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, FilterItemBean item) {
        ((ImageView) helper.getView(R.id.imge_filer)).setImageResource(item.imageSourceId);
        ((TextView) helper.getView(R.id.filer_name)).setText(item.filterName);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder helper, int position) {
        // super binds the row through convert first, so the highlight set below overrides it.
        super.onBindViewHolder(helper, position);

        TextView name = helper.getView(R.id.filer_name);
        ImageView icon = helper.getView(R.id.imge_filer);
        // Every row's colours are set on both branches, so recycled views don't keep a stale
        // highlight.
        if (mCurSelectPosition == position) {
            name.setTextColor(Util.getColorById(R.color.xeme_green));
            if (mAddSelectBackgoundColor) {
                icon.setBackgroundColor(Util.getColorById(R.color.xeme_green));
            } else {
                icon.setSelected(true);
            }
        } else {
            name.setTextColor(Util.getColorById(R.color.white));
            if (mAddSelectBackgoundColor) {
                icon.setBackgroundColor(Util.getColorById(R.color.transparent));
            } else {
                icon.setSelected(false);
            }
        }
    }
}
