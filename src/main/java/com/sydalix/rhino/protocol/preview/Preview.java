/*
 * Runs the camera preview stream, taking video, audio, camera IMU and shutter records from the
 * caller and passing them through one bounded queue to a single "preview-play" thread. That thread
 * sends video frames to a VideoDecoder and hands each other record type to the callback given to
 * start. start must run before frames arrive: it sets the callback, builds the decoder and
 * launches the thread, and stop ends it. Phone IMU samples come from PhoneImuManager and are
 * re-timed onto the video clock. Camera IMU and phone IMU samples are kept in small caches so
 * callers can look one up by presentation time.
 */
package com.sydalix.rhino.protocol.preview;

import android.content.Context;
import android.view.Surface;

import com.sydalix.bean.AudioPacket;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.camera.IPreview;
import com.sydalix.common.AppConstant;
import com.sydalix.common.util.FileUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.media.AbsBaseDecoder;
import com.sydalix.response.Result;
import com.sydalix.rhino.camera.CommandManager;
import com.sydalix.rhino.imu.PhoneImuBean;
import com.sydalix.rhino.imu.PhoneImuManager;
import com.sydalix.rhino.record.RecordFrame;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * describe: 预览流
 * <p/>
 */
public class Preview implements IPreview {
    private final Context mContext;
    private final WeakReference<CommandManager> mCommandManagerRef;
    private final int IMU_DATA_LEN = 12;
    /**
     * Both caches evict only when their count is above this limit. Counting 0, 1, …, 101, a queue
     * can hold up to 101 entries.
     */
    private final int IMU_MAX_CACHE_SIZE = 100;
    private int mCurImuCacheSize = 0;
    private int mCurPhoneImuCacheSize = 0;
    private VideoDecoder mVideoDecoder = null;
    private Thread mThreadVideoPlay;
    private ICommandCallBack mStartPreviewCallBack = null;
    private boolean mSavePreviewData = false;
    /**
     * Holds at most 50 records. offer() drops a record instead of blocking the producer when the
     * queue is full, so a slow decoder loses frames rather than stalling input.
     */
    private final BlockingQueue<RecordFrame> mFrameQueue = new LinkedBlockingQueue<>(50);
    private final ConcurrentLinkedQueue<RecordFrame> mImuQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<PhoneImuBean> mPhoneImuQueue = new ConcurrentLinkedQueue<>();
    boolean mStartPlay = true;
    /**
     * getImuDataByPts fills this array in place and returns it each time. A caller that keeps the
     * reference will see later lookups overwrite it.
     */
    private byte[] mCurImuData = new byte[IMU_DATA_LEN];
    private byte[] lock = new byte[0];
    private byte[] lockImu = new byte[0];
    private byte[] lockPhoneImu = new byte[0];
    /**
     * Stays negative until the first video frame arrives. Phone IMU samples are dropped until
     * then, because the callback only caches when this is above zero.
     */
    private long mPreviewStartTime = -1;
    //手机imu
    private PhoneImuManager mPhoneImuManager = null;
    //最后收到的手机IMU
    private PhoneImuBean mLastPhoneImuData = null;

    private boolean mIsHardWareNew = false;//当前是否为新硬件

    public Preview(CommandManager commandManager, Context context) {
        mContext = context;
        mCommandManagerRef = new WeakReference<>(commandManager);
        mPhoneImuManager = new PhoneImuManager(mContext);
        //设置手机imu回调
        mPhoneImuManager.setImuCallBack(new PhoneImuManager.IPhoneImuCallBack() {
            @Override
            public void onPhoneImuChange(float[] array, long timeStamp) {
                if (mPreviewStartTime >0){
                    // Turns a phone timestamp into a pts on the video clock. Example: with start
                    // 994,800 and a phone stamp of 1,000,010, the pts is (1,000,010 − 994,800) ×
                    // 1000 = 5,210,000.
                    cachePhoneImuData(array, (timeStamp - mPreviewStartTime)*1000);
                }
            }
        });
    }

