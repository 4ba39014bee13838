// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// the parameters a preview stream is requested with, as sent to the camera.
package com.lannotix.wificam.customer.type;

public abstract class ICatchStreamParam {
    /** The request text: codec,width,height[,bitrate,fps]. */
    public abstract String toRequest();
}
