/*
 * Opens AccountActivity the way a user does, from SettingActivity, then delivers two WeChat
 * sign-in answers. answer packs a SendAuth.Resp into a Bundle, has MMessageActV2.send start
 * WXEntryActivity, and builds that activity from the recorded intent. A cancelled answer must
 * finish the entry screen without any dialog. A granted answer must show WaitingDialog, and
 * because the account service is unreachable, that dialog must close and a network-error toast
 * appear.
 */
package com.sydalix.xeme.qoocam.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalix.qoocam.ProgramStart;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.activity.home.AccountActivity;
import com.sydalix.qoocam.ui.view.activity.home.SettingActivity;
import com.sydalix.qoocam.ui.view.adapter.bean.ItemSettingBean;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Job 37, WeChat sign-in: WeChat's answer reaches the sign-in screen (Settings → log in) through
 * WXEntryActivity. The answer is sent as WeChat sends it, through the WeChat SDK's own channel.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void signInAnswerReachesTheAccountScreen() throws Exception {
        // Called before the first activity is built, so what it creates exists when the screens
        // start.
        ProgramStart.createProviders();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.camera_setting);
        int row = 0;
        // The row is found by its label, with no bound; a missing label ends only when getItem
        // fails.
        while (!settings.getString(R.string.login_or_register)
                .equals(((ItemSettingBean) list.getAdapter().getItem(row)).mItemName)) {
            row++;
        }
        list.performItemClick(null, row, row);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        // AccountActivity is built before any answer arrives, so a sign-in screen exists to
        // receive them.
        Robolectric.buildActivity(AccountActivity.class, next).setup();
        idle();

        Activity cancelled = answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(cancelled.isFinishing());
        // A null here means no dialog has appeared in this test at all, neither from the cancel
        // nor from anything earlier.
        assertNull(ShadowDialog.getLatestDialog()); // no sign-in

        Activity granted = answer(BaseResp.ErrCode.ERR_OK, "wx-code");
        assertTrue(granted.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof WaitingDialog); // the sign-in ran
        // The account service is not reachable here: the sign-in ends with the network error.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            // Polls up to 100 times at 100 ms, about 10 s of real time, and idle runs whatever the
            // sign-in posted back to the main looper.
            Thread.sleep(100);
            idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The toast's view is cast to TextView, so this relies on the toast being built with a
        // TextView as its view.
        assertEquals(settings.getString(R.string.net_work_error),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    /** WeChat's answer to the sign-in request, delivered to the program's WXEntryActivity. */
    private static Activity answer(int errCode, String code) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send must report success. In Robolectric the start is only recorded on the application,
        // so the next line picks it up from there.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Building from the SDK's own intent makes WXEntryActivity handle the answer just as it
        // would a real one.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        idle();
        return entry;
    }

    private static void idle() {
        // Runs main-looper tasks that fall due within the next second of Robolectric's paused
        // clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
