/*
 * Exercises the media module's parts one at a time: demuxing, reading duration, extracting a key
 * frame, decoding to a Surface, probing formats, reading lens parameters, a stitched combine
 * export, a multipart upload and a two-clip transcode. Most methods start their own background
 * thread, and only log timings or results. Only the track decoder and the lens parameter list are
 * returned to the caller. The one piece of shared state is the demux thread field, which stops a
 * second read from starting while one is still running. The combine export begins encoding from a
 * listener callback, so it waits until stabilization preparation reports ready.
 */
package com.sydalix.qoocam.module.test;

import android.content.Context;
import android.util.Log;
import android.view.Surface;

import com.sydalix.apollo.encoder.EncodeFormat;
import com.sydalix.apollo.sdk.bean.VideoMetaData;
import com.sydalix.qoocam.module.VideoConverterNew;
import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.ffmpeg.FFmpegDemux;
import com.sydalix.qoocam.module.ffmpeg.FFmpegReadVideoFormat;
import com.sydalix.qoocam.module.ffmpeg.KeyFrameExtractor;
import com.sydalix.qoocam.module.ffmpeg.NativeMediaDecoder;
import com.sydalix.qoocam.module.file.MediaFormatInfo;
import com.sydalix.qoocam.module.transform.InputMedia;
import com.sydalix.qoocam.module.transform.MediaTranscoder;
import com.sydalix.qoocam.module.transform.PanoRender;
import com.sydalix.qoocam.module.transform.VideoTrackDecoder;
import com.sydalix.qoocam.module.transform.animation.Animation;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.renderer.CombineRender;
import com.sydalix.qoocam.renderer.KeyPointRender;
import com.sydalix.qoocam.util.LensUtil;
import com.sydalix.sdk.renderer.QooCamStitcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleTest {
    private final String TAG = "ModuleTest";
    /**
     * Holds the last demux thread; startReadMediaFile starts a new one only when this is null or
     * the old thread has finished.
     */
    Thread treadDemux = null;

    public void startReadMediaFile(final String filename){
        // Taken before the thread starts, so the logged cost covers thread start-up plus the whole
        // native read.
        final long starttime = System.currentTimeMillis();
         final FFmpegDemux fFmpegDemux = new FFmpegDemux();
        // While an earlier read is still alive the call does nothing, and the new filename is
        // dropped.
        if (null == treadDemux || !treadDemux.isAlive()) {
            treadDemux = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "start read time " + starttime);
                    fFmpegDemux.nativeReadFile(filename);
                    long time = System.currentTimeMillis() - starttime;
                    Log.d(TAG, "cost time " + time + "  file name " + filename);
                }
            });
            treadDemux.start();
        }
    }

    /**
     * Reads the duration in microseconds with the format reader; the logged cost covers open, read
     * and release.
     */
    private void getVideoFileDuration(String path) {
        long startTime = System.currentTimeMillis();
        FFmpegReadVideoFormat format = new FFmpegReadVideoFormat(path);
        long duration =format.getVideoDurationUs();
        // The duration is already held in a local, so the reader is released before the log line
        // uses it.
        format.release();
        long time = System.currentTimeMillis() - startTime;
        Log.d(TAG, "getVideoFileDuration duration =" + duration +" cost time " + time + "  file name " + path);
    }

    public void extractKeyFrame(final String filePath) {
        Thread deocodeVideo = new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                KeyFrameExtractor extractor = new KeyFrameExtractor();
                extractor.init(filePath);
                Log.d(TAG, " extractKeyFrame before getFrame " + System.currentTimeMillis());
                // Requests the frame at 1000000 microseconds, one second into the file; the result
                // is not kept, so only the elapsed time is reported.
                extractor.getFrameAt(1000000L);
                extractor.release();
                long time = System.currentTimeMillis() - startTime;
                Log.d(TAG, "getVideoFileDuration "+" cost time " + time + "  file name " + filePath);
            }
        });
        deocodeVideo.start();
    }

    /**
     * Source, decode type and surface are set before any format key is read, so width, height,
     * frame rate and duration come from the opened source.
     */
    public void nativeMediaDecode(final String filePath, final Surface surface) {
        Thread deocodeVideo = new Thread(new Runnable() {
            @Override
            public void run() {
                NativeMediaDecoder decoder = new NativeMediaDecoder();
                decoder.setDataSource(filePath);
                decoder.setDecodeType(1);
                decoder.setSurface(surface);
                int width = decoder.getInt("width");
                int height = decoder.getInt("height");
                int frameRate = decoder.getInt("frame-rate");
                long duaration = decoder.getLong("durationUs");
                LogU.d(" setup width " + width + " height "+ height
                         + " frameRate " +frameRate
                         + " duration " + (duaration));
                // Loops until decodeNextFrame returns false, and then releases the decoder on the
                // same thread.
                while (decoder.decodeNextFrame()) {
                    LogU.d("decode success ");
                    try {
                        // A 33 ms pause paces output near 30 frames per second (1000 / 33 ≈ 30.3).
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                decoder.release();
            }
        });
        deocodeVideo.start();
    }

    /**
     * Runs on the caller's thread and returns the started decoder, so stopping and releasing it is
     * left to the caller; start is called even when setup returns false.
     */
    public VideoTrackDecoder testVideoTrackDecoder(String filePath, Surface surface) {
        VideoTrackDecoder decoder = new VideoTrackDecoder();
        decoder.setMedia(new InputMedia(filePath));
         boolean ret = decoder.setup(surface);
         decoder.start();
        LogU.d("testVideoTrackDecoder ret " + ret);
        return decoder;
    }


    public void TestGetMediaFormatInfo(final String path) {
        LogU.d("start get info ");
        Media media = new Media();
        media.setUri(path);
        // The type is chosen by suffix after upper-casing: "a.jpg" becomes "A.JPG" and gets type
        // 1, while "a.mp4" and "a.jpeg" ("A.JPEG" does not end in "JPG") get type 0.
        if (path.toUpperCase().endsWith("JPG")) {
            media.setMediaType(1);
        } else {
            media.setMediaType(0);
        }
        LogU.d("before construct MediaFormatInfo ");
        MediaFormatInfo mediaFormatInfo = new MediaFormatInfo(media);
        LogU.d(" " + mediaFormatInfo.toString());
    }

    public List<String> getLensParams(String filePath) {
       ArrayList<String> paramList = new ArrayList<>();
       // The list is filled in place by LensUtil and then returned as it is.
       LensUtil.getLensParams(0, filePath, paramList);
       return paramList;
    }

    public void testVideoCombineCovertor() {
        QooCamStitcher stitcher = new QooCamStitcher();
        MediaFormatInfo mediaFormatInfo = new MediaFormatInfo("/sdcard/Kandao/QooCam/Download/QOOCAM-00181/Q360_20181023_155133_000000.MOV");
        // The frame rate is passed as the probed rational's numerator and denominator, together
        // with the probed duration.
        VideoMetaData info = new VideoMetaData(
                "/sdcard/Kandao/QooCam/Download/QOOCAM-00181/Q360_20181023_155133_000000.MOV",
                 mediaFormatInfo.getRational().getNumerator(),
                mediaFormatInfo.getRational().getDenominator(),
                mediaFormatInfo.getDuration());
        info.videoPath ="/sdcard/Kandao/QooCam/Download/QOOCAM-00181/Q360_20181023_155133_000000.MOV";
        stitcher.prepareStablization(info);
        KeyPointRender keyPointRender = new KeyPointRender(null);
        keyPointRender.setQooCamStitcher(stitcher);
        keyPointRender.setOutputType(11);

        KeyPointRender keyPointRender2 = new KeyPointRender(null);
        keyPointRender2.setQooCamStitcher(stitcher);
        keyPointRender2.setOutputType(11);

           CombineRender render = new CombineRender();
        render.updateRenders();

        // The converter reads the fixed source clip and writes through the combine render to a
        // fixed output path.
        final  VideoConverterNew mVideoConverter = new  VideoConverterNew("/sdcard/Kandao/QooCam/Download/QOOCAM-00181/Q360_20181023_155133_000000.MOV",
                "/sdcard/xeme/Test/combine.mp4", render);
        mVideoConverter.setVideoConverterListener(new VideoConverterNew.VideoConverterListener() {
            @Override
            public void onProgressUpdate(float percent) {

            }

            @Override
            public void onComplete(boolean b) {
                LogU.d(" onComplete " + b);
            }
        });
        // Encoding is started only from this callback, so nothing is exported until the stitcher
        // reports stabilization prepared.
        stitcher.setStabilizationPreparedListener(new QooCamStitcher.StabilizationPreparedListener() {
            @Override
            public void stabilizationPrepared() {
                // 3840 by 1920 keeps a 2:1 width-to-height ratio; the bitrate comes from the
                // global export setting.
                EncodeFormat encodeFormat = new EncodeFormat(
                        3840,
                        1920,
                        GlobalSetting.getInstance().getExportBitrate());
                encodeFormat.hasAudio = false;
                mVideoConverter.start(encodeFormat);

            }
        });
    }

    public void okGoUploadFile(final String strDestPath) {
        Thread testUpload = new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient okHttpClient = new OkHttpClient();
                File file = new File(strDestPath);
                // Builds a form-encoded multipart body: the file as an octet-stream part named
                // "file", plus a "file_type" text field.
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));

                builder.addFormDataPart("file_type", "I");
                RequestBody requestBody = builder.build();

                Request Request2 = new Request.Builder()
                        .url("http://uploads.example/rms/v1/upload_for_app/")
                        .post(requestBody)
                        .build();

                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The response body can be read only once, so it is kept as a string for
                        // logging and parsing.
                        String respstr = response.body().string();
                        LogU.d("okGoUploadFile onResponse" + respstr);
                        if (respstr != null) {
                            JSONObject json = null;
                            String message = "";
                            try {
                                // optString returns "" when "msg" is absent; when parsing fails,
                                // message keeps its initial "".
                                json = new JSONObject(respstr);
                                message = json.optString("msg", "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (message != null) {
                                message.equals("Success");
                            }
                        }
                    }
                };
                Call call = okHttpClient.newCall(Request2);
                // enqueue returns at once and OkHttp runs the callback on its own threads, so this
                // thread ends right after queuing the request.
                call.enqueue(callback);
            }
        });
        testUpload.start();
    }

    public void testMediaTranscoder(Context context) {
        PanoRender panoRender = new PanoRender(context);
        MediaTranscoder videoConverterNew = new MediaTranscoder(panoRender,
                "/sdcard/xeme/Test/output_transcoder_test.mp4");
        List<InputMedia> medias = new ArrayList<>();
        InputMedia media = new InputMedia("/sdcard/DCIM/Camera/VID_20190624_102915.mp4");
        // The dissolve is set as the first clip's out animation, so it applies at the change from
        // the first clip to the second.
        media.setAnimationOut(Animation.ANIMATION_TYPE.DISSOLVE);
        medias.add(media);
        medias.add(new InputMedia("/sdcard/DCIM/Camera/VID_20190620_192429.mp4"));
        videoConverterNew.setInputMediaList(medias);
        EncodeFormat encodeFormat = new EncodeFormat();
        encodeFormat.width = 1920;
        encodeFormat.height = 1080;
        // 10000000 bits per second is 10 Mbit/s for the 1920 by 1080 output, and audio is left
        // out.
        encodeFormat.videoBitrate = 10000000;
        encodeFormat.hasAudio = false;
        videoConverterNew.start(encodeFormat);
    }

}
