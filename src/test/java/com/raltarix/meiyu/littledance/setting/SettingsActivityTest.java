package com.raltarix.meiyu.littledance.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.launcher.NotPasswordLoginActivity;
import com.raltarix.meiyu.littledance.setting.message.MessageSettingsActivity;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private HttpServer mServer;
    private final CountDownLatch mLoggedOut = new CountDownLatch(1);
    private volatile String mToken;
    private volatile String mLatestVersion = "1.0.0";

    @Before
    public void start() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/logOut", exchange -> {
            mToken = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] body = "{\"code\":200,\"msg\":\"\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
            mLoggedOut.countDown();
        });
        mServer.createContext("/checkNewVersion", exchange -> {
            byte[] body = ("{\"code\":200,\"msg\":\"\",\"data\":{\"app_version\":\"" + mLatestVersion
                    + "\",\"download_url\":\"http://127.0.0.1:" + mServer.getAddress().getPort() + "/meiyu.apk\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        mServer.start();
        SPUtils.getInstance().put("run_environment", "127.0.0.1:" + mServer.getAddress().getPort());
        SPUtils.getInstance().put("key_access_token", "token-7");
    }

    @After
    public void stop() {
        mServer.stop(0);
    }

    private static View row(SettingsActivity activity, int position) {
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void menuRowOpensItsScreen() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View notify = row(activity, 2);
        assertEquals("消息提醒", ((TextView) notify.findViewById(R.id.tv_item)).getText().toString());
        notify.performClick();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MessageSettingsActivity.class.getName(), started.getComponent().getClassName());

        row(activity, 12).performClick();
        started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        boolean ok = done.getAsBoolean();
        while (!ok && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    @Test
    public void updateCheckTellsLatestOrOffersTheNewVersion() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        row(activity, 11).performClick();
        idleUntil(() -> "当前版本已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        mLatestVersion = "1.2.0";
        row(activity, 11).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.newVersion) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.newVersion);
        assertTrue(message.getText().toString().startsWith("发现新版本：V1.2.0"));
    }

    @Test
    public void logOutClearsTheTokenAndGoesToLogin() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.bottom_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定要退出当前登录帐号？", ((TextView) dialog.findViewById(R.id.tv_description)).getText().toString());
        dialog.findViewById(R.id.tv_yes).performClick();

        assertEquals("", SPUtils.getInstance().getString("key_access_token"));
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(NotPasswordLoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(mLoggedOut.await(10, TimeUnit.SECONDS));
        assertEquals("token-7", mToken);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
