/*
 * Binds TemplateBean entries into TemplateViewHolder rows for BaseQuickAdapter. Each row gets a
 * title, a formatted duration, a sample video source and, when present, a thumbnail loaded through
 * one shared Picasso instance.
 */
package com.sydalix.qoocam.view.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.bean.TemplateBean;
import com.sydalix.qoocam.util.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TemplateAdpater extends BaseQuickAdapter<TemplateBean, TemplateViewHolder> {

    private Activity mActivity = null;
    private Handler handler = null;
    private Picasso picasso = null;

    public TemplateAdpater(Activity activity, @LayoutRes int layoutResId, @Nullable List<TemplateBean> data) {
        super(layoutResId, data);
        this.mActivity = activity;
        this.picasso = Picasso.with(this.mActivity);
    }

    @Override
    protected void convert(TemplateViewHolder viewHolder, TemplateBean itemData) {

        viewHolder.setTemplateTitle(itemData.mTemplateName);
        viewHolder.setTemplateTime(Util.generateTime(itemData.mDuration));
        // The holder also needs the activity to resolve the sample URL through the application
        // proxy.
        viewHolder.setVideoSourceUrl(mActivity, itemData.mSampleUrl);

        // A null or empty thumbnail URL skips loading, so the image view keeps whatever it showed
        // before.
        if (itemData.mThumbnailUrl != null && !itemData.mThumbnailUrl.isEmpty()) {
            // RGB_565 decodes without alpha, at two bytes per pixel.
            picasso.load(itemData.mThumbnailUrl)
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.default_thumbnail)
                    .into(viewHolder.getImgVideoThumbnail());
        }
    }
}
