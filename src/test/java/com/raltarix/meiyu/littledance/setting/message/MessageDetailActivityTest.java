package com.raltarix.meiyu.littledance.setting.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.HwkDetail_Stu;
import com.raltarix.meiyu.littledance.homework.student.HomeworkDetailActivity;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageDetailActivityTest {
    private HttpServer mServer;
    private volatile String mHomeworkQuery;

    private void answer(String path, String data) {
        mServer.createContext(path, exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("/app/zyStu/show")) {
                mHomeworkQuery = URLDecoder.decode(form, "UTF-8");
            }
            byte[] body = ("{\"code\":200,\"msg\":\"\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
    }

    @Before
    public void start() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/app/notice/show", "{\"id\":11,\"nickname\":\"王老师\",\"title\":\"作业提醒\",\"content\":\"请完成今天的作业\","
                + "\"ctime\":\"1700000000\",\"custom_content\":\"{\\\"target_type\\\":\\\"zy_show\\\",\\\"id\\\":3}\"}");
        answer("/app/zyStu/show", "{\"id\":3,\"zy_id\":3,\"teacher_nickname\":\"王老师\"}");
        mServer.start();
        SPUtils.getInstance().put("run_environment", "127.0.0.1:" + mServer.getAddress().getPort());
        SPUtils.getInstance().put("key_access_token", "token-7");
        SPUtils.getInstance().put("key_myself_info", "{\"id\":7,\"app_user_type\":\"student\"}");
    }

    @After
    public void stop() {
        mServer.stop(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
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
    public void showsTheNoticeAndOpensTheHomeworkItNames() throws Exception {
        Intent intent = new Intent().putExtra("id", 11);
        MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        TextView content = activity.findViewById(R.id.tv_content);
        waitFor(() -> content.getText().length() > 0);
        assertEquals("请完成今天的作业，点击进入。", content.getText().toString());
        assertEquals("王老师", ((TextView) activity.findViewById(R.id.tv_username)).getText().toString());

        Spanned text = (Spanned) content.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("点击进入", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        spans[0].onClick(content);

        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(HomeworkDetailActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(mHomeworkQuery.contains("zy_id=3"));
        HwkDetail_Stu homework = started[0].getParcelableExtra("hmwkInfo");
        assertNotNull(homework);
        assertEquals(3, homework.getZy_id());
    }
}
