package com.sydalix.meidacore.bean;

import com.sydalix.meidacore.transform.Posture;

/**
 * A projection chosen in the editor: output type, view posture and field of view; available once
 * the user has confirmed one.
 */
public class ProjectionParam {
    private int mProjectionType;
    private Posture mPosture;
    private float mFov;
    private boolean mAvailable = false;

    public int getProjectionType() {
        return mProjectionType;
    }

    public void setProjectionType(int projectionType) {
        mProjectionType = projectionType;
    }

    public Posture getPosture() {
        return mPosture;
    }

    public void setPosture(Posture posture) {
        mPosture = posture;
    }

    public float getFov() {
        return mFov;
    }

    public void setFov(float fov) {
        mFov = fov;
    }

    public boolean isAvailable() {
        return mAvailable;
    }

    public void setAvailable(boolean available) {
        mAvailable = available;
    }

    @Override
    public String toString() {
        return "ProjectionParam{type=" + mProjectionType + ", posture=" + mPosture + ", fov=" + mFov
                + ", available=" + mAvailable + '}';
    }
}
