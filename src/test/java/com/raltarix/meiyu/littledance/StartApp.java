/*
 * Starts a local AppServer, points the app's storage endpoint and server setting at it, then walks
 * the real activities in the order the app starts them. Each step takes the intent the previous
 * screen started (next), builds that activity (start), lets its work settle and prints its text
 * (show). The privacy and identity screens return results, and those results are handed back by
 * hand to the activity that started them. waitFor bounds every wait at 15 s, and the server is
 * stopped whether the walk succeeds or fails.
 */
package com.raltarix.meiyu.littledance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.launcher.UserIdentityActivity;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/**
 * The app's start, as a person would follow it: the server stand-in on a free local port, the app's server
 * setting pointed at it, then the manifest's launcher, privacy consent and SMS login up to the main screen.
 * Prints each screen reached with its visible text. Run: mvn -B test -Dtest=StartApp [-Dphone=13800000002]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        try {
            // Both settings are written before the launcher is built, so anything read while
            // activities are created already sees the local server's addresses.
            System.setProperty("cos.endpoint", server.getCosEndpoint());
            // commit() writes synchronously, unlike apply(), so the preference is stored before
            // the first activity is created.
            RuntimeEnvironment.getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).edit()
                    .putString("run_environment", server.getHostPort()).commit();
            // The phone number comes from the -Dphone system property and falls back to the
            // built-in default.
            String phone = System.getProperty("phone", "13800000005");
            System.out.println("server stand-in at http://" + server.getHostPort());

            // The launcher class is resolved from the manifest's launch intent instead of being
            // named, so the walk starts wherever the manifest says the app starts.
            Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity launcher = show(Robolectric.buildActivity(
                    Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get());

            // The launcher starts the privacy screen for a result, and next polls until that
            // intent is queued.
            Intent privacyIntent = next(launcher);
            Activity privacy = show(start(privacyIntent));
            System.out.println("-> tap 同意");
            privacy.findViewById(R.id.btn_accept).performClick();
            // Activities built separately by Robolectric do not pass results to each other, so the
            // privacy screen's result code and data are delivered to the launcher explicitly; only
            // then does the launcher start the login screen fetched below.
            shadowOf(launcher).receiveResult(privacyIntent, shadowOf(privacy).getResultCode(),
                    shadowOf(privacy).getResultIntent());

            Activity login = show(start(next(launcher)));
            System.out.println("-> phone " + phone + ", tap 获取验证码");
            ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
            login.findViewById(R.id.btn_verify).performClick();
            // The verification request completes after performClick returns, so the code is polled
            // from the server's SMS record until it appears.
            String code = waitFor(() -> server.lastSmsCode(phone));
            System.out.println("-> code " + code + " from the server's log, tick the agreement, tap 登录");
            ((EditText) login.findViewById(R.id.et_verify)).setText(code);
            ((CheckBox) login.findViewById(R.id.tv_protocol)).setChecked(true);
            login.findViewById(R.id.btn_sure).performClick();

            // After login the app opens either the identity choice or the main screen directly, so
            // the started intent is checked before going on.
            Intent after = next(login);
            if (after.getComponent().getClassName().equals(UserIdentityActivity.class.getName())) {
                Activity identity = show(start(after));
                System.out.println("-> choose the parent's identity, tap 下一步");
                identity.findViewById(R.id.rb_parents).performClick();
                ((UserIdentityActivity) identity).onNext(null);
                shadowOf(login).receiveResult(after, shadowOf(identity).getResultCode(),
                        shadowOf(identity).getResultIntent());
                // Once the identity result is delivered, the login activity starts the next
                // screen, which replaces the identity intent.
                after = next(login);
            }
            show(start(after));
        } finally {
            server.stop();
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist when show
     * reads them.
     */
    private static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * getNextStartedActivity removes and returns the oldest queued intent, or null when none is
     * queued, so the call is polled and each intent is consumed once.
     */
    private static Intent next(Activity activity) throws InterruptedException {
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The value is checked once before any idling. After that, each round advances the paused main
     * looper by 100 ms and sleeps 10 ms of real time so background threads can post their results.
     * A null value after 15 s of real time ends the run with an exception.
     */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        T result = value.get();
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            result = value.get();
        }
        if (result == null) {
            throw new IllegalStateException("nothing happened within 15 s");
        }
        return result;
    }

    /**
     * Twenty rounds give the main looper 2 s of posted work before the screen is read, so text
     * filled in by loaders has time to appear.
     */
    private static Activity show(Activity activity) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + text);
        return activity;
    }

    /**
     * Walks the view tree depth-first and skips any subtree that is not VISIBLE. An empty EditText
     * contributes its hint instead of its text, whitespace-only text is dropped, and newlines are
     * flattened so each screen prints on one line.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t.length() == 0 && view instanceof EditText) {
                t = ((EditText) view).getHint();
            }
            if (t != null && t.toString().trim().length() > 0) {
                out.append(" [").append(t.toString().trim().replace('\n', ' ')).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
