/*
 * Account 2001 opens the teacher homework fragment and taps the submission count of the first
 * homework. On the reminder screen it sends reminders. The test then counts the reminder notices
 * the server appended to its notices table.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemindStudentActivityTest extends AppTestBase {

    @Test
    public void teacherRemindsTheStudentsWhoHaveNotSubmitted() {
        signIn(2001);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TeacherHomeworkFragment()).commitNow();
        // 0/3 is the first homework's count: none of its three students has handed in, matching
        // the two counts checked next.
        waitFor(() -> texts(row(host, R.id.homeworkView, 0)).contains("0/3"));
        row(host, R.id.homeworkView, 0).findViewById(R.id.tv_count).performClick();

        RemindStudentActivity remind = next(host, RemindStudentActivity.class);
        assertEquals("0 人", text(remind, R.id.tv_count1));
        assertEquals("3 人", text(remind, R.id.tv_count2));
        assertTrue(texts(remind.findViewById(R.id.userGrid2)).contains("赵小舟"));
        // The notice count before the tap marks where new rows start, so only notices added by
        // this reminder are counted below.
        int before = mServer.table("notices").size();
        remind.findViewById(R.id.btn_remind).performClick();
        waitFor(remind::isFinishing);
        assertEquals("已提醒未交作业的学生", ShadowToast.getTextOfLatestToast());
        int reminded = 0;
        for (Map<String, Object> n : mServer.table("notices").subList(before, mServer.table("notices").size())) {
            if ("作业提醒".equals(n.get("title"))) reminded++;
        }
        // One reminder notice for each of the three students who have not submitted.
        assertEquals(3, reminded);
    }
}
