/*
 * A point on a media timeline carrying a camera state (field of view, center shift and a 16-float
 * rotation matrix), a playback speed and a type. A point may own child points, kept in ascending
 * time order through TimePointUtil. getChildPoint finds a child only at an exact time.
 */
package com.sydalix.meidacore.transform.timepoint;

import java.util.ArrayList;
import java.util.List;

public class TimePoint {
    public final static int TYPE_NONE = 0x000;
    public final static int TYPE_KEYPOINT = 0x001;
    public final static int TYPE_SMART_TRACK = 0x002;
    public final static int TYPE_SPEED = 0x003;

    public final static int TYPE_SMART_TRACK_END = 3000;

    /**
     * Copies only time, fov, center_shift, type, speed and the 16 rotation values. blend, drag,
     * end_timeus, the description and the child list keep their current values.
     */
    public void set(TimePoint point) {
        this.timeus = point.timeus;
        this.fov = point.fov;
        this.center_shift = point.center_shift;
        this.type = point.type;
        this.speed = point.speed;
        System.arraycopy(point.rotate_matrix, 0, this.rotate_matrix, 0, 16);
    }

    public void setType(int _type) {
        type = _type;
    }

    public long timeus;
    public float fov;
    public float center_shift;
    public boolean blend = false;
    public List<TimePoint> list_points = new ArrayList<>();//list_points inside key point
    public Description description = new Description("", "", "");
    public boolean drag = false;
    public int type = TYPE_NONE;
    public float[] rotate_matrix = new float[16];
    public float speed = 1.0f;
    public long end_timeus = -1;


    /**
     * Delegates to TimePointUtil.addPoint, so a child with the same non-negative timeus as an
     * existing child is not added, and the list is re-sorted after each add.
     */
    public void addChildPoint(TimePoint point) {
        TimePointUtil.addPoint(point, list_points);
    }

    public TimePoint getChildPoint(long timeus) {
        return TimePointUtil.getCurrentPoint(timeus, list_points);
    }

    public boolean removeAllChildPoints() {
        list_points.clear();
        return true;
    }

    @Override
    public String toString() {
        String description = "";
        description = description + Integer.toHexString(hashCode());
        description = description + " time " + timeus;
        description = description + " fov " + fov;
        description = description + " center_shift " + center_shift;
        description = description + " speed " + speed;
        description = description + " type " + type;
        description = description + " end_timeus " + end_timeus;
        description = description + "drag " + drag;
        return description;
    }
}
