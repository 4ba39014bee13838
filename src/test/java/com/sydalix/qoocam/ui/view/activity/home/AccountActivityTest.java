/*
 * Runs the account screens against CloudStandIn, which is started before each test and stopped
 * after it. GlobalSetting's API id is switched to 2 while it runs, and any stored user is removed
 * at both ends. A java.util.logging handler on the account logger keeps only the last message,
 * from which enterCode parses the six-digit verification code. Replies arrive on other threads, so
 * await alternates short sleeps with draining the main looper until a condition holds. register
 * and signIn are static and package-visible, smsLogin is private, and each builds a fresh
 * AccountActivity and leaves it for the test to read its toast or next intent.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import com.sydalix.common.util.EventBusUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.account.kandao.KDAccountSingleton;
import com.sydalix.qoocam.model.configure.GlobalSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.cloud.CloudStandIn;

/**
 * Sign-up and sign-in on the account screens, against the cloud stand-in that API id 2
 * points the program at. The stand-in prints each verification code to its log, where the tests
 * read it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    static final String EMAIL = "walker@example.com";
    static final String PASSWORD = "walk2024go";
    /**
     * Logger.getLogger hands back one shared instance per name, so a handler added here receives
     * everything logged under this name in the same process.
     */
    private static final Logger STAND_IN_LOG = Logger.getLogger("standin.cloud.Accounts");
    /**
     * Only the latest message is kept; callers clear it before asking for a code, so an older code
     * cannot match.
     */
    private static String sLastLog = "";
    /**
     * The handler is static, so the same instance that startCloud adds is the one stopCloud
     * removes.
     */
    private static final Handler LOG_READER = new Handler() {
        @Override
        public void publish(LogRecord record) {
            sLastLog = record.getMessage();
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    private CloudStandIn mCloud;

    @Before
    public void setUp() {
        mCloud = startCloud();
    }

    @After
    public void tearDown() {
        stopCloud(mCloud);
    }

    /** Starts the stand-in and signs the program out; the developer option sets API id 2. */
    static CloudStandIn startCloud() {
        CloudStandIn cloud = CloudStandIn.start();
        STAND_IN_LOG.addHandler(LOG_READER);
        GlobalSetting.getInstance().setApiId(2);
        // Removes any user left from an earlier test, so each test starts signed out.
        KDAccountSingleton.getInstance().deleteUser();
        return cloud;
    }

    static void stopCloud(CloudStandIn cloud) {
        KDAccountSingleton.getInstance().deleteUser();
        GlobalSetting.getInstance().setApiId(0);
        EventBusUtil.openEvent(); // as a new start of the program has it
        cloud.stop();
        // addHandler runs again in every test, so removing the handler here stops copies from
        // piling up on the shared logger.
        STAND_IN_LOG.removeHandler(LOG_READER);
    }

    @Test
    public void registerByEmail() {
        Intent next = register(EMAIL, PASSWORD);
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(KDAccountSingleton.getInstance().isLogin());
        assertEquals(EMAIL, KDAccountSingleton.getInstance().getEmail());
        assertTrue(KDAccountSingleton.getInstance().getUID() > 0);
    }

    @Test
    public void signInWithPassword() {
        register(EMAIL, PASSWORD);
        // logout signs out locally while the registered account stays on CloudStandIn, so the
        // sign-in below can find it.
        KDAccountSingleton.getInstance().logout();
        Activity account = signIn(EMAIL, PASSWORD);
        assertTrue(account.isFinishing());
        assertEquals(account.getString(R.string.login_successful), lastToast());
        assertTrue(KDAccountSingleton.getInstance().isLogin());
        assertEquals(EMAIL, KDAccountSingleton.getInstance().getEmail());
    }

    @Test
    public void wrongPasswordShowsItsMessage() {
        register(EMAIL, PASSWORD);
        KDAccountSingleton.getInstance().logout();
        // Same account with a different password; the screen stays open showing the error toast.
        Activity account = signIn(EMAIL, "walk2024no");
        assertEquals(account.getString(R.string.err_pwd_incorrect), lastToast());
        assertFalse(account.isFinishing());
        assertFalse(KDAccountSingleton.getInstance().isLogin());
    }

    @Test
    public void signInWithSmsCode() {
        RuntimeEnvironment.setQualifiers("zh-rCN"); // code login is offered in China
        String phone = "13800138000";
        Activity first = smsLogin(phone); // the first code login registers the phone
        assertEquals(UserInfoActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        KDAccountSingleton.getInstance().logout();

        Activity second = smsLogin(phone);
        assertTrue(second.isFinishing());
        assertEquals(second.getString(R.string.login_successful), lastToast());
        assertTrue(KDAccountSingleton.getInstance().isLogin());
        assertEquals(phone, KDAccountSingleton.getInstance().getCellphone());
        // The account has no password yet, so the program asks for one.
        assertEquals(SetPwdActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Registers through the screens: email, the mailed code, a password. Returns the screen the
     * account screen opens next.
     */
    static Intent register(String email, String password) {
        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.tv_phone_login).performClick(); // "register" outside China
        // The click switches the form, and idle lets that switch's posted work run before the
        // email field is filled.
        idle();
        ((TextView) account.findViewById(R.id.et_email)).setText(email);
        // Cleared so that enterCode only matches a code logged after this click.
        sLastLog = "";
        account.findViewById(R.id.tv_btn_register_login).performClick();
        enterCode(account, email);
        // The password fields exist only after the code step, so their presence marks that stage.
        await(() -> account.findViewById(R.id.et_pwd_confirm) != null);
        ((TextView) account.findViewById(R.id.et_pwd)).setText(password);
        ((TextView) account.findViewById(R.id.et_pwd_confirm)).setText(password);
        account.findViewById(R.id.tv_btn_next).performClick();
        // The account screen finishes after starting the next screen, and that screen's intent is
        // returned.
        await(account::isFinishing);
        Intent next = shadowOf(account).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    static Activity signIn(String account, String password) {
        Activity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.et_account)).setText(account);
        ((TextView) screen.findViewById(R.id.et_pwd)).setText(password);
        // Reset so the await below sees only the toast from this login.
        ShadowToast.reset();
        screen.findViewById(R.id.tv_btn_login).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        return screen;
    }

    private static Activity smsLogin(String phone) {
        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.tv_phone_login).performClick();
        idle();
        ((TextView) account.findViewById(R.id.et_phone)).setText(phone);
        sLastLog = "";
        account.findViewById(R.id.tv_btn_get_code).performClick();
        // Reset after the code request, so a toast from that request is not taken as the login
        // reply.
        ShadowToast.reset();
        enterCode(account, phone);
        await(() -> ShadowToast.getLatestToast() != null);
        return account;
    }

    /** Waits for the code screen and types the code the stand-in logged for the account. */
    private static void enterCode(Activity account, String to) {
        // Pattern.quote keeps characters such as + or . in the address from acting as regex
        // syntax; matches() needs the whole message to fit, so a message ending ": 123456" gives
        // group 1 as 123456.
        Pattern sent = Pattern.compile("verification code for " + Pattern.quote(to) + ": (\\d{6})");
        // Waits until both the logged code and the code field are present before typing.
        await(() -> sent.matcher(sLastLog).matches() && account.findViewById(R.id.et_code) != null);
        Matcher code = sent.matcher(sLastLog);
        assertTrue(code.matches());
        TextView input = account.findViewById(R.id.et_code);
        input.setText(code.group(1));
        input.draw(new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888))); // the box reports a full code when drawn
    }

    static String lastToast() {
        // Expects a TextView as the toast's view; getLatestToast returns null when no toast was
        // shown, which callers avoid by awaiting one first.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Lets the main looper run until the replies of the stand-in have arrived. */
    static void await(BooleanSupplier done) {
        // At most 200 rounds of 25 ms, about 5 s of real time; after that the assertion fails with
        // the condition still false.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void idle() {
        // idle runs every task due now on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
