/*
 * Shows one video's thumbnail and duration in a view clipped to a rounded outline. The constructor
 * starts an AsyncTask that reads both off the UI thread, publishing the duration text through
 * onProgressUpdate before it fetches the bitmap, which is set in onPostExecute.
 */
package com.sydalix.qoocam.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.file.ThumbnailManager;
import com.sydalix.qoocam.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VideoThumbnailView extends RelativeLayout {

    // 视频首帧
    private ImageView mImgThumbnail = null;
    // 时长
    private TextView mTvVideoDuration = null;
    // 媒体路径
    private String mMediaPath = null;

    public VideoThumbnailView(Context context, String mediaPath) {
        super(context);
        mMediaPath = mediaPath;
        initialize(context);
        // The task starts as soon as the view is built, so the text and image appear after
        // construction returns.
        new ParseMeidaTask().execute(mMediaPath);
    }

    private void initialize(Context context) {
        View view = inflate(context, R.layout.layout_video_thumbnail, this);
        mImgThumbnail = (ImageView) view.findViewById(R.id.img_video_thumbnail);
        mTvVideoDuration = (TextView) view.findViewById(R.id.video_duration);

        setViewOutlineProvider();
    }

    private void setViewOutlineProvider() {
        VideoThumbnailView.this.setOutlineProvider(new TextureVideoViewOutlineProvider(30.0F));
        VideoThumbnailView.this.setClipToOutline(true);
    }

    private class ParseMeidaTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            String path = params[0];
            long duration = Util.getVideoDuration(path);
            // The millisecond value is formatted in UTC, with hours shown for videos of an hour
            // or more.
            SimpleDateFormat sdf = new SimpleDateFormat(duration >= 3600000L ? "HH:mm:ss" : "mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            // For example, 83,000 ms formats as 01:23, and 3,725,000 ms as 01:02:05.
            String durationText = sdf.format(new Date(duration));
            publishProgress(durationText);

            Bitmap b = null;
            // A null path skips the thumbnail lookup, so onPostExecute sets a null image.
            if (path != null) {
                b = ThumbnailManager.getVideoThumbnail(path, 400, 200, 0);
            }

            return b;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            mTvVideoDuration.setText(values[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            mImgThumbnail.setImageBitmap(result);
        }

    }
}
