/*
 * Runs two paging scenarios against a private HttpServer started before each test. Every request
 * body is parsed as form fields: "/list" paths return the asked page out of 15 fixed records,
 * "/show" paths return one lesson's details, and anything else gets an empty data object.
 * startPaged points the app at this server through SPUtils and stores a token; stopPaged shuts the
 * server down. Each test scrolls a list to its end and expects the second page to be appended; the
 * grading screen must also drop back to the first page on pull-to-refresh.
 */
package com.raltarix.meiyu.littledance.exercise;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** 分页列表：上拉加载第二页、下拉刷新回到第一页（服务端有 15 条记录，手机屏幕上一页铺满列表） */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class PagingTest extends ExerciseTestBase {
    private HttpServer mPaged;

    @Before
    public void startPaged() throws Exception {
        // Port 0 lets the system pick a free port; the chosen port is read back from getAddress
        // when the app is pointed at the server.
        mPaged = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mPaged.createContext("/", exchange -> {
            Map<String, String> p = new HashMap<>();
            for (String kv : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                // The limit of 2 keeps any '=' inside a value; pieces without '=' (such as the
                // single empty string an empty body splits into) are skipped.
                String[] a = kv.split("=", 2);
                if (a.length == 2) p.put(a[0], URLDecoder.decode(a[1], "UTF-8"));
            }
            String path = exchange.getRequestURI().getPath();
            String data = "{}";
            if (path.endsWith("/list")) {
                // A list request without page or page_size makes parseInt fail with
                // NumberFormatException.
                int page = Integer.parseInt(p.get("page"));
                int size = Integer.parseInt(p.get("page_size"));
                StringBuilder list = new StringBuilder();
                // Record ids start at 1 and are capped at 15: with page_size 10, page 1 yields ids
                // 1 to 10, page 2 yields 11 to min(15, 20) = 15, and page 3 yields none.
                for (int k = (page - 1) * size + 1; k <= Math.min(15, page * size); k++) {
                    list.append(list.length() > 0 ? "," : "").append("{\"id\":").append(k).append(",\"res_id\":").append(k)
                            .append(",\"name\":\"课程").append(k).append("\",\"origin_name\":\"素材").append(k).append("\"}");
                }
                // last_page is the ceiling of 15 / size using integer division: size 10 gives (15
                // + 9) / 10 = 2.
                data = "{\"page\":" + page + ",\"page_size\":" + size + ",\"total\":15,\"last_page\":" + ((15 + size - 1) / size)
                        + ",\"list\":[" + list + "]}";
            } else if (path.endsWith("/show")) {
                data = "{\"id\":3,\"name\":\"考级\",\"view_count\":1,\"res_type_id_path\":\"1_11\"}";
            }
            byte[] body = ("{\"code\":200,\"msg\":\"\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count, not the character count, because the Chinese
            // names take several bytes each in UTF-8.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        mPaged.start();
        // The app reads run_environment as host:port, so the test server's actual port is stored
        // before any screen starts.
        SPUtils.getInstance().put("run_environment", "127.0.0.1:" + mPaged.getAddress().getPort());
        SPUtils.getInstance().put("key_access_token", "t");
    }

    @After
    public void stopPaged() {
        mPaged.stop(0);
    }

    /**
     * Scrolls to the last adapter position and forces a layout pass, so the last row is bound;
     * that is what the tests rely on for the next page to be requested.
     */
    private static void scrollToEnd(android.app.Activity activity, int listId) {
        RecyclerView rv = activity.findViewById(listId);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        layout(activity.getWindow().getDecorView());
    }

    @Test
    public void videoLessonsLoadTheSecondPage() {
        FragmentActivity activity = host(new ExerciseVideoFragment());
        // Ten rows can only come from the first page if the app asked for page_size 10, since the
        // server returns min(15, size) items for page 1.
        waitFor(() -> count(activity, R.id.recycler_view) == 10);
        scrollToEnd(activity, R.id.recycler_view);
        waitFor(() -> count(activity, R.id.recycler_view) == 15);
    }

    @Test
    public void gradingMaterialsRefreshFromTheFirstPage() {
        PreviewKaojiExerciseActivity activity = start(PreviewKaojiExerciseActivity.class, new Intent().putExtra("lessonId", 3));
        waitFor(() -> count(activity, R.id.course_recycler_view) == 10);
        scrollToEnd(activity, R.id.course_recycler_view);
        waitFor(() -> count(activity, R.id.course_recycler_view) == 15);
        ((CustomSwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).autoRefresh();
        waitFor(() -> !((CustomSwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        // After the refresh the list holds the first page alone again: 10 rows, not the 15 it had
        // or 25.
        assertEquals(10, count(activity, R.id.course_recycler_view));
    }
}
