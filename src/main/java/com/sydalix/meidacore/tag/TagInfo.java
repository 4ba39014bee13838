/*
 * Reads and writes stabilization metadata for media files. For video, the constructor asks the
 * native library for five integers. For JPEG, it reads EXIF through ExifInterface and parses the
 * UserComment text into key=value pairs with PairManager. addJpgStabInfo depends on that JPEG
 * constructor path: it reuses the parsed ExifInterface and pairs to rewrite the comment,
 * optionally adds a thumbnail, and saves the file. The static add methods and floatToHex need no
 * instance.
 */
package com.sydalix.meidacore.tag;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.sydalix.common.util.BitmapTools;
import com.sydalix.meidacore.exif2.ExifInterface;
import com.sydalix.meidacore.exif2.ExifTag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class TagInfo {

    /**
     * Native results encode booleans as these integers.
     */
    private static final int TRUE = 1;
    private static final int FALSE = 0;
    private static final short USER_COMMENT_TAGID = (short) 0x9286;// -28026

    private final static String TAG = "TagInfo";

    private StabInfo mStabInfo = null;
    private ExifInterface mExif = null;
    private ExifTag mUserCommentTag = null;
    private PairManager mPairManager = null;

    public StabInfo getStabInfo() {
        return mStabInfo;
    }

    static {
        // Loaded during class initialization so the native methods below resolve before any call.
        System.loadLibrary("sydalix_mediacore");
    }

    public TagInfo(String filePath, boolean isVideo) {
        // mStabInfo may end up null when native parsing or EXIF reading fails.
        if (isVideo)
            mStabInfo = _parseStabInfo(filePath);
        else {
            mStabInfo = _parseJpgStabInfo(filePath);
        }
    }

    private StabInfo _parseStabInfo(String filePath) {

        int result[] = nativeGetStabInfo(filePath);

        // Any other array shape is treated as no information.
        if(result == null || result.length != 5)
            return null;

        StabInfo info = new StabInfo();
        info.isStabilizable = (result[0] == TRUE);
        info.isRectified = (result[1] == TRUE);
        info.isStabilized = (result[2] == TRUE);
        // actualD is the mean of the last two values, so 10 and 12 give 11.0.
        info.actualD = (result[3] + result[4]) / 2.0f;
        info.lutSize = "64,64";
        return info;
    }

    private StabInfo _parseJpgStabInfo(String filePath) {
        // Assigned before reading, so mExif is set even when readExif then throws.
        mExif = new ExifInterface();

        try {
            mExif.readExif(filePath, 63);
        } catch (IOException error) {
            Log.e(TAG, "readExif exception: " + error.getMessage());
            error.printStackTrace();
            return null;
        }

        List<ExifTag> tags = mExif.getAllTags();
        StabInfo info = new StabInfo();

        if (tags == null) {
            Log.w(TAG, "jpg does not have tags");
            return null;
        }

        // Without a UserComment tag, the returned StabInfo keeps its constructor defaults apart
        // from lutSize, so isStabilizable stays false.
        for(ExifTag tag : tags){
            if (tag.getTagId() == USER_COMMENT_TAGID) { //EXIF UserComment -28026
                mUserCommentTag = tag;
                // trim strips leading and trailing whitespace and control characters such as NUL
                // before the text is split into pairs.
                String stabinfo = new String(tag.getValueAsBytes()).trim();
                Log.d(TAG, "original comment = " + stabinfo);
                mPairManager = new PairManager(stabinfo);
                info.isStabilizable = true;
                info.isStabilized = false;

                PairManager.Pair rectifyPair = mPairManager.getPair("RECTIFY");
                // Only a value parsing to exactly 1 counts as rectified, and a non-numeric value
                // throws from getIntValue.
                info.isRectified = rectifyPair != null && rectifyPair.getIntValue() == 1;

                PairManager.Pair pair = mPairManager.getPair("FOCUS_TARGET");
                if(pair == null || TextUtils.isEmpty(pair.getValue())){
                    //代替
                    pair = mPairManager.getPair("FOCUS_DISTANCE");
                }

                parseJpgFocusDistance(info, pair);
            }
        }
        // Every non-null JPEG result reports 40,40, while the video path reports 64,64.
        info.lutSize = "40,40";
        return info;
    }

    private void parseJpgFocusDistance(StabInfo info, PairManager.Pair pair) {
        if(pair != null){
            String target = pair.getValue();
            if (!TextUtils.isEmpty(target)) {
                // Expects exactly two comma-separated numbers with optional mm suffixes, so
                // "12.5mm,13.5mm" gives actualD 13.0.
                String[] partial = target.split(",");
                if(partial.length == 2){
                    String targetLeft = partial[0];
                    String targetRight = partial[1];
                    float left = 0;
                    float right = 0;
                    if(!TextUtils.isEmpty(targetLeft) && !TextUtils.isEmpty(targetRight)){
                        try {
                            // A side that fails to parse stays 0 but still enters the mean, so
                            // "x,20mm" gives 10.
                            left = Float.parseFloat(targetLeft.replaceAll("mm", ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            right = Float.parseFloat(targetRight.replaceAll("mm", ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        float avg = (left + right) / 2;
                        // A non-positive average leaves actualD at its previous value.
                        if (avg > 0) {
                            info.actualD = avg;
                        }
                    }
                }
            }
        }
    }

    private static byte[] jpegFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return outputStream.toByteArray();
    }

    public static boolean addThumbnail(String filePath, Bitmap bitmap, Bitmap thumbnail) {
        byte[] jpegData = jpegFromBitmap(bitmap);
        byte[] thumbnailData = jpegFromBitmap(thumbnail);
        if (jpegData == null || thumbnailData == null)
        {
            Log.e(TAG, "Create jpeg failed: " + jpegData + ", " + thumbnailData);
            return false;
        }
        // Both the full image and the thumbnail reach the native writer as quality-100 JPEG bytes.
        return nativeAddThumbnail(filePath, jpegData, thumbnailData);
    }

    public static boolean addStabInfo(String filePath, StabInfo stabInfo) {
        // stabInfo must be non-null, and only isRectified, isStabilized and cropRatio are passed
        // to the native writer.
        return nativeAddStabInfo(filePath, stabInfo.isRectified, stabInfo.isStabilized, stabInfo.cropRatio);
    }

    public boolean addJpgStabInfo(String filePath, StabInfo stabInfo, boolean hasThumbnail){

        if (stabInfo == null) {
            Log.e(TAG, "info cannot be null");
            return false;
        }

        // mExif exists only after the JPEG constructor path, so an instance built for video
        // returns false here.
        if (mExif == null) {
            Log.e(TAG, "exif is null");
            return false;
        }

        // Reusing the parsed pairs keeps every other key from the existing comment, and the three
        // keys below overwrite or append.
        if (mPairManager == null) {
            mPairManager = new PairManager();
        }

        mPairManager.setPair("RECTIFY", stabInfo.isRectified ? "1" : "0");
        mPairManager.setPair("RECTIFY_LUT_BLOCK_SIZE", stabInfo.lutSize);
        // Locale.US fixes the decimal point, so cropRatio 0.05 becomes
        // "0.0500,0.0500,0.0500,0.0500".
        mPairManager.setPair("RECTIFY_CROP_RATIO", String.format(Locale.US, "%.04f,%.04f,%.04f,%.04f",
                stabInfo.cropRatio, stabInfo.cropRatio, stabInfo.cropRatio, stabInfo.cropRatio));


        String userComment = mPairManager.toString();
        ExifTag tag = mExif.buildTag(ExifInterface.TAG_USER_COMMENT, 2, userComment);
        if (tag == null) {
            Log.e(TAG, "error build user comment tag");
            return false;
        }
        mExif.setTag(tag);

        if(hasThumbnail){
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            // inJustDecodeBounds fills only opt's dimensions without decoding pixels.
            BitmapFactory.decodeFile(filePath, opt);

            // The thumbnail targets one twentieth of each side, so 4000x3000 gives 200x150.
            int scale = 20;
            Bitmap bitmap = BitmapTools.compressBitmap(filePath, 40, opt.outWidth / scale, opt.outHeight / scale);
            if(bitmap != null){
                mExif.setCompressedThumbnail(bitmap);
                bitmap.recycle();
            }
        }

        try {
            mExif.writeExif(filePath);
        } catch (IOException error) {
            Log.e(TAG, "writeExif exception: " + error.getMessage());
            error.printStackTrace();
            return false;
        }
        // The cached info is replaced only after the file has been written.
        mStabInfo = stabInfo;
        return true;
    }

    /**
     * Defaults are not stabilizable, crop ratio 0.05, a 64,64 LUT block size, and actualD left at
     * 0.
     */
    public static class StabInfo{
        public boolean isStabilizable;
        public boolean isRectified;
        public boolean isStabilized;
        public float   cropRatio;
        public float   actualD;
        public String  lutSize;

        public StabInfo(){
            this.isStabilizable = false;
            this.isRectified    = false;
            this.isStabilized   = false;
            this.cropRatio      = .05f;
            this.lutSize        = "64,64";
        }
        @Override
        public String toString(){
            return "StabInfo{" +
                    "isStabilizable=" + isStabilizable +
                    ", isRectified=" + isRectified +
                    ", isStabilized=" + isStabilized +
                    ", cropRatio=" + cropRatio +
                    ", actualD=" + actualD +
                    '}';
        }
    }

    private static native int[] nativeGetStabInfo(String filePath);
    private static native boolean nativeAddStabInfo(String filePath, boolean rectified, boolean stabilized, float ratio);
    private static native boolean nativeAddThumbnail(String filePath, byte[] bitmap, byte[] thumbnail);

    public static String floatToHex(float value){
        // Returns the raw IEEE 754 bits as eight hex digits, so 1.0f gives 3f800000.
        return String.format("%08x",Float.floatToRawIntBits(value));
    }
}
