/*
 * Reads the resolution, frame rate and duration of one media item once, at construction, and
 * caches its lens parameters on first request. A Media is taken directly or built from a file path
 * through FileManager, then init dispatches on the media type to FFmpeg-based video parsing or
 * bounds-only bitmap decoding. Getters return the stored values, so they stay null or 0 when the
 * type is neither video nor photo.
 */
package com.sydalix.qoocam.module.file;

import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.Rational;
import android.util.Size;

import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.ffmpeg.FFmpegReadVideoFormat;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.LensUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaFormatInfo {

    private Media mMedia = null;
    private Size mResolutionSize = null;
    /**
     * Taken from getVideoDurationUs for videos; stays 0 for photos.
     */
    private long mDuration = 0;
    private Rational mRational = null;
    private List<String> mLensParam = new ArrayList<>();

    public MediaFormatInfo(@Nullable Media media) {
        // A rejected media leaves mMedia null and skips init, so the size and rate getters return
        // null and the duration 0.
        if (media == null || media.getUri() == null) {
            LogU.e("please give a true media content!");
            return;
        } else {
            mMedia = media;
        }
        init();
    }

    public MediaFormatInfo(String path) {
        mMedia = FileManager.getInstance().FileToMedia(new File(path));
        init();

    }

    private void init() {
        // media type 0 is video, 1 is photo
        if (mMedia.getMediaType() == 0) {
            parseVideoFormatInfo();
        } else if (mMedia.getMediaType() == 1) {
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

    /**
     * 从视频文件读取相关信息
     */
    private boolean parseVideoFormatInfo() {
        FFmpegReadVideoFormat ffmpegReadVideoFormat = new FFmpegReadVideoFormat(mMedia.getUri());

        long videoDurationUs = ffmpegReadVideoFormat.getVideoDurationUs();
        mDuration = videoDurationUs;

        int rationaNumerator = ffmpegReadVideoFormat.getFpsNum();
        int rationaDoinminter = ffmpegReadVideoFormat.getFpsDen();
        // Frame rate as numerator over denominator, e.g. 30000/1001 for about 29.97 frames per
        // second.
        mRational = new Rational(rationaNumerator, rationaDoinminter);

        int width = ffmpegReadVideoFormat.getWidth();
        int height = ffmpegReadVideoFormat.getHeight();
        mResolutionSize = new Size(width, height);
        // Released once every value is copied into fields, so the reader is not kept open.
        ffmpegReadVideoFormat.release();
        return true;
    }

    private boolean parsePhotoFormatInfo() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read: decodeFile fills outWidth and outHeight without building a
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mMedia.getUri(), options);
        // Photos get a 0/1 rate, that is zero frames per second.
        mRational = new Rational(0, 1);
        mResolutionSize = new Size(options.outWidth, options.outHeight);
        return true;
    }

    public List<String> getLensParams() {
        // LensUtil fills mLensParam in place; a non-empty result is cached, but an empty one makes
        // the next call try again.
        if (mLensParam.isEmpty()) {
            LensUtil.getLensParams(mMedia.getMediaType(), mMedia.getUri(), mLensParam);
        }
        return mLensParam;
    }

    public Media getMedia() {
        return mMedia;
    }

    public String toString() {
        String info = super.toString() + " resolution " + getResolutionSize() + " rational " + getRational() + " duration " + getDuration();
        return info;
    }

}
