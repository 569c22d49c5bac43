package com.raltarix.meiyu.littledance.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.my_class.MyClassesActivity;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassSelectDialogTest {
    private HttpServer mServer;
    private final List<String> mMemberQueries = new CopyOnWriteArrayList<>();

    private void answer(String path, String data) {
        mServer.createContext(path, exchange -> {
            String form = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
            if (path.equals("/app/my/stuList")) {
                mMemberQueries.add(form);
            }
            byte[] body = ("{\"code\":200,\"msg\":\"\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
    }

    @Before
    public void start() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/app/my/schoolClient", "[{\"school_client_id\":1,\"school_name\":\"舞蹈学校\",\"school_client_name\":\"芭蕾一班\"},"
                + "{\"school_client_id\":2,\"school_name\":\"舞蹈学校\",\"school_client_name\":\"民族二班\"}]");
        answer("/app/my/stuList", "{\"teacher\":[],\"students\":[]}");
        mServer.start();
        SPUtils.getInstance().put("run_environment", "127.0.0.1:" + mServer.getAddress().getPort());
        SPUtils.getInstance().put("key_access_token", "token-7");
        SPUtils.getInstance().put("key_myself_info", "{\"id\":7,\"app_user_type\":\"teacher\"}");
    }

    @After
    public void stop() {
        mServer.stop(0);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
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
    public void switchesToThePickedClass() throws Exception {
        MyClassesActivity activity = Robolectric.buildActivity(MyClassesActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.tv_title);
        idleUntil(() -> "芭蕾一班".equals(title.getText().toString()) && !mMemberQueries.isEmpty());

        activity.findViewById(R.id.iv_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClassSelectDialog dialog = (ClassSelectDialog) activity.getSupportFragmentManager().findFragmentByTag("classSelect");
        ListView rows = dialog.getView().findViewById(R.id.list_view);
        assertEquals(2, rows.getAdapter().getCount());
        View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("民族二班", ((TextView) second.findViewById(R.id.tv_class_name)).getText().toString());

        rows.performItemClick(second, 1, 1);
        assertEquals("民族二班", title.getText().toString());
        idleUntil(() -> mMemberQueries.stream().anyMatch(q -> q.contains("school_client_id=2")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }
}
