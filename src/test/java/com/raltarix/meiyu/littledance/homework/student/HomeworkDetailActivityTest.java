/*
 * Checks a student's view of another student's answer on the homework detail screen, and that its
 * like count toggles. A tap removes the existing like and empties the server's likes table, and a
 * second tap adds one back.
 */
package com.raltarix.meiyu.littledance.homework.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeworkDetailActivityTest extends AppTestBase {

    /**
     * Reads the like count from row 1, which holds the other student's answer. The row is fetched
     * again on each call, because the list may rebind after a change.
     */
    private static String likes(HomeworkDetailActivity detail) {
        return ((TextView) row(detail, R.id.recycler_view, 1).findViewById(R.id.tv_zan)).getText().toString();
    }

    @Test
    public void studentSeesClassAnswersAndTogglesALike() {
        signIn(1005);
        StuHomeworkListActivity list = start(StuHomeworkListActivity.class, new Intent());
        waitFor(() -> texts(row(list, R.id.recycler_view, 1)).contains("复习一位到五位脚位"));
        row(list, R.id.recycler_view, 1).performClick();
        HomeworkDetailActivity detail = next(list, HomeworkDetailActivity.class);
        assertEquals("作业详情", text(detail, R.id.tv_title));
        waitFor(() -> texts(row(detail, R.id.recycler_view, 1)).contains("老师，这是我的脚位练习。"));
        View classmate = row(detail, R.id.recycler_view, 1);
        assertTrue(texts(classmate).contains("林小雨"));
        assertEquals(View.VISIBLE, classmate.findViewById(R.id.tv_comment).getVisibility());
        assertEquals("1", likes(detail));

        // The count starts at 1, so the first tap removes the like, both on screen and on the
        // server.
        classmate.findViewById(R.id.tv_zan).performClick();
        waitFor(() -> "0".equals(likes(detail)));
        assertTrue(mServer.table("likes").isEmpty());
        row(detail, R.id.recycler_view, 1).findViewById(R.id.tv_zan).performClick();
        waitFor(() -> "1".equals(likes(detail)));
        assertEquals(1, mServer.table("likes").size());
    }
}
