/*
 * Shows filter choices as icon-and-name cells in a quick adapter and highlights one selected
 * position. onBindViewHolder lets the base class call convert for the image and name. It then
 * sizes the cell for full-screen mode and applies the selected or normal colors.
 * setCurSelectPosition rebinds every row so the old highlight is cleared.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.ui.view.adapter.bean.FilterItemBean;

import java.util.List;

public class FilerActionAdapter extends BaseQuickAdapter<FilterItemBean,BaseViewHolder> {

    /**
     * Chooses how the selection shows: true paints the icon background green, false toggles the
     * icon's selected state.
     */
    private boolean mAddSelectBackgoundColor;
    private int mCurSelectPosition = 0;
    private int screenWidth = 0;
    private boolean isFullScreenDisplay = false;

    public FilerActionAdapter(int layoutResId, List<FilterItemBean> data,boolean addSelectBackgoundColor) {
        super(layoutResId, data);
        mAddSelectBackgoundColor = addSelectBackgoundColor;
    }

    public void setCurSelectPosition(int position){
        mCurSelectPosition = position;
        notifyDataSetChanged();
    }


    public void setFullScreenDisplay(){
        // screenWidth stays 0 until this runs, and the width split in onBindViewHolder needs both
        // the flag and a positive width.
        isFullScreenDisplay = true;
        Context context = Util.getContext();
        screenWidth = Util.getWindowWidth(context);
    }
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected void convert(BaseViewHolder helper, FilterItemBean item) {

        ((ImageView)helper.getView(R.id.imge_filer)).setImageResource(item.imageSourceId);
        ((TextView)helper.getView(R.id.filer_name)).setText(item.filterName);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if(isFullScreenDisplay && screenWidth > 0){
            //处理滤镜栏全屏显示问题
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // Splits the window width evenly, for example 1080 across 6 items gives cells 180
            // wide.
            params.width = screenWidth/getItemCount();
        }

        TextView nameTxt = holder.getView(R.id.filer_name);
        ImageView iconImage = holder.getView(R.id.imge_filer);
        // Both branches set the text color and the icon style, so a recycled cell never keeps an
        // earlier highlight.
        if (mCurSelectPosition == position) {
            nameTxt.setTextColor(Util.getColorById(R.color.xeme_green));
            if (mAddSelectBackgoundColor) {
                iconImage.setBackgroundColor(Util.getColorById(R.color.xeme_green));
            } else {
                iconImage.setSelected(true);
            }

        } else {
            nameTxt.setTextColor(Util.getColorById(R.color.white));
            if (mAddSelectBackgoundColor) {
                iconImage.setBackgroundColor(Util.getColorById(R.color.transparent));
            } else {
                iconImage.setSelected(false);
            }
        }
    }
}
