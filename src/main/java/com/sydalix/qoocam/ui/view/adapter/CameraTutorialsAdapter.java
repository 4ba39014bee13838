/*
 * Shows camera tutorial thumbnails in a quick adapter list, clipping each image to a rounded
 * outline and loading its URL through one Picasso instance created from the application context.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.tutorial.CameraTutorialBean;
import com.sydalix.qoocam.ui.view.customview.TextureVideoViewOutlineProvider;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CameraTutorialsAdapter extends BaseQuickAdapter<CameraTutorialBean,BaseViewHolder> {

    private Picasso picasso;
    public CameraTutorialsAdapter(int layoutResId, List<CameraTutorialBean> data) {
        super(layoutResId, data);
        picasso = Picasso.with(Util.getContext());
    }

    @Override
    protected void convert(BaseViewHolder helper, CameraTutorialBean item) {
        ImageView image = helper.getView(R.id.tutorials_thumbnail);
        image.setOutlineProvider(new TextureVideoViewOutlineProvider(
            30.0F));
        image.setClipToOutline(true);
        String url = item.mTutorialThumbnailUrl;
        if (url != null && !url.isEmpty()) {
            // RGB_565 drops alpha and stores two bytes per pixel, half of ARGB_8888; a null or
            // empty URL skips the load.
            picasso.load(url).config(Bitmap.Config.RGB_565).into((ImageView) helper.getView(R.id.tutorials_thumbnail));
        }
    }
}
