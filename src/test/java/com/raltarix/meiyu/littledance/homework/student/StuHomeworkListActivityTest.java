/*
 * Checks that the student homework list loads in pages. Nine extra homeworks are first published
 * through the server with the token of account 2001. Account 1005 then opens the list, which shows
 * only a first page. Scrolling to its end brings in a seeded homework that was not there before.
 */
package com.raltarix.meiyu.littledance.homework.student;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StuHomeworkListActivityTest extends AppTestBase {

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Each homework gets a distinct numbered content, all for class 1, with an empty end time
        // and no files.
        for (int n = 1; n <= 9; n++) {
            String json = "{\"class_id\":1,\"content\":\"基本功练习" + n + "\",\"end_time\":\"\",\"files_list\":[]}";
            call(mServer.tokenFor(2001), "/app/zy/publish/v6", json);
        }
        signIn(1005);
        StuHomeworkListActivity list = start(StuHomeworkListActivity.class, new Intent());
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> texts(row(list, R.id.recycler_view, 0)).contains("基本功练习"));
        // Ten homework rows plus one more adapter item, so the list holds a single page and not
        // every homework yet.
        assertEquals(10 + 1, rows.getAdapter().getItemCount());

        // Position 10 is the item after the ten homework rows; bringing it into view is what asks
        // for the next page.
        rows.scrollToPosition(10);
        waitFor(() -> texts(row(list, R.id.recycler_view, 10)).contains("复习一位到五位脚位"));
    }
}
