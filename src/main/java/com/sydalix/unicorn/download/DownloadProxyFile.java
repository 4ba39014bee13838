package com.sydalix.unicorn.download;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Size;

import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.AppConstant;
import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.encoder.FFMuxer;
import com.sydalix.meidacore.encoder.IMediaMuxer;
import com.sydalix.response.Result;
import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.ICommandManager;
import com.sydalix.unicorn.cmdengin.IResponseProcessor;
import com.sydalix.unicorn.osc.decoder.InfoExtractor;
import com.sydalix.unicorn.osc.file.FileEntity;
import com.sydalix.unicorn.osc.playback.Playback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DownloadProxyFile {

    private ICommandCallBack mCommandCallBack = null;
    private ICommandManager mCommandManager = null;
    private Playback mPlayback = null;
    private FileEntity mFileEntity = null;
    private boolean isDownloading = false;
    /**
     * Used as width 1920 and height 3840 in the video format, giving KEY_MAX_INPUT_SIZE 1920*3840
     * = 7372800.
     */
    private Size mVideoSize = new Size(1920, 3840);
    private IMediaMuxer mFileMediaMuxer = null;
    private MediaFormat mAudioMediaFormat = null;
    private String mSavePath = null;
    private int mAudioTrackIndex = -1;
    /**
     * Stays -1 until the video track is added; while negative, incoming non-frame video packets
     * are collected as codec config.
     */
    private int mVideoTrackIndex = -1;
    /**
     * Taken from the FileEntity. The progress formula multiplies it by 1000 against microsecond
     * pts, so it is treated as milliseconds.
     */
    private long mDownloadDuration = 0;

    private OutputStream outBox = null;
    private OutputStream outAudio = null;
    private OutputStream outVideo = null;

    private String mBoxCachePath = null;

    /**
     * A fraction computed from pts, e.g. pts 5000000 with duration 10000 gives 0.5.
     */
    private float mDownloadProgress = 0;

    private static final int DOWNLOAD_START = 101;
    private static final int DOWNLOAD_STOP = 102;
    private static final int DOWNLOAD_FAIL = 103;
    private static final int DOWNLOAD_SUCCESS = 104;
    private static final int DOWNLOAD_PROGRESS = 105;
    private static final int SET_FILE_NAME = 100;
    /**
     * Video packets that are not frames and arrive before the track exists; they are concatenated
     * in order into csd-0.
     */
    private List<byte[]> mListFirstCSD = new ArrayList<>();

    public DownloadProxyFile(ICommandManager commandManager, String savePath) {
        mCommandManager = commandManager;
        initAudioMediaFormat();
        mSavePath = savePath;
        mPlayback = new Playback();
        // savePath must contain File.separator, or substring gets -1 and throws. For example,
        // "/x/y/a.mp4" gives "/x/y/box_cache.bin".
        mBoxCachePath = mSavePath.substring(0, mSavePath.lastIndexOf(File.separator)) + File.separator + "box_cache.bin";
    }

    /**
     * A Handler made without a Looper binds to the constructing thread, so the constructor must
     * run on a looper thread. All state changes below are handled there one at a time.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SET_FILE_NAME:
                    setFileName();
                    isDownloading = true;
                    break;

                case DOWNLOAD_START:
                    startDownload();
                    break;

                case DOWNLOAD_FAIL:
                    // setCommandCallBack must have been called before any result message is
                    // handled.
                    mCommandCallBack.onResult(-1,0,null);
                    isDownloading = false;
                    break;

                case DOWNLOAD_SUCCESS:
                    mCommandCallBack.onResult(Result.STATUS_CODE_FINISH, 100, null);
                    isDownloading = false;
                    break;

                case DOWNLOAD_PROGRESS:
                    // The message carries no value; the field is read when it is handled, so a
                    // newer progress value may be reported.
                    mCommandCallBack.onResult(1, mDownloadProgress, null);
                    break;
            }
        }
    };

    private final IResponseProcessor mResponseProcessor = new IResponseProcessor() {
        @Override
        public boolean handleResponse(Object response, Command cmd) {
            if (response instanceof ByteBuffer) {
                ByteBuffer packet = (ByteBuffer) response;
                if (packet != null) {
                    int length = packet.remaining();
                    switch (cmd.getSession().getType()) {
                        // video frame
                        case 5:
                            byte[] videoBuffer = new byte[length];
                            packet.get(videoBuffer, 0, length);
                            if (InfoExtractor.isVideoFrame(videoBuffer)) {
                                if (InfoExtractor.isIFrame(videoBuffer)) {
                                    if (mVideoTrackIndex < 0) {
                                        mVideoTrackIndex = addVideoTrack(mListFirstCSD);
                                        if (mVideoTrackIndex >= 0) {
                                            mFileMediaMuxer.start();
                                        }
                                    }
                                }
                                // Every video frame goes through this, which also updates
                                // progress.
                                parseDataFrameWithPts(videoBuffer);
                            } else if (mVideoTrackIndex < 0) {
                                // Once the track exists, further non-frame packets are not kept.
                                mListFirstCSD.add(videoBuffer);
                            }
                            break;

                        // audio frame with trailing pts
                        case 6:
                            long pts = 0;
                            // The last 8 bytes are the pts. An absolute getLong leaves the
                            // position unchanged, and lowering the limit drops the pts from the
                            // sample.
                            if (length > PTS_BIT_COUNT) {
                                length = length - PTS_BIT_COUNT;
                                pts = packet.getLong(length);
                                packet.limit(length);
                            }
                            byte[] ptsBuffer = new byte[length];
                            packet.get(ptsBuffer, 0, length);
                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            info.offset = 0;
                            info.size = length;
                            info.presentationTimeUs = pts;

                            synchronized (DownloadProxyFile.this) {
                                if (mFileMediaMuxer != null) {
                                    // mAudioTrackIndex is only set when addVideoTrack or
                                    // setMeidaFormat runs.
                                    mFileMediaMuxer.writeSampleData(mAudioTrackIndex, packet, info);
                                }
                            }
                            break;

                        // box data
                        case 7:
                            byte[] boxBuffer = new byte[length];
                            packet.get(boxBuffer, 0, length);
                            saveBoxFile(boxBuffer);
                            break;
                    }

                    // Checked after the payload is handled, so the final packet's data is written
                    // before the muxer stops.
                    if (cmd.getSession().getState() == 1) {
                        LogU.d(" download finish ");
                        // false lets stopMuxer run the Mp4Util step with the box cache.
                        stopMuxer(false);
                        mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
                    }
                }
            }
            return true;
        }
    };

    private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 48000;
    private static final int CHANNEL_COUNT = 2;
    private static final int AUDIO_BIT_RATE = 147456;
    private static final int PTS_BIT_COUNT = 8;

    /**
     * Frame layout: payload bytes, then an 8-byte pts in native byte order.
     */
    private void parseDataFrameWithPts(byte[] frameData) {
        if (frameData != null && frameData.length > PTS_BIT_COUNT) {
            long pts;
            int ptsLen = frameData.length - PTS_BIT_COUNT;
            // getLong(ptsLen) is an absolute index into the whole wrapped array, so it reads the
            // last 8 bytes no matter what position wrap set.
            ByteBuffer dst = ByteBuffer.wrap(frameData, ptsLen, PTS_BIT_COUNT).order(ByteOrder.nativeOrder());
            pts = dst.getLong(ptsLen);
            // Float division, so a zero duration gives Infinity or NaN rather than an exception.
            mDownloadProgress = (float) pts / (mDownloadDuration * 1000);
            mHandler.sendEmptyMessage(DOWNLOAD_PROGRESS);

            // A direct buffer holding only the payload; flip sets its limit to ptsLen for the
            // muxer.
            ByteBuffer src = ByteBuffer.allocateDirect(ptsLen);
            src.order(ByteOrder.nativeOrder());
            src.put(frameData, 0, ptsLen);
            src.flip();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.offset = 0;
            info.size = src.remaining();
            info.presentationTimeUs = pts;
            if (InfoExtractor.isIFrame(frameData)) {
                info.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
            }
            synchronized (DownloadProxyFile.this) {
                if (mFileMediaMuxer != null) {
                    mFileMediaMuxer.writeSampleData(mVideoTrackIndex,src,info);
                }
            }
        }
    }

    private byte[] mPPS;
    private byte[] mSps;
    private byte[] mVPS;
    private ByteBuffer csd_0;

    /**
     * Keeps the latest VPS, SPS and PPS. Once all three are held, it builds csd-0 in the order
     * VPS, SPS, PPS and passes it to setMeidaFormat.
     */
    private void initDecoderData(byte[] data) {
        if (InfoExtractor.isPPSNalU(data)) {
            mPPS = data;
        } else if (InfoExtractor.isSPSNalU(data)) {
            mSps = data;
        } else if (InfoExtractor.isVPSNalu(data)) {
            mVPS = data;
        }

        if (mPPS != null && mSps != null && mVPS != null) {
            csd_0 = ByteBuffer.allocateDirect(mPPS.length + mSps.length + mVPS.length);
            csd_0.order(ByteOrder.nativeOrder());
            csd_0.position(0);
            csd_0.put(mVPS);
            csd_0.put(mSps);
            csd_0.put(mPPS);
            csd_0.flip();
            if (csd_0 != null) {
                setMeidaFormat();
            }
        }
    }


    private void initAudioMediaFormat() {
        mAudioMediaFormat = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, SAMPLE_RATE, CHANNEL_COUNT);
    }

    private static final String VIDEO_MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_HEVC;
    private static final int TRACK_COUNT = 2;
    /**
     * Returns -1 without a muxer. Otherwise it adds the video track, then the audio track (storing
     * its index in the field), starts the muxer and returns the video index.
     */
    public int addVideoTrack(List<byte[]> csds) {
        if (mFileMediaMuxer == null){
            return -1;
        }
        MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE,
                mVideoSize.getWidth(),
                mVideoSize.getHeight());
        ByteBuffer csd0 = getVideoCsd(csds);
        format.setByteBuffer("csd-0", csd0);
        format.setInteger(MediaFormat.KEY_WIDTH, mVideoSize.getWidth());
        format.setInteger(MediaFormat.KEY_HEIGHT, mVideoSize.getHeight());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mVideoSize.getWidth() * mVideoSize.getHeight());
        int trackIndex = mFileMediaMuxer.addTrack(format);
        mAudioTrackIndex = mFileMediaMuxer.addTrack(mAudioMediaFormat);
        mFileMediaMuxer.start();
        return trackIndex;
    }

    /**
     * Concatenates in list order; an empty list yields a zero-capacity buffer.
     */
    private ByteBuffer getVideoCsd(List<byte[]> csds) {
        ByteBuffer csd0 = null;
        int length = 0;
        for (byte[] bufferCsd : csds) {
            length += bufferCsd.length;
        }
        csd0 = ByteBuffer.allocateDirect(length);
        csd0.order(ByteOrder.nativeOrder());
        csd0.position(0);
        for (byte[] bufferCsd : csds) {
            csd0.put(bufferCsd);
        }
        csd0.flip();
        return csd0;
    }

    private void setMeidaFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE,
                mVideoSize.getWidth(),
                mVideoSize.getHeight());
        format.setByteBuffer("csd-0", csd_0);
        format.setInteger(MediaFormat.KEY_WIDTH, mVideoSize.getWidth());
        format.setInteger(MediaFormat.KEY_HEIGHT, mVideoSize.getHeight());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mVideoSize.getWidth() * mVideoSize.getHeight());
        if (mFileMediaMuxer != null) {
            mVideoTrackIndex = mFileMediaMuxer.addTrack(format);
            mFileMediaMuxer.start();

            mAudioTrackIndex = mFileMediaMuxer.addTrack(mAudioMediaFormat);
            mFileMediaMuxer.start();
        }
    }

    public void setCommandCallBack(ICommandCallBack commandCallBack) {
        mCommandCallBack = commandCallBack;
    }

    /**
     * The duration is read here at once; everything else happens on the handler thread.
     */
    public void start(FileEntity fileEntity) {
        mFileEntity = fileEntity;
        mDownloadDuration = fileEntity.getDuration();
        mHandler.sendEmptyMessage(SET_FILE_NAME);
    }

    private void setFileName() {
        Command command = mPlayback.setDataSource(mFileEntity.getFileUrl(), true);
        command.setCommandCallBack(new ICommandCallBack() {
            @Override
            public void onResult(int cmdType, float progress, Object obj) {
                // Only a nonnegative code with a JSONObject payload moves on to DOWNLOAD_START;
                // any other result leaves the download idle.
                if (cmdType >= 0 && obj instanceof JSONObject) {
                    mHandler.sendEmptyMessage(DOWNLOAD_START);
                }
            }
        });
        mCommandManager.queueCommand(command);
    }

    private void startDownload() {
        try {
            // TRACK_COUNT is 2, for video and audio. If creation fails, DOWNLOAD_FAIL is reported
            // and playback is never started.
            mFileMediaMuxer = new FFMuxer(mSavePath, TRACK_COUNT);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            return;
        }

        Command command = mPlayback.start(mResponseProcessor, true);
        command.setCommandCallBack(new ICommandCallBack() {
            @Override
            public void onResult(int cmdType, float progress, Object obj) {
                if (cmdType >= 0) {
                    LogU.i("start success");
                }
            }
        });
        mCommandManager.queueCommand(command);
    }

    /**
     * The muxer is stopped right away, without waiting for the queued stop command to complete.
     */
    public void stopDownload() {
        Command command = mPlayback.stop();
        command.setCommandCallBack(new ICommandCallBack() {
            @Override
            public void onResult(int cmdType, float progress, Object obj) {

            }
        });
        mCommandManager.queueCommand(command);
        isDownloading = false;
        stopMuxer(true);
    }

    /**
     * isStop true skips the Mp4Util step. The box cache is deleted in both cases, and clearing
     * mFileMediaMuxer turns later writes into no-ops.
     */
    private void stopMuxer(boolean isStop) {
        // Closing first flushes the box cache file before its path is handed to Mp4Util.
        closeAllFile();
        synchronized (DownloadProxyFile.this){
            if (mFileMediaMuxer != null) {
                mFileMediaMuxer.stop();
                if(!isStop) {
                    Mp4Util.addKandaoBox(mSavePath, mBoxCachePath);
                }
                File boxCachePath = new File(mBoxCachePath);
                if (boxCachePath.exists()){
                    boxCachePath.delete();
                }
                mFileMediaMuxer = null;
            }
        }
    }

    public boolean isDownloading() {
        return isDownloading;
    }


    /**
     * The cache file is opened on the first box packet and appended to afterwards. If the open
     * fails, the data is dropped and the open is tried again on the next call.
     */
    public void saveBoxFile(byte[] bufferBox) {
        if (bufferBox == null) {
            return;
        }
        if (outBox == null) {
            try {
                outBox = new FileOutputStream(mBoxCachePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        try {
            if (outBox != null) {
                outBox.write(bufferBox);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes raw bytes to a fixed file under AppConstant.ROOT_DIR_DCIM, opened on the first call.
     */
    public void saveAudioFile(byte[] pts) {
        if (pts == null) {
            return;
        }
        if (outAudio == null) {
            try {
                outAudio = new FileOutputStream(AppConstant.ROOT_DIR_DCIM + "/QooCam/audio_test.pcm");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        try {
            outAudio.write(pts);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveVideoFile(byte[] ptss) {
        if (ptss == null) {
            return;
        }
        if (outVideo == null) {
            try {
                outVideo = new FileOutputStream(AppConstant.ROOT_DIR_DCIM + "/QooCam/video_test.mp4");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        try {
            if (outVideo != null){
                outVideo.write(ptss);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each stream is nulled after closing, so the next save reopens its file, and a
     * FileOutputStream opened without append truncates it.
     */
    private void closeAllFile() {
        if (outBox != null) {
            try {
                outBox.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outBox = null;
        }
        if (outAudio != null) {
            try {
                outAudio.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outAudio = null;
        }
        if (outVideo != null) {
            try {
                outVideo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outVideo = null;
        }
    }

    /**
     * 将一个int拆分为byte[]
     *
     * @param res
     * @return byte[]
     */
    public static byte[] intToByteArray(int res) {
        // Big-endian order, e.g. 0x01020304 gives {1, 2, 3, 4}.
        byte[] targets = new byte[4];
        targets[0] = (byte) (res >> 24 & 0xff); // 最高位
        targets[1] = (byte) (res >> 16 & 0xff);
        targets[2] = (byte) (res >> 8 & 0xff);
        targets[3] = (byte) (res & 0xff); // 最低位
        return targets;
    }
}
