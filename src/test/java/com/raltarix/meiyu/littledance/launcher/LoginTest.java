package com.raltarix.meiyu.littledance.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.home.MainActivity;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String PHONE = "13800000001";
    private AppServer mServer;

    @Before
    public void start() {
        mServer = AppServer.start();
        System.setProperty("cos.endpoint", mServer.getCosEndpoint());
        RuntimeEnvironment.getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).edit()
                .putString("run_environment", mServer.getHostPort()).commit();
    }

    @After
    public void stop() {
        mServer.stop();
    }

    /** Runs the main looper (and its delayed messages) until the value appears, at most 15 s. */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        T result = value.get();
        while ((result == null || Boolean.FALSE.equals(result)) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            result = value.get();
        }
        return result;
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** From the launcher through privacy consent to the SMS login screen, then signs in with the code sent. */
    private NotPasswordLoginActivity signIn(String phone) throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        // the version check finds no newer build, then the privacy screen is asked for
        Intent privacyIntent = nextStarted(launcher);
        assertNotNull("privacy screen started", privacyIntent);
        assertEquals(PrivacyPolicyActivity.class.getName(), privacyIntent.getComponent().getClassName());
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacyIntent).setup().get();
        privacy.findViewById(R.id.btn_accept).performClick();
        assertTrue(privacy.isFinishing());
        shadowOf(launcher).receiveResult(privacyIntent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());

        // no token yet: the SMS login screen
        Intent loginIntent = nextStarted(launcher);
        assertNotNull("login screen started", loginIntent);
        assertEquals(NotPasswordLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        NotPasswordLoginActivity login = Robolectric.buildActivity(NotPasswordLoginActivity.class, loginIntent).setup().get();

        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        // the code countdown is kept across screens and may still run from an earlier sign-in
        for (int i = 0; i <= 60 && !login.findViewById(R.id.btn_verify).isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(login.findViewById(R.id.btn_verify).isEnabled());
        login.findViewById(R.id.btn_verify).performClick();
        String code = waitFor(() -> mServer.lastSmsCode(phone));
        assertNotNull("SMS code sent", code);

        ((EditText) login.findViewById(R.id.et_verify)).setText(code);
        ((CheckBox) login.findViewById(R.id.tv_protocol)).setChecked(true);
        assertTrue(login.findViewById(R.id.btn_sure).isEnabled());
        login.findViewById(R.id.btn_sure).performClick();
        return login;
    }

    private MainActivity reachMain(NotPasswordLoginActivity login) throws Exception {
        Intent mainIntent = nextStarted(login);
        assertNotNull("main screen started", mainIntent);
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        assertTrue(login.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) main.findViewById(R.id.rb_exercise)).isChecked());
        return main;
    }

    @Test
    public void smsLoginFromLauncherReachesMainScreen() throws Exception {
        MainActivity main = reachMain(signIn("13800000001"));
        assertEquals("交作业", ((RadioButton) main.findViewById(R.id.rb_homework)).getText().toString());
    }

    @Test
    public void accountWithBothIdentitiesSignsInAsTheChosenOne() throws Exception {
        NotPasswordLoginActivity login = signIn("13800000004");

        Intent identityIntent = nextStarted(login);
        assertNotNull("identity choice started", identityIntent);
        assertEquals(UserIdentityActivity.class.getName(), identityIntent.getComponent().getClassName());
        UserIdentityActivity identity = Robolectric.buildActivity(UserIdentityActivity.class, identityIntent).setup().get();
        identity.findViewById(R.id.rb_teacher).performClick();
        identity.findViewById(R.id.btn_next).performClick();
        assertTrue(identity.isFinishing());
        shadowOf(login).receiveResult(identityIntent, shadowOf(identity).getResultCode(), shadowOf(identity).getResultIntent());

        MainActivity main = reachMain(login);
        assertEquals("评作业", ((RadioButton) main.findViewById(R.id.rb_homework)).getText().toString());
    }
}
