package com.raltarix.meiyu.littledance.exercise;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.AppServer;

/** Starts the server stand-in, signs a user in the way the app stores it and drives the exercise screens. */
public abstract class ExerciseTestBase {
    protected AppServer server;

    @Before
    public void startServer() {
        server = AppServer.start();
        System.setProperty("cos.endpoint", server.getCosEndpoint());
        SPUtils.getInstance().put("run_environment", server.getHostPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void signIn(int userId) {
        SPUtils.getInstance().put("key_access_token", server.tokenFor(userId));
        for (Map<String, Object> u : server.table("users")) {
            if (num(u, "id") == userId) {
                SPUtils.getInstance().put("key_myself_info", new Gson().toJson(u));
            }
        }
    }

    protected static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        layout(activity.getWindow().getDecorView());
        return activity;
    }

    /** Starts the screen the given activity asked for last, with the extras it passed. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertTrue(intent != null && cls.getName().equals(intent.getComponent().getClassName()));
        return start(cls, intent);
    }

    protected static FragmentActivity host(Fragment fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        controller.setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        layout(controller.get().getWindow().getDecorView());
        return controller.get();
    }

    protected static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Items of a list's adapter, without its empty view and load-more footer. */
    protected static int count(Activity activity, int listId) {
        RecyclerView rv = activity.findViewById(listId);
        return rv.getAdapter() == null ? -1 : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    protected static View row(Activity activity, int listId, int position) {
        layout(activity.getWindow().getDecorView());
        RecyclerView.ViewHolder holder = ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    protected boolean marked(String table, int type, int user, int target) {
        for (Map<String, Object> m : server.table(table)) {
            if (num(m, "type") == type && num(m, "user_id") == user && num(m, "target_id") == target) {
                return true;
            }
        }
        return false;
    }

    /** Days from today to the day a schedule starts on (0 today). */
    protected int scheduleDay(int scheduleId) {
        for (Map<String, Object> x : server.table("schedules")) {
            if (num(x, "id") == scheduleId) {
                LocalDate day = LocalDate.parse(((String) x.get("start")).substring(0, 10));
                return (int) ChronoUnit.DAYS.between(LocalDate.now(), day);
            }
        }
        return -1;
    }

    protected boolean reserved(int user, int scheduleId) {
        for (Map<String, Object> v : server.table("reservations")) {
            if (num(v, "user_id") == user && num(v, "schedule_id") == scheduleId) {
                return true;
            }
        }
        return false;
    }

    protected static int num(Map<String, Object> row, String key) {
        return ((Number) row.get(key)).intValue();
    }
}
