// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// the format of a preview or playback video stream (codec 41 = H.264, 64 = MJPEG).
package com.lannotix.wificam.customer.type;

import android.util.Base64;

public class ICatchVideoFormat {
    private int codec;
    private String mineType;
    private int videoW;
    private int videoH;
    private int bitrate;
    private int fps;
    private int durationUs;
    private int maxInputSize;
    private byte[] csd0 = new byte[0];
    private byte[] csd1 = new byte[0];

    /**
     * Parses the camera's format reply:
     * codec,mime,width,height,bitrate,fps,durationUs,maxInputSize[,csd0 base64,csd1 base64].
     */
    public static ICatchVideoFormat parse(String text) {
        String[] f = text.split(",", -1);
        ICatchVideoFormat format = new ICatchVideoFormat();
        format.codec = Integer.parseInt(f[0]);
        format.mineType = f[1];
        format.videoW = Integer.parseInt(f[2]);
        format.videoH = Integer.parseInt(f[3]);
        format.bitrate = Integer.parseInt(f[4]);
        format.fps = Integer.parseInt(f[5]);
        format.durationUs = Integer.parseInt(f[6]);
        format.maxInputSize = Integer.parseInt(f[7]);
        if (f.length >= 10) {
            format.csd0 = Base64.decode(f[8], Base64.NO_WRAP);
            format.csd1 = Base64.decode(f[9], Base64.NO_WRAP);
        }
        return format;
    }

    public int getCodec() {
        return codec;
    }

    public String getMineType() {
        return mineType;
    }

    public int getVideoW() {
        return videoW;
    }

    public int getVideoH() {
        return videoH;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getDurationUs() {
        return durationUs;
    }

    public int getMaxInputSize() {
        return maxInputSize;
    }

    public byte[] getCsd_0() {
        return csd0;
    }

    public int getCsd_0_size() {
        return csd0.length;
    }

    public byte[] getCsd_1() {
        return csd1;
    }

    public int getCsd_1_size() {
        return csd1.length;
    }
}
