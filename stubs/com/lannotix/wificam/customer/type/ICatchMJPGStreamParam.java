// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// an MJPEG preview stream request.
package com.lannotix.wificam.customer.type;

public class ICatchMJPGStreamParam extends ICatchStreamParam {
    private final int width;
    private final int height;

    public ICatchMJPGStreamParam(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toRequest() {
        return "MJPG," + width + "," + height;
    }
}
