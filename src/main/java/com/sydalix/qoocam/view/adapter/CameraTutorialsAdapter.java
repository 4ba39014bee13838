/*
 * Binds tutorial items to RecyclerView rows through BaseQuickAdapter. Each row's thumbnail is
 * clipped to a rounded outline and loaded from its URL with Picasso when a URL is present.
 */
package com.sydalix.qoocam.view.adapter;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.bean.CameraTutorialBean;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.customview.TextureVideoViewOutlineProvider;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CameraTutorialsAdapter extends BaseQuickAdapter<CameraTutorialBean, BaseViewHolder> {

    private Picasso picasso;
    public CameraTutorialsAdapter(int layoutResId, @Nullable List<CameraTutorialBean> data) {
        super(layoutResId, data);
        // One Picasso instance, built from the application context, is shared by every row.
        picasso = Picasso.with(Util.getContext());
    }

    @Override
    protected void convert(BaseViewHolder helper, CameraTutorialBean item) {

        ImageView imageView = helper.getView(R.id.tutorials_thumbnail);
        // Outline clipping gives the thumbnail rounded corners with radius 30 for the loaded
        // image.
        imageView.setOutlineProvider(new TextureVideoViewOutlineProvider(30.0F));
        imageView.setClipToOutline(true);

        // Rows with a null or empty URL make no load request.
        if (item.mTutorialThumbnailUrl != null && ! item.mTutorialThumbnailUrl.isEmpty()) {
            // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap memory at
            // the cost of alpha.
            picasso.load(item.mTutorialThumbnailUrl).config(Bitmap.Config.RGB_565).into((ImageView) helper.getView(R.id.tutorials_thumbnail));
        }
    }
}
