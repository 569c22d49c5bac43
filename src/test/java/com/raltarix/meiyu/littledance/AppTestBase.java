package com.raltarix.meiyu.littledance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.raltarix.meiyu.littledance.utils.SPUtils;

import java.time.Duration;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** Starts the server stand-in with the app pointed at it, and waits on the main looper for results. */
public abstract class AppTestBase {
    protected AppServer mServer;

    @Before
    public void startServer() {
        mServer = AppServer.start();
        System.setProperty("cos.endpoint", mServer.getCosEndpoint());
        SPUtils.getInstance().put("run_environment", mServer.getHostPort());
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Runs the main looper (and its delayed messages) until the value appears, at most 15 s. */
    public static <T> T waitFor(Supplier<T> value) {
        long deadline = System.currentTimeMillis() + 15_000;
        T result = value.get();
        while ((result == null || Boolean.FALSE.equals(result)) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            result = value.get();
        }
        return result;
    }

    /** The next screen the activity (or the app's context on its behalf) starts. */
    public static Intent nextStarted(Activity activity) {
        return waitFor(() -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        });
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        layout(activity);
        return activity;
    }

    /** Lays the screen out at phone size, so lists make their rows. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Signs the user in the way the login stores it: token and profile. */
    protected Map<String, Object> signIn(int userId) {
        SPUtils.getInstance().put("key_access_token", mServer.tokenFor(userId));
        Map<String, Object> user = row("users", userId);
        SPUtils.getInstance().put("key_myself_info", new Gson().toJson(user));
        return user;
    }

    protected Map<String, Object> row(String table, int id) {
        for (Map<String, Object> r : mServer.table(table)) {
            if (((Number) r.get("id")).intValue() == id) {
                return r;
            }
        }
        return null;
    }
}
