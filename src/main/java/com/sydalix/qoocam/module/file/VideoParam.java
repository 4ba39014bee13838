/*
 * Holds one clip's settings: the Media it plays, its start and end times, a list of TimePoint
 * entries and a transition code. All are reached through plain accessors, with no checks between
 * them.
 */
package com.sydalix.qoocam.module.file;

import com.sydalix.apollo.sdk.transform.timepoint.TimePoint;
import com.sydalix.qoocam.module.bean.Media;

import java.util.ArrayList;
import java.util.List;

public class VideoParam {
    private Media          media;

    private long           start_timeus;
    private long           end_timeus;
    /**
     * Starts as an empty list. getPoints returns this same list, and setPoints replaces it by
     * reference.
     */
    private List<TimePoint> points = new ArrayList<>();

    private int transition = 0;
    /**
     * Only the media is required; the times and the transition stay 0 until set.
     */
    public VideoParam(Media media)
    {
        this.media = media;
    }


    public Media getMedia() {
        return media;
    }
    public void setMedia(Media media){this.media = media;}
    public long getStartTimeus() {
        return start_timeus;
    }

    public void setStartTimeus(long startTimeus) {
        start_timeus = startTimeus;
    }

    public long getEndTimeus() {
        return end_timeus;
    }

    public void setEndTimeus(long endTimeus) {
        end_timeus = endTimeus;
    }

    public List<TimePoint> getPoints() {
        return points;
    }

    public void setPoints(List<TimePoint> points) {
        this.points = points;
    }

    public void setTransition(int transition) {
        this.transition = transition;
    }

    public int getTransition() {
        return transition;
    }
}
