/*
 * Robolectric tests of the signed-in profile screens. Each test runs against a CloudStandIn server
 * that setUp starts and tearDown stops. setUp also registers the EMAIL/PASSWORD account through
 * AccountActivityTest and keeps the intent it returns for opening UserInfoActivity. The nickname
 * test saves the name through UserInfoEditActivity, then waits until a new UserInfoActivity loads
 * it again. The sign-out test confirms the dialog and checks that KDAccountSingleton is cleared,
 * and the last test sends the region editor's saved state through a Parcel.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import static com.sydalix.qoocam.ui.view.activity.home.AccountActivityTest.EMAIL;
import static com.sydalix.qoocam.ui.view.activity.home.AccountActivityTest.PASSWORD;
import static com.sydalix.qoocam.ui.view.activity.home.AccountActivityTest.await;
import static com.sydalix.qoocam.ui.view.activity.home.AccountActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.account.kandao.KDAccountSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudStandIn;

/** The profile of a signed-in user: edit the nickname, sign out. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /**
     * Started fresh in setUp and handed back to AccountActivityTest.stopCloud in tearDown.
     */
    private CloudStandIn mCloud;
    /**
     * Intent returned by register; every UserInfoActivity built here starts from it.
     */
    private Intent mProfile;

    @Before
    public void setUp() {
        mCloud = AccountActivityTest.startCloud();
        mProfile = AccountActivityTest.register(EMAIL, PASSWORD);
    }

    @After
    public void tearDown() {
        AccountActivityTest.stopCloud(mCloud);
    }

    @Test
    public void editNickname() {
        Intent edit = new Intent().putExtra(UserInfoEditActivity.EXTRA_PURPOSE,
                UserInfoEditActivity.PURPOSE_CHANGE_NICKNAME);
        // setup() runs the editor through create, start and resume, so its views exist before the
        // text is set.
        Activity editor = Robolectric.buildActivity(UserInfoEditActivity.class, edit).setup().get();
        ((TextView) editor.findViewById(R.id.et_user_name)).setText("Walker");
        editor.findViewById(R.id.tv_btn_right).performClick();
        // The save does not finish the editor at once, so the test waits on isFinishing instead of
        // asserting it.
        await(editor::isFinishing);

        // The profile screen reads the name back from the server.
        KDAccountSingleton.getInstance().setUsername("");
        // Building UserInfoActivity is what triggers the read. The name was emptied first, so only
        // a reload from the server can make it Walker again.
        Robolectric.buildActivity(UserInfoActivity.class, mProfile).setup();
        await(() -> "Walker".equals(KDAccountSingleton.getInstance().getUsername()));
    }

    @Test
    public void signOut() {
        Activity profile = Robolectric.buildActivity(UserInfoActivity.class, mProfile).setup().get();
        profile.findViewById(R.id.tv_btn_logout).performClick();
        // The logout button only asks for confirmation; clicking the dialog's OK is what signs
        // out.
        ShadowDialog.getLatestDialog().findViewById(R.id.style_button_ok).performClick();
        // Runs the posted sign-out work before the state is checked.
        idle();
        assertTrue(profile.isFinishing());
        assertFalse(KDAccountSingleton.getInstance().isLogin());
        // The email is cleared to an empty string, not to null.
        assertEquals("", KDAccountSingleton.getInstance().getEmail());
    }

    /** The region editor comes back after the system dropped the process (its state is parcelled). */
    @Test
    public void regionEditorRestoresAfterProcessDeath() {
        Intent edit = new Intent().putExtra(UserInfoEditActivity.EXTRA_PURPOSE,
                UserInfoEditActivity.PURPOSE_CHANGE_ADDRESS);
        ActivityController<UserInfoEditActivity> editor =
                Robolectric.buildActivity(UserInfoEditActivity.class, edit).setup();
        Bundle state = new Bundle();
        // Writing the Bundle into a Parcel and reading it back keeps only what can be parcelled,
        // as after process death. A saved value that cannot be parcelled throws here, where an
        // in-memory Bundle would have passed.
        editor.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Reading must start at position 0, because the write left the position at the end.
        parcel.setDataPosition(0);
        // The test's class loader is passed so that the app's own Parcelable classes can be
        // unparcelled.
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        // A new instance is built with the restored bundle; the check is only that its list view
        // was created.
        Activity again = Robolectric.buildActivity(UserInfoEditActivity.class, edit).setup(restored).get();
        assertTrue(again.findViewById(R.id.rv_list) != null);
    }
}
