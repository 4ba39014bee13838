/*
 * Holds the views of one template row and wraps the video player inside it. The constructor looks
 * up the title, the time, the take-same button and a VideoImageView, which supplies the player and
 * the thumbnail image. Clicks on the button are registered through BaseQuickAdapter's child-click
 * mechanism. setVideoSourceUrl gives the activity to the player and sets a proxied URI, while
 * playVideo and pauseVideo drive playback.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.XemeApplication;
import com.sydalix.qoocam.ui.view.customview.AutoVideoView;
import com.sydalix.qoocam.ui.view.customview.VideoImageView;

public class TemplateViewHolder  extends BaseViewHolder{
    private  TextView       mTvTemplateTitle        = null;
    private  AutoVideoView  mAutoVideoView          = null;
    private  VideoImageView mVideoImageView         = null;
    private  TextView       mTvTemplateTime         = null;
    private  Button        mTvTakeSame             = null;
    private  ImageView     mImgVideoThumbnail      = null;

    public TemplateViewHolder(View view){
        super(view);
        initView();
    }

    private void initView(){
        mTvTemplateTitle    = getView(R.id.template_title);
        mTvTakeSame         = getView(R.id.img_taken_same);
        mTvTemplateTime     = getView(R.id.template_time);
        mVideoImageView     = getView(R.id.template_video_view);
        // When the layout has no such view, the player and thumbnail stay null. The video methods
        // and the thumbnail load depend on them being set.
        if (mVideoImageView != null)
        {
            mAutoVideoView      = mVideoImageView.getAutoVideoView();
            mImgVideoThumbnail  = mVideoImageView.getImageView();
        }
        // Registers the button id so that the adapter's child-click listener receives taps on it.
        addOnClickListener(R.id.img_taken_same);
    }

    public void setTemplateTitle(String title)
    {
        mTvTemplateTitle.setText(title);
    }

    public void setTemplateTime(String time)
    {
        mTvTemplateTime.setText(time);
    }


    public void setVideoSourceUrl(Activity activity,String videoUrl) {
        mAutoVideoView.set_act(activity);
        // A null URL, or one of 6 characters or fewer, sets no source, but the activity is still
        // handed to the player. For example, "a.mp4" (5 characters) is skipped.
        if (videoUrl != null && videoUrl.length() > 6) {
            try {
                // The URL is rewritten by the application's proxy, and the proxy URL is what gets
                // played. An exception from the lookup or the parse is printed, and the player
                // keeps its previous source.
                String encodedURL = XemeApplication.getProxy(activity).getProxyUrl(videoUrl);
                Uri uri = Uri.parse(encodedURL);
                mAutoVideoView.setSource(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void playVideo()
    {
        mAutoVideoView.startVideo();
    }

    public  void pauseVideo()
    {
        if (mAutoVideoView.isPlaying()) {
            mAutoVideoView.pauseVideo();
        }
    }

    public ImageView getImgVideoThumbnail()
    {
        return mImgVideoThumbnail;
    }
}
