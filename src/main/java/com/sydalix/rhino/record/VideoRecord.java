/*
 * Turns camera H.264, audio, IMU and shutter-time samples into an MP4 file. The append methods
 * copy each sample into a RecordFrame and put it on a bounded queue. The first I-frame sets the
 * start PTS, builds the video format from its SPS/PPS and starts one muxer thread. That thread
 * rewrites start codes as length prefixes, writes video and audio through FFMuxer, and gathers IMU
 * and shutter records into a byte stream. On stop it closes the muxer, appends metadata boxes to
 * the temporary file, renames it to the output path and reports that path to the stop callback.
 * startRecord must run before the appends so the paths and counters are reset.
 */
package com.sydalix.rhino.record;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Size;

import com.google.gson.Gson;
import com.sydalix.camera.ICamera;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.AppConstant;
import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.encoder.FFMuxer;
import com.sydalix.meidacore.muxer.AvcAnnexBToDCR;
import com.sydalix.meidacore.parser.mp4.kdbox.Kvar;
import com.sydalix.meidacore.parser.mp4.kdbox.UdtaBox;
import com.sydalix.response.Result;
import com.sydalix.rhino.imu.PhoneImuBean;
import com.sydalix.rhino.protocol.preview.InfoExtractor;
import com.sydalix.rhino.protocol.util.IsoTypeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class VideoRecord {
    public static final String TMP_FILE_SUFFIX = ".TMP";
    final double LINE_EXPO_TIME_30 = 0.00729; //30帧时，一行曝光时间
    private String mSavePath = AppConstant.ROOT_DIR_QOOCAM_DOWNLOAD_PRIVATE +
            "/Rhino000000/"; //存放磁盘暂时的路径
    private String mOutputPath = AppConstant.ROOT_DIR_QOOCAM_DOWNLOAD_PRIVATE +
            "/Rhino000000/"; //输出文件的路径
    private FFMuxer mFFMuxer = null;
    /**
     * Holds at most 50 frames; offer returns false and the frame is not queued when it is full, so
     * producers never block.
     */
    private BlockingQueue<RecordFrame> mFrameQueue = new LinkedBlockingQueue<RecordFrame>(50);

    /**
     * Gates all appends: audio, IMU and shutter data are rejected until a video I-frame has
     * arrived.
     */
    private boolean findStartIFrame = false;//是否找到第一个有效的I帧
    /**
     * Cleared by stopRecord; the muxer thread checks it after each frame it takes.
     */
    boolean mStartRecordFlag = true; //是否开始写调
    private Thread mThreadMuxer = null;//写入线程

    private int videoTrack;//视频轨道index
    private int audioTrack;//声音轨道index
    private MediaFormat mMediaFormat = null;//视频轨道的format
    /**
     * Subtracted from every queued PTS so the file starts at zero, and from each phone IMU
     * timestamp.
     */
    private long startTimeUs = 0;//正式录制的第一帧的PTS
    private long endTimeUs = 0;//视频录制结束最后一帧的PTS
    private int videoFrameCount = 0;//当前段录制的总帧数

    /**
     * Written at the head of each 12-byte IMU record header in mImuOutputStream; SHR_SYNC_WORD
     * heads shutter records the same way.
     */
    private final long IMU_SYNC_WORD = 0xAA55AA55L;//存放IMU写入时的标志
    private final long SHR_SYNC_WORD = 0xA5A5A5A5L;//存放快门时间
    /**
     * Filled only by the muxer thread and read by addKandaoBox after the thread's loop ends.
     */
    private ByteArrayOutputStream mImuOutputStream = new ByteArrayOutputStream(1024);//存放imu原始数据流

    private WeakReference<ICamera> mCameraRef = null;
    private ICommandCallBack mRecordFinishListener = null;

    private String mVlogTemplate = null;//当前录制模板名称，如果为null，代表当前录制的是普通的视频
    private boolean mHasImuData = false;//当前录制的文件是否有IMU数据

    private List<PhoneImuBean> mListVideoPhoneImu = new ArrayList<PhoneImuBean>(); //手机imu的list;

    /**
     * True only once the first I-frame has started the muxer thread, and false again after that
     * thread has written the file and returned.
     */
    public boolean isRecording() {
        return (mThreadMuxer != null && mThreadMuxer.isAlive());
    }

    public VideoRecord(ICamera camera) {
        mCameraRef = new WeakReference<ICamera>(camera);
    }
    /**
     * 开始录制
     *
     */
    public boolean startRecord(String path) {
        // Resets per-recording state; the recording is written first to path plus .TMP and renamed
        // to path when the muxer thread finishes.
        mStartRecordFlag = true;
        findStartIFrame = false;
        startTimeUs = 0;
        endTimeUs = 0;
        videoFrameCount = 0;
        LogU.d("startRecord");
        mImuOutputStream.reset();
        mListVideoPhoneImu.clear();
        mHasImuData = false;
        mSavePath = path + TMP_FILE_SUFFIX;
        mOutputPath = path;
        return true;
    }

    /**
     * 停止录制
     */
    public void stopRecord(ICommandCallBack callBack) {
        LogU.d("stopRecord");
        // Once this is false, the muxer thread ends its loop after the frame it is processing.
        mStartRecordFlag = false;
        mRecordFinishListener = callBack;
        // A zero-length TYPE_NONE frame wakes the thread blocked in take(); no branch writes it,
        // and the loop then sees the cleared flag and exits.
        if(mFrameQueue!=null){
            //用一个空帧强行退出队列
            mFrameQueue.offer(new RecordFrame(RecordFrame.TYPE_NONE, 0, 0));
        }
    }

    //初始化视频轨道
    private void initMediaFormat(byte[] data) {
        // Only an I-frame carries the parameter sets, so other frames leave mMediaFormat unset.
        if (InfoExtractor.isIFrame(data) == false) {
            LogU.d(" is not key frame");
            return;
        }

        // The SPS is taken as the bytes from offset 6 up to the next start code found from offset
        // 10; for a start code at 30 that is 24 bytes.
        int nalfirstStart = InfoExtractor.findNalStart(data, 10);
        //SPS
        ByteBuffer sps_bytes = ByteBuffer.allocate(nalfirstStart - 6);
        sps_bytes.position(0);
        sps_bytes.put(data, 6, nalfirstStart - 6);
        sps_bytes.position(0);
        //PPS
        int nalPPSStart = InfoExtractor.findNalStart(data, nalfirstStart + 4);

        // The PPS runs from that start code, with the start code included, to the next one found
        // at least 4 bytes later.
        ByteBuffer pps_bytes = ByteBuffer.allocate(nalPPSStart - nalfirstStart);
        pps_bytes.position(0);
        pps_bytes.put(data, nalfirstStart, nalPPSStart - nalfirstStart);
        pps_bytes.position(0);

        // The track size is fixed at 3840x1920 whatever the stream's SPS says; max input size is
        // width*height, 7,372,800 bytes.
        Size mTargetSize = new Size(3840, 1920);

        mMediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                mTargetSize.getWidth(), mTargetSize.getHeight());
        mMediaFormat.setByteBuffer("csd-0", sps_bytes);
        mMediaFormat.setByteBuffer("csd-1", pps_bytes);
        mMediaFormat.setInteger(MediaFormat.KEY_WIDTH, mTargetSize.getWidth());
        mMediaFormat.setInteger(MediaFormat.KEY_HEIGHT, mTargetSize.getHeight());
        mMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mTargetSize.getWidth() * mTargetSize.getHeight());
        mMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);


        // csd-0 is replaced by the decoder configuration record built from the SPS/PPS just stored
        // in the format, so those must be set first.
        AvcAnnexBToDCR avcDCR = new AvcAnnexBToDCR();
        ByteBuffer avcdata = avcDCR.getDecodeConfigRecord(mMediaFormat);
        mMediaFormat.setByteBuffer("csd-0", avcdata);
    }

    /**
     * 增加视频帧
     *
     * @param data 帧数据
     * @param pts  帧PTS
     * @return
     */
    public boolean appendVideoData(byte[] data, int offset, int len, long pts) {

        // Frames before the first I-frame are dropped. That I-frame fixes startTimeUs, builds the
        // format and then starts the muxer thread, which reads mMediaFormat, so the format must be
        // built first.
        if (findStartIFrame == false) {
            if (InfoExtractor.isIFrame(data) == false) {
                return false;
            }
            findStartIFrame = true;
            startTimeUs = pts;
            initMediaFormat(data);
            setupMuxerThread();
        }
        // Copies len bytes from offset so the caller may reuse its buffer; the copy is queued for
        // the muxer thread.
        RecordFrame frame = new RecordFrame(RecordFrame.TYPE_VIDEO, len, pts);
        System.arraycopy(data, offset, frame.data, 0, len);

        mFrameQueue.offer(frame);

        return true;
    }

    /**
     * 增加音频帧
     *
     * @param data 帧数据
     * @param pts  帧PTS
     * @return
     */
    public boolean appendAudioData(byte[] data, int offset, int len, long pts) {
        // Rejected before the first I-frame because startTimeUs, which every sample time is offset
        // by, is not set yet.
        if (findStartIFrame == false) {
            return false;
        }
        RecordFrame frame = new RecordFrame(RecordFrame.TYPE_AUDIO, len, pts);
        System.arraycopy(data, offset, frame.data, 0, len);
        mFrameQueue.offer(frame);
        return true;
    }

    /**
     * 增加IMU帧
     *
     * @param data 帧数据
     * @param pts  帧PTS
     * @return
     */
    public boolean appendImuData(byte[] data, int offset, int len, long pts) {

        if (findStartIFrame == false) {
            return false;
        }
        LogU.d(" len= " + len + " pts=" + pts);
        // Zero-length IMU data is skipped but still reported as accepted.
        if (len > 0) {
            RecordFrame frame = new RecordFrame(RecordFrame.TYPE_IMU, len, pts);
            System.arraycopy(data, offset, frame.data, 0, len);
            mFrameQueue.offer(frame);
        }
        return true;
    }

    /**
     * 增加手机IMU的数据
     *
     * @param phoneImuBean
     */
    public void appendPhoneImuData(PhoneImuBean phoneImuBean) {
        // Kept only once the first I-frame has set a positive startTimeUs; the bean's own imuPts
        // is rebased in place, e.g. 5,100,000 with start 5,000,000 becomes 100,000. The list is
        // later stored as JSON.
        if(startTimeUs > 0) {
            phoneImuBean.imuPts -= startTimeUs;
            mListVideoPhoneImu.add(phoneImuBean);
        }
    }

    /**
     * 增加实际的曝光时间
     *
     * @param pts       此时的pts
     * @param shuter_us 实际的曝光时间
     * @return
     */
    public boolean appendSt(long pts, int shuter_us) {
        if (findStartIFrame == false) {
            return false;
        }

        // Shutter records carry no payload; the exposure value travels in shutterTime.
        RecordFrame frame = new RecordFrame(RecordFrame.TYPE_SHUTER, 0, pts);
        frame.shutterTime = shuter_us;
        mFrameQueue.offer(frame);

        return true;
    }

    //byte数组转shot数组
    public static short[] toShortArray(byte[] src) {
        // Pairs bytes big-endian into shorts, and an odd trailing byte is ignored. Bytes 0x01,0x02
        // give 258, and 0xFF,0x00 give -256 because the high byte keeps its sign.
        int count = src.length >> 1;
        short[] dest = new short[count];
        for (int i = 0; i < count; i++) {
            dest[i] = (short) (src[i * 2] << 8 | src[2 * i + 1] & 0xff);
        }
        return dest;

    }

    //int转byte数组的大端序
    private static byte[] intToByteArray(int a) {
        // Example: 76 gives 00 00 00 4C.
        return new byte[]{
                (byte) ((a >> 24) & 0xFF),
                (byte) ((a >> 16) & 0xFF),
                (byte) ((a >> 8) & 0xFF),
                (byte) (a & 0xFF)
        };
    }

    /**
     * 设置Vlog模板
     *
     * @param vlogTemplate
     */
    public void setVlogTemplate(String vlogTemplate){
        // Read by addKandaoBox when the file is finalized, so it can be set any time before the
        // muxer thread finishes its loop.
        mVlogTemplate = vlogTemplate;
    }

    //初始化写入线程
    private void setupMuxerThread() {
        // A new thread is created only when none exists or the previous one has finished.
        if (mThreadMuxer == null || mThreadMuxer.isAlive() == false) {
            mThreadMuxer = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The muxer is opened on the temporary path with two tracks: video first, then
                    // 44.1 kHz stereo PCM audio.
                    mFFMuxer = new FFMuxer(mSavePath, 2);
                    videoTrack = mFFMuxer.addTrack(mMediaFormat);
                    MediaFormat audioFmt = MediaFormat.createAudioFormat("audio/pcm",
                            44100, 2);
                    audioTrack = mFFMuxer.addTrack(audioFmt);
                    mFFMuxer.start();
                    while (mStartRecordFlag) {
                        RecordFrame record = null;
                        try {
                            // An interrupt leaves record null, and the loop just rechecks the
                            // flag.
                            record = mFrameQueue.take();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (record != null) {
                            //视频类型时，遍历每个NAL，更换头部
                            if (record.type == RecordFrame.TYPE_VIDEO) {
                                // Collects the offset of every 4-byte start code; the search
                                // resumes 4 bytes past each one found.
                                List<Integer> list = new ArrayList<Integer>();
                                int index = 0;
                                while (true) {
                                    int nal_start = InfoExtractor.findNalStart(record.data, index);
                                    LogU.d(" start index " + nal_start);
                                    if(nal_start < 0) {
                                        break;
                                    }
                                    list.add(nal_start);
                                    index = nal_start + 4;
                                }
                                // Overwrites each start code with the big-endian length of the NAL
                                // after it, turning Annex B into length-prefixed samples. Start
                                // codes at 0 and 20 in a 100-byte frame give lengths 16 and 76.
                                for (int i = 0; i < list.size(); i++) {
                                    int nal_len = 0;
                                    if(i == list.size() - 1){
                                        nal_len = record.data.length - list.get(i) - 4;
                                    }else {
                                        nal_len = list.get(i + 1) - list.get(i) - 4;
                                    }
                                    LogU.d(" nal len " + nal_len);
                                    byte[] nalLenBytes = intToByteArray(nal_len);
                                    System.arraycopy(nalLenBytes, 0, record.data, list.get(i), 4);
                                }
                            }
                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            // Times are relative to the first I-frame, which lands at zero.
                            info.presentationTimeUs = record.pts - startTimeUs;
                            info.size = record.len;
                            ByteBuffer frame = ByteBuffer.wrap(record.data);
                            if (record.type == RecordFrame.TYPE_VIDEO) {
                                // Only I-frames get the sync flag; other video frames keep flags
                                // 0.
                                if (InfoExtractor.isIFrame(record.data)) {
                                    info.flags = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
                                }
                                mFFMuxer.writeSampleData(videoTrack, frame, info);
                                // The frame count and last PTS go into the udta box as V_F_NUM and
                                // V_E_PTS.
                                videoFrameCount++;
                                endTimeUs = record.pts;
                            } else if (record.type == RecordFrame.TYPE_AUDIO) {
                                mFFMuxer.writeSampleData(audioTrack, frame, info);
                            } else if (record.type == RecordFrame.TYPE_SHUTER) {
                                /*
                                struct ison_shutter_pts_correct {
                                  __be32 flag;
                                  __be32 pts;
                                  __be32 shutter_time;
                                 };
                                 */
                                ByteBuffer bb = ByteBuffer.allocate(12);
                                // Each shutter record is 12 bytes: the sync word written by
                                // writeUInt32 after native order is set, then the PTS divided by
                                // 1000 and the exposure value, both written big-endian.
                                bb.order(ByteOrder.nativeOrder());
                                IsoTypeWriter.writeUInt32(bb, SHR_SYNC_WORD);
                                IsoTypeWriter.writeUInt32BE(bb, record.pts/1000);
                                double IMU_FRAME_RATE = 33.366700033366705;
                                double IMU_EXPO_TIME = LINE_EXPO_TIME_30;
                                // The shutter time is subtracted from IMU_FRAME_RATE, divided by
                                // LINE_EXPO_TIME_30 and truncated. For example, shutterTime 10
                                // gives 23.3667 / 0.00729, stored as 3205.
                                IsoTypeWriter.writeUInt32BE(bb, (int) ((IMU_FRAME_RATE - record.shutterTime) / IMU_EXPO_TIME));
                                try {
                                    mImuOutputStream.write(bb.array(), 0, 12);
                                    mImuOutputStream.flush();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (record.type == RecordFrame.TYPE_IMU) {
                                // Marks the file as carrying camera IMU data, which addKandaoBox
                                // requires before it writes the IMU tags.
                                mHasImuData = true;
                                // The short conversion is used only for the log line.
                                short [] imuData = toShortArray(record.data);
                                LogU.printShortArray("imu_data ", imuData, 6);

                                ByteBuffer bb = ByteBuffer.allocate(12);
                                bb.order(ByteOrder.nativeOrder());
                                bb.position(0);
                                IsoTypeWriter.writeUInt32(bb, IMU_SYNC_WORD);
                                IsoTypeWriter.writeUInt32BE(bb, record.pts/1000);
                                // An IMU record is this 12-byte header, with the payload length as
                                // its last field, followed by the raw payload.
                                IsoTypeWriter.writeUInt32BE(bb, record.len);
                                try {
                                    mImuOutputStream.write(bb.array(), 0, 12);
                                    mImuOutputStream.write(record.data, 0, record.len);
                                    mImuOutputStream.flush();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // The muxer is stopped before boxes are appended to its file and before the
                    // file is renamed.
                    if (mFFMuxer != null) {
                        mFFMuxer.stop();
                    }
                    LogU.d(" muxer stop");
                    addKandaoBox(mSavePath);
                    renameOutFile();
                    if (mRecordFinishListener != null) {
                        // Reports the final path as a String; cancelRecord relies on that string
                        // to delete the file.
                        mRecordFinishListener.onResult(Result.STATUS_CODE_RECORD_IN_PHONE, 0, mOutputPath);
                    }
                }
            }, "record_video");
        }

        mThreadMuxer.start();
    }

    //重命名输出文件名
    private void renameOutFile(){
        File video = new File(mSavePath);
        // If the temporary file is missing nothing is renamed, yet the callback still reports
        // mOutputPath.
        if(video.exists()){
            video.renameTo(new File(mOutputPath));
        }
    }

    /**
     * 添加Vlog/imu_data信息
     *
     * @param path
     * @return
     */
    public boolean addKandaoBox(String path) {
        RandomAccessFile mInput = null;
        try {
            // Opened read-write and positioned at the end, so the boxes are appended after the
            // finished MP4 data.
            mInput = new RandomAccessFile(path, "rw");

            long oldPos = mInput.length();
            mInput.seek(oldPos);
            // A Kvar box is written only when there is a template or at least one phone IMU
            // sample; the phone IMU list is stored as JSON under PhoneImu.
            if(mVlogTemplate != null || mListVideoPhoneImu.size() > 0) {
                Kvar kvar_box = new Kvar();
                if (mVlogTemplate != null) {
                    kvar_box.addTagNodeString("Vlog", mVlogTemplate);
                }
                if(mListVideoPhoneImu.size() > 0){
                    kvar_box.addTagNodeString("PhoneImu", new Gson().toJson(mListVideoPhoneImu));
                }
                ByteBuffer bb = kvar_box.write();
                mInput.write(bb.array(), 0, bb.array().length);
                mInput.seek(oldPos + bb.array().length);
            }

            UdtaBox udtaBox = new UdtaBox();

            // Camera tags are skipped when the weakly held camera has been collected.
            if(mCameraRef.get() != null){
                String version = mCameraRef.get().getInfo().firmwareVersion;
                if(version != null){
                    udtaBox.setTag("VERSION", version);
                }
                udtaBox.setTag("SN", mCameraRef.get().getName());
                udtaBox.setTag("LENS", mCameraRef.get().getLensParams(0, true) + "_"
                        + mCameraRef.get().getLensParams(1, true));
            }
            // The IMU blob and video timing tags are written only if a camera IMU frame was seen
            // and the stream is non-empty, so shutter records alone do not qualify. Start and end
            // PTS are divided by 1000.
            if (mImuOutputStream.size() > 0 && mHasImuData) {
                udtaBox.setTag("IMU", mImuOutputStream.toByteArray());
                udtaBox.setTag("V_S_PTS", String.valueOf(startTimeUs/1000));
                udtaBox.setTag("V_E_PTS", String.valueOf(endTimeUs/1000));
                udtaBox.setTag("V_F_NUM", String.valueOf(videoFrameCount));
            }
            // The END tag is added in every case, after all other tags.
            udtaBox.setTag("END", "udta-end");
            ByteBuffer udta_bb = udtaBox.write();
            mInput.write(udta_bb.array(), 0, udta_bb.array().length);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        //关闭文件
        try {
            mInput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogU.d("add kandao box success");
        return true;
    }

    /**
     * Stream for saveFile; it is opened on the first call and closed when isEnd is true.
     */
    OutputStream out = null;

    /**
     * 存放IMU原始数据
     * @param imu_data
     * @param isEnd
     */
    public synchronized void saveFile(final byte[] imu_data, boolean isEnd) {
        // The file name is mSavePath with rhino_imu.bin appended directly, and each call appends
        // imu_data to the same open stream. The method is synchronized, so concurrent callers
        // neither interleave writes nor both open the stream.
        if (imu_data == null) {
            return;
        }
        if (out == null) {
            try {
                out = new FileOutputStream(mSavePath + "rhino_imu.bin");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            out.write(imu_data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (isEnd) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
