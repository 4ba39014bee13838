/*
 * Builds key points rotated about the y axis and checks TimePointUtil.interpolate. Between two
 * points, fov and rotation are blended by the time fraction. Outside them, the nearest point's
 * values hold. An exact key time returns the stored point itself, and an empty list gives null.
 * The first test adds the points in reverse time order, and interpolation still finds 1 s and 3 s
 * as the pair around 1.5 s.
 */
package com.sydalix.meidacore.transform.timepoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's key points: the view between two key points is interpolated (fov and center shift
 * linearly, the rotation along the shorter arc), and holds the end points' values outside them.
 */
@RunWith(RobolectricTestRunner.class)
public class TimePointUtilTest {

    private static TimePoint keyPoint(long timeUs, float fov, float yawDegrees) {
        TimePoint point = new TimePoint();
        point.type = TimePoint.TYPE_KEYPOINT;
        point.timeus = timeUs;
        point.fov = fov;
        // Writes a rotation of yawDegrees about the y axis into the point's 4x4 matrix at offset
        // 0.
        Matrix.setRotateM(point.rotate_matrix, 0, yawDegrees, 0f, 1f, 0f);
        return point;
    }

    @Test
    public void viewIsInterpolatedBetweenKeyPoints() {
        List<TimePoint> points = new ArrayList<>();
        TimePointUtil.addPoint(keyPoint(3_000_000, 90, 90), points);
        TimePointUtil.addPoint(keyPoint(1_000_000, 60, 0), points);

        // 1.5 s lies a quarter of the way from 1 s to 3 s: fov is 60 + 0.25 x 30 = 67.5, and yaw
        // is 0 + 0.25 x 90 = 22.5 degrees.
        TimePoint quarter = TimePointUtil.interpolate(1_500_000, points);
        assertEquals(1_500_000, quarter.timeus);
        assertEquals(67.5f, quarter.fov, 1e-4f);
        float[] expected = new float[16];
        Matrix.setRotateM(expected, 0, 22.5f, 0f, 1f, 0f);
        for (int i = 0; i < 16; i++) {
            // Compares all 16 matrix elements with a tolerance, since the blended matrix comes
            // from float math.
            assertEquals("element " + i, expected[i], quarter.rotate_matrix[i], 1e-4f);
        }
    }

    @Test
    public void viewHoldsOutsideKeyPointsAndExactHitReturnsThePoint() {
        List<TimePoint> points = new ArrayList<>();
        TimePointUtil.addPoint(keyPoint(1_000_000, 60, 0), points);
        TimePointUtil.addPoint(keyPoint(3_000_000, 90, 90), points);

        // Before the first key point the 60 fov holds; after the last one the 90 fov holds.
        assertEquals(60f, TimePointUtil.interpolate(0, points).fov, 0f);
        assertEquals(90f, TimePointUtil.interpolate(9_000_000, points).fov, 0f);
        // assertSame: an exact key time returns the list's own object, not a copy. Index 1 is the
        // 3 s point because the points were added in time order.
        assertSame(points.get(1), TimePointUtil.interpolate(3_000_000, points));
        assertNull(TimePointUtil.interpolate(0, new ArrayList<>()));
    }
}
