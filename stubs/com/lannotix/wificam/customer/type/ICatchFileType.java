// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// the kind of a file on the camera.
package com.lannotix.wificam.customer.type;

public enum ICatchFileType {
    ICH_TYPE_ALL,
    ICH_TYPE_IMAGE,
    ICH_TYPE_VIDEO
}
