/*
 * Tests start-up and sign-in end to end against the test server. The launcher asks for privacy
 * consent, then routes to SMS login or straight to the main screen, and SMS login may pass through
 * an identity choice. Each screen is built with Robolectric from the intent the one before it
 * started, and results are handed back with receiveResult. The helpers chain openLogin, askCode,
 * requestCode and smsSignIn, and reachMain checks where sign-in lands. Consent, token, profile and
 * server host live in SPUtils, which the tests read and write directly.
 */
package com.raltarix.meiyu.littledance.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.home.MainActivity;
import com.raltarix.meiyu.littledance.setting.RuntimeEnvActivity;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.web_page.WebActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /** From the launcher through privacy consent to the SMS login screen. */
    private NotPasswordLoginActivity openLogin() {
        // setup takes the launcher through create, start and resume, so its version check has run
        // before the first started intent is read.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        // the version check finds no newer build, then the privacy screen is asked for
        Intent privacyIntent = nextStarted(launcher);
        assertEquals(PrivacyPolicyActivity.class.getName(), privacyIntent.getComponent().getClassName());
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacyIntent).setup().get();
        privacy.findViewById(R.id.btn_accept).performClick();
        assertTrue(privacy.isFinishing());
        // Accepting finishes the privacy screen with a result; the launcher only gets it through
        // receiveResult, and the login intent below follows from that.
        shadowOf(launcher).receiveResult(privacyIntent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());

        // no token yet: the SMS login screen
        Intent loginIntent = nextStarted(launcher);
        assertEquals(NotPasswordLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        return Robolectric.buildActivity(NotPasswordLoginActivity.class, loginIntent).setup().get();
    }

    /** Asks for a code for the phone. */
    private static void askCode(NotPasswordLoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        // the code countdown is kept across screens and may still run from an earlier sign-in
        for (int i = 0; i <= 60 && !login.findViewById(R.id.btn_verify).isEnabled(); i++) {
            // Each pass idles the main looper one second so the countdown can advance; with i from
            // 0 to 60 that is at most 61 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(login.findViewById(R.id.btn_verify).isEnabled());
        login.findViewById(R.id.btn_verify).performClick();
    }

    /** Asks for a code for the phone and returns the one the server sent. */
    private String requestCode(NotPasswordLoginActivity login, String phone) {
        askCode(login, phone);
        // Returns once the server has recorded a code for this phone, so the code is taken from
        // the server instead of a message.
        return waitFor(() -> mServer.lastSmsCode(phone));
    }

    private NotPasswordLoginActivity smsSignIn(String phone) {
        NotPasswordLoginActivity login = openLogin();
        String code = requestCode(login, phone);
        ((EditText) login.findViewById(R.id.et_verify)).setText(code);
        ((CheckBox) login.findViewById(R.id.tv_protocol)).setChecked(true);
        // With the code typed and the protocol box checked, the confirm button must be usable.
        assertTrue(login.findViewById(R.id.btn_sure).isEnabled());
        login.findViewById(R.id.btn_sure).performClick();
        return login;
    }

    /**
     * Takes the intent the login screen started, which must be the main screen, and builds that
     * screen; the login screen is finishing by then.
     */
    private MainActivity reachMain(NotPasswordLoginActivity login) {
        Intent mainIntent = nextStarted(login);
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        assertTrue(login.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // Idling runs the main screen's posted work before its selected tab is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) main.findViewById(R.id.rb_exercise)).isChecked());
        return main;
    }

    @Test
    public void smsLoginFromLauncherReachesMainScreen() {
        MainActivity main = reachMain(smsSignIn("13800000001"));
        // This account gets the homework tab labelled for handing in; the teacher identity chosen
        // in the next test gets the grading label.
        assertEquals("交作业", ((RadioButton) main.findViewById(R.id.rb_homework)).getText().toString());
        // the push token this device registered is bound to the account
        assertEquals(SPUtils.getInstance().getString("key_sp_device_token"), row("users", 1001).get("device_token"));
    }

    @Test
    public void accountWithBothIdentitiesSignsInAsTheChosenOne() {
        NotPasswordLoginActivity login = smsSignIn("13800000004");

        // A phone tied to both identities goes to the identity screen instead of the main screen.
        Intent identityIntent = nextStarted(login);
        assertEquals(UserIdentityActivity.class.getName(), identityIntent.getComponent().getClassName());
        // leaving the choice without picking stores no token
        shadowOf(login).receiveResult(identityIntent, Activity.RESULT_CANCELED, null);
        // The login screen answers a cancelled choice with a toast; the identity screen is then
        // built from the same intent to choose properly.
        assertEquals("请先选择您的身份！", ShadowToast.getTextOfLatestToast());

        UserIdentityActivity identity = Robolectric.buildActivity(UserIdentityActivity.class, identityIntent).setup().get();
        identity.findViewById(R.id.rb_teacher).performClick();
        // Tapping the teacher option colours its label gold and leaves the parent label in the
        // normal colour.
        assertEquals(identity.getColor(R.color.darkGoldenTextColor), ((TextView) identity.findViewById(R.id.tv_teacher)).getCurrentTextColor());
        assertEquals(identity.getColor(R.color.normalTextColor), ((TextView) identity.findViewById(R.id.tv_parent)).getCurrentTextColor());
        identity.findViewById(R.id.btn_next).performClick();
        assertTrue(identity.isFinishing());
        // The chosen identity goes back to the login screen, which then starts the main screen
        // that reachMain takes up.
        shadowOf(login).receiveResult(identityIntent, shadowOf(identity).getResultCode(), shadowOf(identity).getResultIntent());

        MainActivity main = reachMain(login);
        assertEquals("评作业", ((RadioButton) main.findViewById(R.id.rb_homework)).getText().toString());
    }

    @Test
    public void launcherRoutesByConsentAndStoredToken() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent privacyIntent = nextStarted(launcher);
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacyIntent).setup().get();

        // the agreement link opens the agreement page
        Spanned text = (Spanned) ((TextView) privacy.findViewById(R.id.tv_protocol)).getText();
        // The first ClickableSpan in the protocol text is the agreement link; its onClick is
        // called directly in place of a tap on the text.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(privacy.findViewById(R.id.tv_protocol));
        WebActivity web = start(WebActivity.class, nextStarted(privacy));
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // The agreement URL's host and port match the test server's, so the page comes from the
        // configured host.
        assertEquals(mServer.getHostPort(), android.net.Uri.parse(web.getIntent().getStringExtra("url")).getAuthority());

        // rejecting closes the app
        privacy.findViewById(R.id.tv_reject).performClick();
        shadowOf(launcher).receiveResult(privacyIntent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        // The rejecting result makes the launcher finish and leaves consent unset.
        assertTrue(launcher.isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean("key_privacy_agree", false));

        // agreed before and signed in: straight to the main screen with the profile stored
        SPUtils.getInstance().put("key_privacy_agree", true);
        signIn(2001);
        // The stored profile is emptied so the launcher must fetch it again, as the check two
        // lines down shows.
        SPUtils.getInstance().put("key_myself_info", "");
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertTrue(SPUtils.getInstance().getString("key_myself_info").contains("张老师"));

        // the server out of reach: startup goes on past the update check, and without a profile to the login screen
        SPUtils.getInstance().put("run_environment", "127.0.0.1:1");
        // The host now points at port 1 on this machine, where the test expects no server to
        // answer.
        LauncherActivity offline = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(NotPasswordLoginActivity.class.getName(), nextStarted(offline).getComponent().getClassName());
    }

    @Test
    public void smsLoginShowsItsChecksAndServerErrors() {
        NotPasswordLoginActivity login = openLogin();
        // a number the server refuses: its message, and the code button is usable again at once
        askCode(login, "23800000001");
        // A number starting with 2 is refused by the server, and its message comes back as a
        // toast.
        waitFor(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        // The button text is back to the request label instead of a countdown.
        assertEquals("获取验证码", ((TextView) login.findViewById(R.id.btn_verify)).getText().toString());
        assertTrue(login.findViewById(R.id.btn_verify).isEnabled());
        // the stopped countdown leaves nothing behind: shortening and retyping the number enables it again
        ((EditText) login.findViewById(R.id.et_phone)).setText("1380000000");
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000005");
        // Typing the number again runs its check again: ten digits, then the full eleven, and the
        // button is enabled without any wait.
        assertTrue(login.findViewById(R.id.btn_verify).isEnabled());

        String code = requestCode(login, "13800000005");
        ((EditText) login.findViewById(R.id.et_verify)).setText(code.equals("0000") ? "1111" : "0000");
        // The typed code is sure to differ from the one sent: 1111 when the server sent 0000,
        // otherwise 0000.
        login.findViewById(R.id.btn_sure).performClick();
        // The protocol check comes first, so with the box unchecked the wrong code is not reported
        // yet.
        assertEquals("请阅读《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());

        ((CheckBox) login.findViewById(R.id.tv_protocol)).setChecked(true);
        login.findViewById(R.id.btn_sure).performClick();
        // Once the box is checked, submitting shows a dialog that is gone after the wrong-code
        // reply, and no access token is stored.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", SPUtils.getInstance().getString("key_access_token", ""));
    }

    @Test
    public void fiftyTapsOnTheTitleOpenTheServerHostScreen() {
        // Built without an intent, since only the title tap counter is under test.
        NotPasswordLoginActivity login = Robolectric.buildActivity(NotPasswordLoginActivity.class).setup().get();
        for (int i = 0; i < 49; i++) {
            login.findViewById(R.id.tv_msg).performClick();
        }
        // Forty-nine taps start nothing; the fiftieth opens the server host screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        login.findViewById(R.id.tv_msg).performClick();
        assertEquals(RuntimeEnvActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
