package com.sydalix.qoocam.ui.view.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.ui.view.activity.connect.SelectWifiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Job 10: the preview screen, opened as StartCameraPreview opens it (no extras) while no camera is
 * connected, shows the disconnected state, and its notice leads to the Wi-Fi selection.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityNewTest {

    @Test
    public void disconnectedCameraShowsNotice() {
        assertFalse(CameraManager.getInstance().checkCameraConnect());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivityNew.class);
        PreviewActivityNew activity = Robolectric.buildActivity(PreviewActivityNew.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_nodata).getVisibility());
        assertFalse(activity.findViewById(R.id.btn_record).isEnabled());
        ListView notices = activity.findViewById(R.id.lv_noticetion);
        assertEquals(1, notices.getAdapter().getCount());
        View notice = notices.getAdapter().getView(0, null, notices);
        assertEquals(activity.getString(R.string.notice_disconnected),
                ((TextView) notice.findViewById(R.id.tx_notice)).getText().toString());

        notice.findViewById(R.id.tx_link).performClick();
        assertEquals(SelectWifiActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
