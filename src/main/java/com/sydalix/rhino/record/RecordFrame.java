/*
 * Holds one queued recording item: its type code, a payload buffer allocated to the given length,
 * the presentation timestamp and, for shutter items, the exposure time.
 */
package com.sydalix.rhino.record;

/**
 * 存放每一帧，类型，数据，PTS
 */
public class RecordFrame {
    public static int TYPE_NONE = -1;
    public static int TYPE_VIDEO = 0;
    public static int TYPE_AUDIO = 1;
    public static int TYPE_IMU = 2;
    public static int TYPE_SHUTER = 3;
    public byte[] data;
    public int len;
    public long pts;
    public int type;
    public int shutterTime;

    public RecordFrame(int type, int len, long pts) {
        data = new byte[len];
        this.len = len;
        this.pts = pts;
        this.type = type;
    }

    public byte[] getData() {
        return data;
    }

}
