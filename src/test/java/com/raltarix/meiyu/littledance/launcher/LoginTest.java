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

    @Test
    public void smsLoginFromLauncherReachesMainScreen() throws Exception {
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

        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        assertTrue(login.findViewById(R.id.btn_verify).isEnabled());
        login.findViewById(R.id.btn_verify).performClick();
        String code = waitFor(() -> mServer.lastSmsCode(PHONE));
        assertNotNull("SMS code sent", code);

        ((EditText) login.findViewById(R.id.et_verify)).setText(code);
        ((CheckBox) login.findViewById(R.id.tv_protocol)).setChecked(true);
        assertTrue(login.findViewById(R.id.btn_sure).isEnabled());
        login.findViewById(R.id.btn_sure).performClick();

        Intent mainIntent = nextStarted(login);
        assertNotNull("main screen started", mainIntent);
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        assertTrue(login.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("交作业", ((RadioButton) main.findViewById(R.id.rb_homework)).getText().toString());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_exercise)).isChecked());
    }
}
