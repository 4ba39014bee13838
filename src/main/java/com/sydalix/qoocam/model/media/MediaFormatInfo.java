/*
 * Reads the resolution, frame rate and duration of a local media file once, at construction, and
 * caches them for the getters. The File and path constructors obtain a Media through
 * FileManager.fileToMedia. The Media constructor takes the given item, but returns early without
 * parsing when its URI is null, leaving the getters at null and 0. init dispatches on the media
 * type: videos are probed through FFmpeg, photos through BitmapFactory, and any other type leaves
 * the fields unset. Lens parameters are fetched lazily on first request.
 */
package com.sydalix.qoocam.model.media;

import android.graphics.BitmapFactory;
import android.util.Rational;
import android.util.Size;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.ffmpeg.FFmpegReadVideoFormat;
import com.sydalix.qoocam.model.camera.LensUtil;
import com.sydalix.qoocam.model.media.manage.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaFormatInfo {

    private Media mMedia = null;
    private Size mResolutionSize = null;
    private long mDuration = 0;
    private Rational mRational = null;
    private List<String> mLensParam = new ArrayList<>();

    public MediaFormatInfo(File file) {
        mMedia = FileManager.getInstance().fileToMedia(file);
        init();
    }

    public MediaFormatInfo(String filePath) {
        mMedia = FileManager.getInstance().fileToMedia(new File(filePath));
        init();
    }

    public MediaFormatInfo(Media media) {

        if (media.getUri() == null) {
            LogU.e("please give a true media content!");
            return;
        }

        mMedia = media;
        init();
    }

    private void init() {
        if (mMedia.getMediaType() == Media.MEDIA_TYPE_VIDEO) {
            parseVideoFormatInfo();
        } else if (mMedia.getMediaType() == Media.MEDIA_TYPE_PHOTO) {
            parsePhotoFormatInfo();
        }
    }

    public Size getResolutionSize() {
        return mResolutionSize;
    }

    public long getDuration() {
        return mDuration;
    }

    public Rational getRational() {
        return mRational;
    }

    private boolean parseVideoFormatInfo() {

        // The reader is released only after duration, frame rate and size are copied out, so any
        // new value must also be read before release.
        FFmpegReadVideoFormat fmtInfo = new FFmpegReadVideoFormat(mMedia.getUri());

        mDuration = fmtInfo.getVideoDurationUs();

        int num = fmtInfo.getFpsNum();
        int den = fmtInfo.getFpsDen();
        // The frame rate is kept as an exact fraction, for example 30000/1001 for 29.97 fps,
        // rather than rounded.
        mRational = new Rational(num, den);

        int width = fmtInfo.getWidth();
        int height = fmtInfo.getHeight();

        mResolutionSize = new Size(width, height);
        fmtInfo.release();

        return true;
    }

    private boolean parsePhotoFormatInfo() {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated. A failed decode leaves
        // outWidth and outHeight at -1.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mMedia.getUri(), option);
        // Photos get a 0/1 frame rate and keep a duration of 0.
        mRational = new Rational(0, 1);
        mResolutionSize = new Size(option.outWidth, option.outHeight);
        return true;
    }


    public List<String> getLensParams() {
        // The list is filled on the first call. If LensUtil adds nothing, it stays empty and the
        // lookup repeats next time. The cached list itself is returned, so changes made by callers
        // persist.
        if (mLensParam.isEmpty()) {
            LensUtil.getLensParams(mMedia.getMediaType(), mMedia.getUri(), mLensParam);
        }
        return mLensParam;
    }

    public Media getMedia() {
        return mMedia;
    }

    @Override
    public String toString() {
        return super.toString() + " resolution " + getResolutionSize() + " rational " + getRational() + " duration " + getDuration();
    }
}
