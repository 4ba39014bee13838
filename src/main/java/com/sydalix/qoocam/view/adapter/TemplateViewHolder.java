/*
 * Holds one template row: title and duration text, a take-same button reported through the
 * adapter's child click listener, and a VideoImageView. The inner video and image views of the
 * VideoImageView are cached when the holder is built. Video sources go through the application
 * proxy before playback, and play and pause act on the cached video view.
 */
package com.sydalix.qoocam.view.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.view.XemeApplication;
import com.sydalix.qoocam.view.customview.AutoVideoView;
import com.sydalix.qoocam.view.customview.VideoImageView;

public class TemplateViewHolder  extends BaseViewHolder{
    private TextView mTvTemplateTitle = null;
    private AutoVideoView mAutoVideoView = null;
    private VideoImageView mVideoImageView = null;
    private TextView mTvTemplateTime = null;
    private Button mTvTakeSame = null;
    private ImageView mImgVideoThumbnail = null;
    public TemplateViewHolder(View view) {
        super(view);
        initView();
    }

    private void initView() {
        mTvTemplateTitle = (TextView) this.getView(R.id.template_title);
        mTvTakeSame = (Button) this.getView(R.id.img_taken_same);
        mTvTemplateTime = (TextView) this.getView(R.id.template_time);
        mVideoImageView = (VideoImageView) this.getView(R.id.template_video_view);
        // The video and thumbnail views come from the composite view, so they are looked up once
        // here.
        mAutoVideoView = mVideoImageView.getAutoVideoView();
        mImgVideoThumbnail = mVideoImageView.getImageView();
        this.addOnClickListener(R.id.img_taken_same);

    }

    public void setTemplateTitle(String title) {
        mTvTemplateTitle.setText(title);
    }

    public void setTemplateTime(String time) {
        mTvTemplateTime.setText(time);
    }

    public void setVideoSourceUrl(Activity activity,String url) {
        mAutoVideoView.set_act(activity);
        // URLs that are null or six characters or shorter are ignored, and any earlier source
        // stays in place.
        if(url != null && url.length() > 6){
            Uri mUri;
            // The URL is replaced by the proxy's URL for it before it is parsed.
            mUri = Uri.parse(XemeApplication.getProxy(activity).getProxyUrl(url));
            mAutoVideoView.setSource(mUri);
        }
    }

    public void playVideo() {
        mAutoVideoView.startVideo();
    }

    public void pauseVideo() {
        if (mAutoVideoView.isPlaying()) {
            mAutoVideoView.pauseVideo();
        }
    }

    public ImageView getImgVideoThumbnail() {
        return mImgVideoThumbnail;
    }
}