    /**
     * 开启预览流
     *
     * @param surface
     * @param callBack
     */
    public void start(Surface surface, ICommandCallBack callBack) {
        LogU.d("start  surface " + surface);

        // A play thread that was told to stop may still be releasing the old decoder. Joining it
        // first keeps that release from overlapping the new decoder set up below.
        if (!mStartPlay && mThreadVideoPlay != null) {
            try {
                mThreadVideoPlay.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (mVideoDecoder != null) {
            mVideoDecoder.release();
        }

        mStartPreviewCallBack = callBack;
        mVideoDecoder = new VideoDecoder(surface);
        // The size and rate are fixed, not taken from the stream. VideoDecoder uses the size for
        // the codec format and the input-size limit.
        mVideoDecoder.setFormat(3840,1920,30);

        // The stream command is sent without waiting for its reply. The play thread is started
        // straight after, so frames that arrive early are queued rather than lost.
        mCommandManagerRef.get().sendCmd(CommandManager.CMD_START_STREAMS, new ICommandCallBack() {
            @Override
            public void onResult(int code, float progress, Object result) {
                LogU.d(" start stream code " + code + " result " + result);
            }
        });
        setupPlayThread();
    }

    public void writeAudio(byte[] data, int offset, int len, long time) {
        RecordFrame frame = new RecordFrame(RecordFrame.TYPE_AUDIO, len, time);
        // The bytes are copied into the frame's own buffer, so the caller may reuse data once this
        // returns.
        System.arraycopy(data, offset, frame.getData(), 0, len);
        //add data to queue
        mFrameQueue.offer(frame);
    }

    /**
     * @param data
     * @param len
     * @param time 时间戳，单位us
     */
    public void decodeVideoFrame(byte[] data, int len, long time) {
        if (mPreviewStartTime <0){
            // Anchors the start time on the first frame. Example: with the wall clock at 1,000,000
            // and a time of 5,000,000 µs, the start becomes 1,000,000 − 5,000 − 200 = 994,800.
            // Phone samples therefore get pts values 200,000 higher than the same instant on the
            // video clock.
            mPreviewStartTime = System.currentTimeMillis() - time/1000 - 200;
        }

        //获取对应时间戳的手机IMU数据
        PhoneImuBean phoneImuBean = getPhoneImuByPts(time);
        // The result may be null when no cached phone sample is at or after this pts.
        // mStartPreviewCallBack must already be set by start, because it is called directly here.
        mLastPhoneImuData = phoneImuBean;
        if (phoneImuBean !=null)
            mStartPreviewCallBack.onResult(Result.STATUS_CODE_PHONE_IMU, 0, phoneImuBean);

        RecordFrame frame = new RecordFrame(RecordFrame.TYPE_VIDEO, len, time);
        System.arraycopy(data, 0, frame.getData(), 0, len);

        //add data to queue
        mFrameQueue.offer(frame);
        if (mSavePreviewData) {
            saveFile(data, String.format("frame/%d", time));
        }
    }

    //重置mPreviewStartTime
    public void resetPreviewTime(){
        mPreviewStartTime = -1;
    }

    //设置mPreviewStartTime
    public void setPreviewStartTime(long time){
        mPreviewStartTime = time;
    }

    //设置当前硬件状态
    public void setHardWareState(boolean bValue){
        mIsHardWareNew = bValue;
    }

    //获取当前手机IMU数据
    public PhoneImuBean getLastPhoneImuData(){
        // On new hardware no phone IMU is reported, even if samples are being cached.
        if (mIsHardWareNew){
            return null;
        }
        return mLastPhoneImuData;
    }

    public byte[] getCurImuData() {
        return mCurImuData;
    }

    //add imu data
    public void addIMUData(byte[] data, int offset, int len, long time) {
        // Records of zero or negative length are dropped without queuing anything.
        if (len > 0) {
            // Layout: 8 bytes holding the timestamp as a little-endian double, then the raw IMU
            // bytes. getImuDataByPts reads from the end of the record, so it never sees this
            // prefix.
            RecordFrame frame = new RecordFrame(RecordFrame.TYPE_IMU, len + 8, time);

            //多出8个字节用来存时间戳
            ByteBuffer allocate = ByteBuffer.allocate(8);
            allocate.order(ByteOrder.LITTLE_ENDIAN);
            ((Buffer) allocate).position(0);
            allocate.putDouble(time * 1d);
            System.arraycopy(allocate.array(), 0, frame.getData(), 0, 8);
            System.arraycopy(data, offset, frame.getData(), 8, len);

            //add data to queue
            if (mSavePreviewData) {
                saveFile(frame.getData(), String.format("IMU/%d", time));
            }
            mFrameQueue.offer(frame);
        }
    }

    // 写入曝光时间
    public void addShutterTime(long time, int shutter) {
        // Layout of the 16 bytes: timestamp as a little-endian double, then the shutter value as a
        // little-endian int, then 4 zero bytes.
        RecordFrame frame = new RecordFrame(RecordFrame.TYPE_SHUTER, 16, time);

        //多出8个字节用来存时间戳
        ByteBuffer allocate = ByteBuffer.allocate(8 + 8);
        allocate.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) allocate).position(0);
        allocate.putDouble(time * 1d);
        allocate.putInt(shutter);
        System.arraycopy(allocate.array(), 0, frame.getData(), 0, 16);
        if (mSavePreviewData) {
            saveFile(frame.getData(), String.format("Shutter/%d", time));
        }
        mFrameQueue.offer(frame);
    }

