/*
 * Answers timeline queries over lists of TimePoint kept in ascending timeus: exact lookup by
 * binary search, the nearest earlier or later point, filtering by type, and the camera state at
 * any time. interpolate returns a stored point on an exact hit. Otherwise it descends into a
 * preceding smart-track point's children, or blends the two neighbouring points through
 * LinearInterpolation, clamping at the ends. addPoint keeps the ordering that the searches rely
 * on. getDeltaTimePoint and getAbsPoint convert between a point and its offset from another.
 */
package com.sydalix.meidacore.transform.timepoint;

import android.opengl.Matrix;
import androidx.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TimePointUtil {
    private static final String TAG = "TimePointUtil";

    public TimePointUtil() {
    }

    /**
     * Get the Current interpolate Point ,first search if there exist key point which equal to time arguments,if not,search neighbor key point interpolate between than.
     * If a temp point is given, it is merged into a copy of the point list before searching the interpolate point.
     * If the time equals the temp point time, or the point list is empty, the temp point itself is returned.
     */
    public static TimePoint interpolateWithTempPoint(long time, @NonNull List<TimePoint> points, TimePoint temp) {
        // The caller's list is not changed; temp is only added to a new copy, which is sorted.
        // When temp matches time exactly, or the list is empty, temp itself is returned even if
        // its time differs.
        TimePoint ret;

        if (temp == null) {//first search interpolate points
            ret = interpolate(time, points);
        } else {
            if (points.size() == 0 || time == temp.timeus) {
                ret = temp;
            } else {
                List<TimePoint> syncPoints = new ArrayList<>();
                syncPoints.addAll(points);
                syncPoints.add(temp);
                sort(syncPoints);
                ret = interpolate(time, syncPoints);
            }
        }
        return ret;
    }

    /**
     * Get the Current interpolate Point ,first search if there exist key point which equal to time arguments,if not,search neighbor key point interpolate between than
     */
    public static TimePoint interpolate(long time, @NonNull List<TimePoint> points) {
        if (points == null || points.size() == 0) {
            return null;
        }

        TimePoint ret = new TimePoint();
        // An exact hit returns the stored object itself rather than a copy, so a caller that edits
        // the result edits the list.
        TimePoint currentPoint = getCurrentPoint(time, points);
        if (currentPoint != null) {
            return currentPoint;
        }

        int count = points.size();
        long firstTime = points.get(0).timeus;
        long lastTime = points.get(count - 1).timeus;
        Log.d(TAG, "interpolate count " + count + " time = " + time + " first time " + firstTime + " last timeus " + lastTime);
        // The backward scan stops at the latest key point. If it reaches a smart-track point
        // first, the state comes from that point's own child list. With time 5s, a key point at 2s
        // and a smart-track point at 4s, the children are interpolated at 5s; an empty child list
        // yields null.
        TimePoint prevSmartTrackPoint = getPreSmartTrackPoint(time, points);
        if (prevSmartTrackPoint != null && prevSmartTrackPoint.type == TimePoint.TYPE_SMART_TRACK && time > prevSmartTrackPoint.timeus) {
            Log.d(TAG, "interpolate prevPos " + prevSmartTrackPoint);
            List<TimePoint> timePoints = prevSmartTrackPoint.list_points;
            ret = interpolate(time, timePoints);
        } else {
            // Before the first point the first point's state is copied, and after the last point
            // the last one's, so the timeline is clamped at both ends.
            if (time < points.get(0).timeus) {
                ret.set(points.get(0));
            } else if (time < points.get(count - 1).timeus) {
                int preIndex = 0;
                int nextIndex = 0;
                for (int i = 1; i < count; i++) {
                    if (points.get(i).timeus >= time) {
                        nextIndex = i;
                        preIndex = i - 1;
                        break;
                    }
                }

                TimePoint prePoint = null;
                TimePoint nextPoint = null;

                nextPoint = points.get(nextIndex);
                prePoint = points.get(preIndex);
                if ((nextPoint.timeus - prePoint.timeus) >= 0) {
                    Log.d(TAG, " calculate fov P1 " + prePoint.timeus + " P2 " + nextPoint.timeus);
                    // ratio is time's fraction of the gap between the neighbours. Neighbours at
                    // 1000000 and 3000000 with fov 90 and 60, at time 1500000, give ratio 0.25 and
                    // fov 82.5. Only fov, center_shift and rotation are filled, so type stays
                    // TYPE_NONE and speed stays 1.0.
                    float ratio = (float) (time - prePoint.timeus) / (float) (nextPoint.timeus - prePoint.timeus);
                    ret.fov = LinearInterpolation.interpolateFloat(prePoint.fov, nextPoint.fov, ratio);
                    ret.center_shift = LinearInterpolation.interpolateFloat(prePoint.center_shift, nextPoint.center_shift, ratio);
                    LinearInterpolation.interpolateRotateMatrix(ret.rotate_matrix, prePoint.rotate_matrix, nextPoint.rotate_matrix, ratio);
                } else {
                    ret = null;
                }
            } else {
                ret.set(points.get(count - 1));
            }
            if (ret != null) {
                ret.timeus = time;
            }
        }
        return ret;
    }

    /**
     * Sorts the list in place by ascending timeus, which binarySearch, the neighbour scans and
     * interpolate all depend on.
     */
    public static void sort(@NonNull List<TimePoint> points) {
        Collections.sort(points, new Comparator<TimePoint>() {
            @Override
            public int compare(TimePoint a, TimePoint b) {
                return a.timeus > b.timeus ? 1 : -1;
            }
        });
    }

    /**
     * Search for the smart track timepoint which is current time nearest
     */
    public static TimePoint getPreSmartTrackPoint(long time, @NonNull List<TimePoint> points) {
        // Scans backwards over the points at or before time and returns the first smart-track
        // point it finds. Meeting a key point first ends the search with null, and other types are
        // passed over. So [key 1s, smart 2s, speed 3s] at 3.5s returns the point at 2s, while
        // [smart 1s, key 2s] returns null.
        if (points == null || points.size() == 0) {
            return null;
        }
        TimePoint ret = null;
        int count = points.size();
        Log.d(TAG, "getPreSmartTrackPoint count " + count + " time " + time);
        for (int i = count - 1; i >= 0; i--) {
            TimePoint point = points.get(i);
            if (point.timeus <= time) {
                if (point.type == TimePoint.TYPE_SMART_TRACK) {
                    ret = point;
                    Log.d(TAG, " getPreSmartTrackPoint i " + i + " point " + ret);
                    break;
                } else if (point.type == TimePoint.TYPE_KEYPOINT)//if first key point appear,the search ends
                    break;
            }
        }

        return ret;
    }

    /**
     * Search for the speed timepoint which is current time nearest
     */
    public static TimePoint getPreSpeedPoint(long time, @NonNull List<TimePoint> points) {
        // Unlike the smart-track search, key points do not stop this backward scan. It returns the
        // latest TYPE_SPEED point at or before time, or null.
        if (points == null || points.size() == 0) {
            return null;
        }
        TimePoint ret = null;
        int count = points.size();
        Log.d(TAG, "getPreSmartTrackPoint count " + count + " time " + time);
        for (int i = count - 1; i >= 0; i--) {
            TimePoint point = points.get(i);
            if (point.timeus <= time) {
                if (point.type == TimePoint.TYPE_SPEED) {
                    ret = point;
                    Log.d(TAG, " getPreSpeedPoint i " + i + " point " + ret);
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Search for the  timepoint which is less than current time nearest no matter what type time point is
     */
    public static TimePoint getPrePoint(long time, @NonNull List<TimePoint> points) {
        // The comparison is strict, so a point exactly at time is skipped and the one before it is
        // returned; null when no point is earlier.
        if (points == null || points.size() == 0) {
            return null;
        }
        TimePoint ret = null;
        int count = points.size();
        Log.d(TAG, "getPrePoint count " + count + " time " + time);
        for (int i = count - 1; i >= 0; i--) {
            TimePoint point = points.get(i);
            if (point.timeus < time) {
                ret = point;
                Log.d(TAG, " getPrePoint i " + i + " point " + ret);
                break;
            }
        }

        return ret;
    }

    /**
     * Search for the timepoint which is equal to the current time
     */
    public static TimePoint getCurrentPoint(long time, @NonNull List<TimePoint> points) {
        // Needs ascending order. Returns the stored point whose timeus equals time, otherwise
        // null, which includes any negative time.
        if (points == null || points.size() == 0) {
            return null;
        }
        TimePoint ret = null;
        int index = binarySearch(time, points);
        if (index >= 0) {
            ret = points.get(index);
        }
        Log.d(TAG, "getCurrentPoint time " + time + " index " + index + " point " + ret);
        return ret;
    }

    /**
     * Search for the timepoint which is more than current time nearest no matter what type time point is
     */
    public static TimePoint getNextPoint(long time, @NonNull List<TimePoint> points) {
        if (points == null || points.size() == 0) {
            return null;
        }
        TimePoint ret = null;
        int count = points.size();
        Log.d(TAG, "getNextPoint count " + count + " time  " + time);
        for (int i = 0; i < count; i++) {
            TimePoint point = points.get(i);
            if (point.timeus > time) {
                ret = point;
                Log.d(TAG, " getNextPoint i " + i + " point " + ret);
                break;
            }
        }
        return ret;
    }

    /**
     * Returns {previous time, next time}. The first slot is 0 when no point is earlier and 100000
     * when the earlier point sits at time 0; the second is -1 when no point is later. Points at 0,
     * 2000000 and 4000000 with time 2000000 give {100000, 4000000}.
     */
    public static long[] getAdjacentPointTimeUs(long time, List<TimePoint> sourcePoints) {
        if (sourcePoints == null || sourcePoints.size() == 0) {
            return null;
        }
        long[] ret = new long[]{0, -1};
        TimePoint prePoint = getPrePoint(time, sourcePoints);
        if (prePoint != null) {
            if (prePoint.timeus == 0)
                ret[0] = 100000;
            else
                ret[0] = prePoint.timeus;
        }

        TimePoint nextPoint = getNextPoint(time, sourcePoints);

        if (nextPoint != null) {
            ret[1] = nextPoint.timeus;
        }

        return ret;
    }

    /**
     * Add one time point,then sort the list to make time point ascending order
     */
    public static boolean addPoint(TimePoint point, @NonNull List<TimePoint> points) {
        // A point whose time already exists is rejected, returning false and leaving the list
        // unchanged. Otherwise it is appended and the whole list re-sorted. Because binarySearch
        // returns -1 for negative times, a point with negative timeus is always added.
        boolean ret = false;
        int index = binarySearch(point.timeus, points);
        if (index < 0) {
            points.add(point);
            sort(points);
            ret = true;
        }

        return ret;
    }

    /**
     * delete one time point
     */
    public static boolean deletePoint(TimePoint point, @NonNull List<TimePoint> points) {
        // Matches by time, not by identity, so it removes whichever stored point has the same
        // timeus as point. Returns false for null or when no time matches.
        boolean ret = false;
        if (point == null)
            return ret;
        int index = binarySearch(point.timeus, points);
        if (index >= 0) {
            points.remove(index);
            ret = true;
        }
        return ret;
    }

    /**
     * return time point which belongs to the type argument
     */
    public static List<TimePoint> getSubtypeList(int type, @NonNull List<TimePoint> points) {
        // Returns null, not an empty list, for empty input; otherwise the matching points, the
        // same objects, in list order.
        if (points == null || points.size() == 0) {
            return null;
        }
        List<TimePoint> ret = new ArrayList<>();
        for (TimePoint timePoint : points) {
            if (timePoint.type == type) {
                ret.add(timePoint);
            }
        }
        return ret;
    }

    /**
     * if two point are suitable,return the delta between two time point
     */
    public static TimePoint getDeltaTimePoint(TimePoint startPoint, TimePoint endPoint) {
        // Time, fov and center_shift are plain differences. The rotation is transpose(start) ×
        // end: the rotation taking start to end when start is a pure rotation, whose transpose is
        // its inverse. The result keeps type TYPE_NONE and speed 1.0.
        TimePoint ret = null;
        if (startPoint == null || endPoint == null)
            return ret;
        ret = new TimePoint();
        ret.timeus = endPoint.timeus - startPoint.timeus;
        ret.fov = endPoint.fov - startPoint.fov;
        ret.center_shift = endPoint.center_shift - startPoint.center_shift;
        float[] transposeMatrix = new float[16];
        Matrix.transposeM(transposeMatrix, 0, startPoint.rotate_matrix, 0);
        printFloatArray("getDeltaTimePoint transposeMatrix ", transposeMatrix);

        Matrix.multiplyMM(ret.rotate_matrix, 0, transposeMatrix, 0, endPoint.rotate_matrix, 0);
        printFloatArray("getDeltaTimePoint new rotate_matrix ", ret.rotate_matrix);
        return ret;
    }

    /**
     * sum value of two point
     */
    public static TimePoint getAbsPoint(TimePoint startPoint, TimePoint deltaPoint) {
        // Reverses getDeltaTimePoint by summing the scalars and multiplying start × delta. So
        // getAbsPoint(a, getDeltaTimePoint(a, b)) reproduces b's time, fov and center_shift, up to
        // float rounding, and b's rotation when a's matrix is a pure rotation. The type comes from
        // startPoint.
        TimePoint ret = null;
        if (startPoint == null || deltaPoint == null)
            return ret;

        ret = new TimePoint();
        ret.timeus = startPoint.timeus + deltaPoint.timeus;
        ret.fov = startPoint.fov + deltaPoint.fov;
        ret.center_shift = startPoint.center_shift + deltaPoint.center_shift;
        Matrix.multiplyMM(ret.rotate_matrix, 0, startPoint.rotate_matrix, 0, deltaPoint.rotate_matrix, 0);
        ret.type = startPoint.type;
        return ret;
    }

    /**
     * print float array
     */
    public static void printFloatArray(String info, float[] array) {
        // Logs at debug level with " -- " and a newline before every fourth element, so a 16-float
        // matrix prints as four rows of four.
        String desc = info + " ";
        for (int i = 0; i < array.length; i++) {
            if (i % 4 == 0)
                desc += " -- \n";
            desc += " " + array[i];
        }

        Log.d(TAG, desc);
    }

    /**
     * Binary search for a time point with exactly the given time; the list must be in ascending time order
     */
    private static int binarySearch(long time, List<TimePoint> datas) {
        // Returns the index of a point whose timeus equals time. Returns -1 for a negative time,
        // an empty list, or a time outside the first and last times. With times [0, 500, 1000] and
        // time 1000, middle 1 holds 500 so start becomes 2, then middle 2 matches and 2 is
        // returned.
        if (time < 0 || datas == null || datas.size() <= 0) {
            return -1;
        }
        int start = 0;
        int end = datas.size() - 1;
        if (time < datas.get(0).timeus || time > datas.get(end).timeus) {
            return -1;
        }

        if (end >= 0) {
            while (start <= end) {
                int middle = (start + end) / 2;
                if (datas.get(middle).timeus > time) {
                    end = middle - 1;
                } else if (datas.get(middle).timeus < time) {
                    start = middle + 1;
                } else {
                    return middle;
                }
            }
        }
        return -1;
    }
}
