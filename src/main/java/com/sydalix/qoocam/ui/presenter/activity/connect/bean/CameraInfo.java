/*
 * Describes a discovered camera by connection type, network name, address and model. Equality
 * covers type, ssid and ip only, so instances can be compared or used as keys in hash-based
 * collections.
 */
package com.sydalix.qoocam.ui.presenter.activity.connect.bean;

import java.util.Objects;

public class CameraInfo {
    public final static int AP_CAMERA = 0;
    public final static int STA_CAMERA = 1;
    public final static int EGO_CAMERA = 2;
    /**
     * The absent-camera marker is negative, so it cannot clash with the non-negative type codes
     * above.
     */
    public final static int NO_CAMERA = -1;

    public int cameraType;
    public String ssid;
    /**
     * Starts empty rather than null. Neither constructor sets it, so it is assigned after
     * construction.
     */
    public String ip = "";
    public String model;
    public boolean monopolize = false;

    public CameraInfo(int type, String ssid, String model) {
        this.cameraType = type;
        this.ssid = ssid;
        this.model = model;
    }

    public CameraInfo(int type, String ssid, String model, boolean monopolize){
        this.cameraType = type;
        this.ssid = ssid;
        this.model = model;
        this.monopolize = monopolize;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CameraInfo)) {
            return false;
        }

        // Model and monopolize are ignored. Objects.equals treats two null ssid or ip values as
        // equal.
        CameraInfo compareInfo = (CameraInfo) obj;
        return this.cameraType == compareInfo.cameraType &&
                Objects.equals(this.ssid, compareInfo.ssid) &&
                Objects.equals(this.ip, compareInfo.ip);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares. Changing ip while the object is a
        // hash key strands the entry.
        return Objects.hash(cameraType, ssid, ip);
    }
}
