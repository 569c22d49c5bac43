package com.raltarix.meiyu.littledance.setting.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.db.DbManager;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
    private HttpServer mServer;
    private final AtomicInteger mCalls = new AtomicInteger();

    @Before
    public void start() throws Exception {
        // the notice server hands each notice out once
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/app/notice/list", exchange -> {
            String data = mCalls.getAndIncrement() == 0
                    ? "[{\"id\":11,\"scene_type\":1,\"nickname\":\"王老师\",\"title\":\"作业提醒\",\"content\":\"请完成今天的作业\","
                    + "\"ctime\":\"1700000000\",\"custom_content\":\"{\\\"target_type\\\":\\\"zy_show\\\",\\\"id\\\":3}\"}]"
                    : "[]";
            byte[] body = ("{\"code\":200,\"msg\":\"\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        mServer.start();
        SPUtils.getInstance().put("run_environment", "127.0.0.1:" + mServer.getAddress().getPort());
        SPUtils.getInstance().put("key_access_token", "token-7");
        SPUtils.getInstance().put("key_myself_info", "{\"id\":7,\"app_user_type\":\"student\",\"nickname\":\"小明\"}");
    }

    @After
    public void stop() {
        mServer.stop(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** DbManager.query gives null for no rows. */
    private static int stored() {
        java.util.List<?> rows = DbManager.getInstance().query(7);
        return rows == null ? 0 : rows.size();
    }

    private static RecyclerView list(MessageListActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    @Test
    public void storesFetchedNoticesAndDeletesChecked() throws Exception {
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        waitFor(() -> stored() == 1 && list(activity).getAdapter().getItemCount() == 1
                && list(activity).findViewHolderForAdapterPosition(0) != null
                && list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title) != null);
        View row = list(activity).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("作业提醒", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        activity.findViewById(R.id.tv_right).performClick();
        assertEquals("全选", ((TextView) activity.findViewById(R.id.tv_right)).getText().toString());
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("清除", ((TextView) activity.findViewById(R.id.tv_right)).getText().toString());
        activity.findViewById(R.id.tv_del).performClick();

        assertEquals(0, stored());
        waitFor(() -> mCalls.get() == 2 && activity.findViewById(R.id.tv_del).getVisibility() == View.GONE
                && !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertEquals(0, stored());
    }
}