    //save preview data
    public void saveFile(byte[] data, String fileName) {
        // Every save*-style call above checks the same flag, and this check guards any other
        // caller.
        if (!mSavePreviewData) {
            return;
        }
        // Serialises folder creation and file writes across the threads that call the producers.
        synchronized (lock) {
            // The three folders are ensured on every call, since fileName is a path such as
            // "IMU/123" relative to the QooCam root.
            FileUtil.createFolder(AppConstant.ROOT_DIR_PATH + "/KanDao/QooCam/Shutter/");
            FileUtil.createFolder(AppConstant.ROOT_DIR_PATH + "/KanDao/QooCam/IMU/");
            FileUtil.createFolder(AppConstant.ROOT_DIR_PATH + "/KanDao/QooCam/frame/");
            FileOutputStream fout = null;
            if (data != null) {
                try {
                    fout = new FileOutputStream(AppConstant.ROOT_DIR_PATH + "/KanDao/QooCam/" + fileName);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // If the file cannot be opened, nothing is written and the method returns.
                    return;
                }
                try {
                    fout.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //play thread
    private void setupPlayThread() {
        // Setting the flag before the thread check lets an alive thread keep looping and serve the
        // new session.
        mStartPlay = true;

        if (mThreadVideoPlay != null) {
            LogU.d(" thread " + mThreadVideoPlay.getState() + " cache size " + mFrameQueue.size() + " thread_alive " + mThreadVideoPlay.isAlive());
        }

        // A thread that is still alive is reused. A new one is only created when none exists or
        // the old one has ended.
        if (mThreadVideoPlay == null || !mThreadVideoPlay.isAlive()) {
            mThreadVideoPlay = new Thread(new Runnable() {
                @Override
                public void run() {
                    RecordFrame frame;
                    while (mStartPlay) {
                        frame = null;
                        try {
                            // Blocks until a record arrives. If the thread is interrupted, frame
                            // stays null and the loop re-checks mStartPlay, which is how stop
                            // wakes it.
                            frame = mFrameQueue.take();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (frame != null) {
                            if (frame.type == RecordFrame.TYPE_VIDEO) {
                                if (mVideoDecoder != null) {
                                    mVideoDecoder.decodeFrame(frame.data, frame.len, frame.pts);
                                }
                            } else if (frame.type == RecordFrame.TYPE_AUDIO) {
                                AudioPacket packet = new AudioPacket(frame.data, frame.pts);
                                if (mStartPreviewCallBack != null) {
                                    mStartPreviewCallBack.onResult(Result.STATUS_CODE_PREVIEW_AUDIO, 0, packet);
                                }
                            } else if (frame.type == RecordFrame.TYPE_IMU) {
                                // The IMU record is cached before the callback fires, so a pts
                                // lookup made from inside the callback can already find it.
                                cacheImuData(frame);
                                if (mStartPreviewCallBack != null) {
                                    mStartPreviewCallBack.onResult(Result.STATUS_CODE_PREVIEW_IMU, 0, frame.data);
                                }
                            } else if (frame.type == RecordFrame.TYPE_SHUTER) {
                                if (mStartPreviewCallBack != null) {
                                    mStartPreviewCallBack.onResult(Result.STATUS_CODE_PREVIEW_EXP, 0, frame.data);
                                }
                            }
                        }
                    }

                    // Once stopped, the play thread itself releases the decoder and clears any
                    // records left in the queue, including the TYPE_NONE record stop puts there.
                    if (mVideoDecoder != null) {
                        mVideoDecoder.release();
                        mVideoDecoder = null;
                    }
                    mFrameQueue.clear();
                    LogU.d(" preview-play stop");
                }
            }, "preview-play");
        }
        if (!mThreadVideoPlay.isAlive())
            mThreadVideoPlay.start();
    }

    //根据时间戳，查询对应IMU数据
    public byte[] getImuDataByPts(long pts) {
        // Finds the first cached IMU record whose pts is at or after the requested one. The cache
        // is in arrival order, so it picks the earliest match. If nothing matches, the array keeps
        // the values from the previous lookup.
        synchronized (lockImu) {
            for (RecordFrame r : mImuQueue) {
                if (r.pts >= pts) {
                    //取该帧末尾的IMU数据
                    if (r.len >= IMU_DATA_LEN) {
                        // Copies the last 12 bytes of the record. Records shorter than that leave
                        // the array unchanged.
                        System.arraycopy(r.getData(), r.len - IMU_DATA_LEN, mCurImuData, 0, IMU_DATA_LEN);
                    }
                    break;
                }
            }
            return mCurImuData;
        }
    }

    //add imu data
    private void cacheImuData(RecordFrame frame) {
        synchronized (lockImu) {
            // The count is kept beside the queue instead of calling size() on
            // ConcurrentLinkedQueue, which walks the whole queue. The lock keeps the count and the
            // queue in step.
            if (mCurImuCacheSize > IMU_MAX_CACHE_SIZE) {
                mImuQueue.poll();
                mCurImuCacheSize--;
            }
            mCurImuCacheSize++;
            mImuQueue.add(frame);
        }
    }

    //根据时间戳，查询对应手机IMU数据
    private PhoneImuBean getPhoneImuByPts(long pts) {
        synchronized (lockPhoneImu) {
            PhoneImuBean retImu = null;
            for (PhoneImuBean phoneImuBean : mPhoneImuQueue) {

                // Returns the first sample whose pts is at or after the frame pts, or null when
                // all cached samples are earlier.
                if (phoneImuBean.imuPts >= pts) {
                    retImu = phoneImuBean;
                    break;
                }
            }
            return retImu;
        }
    }

    //设置手机IMU开关
    public void setPhoneImuSwitch(boolean bOpen) {
        if (mPhoneImuManager != null) {
            if (bOpen) {
                mPhoneImuManager.startPhoneImu();
            } else {
                mPhoneImuManager.stopPhoneImu();
            }
        }
    }

    //查询手机IMU开关是否打开
    public boolean getPhoneImuSwitch() {
        return mPhoneImuManager.isTracking();
    }

    //add phone imu data
    private void cachePhoneImuData(float[] array, long timeStamp) {
        synchronized (lockPhoneImu) {
            PhoneImuBean imuBean = new PhoneImuBean(array, timeStamp);
            //cache imu data
            if (mCurPhoneImuCacheSize > IMU_MAX_CACHE_SIZE) {
                // Drops the oldest sample, since samples are appended in arrival order.
                mPhoneImuQueue.poll();
                mCurPhoneImuCacheSize--;
            }
            mCurPhoneImuCacheSize++;
            mPhoneImuQueue.add(imuBean);
        }
    }


    /**
     * 停止预览流
     *
     * @param callBack
     */
    public void stop(ICommandCallBack callBack) {
        setPhoneImuSwitch(false);
        mCommandManagerRef.get().sendCmd(CommandManager.CMD_STOP_STREAMS, callBack);

        // With the thread running, shutdown is left to it. The TYPE_NONE record and the interrupt
        // both wake take(), and the thread then releases the decoder.
        if (mThreadVideoPlay != null && mThreadVideoPlay.isAlive()) {
            mStartPlay = false;
            mFrameQueue.offer(new RecordFrame(RecordFrame.TYPE_NONE, 0, 0));
            mThreadVideoPlay.interrupt();
        } else {
            // Without a live thread, the decoder is released here, along with the queued frames
            // and the camera IMU cache.
            if (mVideoDecoder != null) {
                mVideoDecoder.release();
                mVideoDecoder = null;
                mFrameQueue.clear();
                mCurImuCacheSize = 0;
                mImuQueue.clear();
            }
        }
    }

    @Override
    public AbsBaseDecoder getDecoder() {
        return mVideoDecoder;
    }
}
