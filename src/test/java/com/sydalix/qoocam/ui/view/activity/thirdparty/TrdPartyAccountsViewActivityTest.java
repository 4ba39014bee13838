/*
 * Walks from the home screen to the third-party accounts screen through real clicks. open takes
 * the intent the previous activity started and builds that activity, so each step follows the
 * intent the program produced. On that screen the test starts and cancels a Facebook binding, then
 * taps YouTube and expects an alert dialog. rowOf finds a RecyclerView row by its platform name,
 * and idle runs the main looper for 1 s.
 */
package com.sydalix.qoocam.ui.view.activity.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookActivity;
import com.sydalix.qoocam.ProgramStart;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.activity.home.TemplateActivity;
import com.sydalix.qoocam.ui.view.adapter.bean.ItemSettingBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Job 15: home → Settings → third-party accounts; binding Facebook opens Facebook's login, binding
 * YouTube checks for Google Play services.
 */
@RunWith(RobolectricTestRunner.class)
public class TrdPartyAccountsViewActivityTest {

    @Test
    public void opensFromSettingsAndStartsBinding() throws Exception {
        // Called before the first activity is built, so what it creates exists when the screens
        // start.
        ProgramStart.createProviders();
        Activity home = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        home.findViewById(R.id.btn_album_settings).performClick();
        Activity settings = open(home);
        ListView list = settings.findViewById(R.id.camera_setting);
        int row = 0;
        // The row is found by its label rather than a fixed index. The loop has no bound, so a
        // missing label ends only when getItem fails.
        while (!settings.getString(R.string.str_third_party_accounts)
                .equals(((ItemSettingBean) list.getAdapter().getItem(row)).mItemName)) {
            row++;
        }
        // Passes a null view, with the row's position given as both position and id.
        list.performItemClick(null, row, row);
        Activity accounts = open(settings);
        assertEquals(TrdPartyAccountsViewActivity.class, accounts.getClass());

        RecyclerView rows = accounts.findViewById(R.id.rv_accounts);
        rowOf(rows, accounts.getString(R.string.str_facebook)).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "binding"
        // Facebook's login is started for a result, so it is read from the for-result queue, not
        // from getNextStartedActivity.
        ShadowActivity.IntentForResult login = shadowOf(accounts).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        // Back from Facebook's login without signing in: the bind ends, the platform stays unbound.
        shadowOf(accounts).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        // Runs the work the cancelled result posted before the dialog is checked.
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TextView status = rowOf(rows, accounts.getString(R.string.str_facebook)).findViewById(R.id.tv_binding_status);
        // The status still reads the bind label, which is what an unbound platform shows.
        assertEquals(accounts.getString(R.string.bind), status.getText().toString());

        // YouTube: Google sign-in first checks Play services, which this device lacks; Google's
        // own dialog says so.
        rowOf(rows, accounts.getString(R.string.str_youtube)).performClick();
        idle();
        // Only an AlertDialog counts here; the app's own binding dialog was checked through
        // ShadowDialog above.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Only the RecyclerView's attached children are searched, so a row outside the laid-out area
     * is not found and gives the AssertionError.
     */
    private static View rowOf(RecyclerView rows, String platform) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (platform.equals(((TextView) row.findViewById(R.id.tv_platform_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + platform);
    }

    private static Activity open(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class is loaded from the intent's component name, so open follows whatever activity
        // was started. asSubclass throws if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs main-looper tasks that fall due within the next second of Robolectric's paused clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
