/*
 * Shows a video's thumbnail in a card clipped to the outline provider's shape, with the video's
 * duration laid over it. The constructor inflates the layout and immediately starts a background
 * task for the given path. The task first publishes the formatted duration, so the text appears
 * before the thumbnail is decoded. The bitmap is then set when the task completes.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.thumbnail.ThumbnailManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VideoThumbnailView extends RelativeLayout
{

    private ImageView mImgThumbnail = null;

    private TextView mTvVideoDuration = null;

    private String mMediaPath = null;

    public VideoThumbnailView(Context context, String path)
    {
        super(context);
        this.mMediaPath = path;
        initialize(context);

        // Loading starts as soon as the view is constructed.
        new ParseMeidaTask().execute(mMediaPath);
    }

    private void initialize(Context context)
    {
        View view = inflate(context, R.layout.layout_video_thumbnail, this);
        mImgThumbnail = view.findViewById(R.id.img_video_thumbnail);
        mTvVideoDuration = view.findViewById(R.id.video_duration);
        setViewOutlineProvider();
    }


    private void setViewOutlineProvider()
    {
        setOutlineProvider(new TextureVideoViewOutlineProvider(30.0F));
        // Clipping makes the children follow the provider's outline.
        setClipToOutline(true);
    }

    /**
     * 根据路径解析缩略图
     */
    private class ParseMeidaTask extends AsyncTask<String, String, Bitmap>
    {

        @Override
        protected Bitmap doInBackground(String... params)
        {
            String path = params[0];
            long duration = FileUtils.getVideoDuration(path);
            // The duration is formatted in UTC from a millisecond Date, with hours shown for videos
            // of an hour or more.
            SimpleDateFormat format = new SimpleDateFormat(duration >= 3600000L ? "HH:mm:ss" : "mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The duration is published before decoding the thumbnail, so the text shows first.
            publishProgress(format.format(new Date(duration)));
            // A null path yields a null bitmap and skips thumbnail decoding.
            return path != null
                    ? ThumbnailManager.getVideoThumbnail(path, 400, 200, 0) : null;
        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            mTvVideoDuration.setText(values[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            // A null result leaves the image view empty.
            mImgThumbnail.setImageBitmap(result);
        }
    }
}
