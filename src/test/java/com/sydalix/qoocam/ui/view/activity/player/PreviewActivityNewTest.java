/*
 * Two Robolectric tests of PreviewActivityNew, opened with a bare intent. The first test runs with
 * no camera connected. It checks the no-data view, the disabled record button and the single
 * notice row, and that the notice's link starts SelectWifiActivity. The second replaces the
 * RenderView's gesture listener with one that records its calls, feeds a synthetic two-finger
 * pinch, and checks that scaling happened but rotation did not. touch builds each MotionEvent from
 * flat x/y pairs.
 */
package com.sydalix.qoocam.ui.view.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalix.meidacore.view.GestureListener;
import com.sydalix.meidacore.view.RenderView;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.ui.view.activity.connect.SelectWifiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 10: the preview screen, opened as StartCameraPreview opens it (no extras) while no camera is
 * connected, shows the disconnected state, and its notice leads to the Wi-Fi selection.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityNewTest {

    @Test
    public void disconnectedCameraShowsNotice() {
        // Precondition: no camera may be connected, so the test stops here rather than failing
        // later on the view checks.
        assertFalse(CameraManager.getInstance().checkCameraConnect());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivityNew.class);
        PreviewActivityNew activity = Robolectric.buildActivity(PreviewActivityNew.class, intent).setup().get();
        // Running the main looper for 2 s lets posted and delayed work settle before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_nodata).getVisibility());
        assertFalse(activity.findViewById(R.id.btn_record).isEnabled());
        ListView notices = activity.findViewById(R.id.lv_noticetion);
        assertEquals(1, notices.getAdapter().getCount());
        // getView with no recycled view inflates a fresh row from the adapter, and the test clicks
        // its link without any layout pass.
        View notice = notices.getAdapter().getView(0, null, notices);
        assertEquals(activity.getString(R.string.notice_disconnected),
                ((TextView) notice.findViewById(R.id.tx_notice)).getText().toString());

        // getNextStartedActivity returns the recorded intent without launching it, so only the
        // target class is checked.
        notice.findViewById(R.id.tx_link).performClick();
        assertEquals(SelectWifiActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A pinch on the preview's view, its first finger lifted before the second: the second
     * finger's last move and its lift belong to the pinch and do not turn the view.
     */
    @Test
    public void pinchEndDoesNotRotate() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivityNew.class);
        PreviewActivityNew activity = Robolectric.buildActivity(PreviewActivityNew.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RenderView view = activity.findViewById(R.id.playView);
        // Each listener call is stored by name, so the asserts can check which callbacks ran.
        List<String> calls = new ArrayList<>();
        view.setGestureListener(new GestureListener() {
            @Override public float onScale(float scale, float factor) { calls.add("scale"); return 0; }
            @Override public void onRotate(float a, float b, float y, float p) { calls.add("rotate"); }
            @Override public void onRotateRoll(float rollAngle) { }
            @Override public void onDown() { }
            @Override public void onRotateEnd(MotionEvent e) { }
            @Override public void onSingleTapUp(float tapX, float tapY) { }
        });

        long t = SystemClock.uptimeMillis();
        // ACTION_POINTER_INDEX_SHIFT puts a pointer index in the action's upper bits. Combined
        // with ACTION_POINTER_DOWN, 1 << shift marks pointer index 1, the second finger, as the
        // one going down.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Timeline in 10 ms steps: finger 0 goes down at (100,100) and finger 1 at (200,100). Two
        // moves spread them from 100 px apart to 120 and then 140. Finger 0 is lifted, and the
        // remaining finger jumps to (400,300) and is then lifted.
        view.onTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 100, 100));
        view.onTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 200, 100));
        view.onTouchEvent(touch(t, t + 20, MotionEvent.ACTION_MOVE, 90, 100, 210, 100));
        view.onTouchEvent(touch(t, t + 30, MotionEvent.ACTION_MOVE, 80, 100, 220, 100));
        // ACTION_POINTER_UP with no index bits lifts pointer index 0, the first finger.
        view.onTouchEvent(touch(t, t + 40, MotionEvent.ACTION_POINTER_UP, 80, 100, 220, 100));
        // Only one pointer from here on. This large jump is the move that must not reach onRotate.
        view.onTouchEvent(touch(t, t + 50, MotionEvent.ACTION_MOVE, 400, 300));
        view.onTouchEvent(touch(t, t + 60, MotionEvent.ACTION_UP, 400, 300));

        // The spread from 100 to 140 px must reach onScale, and onRotate must never be called.
        assertTrue(calls.contains("scale"));
        assertFalse(calls.contains("rotate"));
    }

    /**
     * Builds one pointer per x/y pair, with ids equal to their index. An odd trailing value is
     * dropped by the integer division.
     */
    private static MotionEvent touch(long down, long time, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The arguments after coords are metaState 0, buttonState 0, x and y precision 1, deviceId
        // 0, edgeFlags 0, source 0 and flags 0.
        return MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
