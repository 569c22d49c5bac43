/*
 * Runs one comment from both sides. Account 2001 finds an uncommented answer in the daily fragment
 * and opens the comment screen from its operation button. There it gives four stars and writes a
 * comment, which must land in the server's zy_comments table. Account 1005 then opens the same
 * homework and taps the comment link on that answer. It must see the comment text, the teacher
 * name and the rating.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.student.HomeworkDetailActivity;
import com.raltarix.meiyu.littledance.homework.student.StuHomeworkListActivity;
import com.raltarix.meiyu.littledance.homework.student.ViewCommentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TeacherCommentActivityTest extends AppTestBase {

    /**
     * Returns the first position among 0 to 9 whose row texts contain text, or -1; callers wait
     * for a result of at least 0 before using it.
     */
    private static int rowWith(Activity activity, int listId, String text) {
        for (int i = 0; i < 10; i++) {
            if (texts(row(activity, listId, i)).contains(text)) return i;
        }
        return -1;
    }

    @Test
    public void teacherCommentsAnAnswerAndTheStudentReadsIt() {
        signIn(2001);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TeacherDayDayFragment()).commitNow();
        waitFor(() -> rowWith(host, R.id.recycler_view, "五位脚还站不稳") >= 0);
        View answer = row(host, R.id.recycler_view, rowWith(host, R.id.recycler_view, "五位脚还站不稳"));
        // The answer starts without a comment, so the read-back at the end can only show the one
        // written here.
        assertTrue(texts(answer).contains("未点评"));
        answer.findViewById(R.id.tv_operation).performClick();

        TeacherCommentActivity comment = next(host, TeacherCommentActivity.class);
        assertEquals("点评", text(comment, R.id.tv_title));
        ((RatingBar) comment.findViewById(R.id.stu_rating)).setRating(4);
        ((EditText) comment.findViewById(R.id.et_answer)).setText("重心再往上提，脚跟夹紧");
        comment.findViewById(R.id.btn_sure).performClick();
        waitFor(comment::isFinishing);
        List<Map<String, Object>> comments = mServer.table("zy_comments");
        // The last row of zy_comments is taken as the comment just saved.
        assertEquals("重心再往上提，脚跟夹紧", comments.get(comments.size() - 1).get("content"));

        signIn(1005);
        StuHomeworkListActivity list = start(StuHomeworkListActivity.class, new Intent());
        waitFor(() -> rowWith(list, R.id.recycler_view, "复习一位到五位脚位") >= 0);
        row(list, R.id.recycler_view, rowWith(list, R.id.recycler_view, "复习一位到五位脚位")).performClick();
        HomeworkDetailActivity detail = next(list, HomeworkDetailActivity.class);
        waitFor(() -> rowWith(detail, R.id.recycler_view, "五位脚还站不稳") >= 0);
        View mine = row(detail, R.id.recycler_view, rowWith(detail, R.id.recycler_view, "五位脚还站不稳"));
        mine.findViewById(R.id.tv_comment).performClick();

        ViewCommentActivity view = next(detail, ViewCommentActivity.class);
        // The wait is on the comment text; the teacher name, the rating and the hidden placeholder
        // are then checked at once.
        waitFor(() -> text(view, R.id.tv_content2).equals("重心再往上提，脚跟夹紧"));
        assertEquals("张老师", text(view, R.id.tv_teacher_name));
        // The rating of 4 set by the teacher comes back unchanged, compared with a tolerance of
        // 0.01 since it is a float.
        assertEquals(4f, ((RatingBar) view.findViewById(R.id.stu_rating)).getRating(), 0.01);
        assertEquals(View.GONE, view.findViewById(R.id.tv_no_comment).getVisibility());
    }
}
