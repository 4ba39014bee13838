/*
 * Holds what a vlog needs in order to be edited again: a format version, the frame ratio index and
 * the posture key points.
 */
package com.sydalix.qoocam.model.template;

import com.sydalix.meidacore.transform.timepoint.TimePoint;

import java.util.List;

/**
 * The view a vlog was shot with: its key points (the camera posture while recording) and the
 * chosen frame ratio index. Gson writes it into the video's "Vlog" tag and reads it back when
 * editing, so the field names are the JSON keys.
 */
public class VlogTemplate {
    public static final String LATEST_VERSION = "1.0";
    /**
     * New instances start at LATEST_VERSION; there is no setter, so only reading stored JSON can
     * give another value.
     */
    private String version = LATEST_VERSION;
    /**
     * The snake_case name is the stored key, while the accessors use camel case.
     */
    private int resolution_ratio;
    /**
     * Null until setPoints is called.
     */
    private List<TimePoint> points;

    public String getVersion() {
        return version;
    }

    public int getResolutionRatio() {
        return resolution_ratio;
    }

    public void setResolutionRatio(int resolutionRatio) {
        resolution_ratio = resolutionRatio;
    }

    public List<TimePoint> getPoints() {
        return points;
    }

    public void setPoints(List<TimePoint> points) {
        this.points = points;
    }

    @Override
    public String toString() {
        return "VlogTemplate{" +
                "version='" + version + '\'' +
                ", resolution_ratio=" + resolution_ratio +
                ", points=" + points +
                '}';
    }
}
