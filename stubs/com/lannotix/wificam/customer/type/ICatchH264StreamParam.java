// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// an H.264 preview stream request.
package com.lannotix.wificam.customer.type;

public class ICatchH264StreamParam extends ICatchStreamParam {
    private final int width;
    private final int height;
    private final int bitrate;
    private final int fps;

    public ICatchH264StreamParam(int width, int height, int bitrate, int fps) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.fps = fps;
    }

    @Override
    public String toRequest() {
        return "H264," + width + "," + height + "," + bitrate + "," + fps;
    }
}
