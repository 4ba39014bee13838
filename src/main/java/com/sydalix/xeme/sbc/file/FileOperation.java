/*
 * Thin wrappers over the SDK playback client for listing, downloading, deleting and previewing
 * files on the camera. Each method catches RuntimeException and answers null or false. So null or
 * false means either a failure the SDK reported or an exception. In-memory reads allocate a
 * fixed-size frame buffer on every call and return it only when the SDK reports success. The
 * playback client is passed in each time, so this class holds no state.
 */
package com.sydalix.xeme.sbc.file;

import com.lannotix.wificam.customer.ICatchWificamPlayback;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;

import java.util.List;

/**
 * File operations on the camera's playback client. Failures are logged and answered with
 * null / false.
 */
public class FileOperation {
    /** Largest thumbnail / quick view / photo handed back in a frame buffer. */
    private static final int MAX_IMAGE_SIZE = 20 * 1024 * 1024;
    /**
     * Thumbnails get 1 MiB (1,048,576 bytes); photos and quick views get 20 MiB (20,971,520
     * bytes).
     */
    private static final int MAX_THUMBNAIL_SIZE = 1024 * 1024;

    public List<ICatchFile> getFileList(ICatchWificamPlayback playback, ICatchFileType type) {
        try {
            // A null playback throws NullPointerException, a RuntimeException, so null is returned
            // here too.
            return playback.listFiles(type);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean downloadFile(ICatchWificamPlayback playback, ICatchFile file, String path) {
        try {
            // Writes the file to a path on the device and returns the SDK's success flag.
            return playback.downloadFile(file, path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Downloads a photo into memory. */
    public ICatchFrameBuffer downloadFile(ICatchWificamPlayback playback, ICatchFile file) {
        // A new 20 MiB buffer is allocated on every call and simply dropped when the download
        // fails.
        ICatchFrameBuffer buffer = new ICatchFrameBuffer(MAX_IMAGE_SIZE);
        try {
            return playback.downloadFile(file, buffer) ? buffer : null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean cancelDownload(ICatchWificamPlayback playback) {
        try {
            // Aborts a download running on the same playback client.
            return playback.cancelFileDownload();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean deleteFile(ICatchWificamPlayback playback, ICatchFile file) {
        try {
            return playback.deleteFile(file);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public ICatchFrameBuffer getQuickview(ICatchWificamPlayback playback, ICatchFile file) {
        // Quick views use the same 20 MiB buffer size as full photos.
        ICatchFrameBuffer buffer = new ICatchFrameBuffer(MAX_IMAGE_SIZE);
        try {
            return playback.getQuickview(file, buffer) ? buffer : null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public ICatchFrameBuffer getThumbnail(ICatchWificamPlayback playback, ICatchFile file) {
        // Only 1 MiB here, since thumbnails are small.
        ICatchFrameBuffer buffer = new ICatchFrameBuffer(MAX_THUMBNAIL_SIZE);
        try {
            return playback.getThumbnail(file, buffer) ? buffer : null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
