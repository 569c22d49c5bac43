package com.raltarix.meiyu.littledance.my;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.raltarix.meiyu.littledance.utils.SPUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.AppServer;

/** The server stand-in and a signed-in account, set in the keys the app's login writes. */
public class MyServer {
    public static AppServer startSignedIn(int userId) throws Exception {
        return signIn(AppServer.start(), userId);
    }

    public static AppServer signIn(AppServer server, int userId) throws Exception {
        System.setProperty("cos.endpoint", server.getCosEndpoint());
        String token = server.tokenFor(userId);
        SPUtils.getInstance().put("run_environment", server.getHostPort());
        SPUtils.getInstance().put("key_access_token", token);
        Request request = new Request.Builder().url("http://" + server.getHostPort() + "/app/my/info")
                .header("Authorization", token).post(new FormBody.Builder().build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String info = JsonParser.parseString(response.body().string()).getAsJsonObject().get("data").toString();
            SPUtils.getInstance().put("key_myself_info", info);
        }
        return server;
    }

    /** Runs the main looper (50 ms a turn) while background calls and animations finish, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", false);
    }

    /** The texts of the shown TextViews, after a layout of the whole screen. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2400);
        List<String> texts = new ArrayList<>();
        collect(root, texts, null);
        return texts;
    }

    /** Clicks the shown view with this text, or the row around it that takes the click. */
    public static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    public static void click(View root, String text) {
        texts(root);
        List<View> found = new ArrayList<>();
        collect(root, new ArrayList<>(), v -> {
            if (text.equals(((TextView) v).getText().toString())) found.add(v);
        });
        assertTrue("no view shows " + text, !found.isEmpty());
        View v = found.get(0);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static void collect(View v, List<String> texts, java.util.function.Consumer<View> onText) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
            if (onText != null) onText.accept(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts, onText);
            }
        }
    }
}
