/*
 * Checks MessageListActivity for user 1001. Fetched notices are written to the local database and
 * shown as rows, and in edit mode a checked row can be deleted from both. stored counts the rows
 * DbManager holds for user 1001 and maps a null result to zero. After deletion the list reloads,
 * and the database must stay empty.
 */
package com.raltarix.meiyu.littledance.setting.message;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.db.DbManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest extends AppTestBase {
    @Before
    public void setUp() {
        signIn(1001);
    }

    /** DbManager.query gives null for no rows. */
    private static int stored() {
        List<?> rows = DbManager.getInstance().query(1001);
        return rows == null ? 0 : rows.size();
    }

    @Test
    public void storesFetchedNoticesAndDeletesChecked() throws Exception {
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout);
        // All three must hold: the notice is stored, the refresh spinner has stopped, and row 0 is
        // laid out. Any one of them can be true before the others.
        waitFor(() -> stored() == 1 && !refresh.isRefreshing() && row(activity, R.id.recycler_view, 0) != null);
        View row = row(activity, R.id.recycler_view, 0);
        assertEquals("新作业", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        // tv_right turns on edit mode. Its label reads 全选 while nothing is checked and 清除 once a
        // row is checked.
        activity.findViewById(R.id.tv_right).performClick();
        assertEquals("全选", ((TextView) activity.findViewById(R.id.tv_right)).getText().toString());
        row(activity, R.id.recycler_view, 0).performClick();
        assertEquals("清除", ((TextView) activity.findViewById(R.id.tv_right)).getText().toString());
        // The count is read with no wait, so deletion must reach the database at once.
        activity.findViewById(R.id.tv_del).performClick();
        assertEquals(0, stored());

        // the server hands each notice out once, so the reload brings nothing back
        waitFor(() -> !refresh.isRefreshing() && activity.findViewById(R.id.tv_del).getVisibility() == View.GONE);
        assertEquals(0, stored());
    }
}
