/*
 * Hosts the student home fragment in a bare FragmentActivity after signing in as account 1005,
 * then checks its two lists. It looks at the first new-homework row, the entry closing that list,
 * and the first recent-exercise row. Tapping each first row must open the homework detail or the
 * comment view with the matching content.
 */
package com.raltarix.meiyu.littledance.homework.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudentMainFragmentTest extends AppTestBase {

    @Test
    public void studentHomeShowsNewHomeworkAndOwnExercises() {
        signIn(1005);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment before returning, so its views can be searched right
        // away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StudentMainFragment()).commitNow();
        waitFor(() -> texts(row(host, R.id.rv_new_homework, 0)).contains("张老师")
                && texts(row(host, R.id.rv_near_exercise, 0)).contains("今天练习了压腿二十分钟。"));
        RecyclerView fresh = host.findViewById(R.id.rv_new_homework);
        // The last adapter position, itemCount - 1, holds the entry leading to more homework
        // rather than a homework.
        assertTrue(texts(row(host, R.id.rv_new_homework, fresh.getAdapter().getItemCount() - 1)).contains("更多作业"));

        row(host, R.id.rv_new_homework, 0).performClick();
        HomeworkDetailActivity detail = next(host, HomeworkDetailActivity.class);
        assertTrue(text(detail, R.id.tv_content).startsWith("练习芭蕾基本手位"));

        row(host, R.id.rv_near_exercise, 0).performClick();
        ViewCommentActivity comment = next(host, ViewCommentActivity.class);
        assertEquals("今天练习了压腿二十分钟。", text(comment, R.id.tv_content1));
        // The exercise has no teacher comment yet, so the teacher block must end up hidden and the
        // placeholder text shown.
        waitFor(() -> comment.findViewById(R.id.rl_teacher).getVisibility() != android.view.View.VISIBLE);
        assertEquals("老师还没有点评", text(comment, R.id.tv_no_comment));
    }
}
