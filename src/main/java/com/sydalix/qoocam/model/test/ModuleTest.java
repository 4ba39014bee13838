/*
 * Manual test entry points that each drive one media component and report through the log or
 * through files under the private test directories. Most start a new Thread, so the caller returns
 * at once and the work and its log output happen later. The track-dump, tempo and box tests write
 * through a FileOutputStream field held by their Runnable. saveFile opens that stream on its first
 * call and closes it only on a call with close set to true, so each write sequence ends with a
 * zero-length closing call. The class itself shares no state between methods beyond the log tag.
 */
package com.sydalix.qoocam.model.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.sydalix.common.AppConstant;
import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.InputMedia;
import com.sydalix.meidacore.audio.SoundTouch;
import com.sydalix.meidacore.converter.MediaTranscoder;
import com.sydalix.meidacore.converter.animation.Animation;
import com.sydalix.meidacore.decoder.VideoTrackDecoder;
import com.sydalix.meidacore.encoder.EncodeFormat;
import com.sydalix.meidacore.ffmpeg.FFmpegReadVideoFormat;
import com.sydalix.meidacore.ffmpeg.KeyFrameExtractor;
import com.sydalix.meidacore.ffmpeg.NativeMediaDecoder;
import com.sydalix.meidacore.parser.extractor.FFmpegExtractor;
import com.sydalix.meidacore.parser.extractor.IExtractor;
import com.sydalix.meidacore.parser.mp4.Mp4Util;
import com.sydalix.meidacore.parser.mp4.kdbox.Kfix;
import com.sydalix.meidacore.parser.mp4.kdbox.Kvar;
import com.sydalix.meidacore.renderer.CommonStitchRender;
import com.sydalix.meidacore.renderer.QooCamStitcher;
import com.sydalix.meidacore.transform.ITransformRender;
import com.sydalix.meidacore.transform.RenderConfig;
import com.sydalix.meidacore.util.ConvertUtil;
import com.sydalix.meidacore.util.MetadataUtil;
import com.sydalix.meidacore.util.NativeMathUtil;
import com.sydalix.qoocam.model.camera.LensUtil;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.MediaFormatInfo;
import com.sydalix.qoocam.model.media.manage.MediaConverter;
import com.sydalix.rhino.protocol.util.IsoTypeWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ModuleTest {
    private final String TAG = "ModuleTest";

    /**
     * Converts inputPath into a fixed mp4 in the private test directory, with null as the fourth
     * constructor argument. The listener only logs progress values and completion, and it is
     * attached before start() so it is in place when conversion begins.
     */
    public void testMediaConverter(Context context, String inputPath) {
        MediaConverter mediaConverter = new MediaConverter(context,
                inputPath, AppConstant.ROOT_DIR_TEST_PRIVATE + "/test_unicorn.mp4", null);
        mediaConverter.setListener(new MediaConverter.IMediaConverterListener() {
            @Override
            public void onProgressUpdate(float progress) {
                LogU.d(" progress " + progress);
            }

            @Override
            public void onComplete(boolean isSuccess) {
                LogU.d(" onComplete ");
            }
        });
        mediaConverter.start();
    }

    /**
     * Times the whole open, read and release sequence with the wall clock in milliseconds. The
     * duration comes from the FFmpeg-backed reader in microseconds, and the reader is released
     * before logging.
     */
    private void getVideoFileDuration(String filePath) {
        long timeMillis = System.currentTimeMillis();
        FFmpegReadVideoFormat formatInfo = new FFmpegReadVideoFormat(filePath);

        long duration = formatInfo.getVideoDurationUs();
        formatInfo.release();
        Log.d(TAG, "getVideoFileDuration duration =" + duration + " cost time " + (System.currentTimeMillis() - timeMillis)
                + "  file name " + filePath);
    }

    /**
     * Runs on its own thread and times init, a single getFrameAt lookup at position 1000000 and
     * release, then logs the elapsed milliseconds with the file name.
     */
    public void extractKeyFrame(final String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long timeMillis = System.currentTimeMillis();
                KeyFrameExtractor extractor = new KeyFrameExtractor();
                extractor.init(filePath);
                Log.d(TAG, " extractKeyFrame before getFrame " + System.currentTimeMillis());
                extractor.getFrameAt(1000000L);
                extractor.release();
                Log.d(TAG, "getVideoFileDuration   cost time " + (System.currentTimeMillis() - timeMillis)
                        + "  file name " + filePath);
            }
        }).start();

    }

    /**
     * Decodes onto the given surface on a worker thread. The width, height, frame-rate and
     * durationUs values are read once before decoding starts.
     */
    public void nativeMediaDecode(String filePath, Surface surface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NativeMediaDecoder decoder = new NativeMediaDecoder();
                decoder.setDataSource(filePath);
                decoder.setSurface(surface);
                LogU.d(" setup width " + decoder.getInt("width") + " height " + decoder.getInt("height")
                        + " frameRate " + decoder.getInt("frame-rate")
                        + " duration " + decoder.getLong("durationUs"));

                // decodeNextFrame is called until it returns false. The 33 ms sleep paces output
                // near 30 frames per second (1000 / 33 ≈ 30.3). An interrupt is only printed and
                // the loop keeps going, so the decoder is released only after decoding ends.
                while (decoder.decodeNextFrame()) {
                    LogU.d("decode success ");
                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                decoder.release();
            }
        }).start();

    }

    /**
     * Wires the file into a track decoder bound to the surface and returns it already started, so
     * the caller holds the running decoder. The setup result is only logged.
     */
    public VideoTrackDecoder testVideoTrackDecoder(String filePath, Surface surface) {
        VideoTrackDecoder videoTrackDecoder = new VideoTrackDecoder();
        InputMedia inputMedia = new InputMedia(filePath);
        videoTrackDecoder.setMedia(inputMedia);
        boolean ret = videoTrackDecoder.setup(surface);
        videoTrackDecoder.start();
        LogU.d("testVideoTrackDecoder ret " + ret);

        return videoTrackDecoder;
    }

    public void TestGetMediaFormatInfo(String filePath) {
        LogU.d("start get info ");
        Media media = new Media();
        media.setUri(filePath);
        // Upper-casing makes the suffix check case-insensitive, so "a.jpg" becomes "A.JPG" and
        // counts as a photo. Any other name, including ".jpeg" (upper-cased "JPEG" does not end in
        // "JPG"), is typed as video.
        if (filePath.toUpperCase().endsWith("JPG")) {
            media.setMediaType(Media.MEDIA_TYPE_PHOTO);
        } else {
            media.setMediaType(Media.MEDIA_TYPE_VIDEO);
        }

        LogU.d("before construct MediaFormatInfo ");
        // Only the string form of the info built from the media is used, and it goes straight to
        // the log.
        String mediaFormatInfo = new MediaFormatInfo(media).toString();
        LogU.d(" " + mediaFormatInfo);
    }

    /**
     * LensUtil adds entries to the supplied list, and the media type is always passed as video
     * whatever the file is. If nothing is added, the caller gets an empty list, never null.
     */
    public List<String> getLensParams(String filePath) {
        List<String> params = new ArrayList<>();
        LensUtil.getLensParams(Media.MEDIA_TYPE_VIDEO, filePath, params);
        return params;
    }

    public void translateLogo() {
        QooCamStitcher stitcher = new QooCamStitcher();
        // Passes 15, a fixed source image path, a fixed destination image path and true to the
        // stitcher.
        stitcher.translateLogo(15,
                "/storage/emulated/0/Kandao/QooCam/BottomLogo/src.png",
                "/storage/emulated/0/Kandao/QooCam/BottomLogo/src555.png",
                true);
    }

    /**
     * Renders through a 7680x3840 stitch renderer with the input flagged as equirectangular. It
     * encodes one clip with no out-animation to 3840x1920 at 50,000,000 bit/s (50 Mbit/s) without
     * audio. Each output dimension is half the render size, and both sizes keep a 2:1 ratio.
     */
    public void testMediaTranscoder(Context context) {
        RenderConfig config = new RenderConfig();
        config.isInputEquirectangular = true;
        ITransformRender render = new CommonStitchRender(context, 7680, 3840);
        render.setRenderConfig(config);
        MediaTranscoder transcoder = new MediaTranscoder(context,
                render,
                AppConstant.ROOT_DIR_TEST_PRIVATE + "/output_transcoder_test.mp4");
        List<InputMedia> mediaList = new ArrayList<>();
        InputMedia inputMedia = new InputMedia(AppConstant.ROOT_DIR_QOOCAM_DOWNLOAD_PRIVATE + "/QOOCAM-unicorn/Output_Q360_SHV_0004.mp4");
        inputMedia.setAnimationOut(Animation.ANIMATION_TYPE.NONE);
        mediaList.add(inputMedia);
        transcoder.setInputMediaList(mediaList);
        EncodeFormat format = new EncodeFormat();
        format.width = 3840;
        format.height = 1920;
        format.videoBitrate = 50000000;
        format.hasAudio = false;
        transcoder.start(format, false);
    }

    public void testMp4Extractor(String filePath) {
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(filePath);
            // First pass uses the platform extractor and only logs. For each track it prints the
            // format and, when present, the csd-0 codec-specific data as hex over its first
            // limit() bytes.
            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                mediaExtractor.selectTrack(i);
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                LogU.d("mediaFormat " + mediaFormat);
                ByteBuffer byteBuffer = mediaFormat.getByteBuffer("csd-0");
                if (byteBuffer != null) {
                    LogU.d("track id " + i + " buf " + ConvertUtil.bytesToHex(byteBuffer.array(), byteBuffer.limit()));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Second pass on a worker thread uses the FFmpeg extractor to dump every track into its
        // own file.
        new Thread(new Runnable() {
            // Shared by run and saveFile. run resets it to null for each track, so the first
            // saveFile call for the next track opens a new file.
            private OutputStream out = null;

            @Override
            public void run() {
                IExtractor mediaExtractor = new FFmpegExtractor();
                try {
                    mediaExtractor.setDataSource(filePath);
                    for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                        MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                        LogU.d(" format " + mediaFormat);
                        ByteBuffer byteBuffer = mediaFormat.getByteBuffer("csd-0");
                        if (byteBuffer != null) {
                            LogU.d("track id " + i + " buf " + ConvertUtil.bytesToHex(byteBuffer.array(), byteBuffer.limit()));
                        }
                        mediaExtractor.selectTrack(i);
                        mediaExtractor.seekTo(0L, 0);
                        // Each sample is read into a 4 * 1024 * 1024 = 4,194,304-byte heap buffer.
                        int maxLenth = 4 * 1024 * 1024;
                        ByteBuffer sampleBuffer = ByteBuffer.allocate(maxLenth);
                        sampleBuffer.position(0);
                        // This local filePath shadows the method parameter. Tracks with csd-0 get
                        // ".265" and have that codec data written first, so the file starts with
                        // it before any samples. Tracks without csd-0 get ".wav" and receive only
                        // the raw sample bytes.
                        String filePath = AppConstant.ROOT_DIR_TEST_PRIVATE + "/track_" + i;
                        out = null;
                        int bufSize = 0;
                        if (byteBuffer != null) {
                            bufSize = byteBuffer.limit();
                            filePath += ".265";
                            saveFile(byteBuffer.array(), bufSize, false, filePath);
                        } else {
                            filePath += ".wav";
                        }
                        while (true) {
                            // Resetting the position before each read puts every sample at offset
                            // 0, so array() from 0 to readSize is exactly that sample.
                            sampleBuffer.position(0);
                            int readSize = mediaExtractor.readSampleData(sampleBuffer, 0);
                            LogU.d("readSize " + readSize);
                            // A read size of zero or below ends this track's dump before advance()
                            // is called.
                            if (readSize <= 0) break;
                            saveFile(sampleBuffer.array(), readSize, false, filePath);
                            mediaExtractor.advance();
                        }
                        // A zero-length write with close set to true adds no bytes and just closes
                        // this track's stream.
                        saveFile(sampleBuffer.array(), 0, true, filePath);
                        LogU.d("save " + filePath + " successfully");

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // When data is null it does nothing, not even closing. Otherwise it opens the field
            // stream at filePath if none is open, writes len bytes from offset 0, and closes the
            // stream when close is true. If opening fails, the exception is only printed.
            public void saveFile(byte[] data, int len, boolean close, String filePath) {
                if (data != null) {
                    if (out == null) {
                        try {
                            out = new FileOutputStream(filePath);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        out.write(data, 0, len);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (close) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }).start();


    }

    /**
     * On a worker thread, takes the first track whose MIME type starts with "audio" and plays its
     * samples through the tempo processor. The processed output is written to a fixed file in the
     * test directory.
     */
    public void testSoundTouch(String filePath) {
        new Thread(new Runnable() {
            private FileOutputStream out = null;

            @Override
            public void run() {
                IExtractor mediaExtractor = new FFmpegExtractor();
                try {
                    mediaExtractor.setDataSource(filePath);
                    boolean hasTrack = false;
                    // These are fallbacks that are replaced by the chosen track's sample rate and
                    // channel count; without an audio track the method logs and returns before
                    // using them.
                    int sampleRate = 48000;
                    int numChanels = 2;
                    for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                        MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                        LogU.d(" format " + mediaFormat);
                        if (mediaFormat.getString(MediaFormat.KEY_MIME).startsWith("audio")) {
                            hasTrack = true;
                            mediaExtractor.selectTrack(i);
                            sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                            numChanels = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                            break;
                        }
                    }
                    if (!hasTrack) {
                        LogU.e("this media has no audio track");
                        return;
                    }
                    SoundTouch soundTouch = new SoundTouch(sampleRate, numChanels);
                    float tempo = 2.0f;
                    // Sets tempo to 2.0, with the other two parameters passed as 1.
                    soundTouch.setParams(tempo, 1, 1);

                    // Create a buffer for the sound data
                    int nBuff = 4 * 1024;
                    // Both buffers are direct and in native byte order. The output buffer is twice
                    // the input size: 4096 bytes in, 8192 bytes out.
                    ByteBuffer buffer = ByteBuffer.allocateDirect(nBuff);
                    buffer.order(ByteOrder.nativeOrder());
                    buffer.position(0);
                    int outNBuff = nBuff * 2;
                    ByteBuffer outBuffer = ByteBuffer.allocateDirect(outNBuff);
                    outBuffer.order(ByteOrder.nativeOrder());
                    outBuffer.position(0);

                    int readSize;
                    String filePath = AppConstant.ROOT_DIR_TEST_PRIVATE + "/test_sound_touch.wav";
                    out = null;
                    try {
                        out = new FileOutputStream(filePath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    while (true) {
                        buffer.position(0);
                        readSize = mediaExtractor.readSampleData(buffer, 0);
                        LogU.d("readSize " + readSize);
                        if (readSize <= 0) break;
                        // Each compressed read of readSize bytes is passed in, and the returned
                        // count of bytes placed in outBuffer is used. Only a positive count is
                        // written, so calls that yield no output add nothing to the file.
                        int outSize = soundTouch.processSamples(buffer, readSize, outBuffer);
                        LogU.d(" outSize " + outSize);
                        if (outSize > 0) {
                            ModuleTest.saveFile(out, outBuffer.array(), outSize, false, filePath);
                        }
                        mediaExtractor.advance();
                    }

                    // The processor is released first, then a zero-length call with close set to
                    // true closes the output stream.
                    soundTouch.release();
                    ModuleTest.saveFile(out, buffer.array(), 0, true, filePath);
                    LogU.d("save " + filePath + " successfully");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * On a worker thread, writes a kfix box holding a LENS string tag, then appends a kvar box
     * holding an IMU byte-array tag to the same file, and closes the file with the second write.
     */
    public void testKdBox() {
        new Thread(new Runnable() {
            private FileOutputStream out = null;

            @Override
            public void run() {
                // The same path is given to the stream and to saveFile, so saveFile's fallback
                // open would target the same file.
                String filePath = AppConstant.ROOT_DIR_TEST_PRIVATE + "/kdnod.box";
                try {
                    out = new FileOutputStream(AppConstant.ROOT_DIR_TEST_PRIVATE + "/kdnod.box");
                } catch (FileNotFoundException e) {
                    // NOP
                }
                Kfix kfix = new Kfix();
                // The value is "LENS=" followed by two hex strings joined by "_".
                String strValue = "LENS=" +
                        "14b614e44614f43406d455261e0313200001e0000000f000041e88a4471f0f3446b71ed44e526ea3c47e43b3cceff2bbcb22c983a000080250000803f06adc724000080bf000080a506adc72406adc72406adc7a40000803f5d5c13a55d5c13a591edbcbfc800000001000000ffffffff0a" +
                        "_" +
                        "24b614e44614f43406d455261e0313201001e0000000f0000e00f8a442976b4455c58ee44e526ea3c47e43b3cceff2bbcb22c983ab9b6c53bcefe7fbffcc188b9c6fe7fbf71b4c5bb1b3087baabfa863a99048c39f7ff7fbfc2dac9b98f89c7ba8aedbcbfc800000001000000ffffffff04";
                kfix.addTagNodeString("LENS", strValue);
                ByteBuffer byteBuffer = kfix.write();
                ModuleTest.saveFile(out, byteBuffer.array(), byteBuffer.limit(), false, filePath);
                String rhinoImuFile = AppConstant.ROOT_DIR_QOOCAM_DOWNLOAD_PRIVATE + "/Rhino000000/rhino_imu.bin";
                Kvar kvar = new Kvar();
                try {
                    RandomAccessFile imuFile = new RandomAccessFile(rhinoImuFile, "rw");
                    // The header holds six 32-bit fields, 6 × 4 = 24 bytes, and is filled in order
                    // by the six writes below. The last field carries the IMU file length.
                    ByteBuffer imuHeader = ByteBuffer.allocate(24);
                    IsoTypeWriter.writeUInt32(imuHeader, 0xA5A5A5A5L);
                    IsoTypeWriter.writeUInt32BE(imuHeader, 16);
                    IsoTypeWriter.writeUInt32(imuHeader, 500);
                    IsoTypeWriter.writeUInt32(imuHeader, 500);
                    IsoTypeWriter.writeUInt32(imuHeader, 2);
                    IsoTypeWriter.writeUInt32BE(imuHeader, imuFile.length());

                    // Builds header plus file contents in one array. For a 1000-byte file, len is
                    // 1024: bytes 0 to 23 are the header and bytes 24 to 1023 are the file
                    // contents read by readFully.
                    int len = (int) (24 + imuFile.length());
                    byte[] imuByteArr = new byte[len];
                    System.arraycopy(imuHeader.array(), 0, imuByteArr, 0, 24);
                    imuFile.readFully(imuByteArr, 24, (int) imuFile.length());
                    kvar.addTagNodeByteArray("IMU", imuByteArr);
                    ByteBuffer bb = kvar.write();
                    ModuleTest.saveFile(out, bb.array(), bb.limit(), true, filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Runs the two-thumbnail read and stack on a worker thread for one fixed MOV file.
     */
    public void testReadKdVar() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String originFileName = AppConstant.ROOT_DIR_QOOCAM_DOWNLOAD_PRIVATE + "/QE447135603/Q360_20200629_200718_000000.MOV";
                Bitmap bitmap = get8KVideoThumbnailByFilePath(originFileName);
            }
        }).start();

    }

    /**
     * Reads the two kfix thumbnail tags and skips the first 8 bytes of each before decoding. For
     * example, a 5000-byte tag decodes 4992 bytes from offset 8, and a tag of 10 bytes or fewer is
     * ignored. The result is null unless both images decode. When they do, both sources are
     * recycled after stacking.
     */
    private Bitmap get8KVideoThumbnailByFilePath(String file) {
        Bitmap bmpPan1 = null;
        Bitmap bmpPan2 = null;
        byte[] pan1Data = Mp4Util.readTagData("kfix", "VIDEO_THUMBNAIL", file);
        if (pan1Data != null && pan1Data.length > 10) {
            bmpPan1 = BitmapFactory.decodeByteArray(pan1Data, 8, pan1Data.length - 8);
        }
        byte[] pan2Data = Mp4Util.readTagData("kfix", "VIDEO_THUMBNAIL_TWO", file);
        if (pan2Data != null && pan2Data.length > 10) {
            bmpPan2 = BitmapFactory.decodeByteArray(pan2Data, 8, pan2Data.length - 8);
        }

        Bitmap bitmap = null;
        if (bmpPan1 != null && bmpPan2 != null) {
            bitmap = addBitmap(bmpPan1, bmpPan2);
            bmpPan1.recycle();
            bmpPan2.recycle();
        }
        return bitmap;
    }

    /**
     * Stacks the two images vertically into a new ARGB_8888 bitmap with the larger width and the
     * summed height. For example, 1920x480 over 1920x480 gives 1920x960, with the second image
     * drawn at y = 480. A narrower image is left-aligned, and the uncovered area stays
     * transparent.
     */
    private Bitmap addBitmap(Bitmap bitmap1, Bitmap bitmap2) {
        Bitmap outBitmap = Bitmap.createBitmap(Math.max(bitmap1.getWidth(), bitmap2.getWidth()), bitmap1.getHeight() + bitmap2.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        canvas.drawBitmap(bitmap1, 0, 0, null);
        canvas.drawBitmap(bitmap2, 0, bitmap1.getHeight(), null);
        return outBitmap;
    }

    public void testReadExif() {
        String file = "/Q360_19700120_085942_00000D.JPG";
        String destFile = AppConstant.ROOT_DIR_QOOCAM_CACHE_PRIVATE + "/test_fei.JPG";
        String srcFile = AppConstant.ROOT_DIR_QOOCAM_DOWNLOAD_PRIVATE + "/QS666666666" + file;
        // Copies metadata from a fixed downloaded photo into a new file in the private cache
        // directory.
        MetadataUtil.writeMetaDataToPhoto(srcFile, destFile);
    }

    /**
     * Reads the first four bytes as a big-endian int, with b[0] most significant, and ignores any
     * bytes after the fourth. The & 0xFF mask stops negative bytes from sign-extending:
     * {0x00,0x00,0x01,0x02} gives 258, and {0xFF,0xFF,0xFF,0xFE} gives -2.
     */
    private static int byteArrayToInt(byte[] b) {
        return b[3] & 0xFF |
                (b[2] & 0xFF) << 8 |
                (b[1] & 0xFF) << 16 |
                (b[0] & 0xFF) << 24;
    }

    /**
     * When data is null it does nothing. Otherwise it writes len bytes from offset 0 to out and
     * closes it when close is true. If out is null, it opens filePath into its own parameter for
     * this call.
     */
    public static void saveFile(FileOutputStream out, byte[] data, int len, boolean close, String filePath) {
        if (data != null) {
            if (out == null) {
                try {
                    out = new FileOutputStream(filePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            try {
                out.write(data, 0, len);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (close) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void okGoUploadFile(String filePath) {
    }

    /**
     * On a worker thread, passes 3840, 7680, three fixed input photos, an output jpg path, null
     * and 0 to the native HDR routine. It then logs the wall-clock time in milliseconds.
     */
    public void testHdr() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long testStartTimeInMs = System.currentTimeMillis();
                LogU.d("testHdr startTime " + testStartTimeInMs);
                NativeMathUtil.nativeHdr(3840, 7680,
                        AppConstant.ROOT_DIR_QOOCAM_DOWNLOAD_PRIVATE + "/QS447135603/Q360_20200222_152344_000000.JPG",
                        AppConstant.ROOT_DIR_QOOCAM_DOWNLOAD_PRIVATE + "/QS447135603/Q360_20200222_152354_000000.JPG",
                        AppConstant.ROOT_DIR_QOOCAM_DOWNLOAD_PRIVATE + "/QS447135603/Q360_20200222_152406_000000.JPG",
                        AppConstant.ROOT_DIR + "/Kandao/hdrtest.jpg", null, 0);
                LogU.d("testHdr costTime " + (System.currentTimeMillis() - testStartTimeInMs) + " ms");
            }
        }).start();

    }
}
