/*
 * readExif opens the file through androidx ExifInterface and clears pending changes. getAllTags
 * reports only the UserComment, and buildTag plus setTag queue new values. writeExif applies the
 * queued UserComment values and saves the file. Only that tag is ever read or written; other
 * queued tags are skipped when writing.
 */
package com.sydalix.meidacore.exif2;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the Exif tags of a JPEG file that the app keeps its own data in (the
 * UserComment of the Exif IFD), over androidx.exifinterface. Tags are named by
 * (ifd << 16 | tag id), as TAG_USER_COMMENT.
 */
public class ExifInterface {
    private static final String TAG = "exif2.ExifInterface";
    public static final int IFD_EXIF = 2;
    private static final short USER_COMMENT_ID = (short) 0x9286;
    /**
     * (2 << 16) | 0x9286 gives 0x29286. The mask keeps the short, which is negative, from
     * sign-extending into the IFD bits.
     */
    public static final int TAG_USER_COMMENT = (IFD_EXIF << 16) | (USER_COMMENT_ID & 0xffff);

    private String mPath;
    private androidx.exifinterface.media.ExifInterface mExif;
    private final List<ExifTag> mChanged = new ArrayList<>();

    /**
     * @param options which parts to read; the whole Exif is always read
     */
    public void readExif(String path, int options) throws IOException {
        mPath = path;
        mExif = new androidx.exifinterface.media.ExifInterface(path);
        mChanged.clear();
    }

    /**
     * The tags of the file this class knows (the UserComment), or null when it has none.
     */
    public List<ExifTag> getAllTags() {
        if (mExif == null) {
            return null;
        }
        List<ExifTag> tags = new ArrayList<>();
        byte[] comment = mExif.getAttributeBytes(androidx.exifinterface.media.ExifInterface.TAG_USER_COMMENT);
        if (comment != null) {
            tags.add(new ExifTag(USER_COMMENT_ID, IFD_EXIF, comment));
        }
        // Callers get null both when nothing was read and when the file has no comment, never an
        // empty list.
        return tags.isEmpty() ? null : tags;
    }

    /**
     * @return the tag, or null when tagId is not one this class writes or value is not a String
     */
    public ExifTag buildTag(int tagId, int ifdId, Object value) {
        if (tagId != TAG_USER_COMMENT || ifdId != IFD_EXIF || !(value instanceof String)) {
            return null;
        }
        // Characters outside US-ASCII are replaced by String.getBytes rather than failing.
        return new ExifTag(USER_COMMENT_ID, ifdId, ((String) value).getBytes(StandardCharsets.US_ASCII));
    }

    public void setTag(ExifTag tag) {
        mChanged.add(tag);
    }

    /**
     * androidx.exifinterface can not replace an embedded thumbnail; the one in the file is kept.
     */
    public void setCompressedThumbnail(Bitmap thumbnail) {
        Log.w(TAG, "thumbnail not replaced, the file keeps its own");
    }

    /**
     * Writes the tags set since readExif into the file at path (the file read).
     */
    public void writeExif(String path) throws IOException {
        // A different path opens that file, so changes queued after reading one file are written
        // into the other.
        if (mExif == null || !path.equals(mPath)) {
            mExif = new androidx.exifinterface.media.ExifInterface(path);
            mPath = path;
        }
        for (ExifTag tag : mChanged) {
            // Only the tag id is compared, not the IFD.
            if (tag.getTagId() == USER_COMMENT_ID) {
                mExif.setAttribute(androidx.exifinterface.media.ExifInterface.TAG_USER_COMMENT, tag.getValueAsString());
            }
        }
        mExif.saveAttributes();
        // Cleared only after saveAttributes returns; on an IOException the changes stay queued for
        // another writeExif.
        mChanged.clear();
    }
}
