package com.raltarix.meiyu.littledance.setting.message;

import static com.raltarix.meiyu.littledance.my.MyServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.db.DbManager;
import com.raltarix.meiyu.littledance.my.MyServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
    private AppServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = MyServer.startSignedIn(1001);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** DbManager.query gives null for no rows. */
    private static int stored() {
        List<?> rows = DbManager.getInstance().query(1001);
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
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout);
        waitFor(() -> stored() == 1 && !refresh.isRefreshing() && list(activity).findViewHolderForAdapterPosition(0) != null
                && list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title) != null);
        View row = list(activity).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("新作业", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        activity.findViewById(R.id.tv_right).performClick();
        assertEquals("全选", ((TextView) activity.findViewById(R.id.tv_right)).getText().toString());
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("清除", ((TextView) activity.findViewById(R.id.tv_right)).getText().toString());
        activity.findViewById(R.id.tv_del).performClick();
        assertEquals(0, stored());

        // the server hands each notice out once, so the reload brings nothing back
        waitFor(() -> !refresh.isRefreshing() && activity.findViewById(R.id.tv_del).getVisibility() == View.GONE);
        assertEquals(0, stored());
    }
}
