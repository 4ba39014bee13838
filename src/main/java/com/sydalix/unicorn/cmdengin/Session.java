/*
 * Holds the state of one transfer: a short id, a state flag, a type code, the last update time and
 * a timeout for timeout checks. State and type can change during the transfer through updateState
 * and updateType. setTimeout maps NEVER_TIME_OUT to the largest long value.
 */
package com.sydalix.unicorn.cmdengin;

import java.util.Locale;

/**
 * 传输会话类，一个命令对应发送一个会话，直到完成传输，会话结束
 */
public class Session {

    /**
     * Every session starts with this timeout until setTimeout changes it.
     */
    private static final long DEFAULT_MAX_TIME_OUT = 15000;
    /**
     * Passing this value to setTimeout stores Long.MAX_VALUE instead of -1.
     */
    public static final int NEVER_TIME_OUT = -1;
    //请求命令
    public static final int TYPE_MSG = 0x01;
    //下载文件
    public static final int TYPE_FILE = 0x02;
    //视音频流
    public static final int TYPE_VIDEO = 0x03;
    public static final int TYPE_AUDIO = 0x04;
    //带pts视音频流
    public static final int TYPE_VIDEO_WITH_PTS = 0x05;
    public static final int TYPE_AUDIO_WITH_PTS = 0x06;
    //盒子相关事件
    public static final int TYPE_BOX = 0x07;
    //imu数据
    public static final int TYPE_IMU = 0x08;
    //exp参数
    public static final int TYPE_EXP = 0x09;
    //双目相机
    public static final int TYPE_VIDEO_TWO_WITH_PTS = 0x0a;

    //是一次面传输的开始
    public static final int STATE_START = 0x01;
    //是面传输的更新
    public static final int STATE_UPDATE = 0x02;
    //是面传输的结束
    public static final int STATE_END = 0x04;
    //不需要开始和结束标志
    public static final int STATE_START_AND_END = 0x05;

    /**
     * Stored as a short, so ids range from -32768 to 32767.
     */
    private short id;
    //请求传输状态
    private int state;
    //传输类型，文件传输，视音频流，imu
    private int type;
    //更新时间,用于动态超时检测
    private long updateTime = 0;
    //最大超时时间
    private long timeout = DEFAULT_MAX_TIME_OUT;

    /**
     * @param type  Session type {@link #TYPE_VIDEO} 、
     *              {@link #TYPE_FILE}、 .etc.
     * @param state Session beginning and ending mark
      *             {@link #STATE_START} 、
     *              {@link #STATE_END}、 .etc.
     */
    public Session(short id, int state, int type) {
        this.id = id;
        this.state = state;
        this.type = type;
    }

    public short getId() {
        return this.id;
    }

    public int getState() {
        return this.state;
    }

    public int getType() {
        return this.type;
    }

    public void updateState(int state) {
        this.state = state;
    }

    public void updateType(int type) {
        this.type = type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long time) {
        // Only -1 is remapped: setTimeout(-1) stores Long.MAX_VALUE, while 0 or any other negative
        // value is stored as given.
        timeout = time == NEVER_TIME_OUT ? Long.MAX_VALUE : time;
    }

    @Override
    public String toString() {
        // Id and state print in hex and type prints in decimal. A negative id such as -1 prints as
        // ffff, because the short is formatted as an unsigned value.
        return String.format(Locale.getDefault(),"id=0x%x state=0x%x type=%d ", id, state, type);
    }
}
