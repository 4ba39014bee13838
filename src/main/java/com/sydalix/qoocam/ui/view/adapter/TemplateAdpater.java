/*
 * Binds TemplateBean items to TemplateViewHolder rows in a BaseQuickAdapter. Each row gets the
 * template name, its duration formatted by TimeUtil, a sample video source set through the holder,
 * and a thumbnail. A single Picasso instance, created from the activity, loads every thumbnail.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sydalix.common.util.TimeUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.template.TemplateBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TemplateAdpater extends BaseQuickAdapter<TemplateBean, TemplateViewHolder> {

    private Handler handler = null;
    private Activity mActivity;
    private Picasso picasso;    // video thumbmail loader

    public TemplateAdpater(Activity activity,int layoutResId, List<TemplateBean> data) {
        super(layoutResId, data);
        this.mActivity= activity;
        picasso = Picasso.with(activity);
    }

    @Override
    protected void convert(TemplateViewHolder helper, TemplateBean item) {
        helper.setTemplateTitle(item.mTemplateName);

        String  playTime =  TimeUtil.generateTime( item.mDuration );
        helper.setTemplateTime(playTime);
        helper.setVideoSourceUrl(mActivity,item.mSampleUrl);
        if (item.mThumbnailUrl != null && !item.mThumbnailUrl.isEmpty()) {
            // RGB_565 stores 2 bytes per pixel instead of 4, and the placeholder drawable shows
            // until the download finishes.
            picasso.load(item.mThumbnailUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.default_thumbnail).into(helper.getImgVideoThumbnail());
        }
    }
}
