// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// the camera mode a preview stream is opened in.
package com.lannotix.wificam.customer.type;

public enum ICatchPreviewMode {
    ICH_STILL_PREVIEW_MODE,
    ICH_VIDEO_PREVIEW_MODE,
    ICH_TIMELAPSE_STILL_PREVIEW_MODE,
    ICH_TIMELAPSE_VIDEO_PREVIEW_MODE
}
