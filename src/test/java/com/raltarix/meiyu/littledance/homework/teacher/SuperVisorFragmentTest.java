/*
 * Walks the supervisor path as account 3001. The fragment lists teachers, and a period is picked
 * from the dropdown popup. One teacher's row opens that teacher's homework list, and a homework
 * there opens the review screen with the students' answers. Rows are found by their text through
 * rowWith rather than by fixed positions.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuperVisorFragmentTest extends AppTestBase {

    /**
     * Returns the first position among 0 to 9 whose row texts contain text, or -1, so a match
     * further down also reads as -1.
     */
    private static int rowWith(android.app.Activity a, int list, String text) {
        for (int i = 0; i < 10; i++) if (texts(row(a, list, i)).contains(text)) return i;
        return -1;
    }

    @Test
    public void supervisorOpensATeachersHomeworkAndItsAnswers() {
        signIn(3001);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SuperVisorFragment()).commitNow();
        waitFor(() -> rowWith(host, R.id.recycler_view, "张老师") >= 0 && rowWith(host, R.id.recycler_view, "陈老师") >= 0);

        host.findViewById(R.id.tvDropdown).performClick();
        PopupWindow periods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content view gets a layout pass first, so findViewHolderForAdapterPosition
        // below can return a holder.
        layout(periods.getContentView());
        RecyclerView choices = periods.getContentView().findViewById(R.id.rv_groups);
        // Four period choices; the one at position 1 puts its label on the dropdown.
        assertEquals(4, choices.getAdapter().getItemCount());
        choices.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("最近一周", ((TextView) host.findViewById(R.id.tvDropdown)).getText().toString());
        // Choosing a period also closes the popup.
        assertTrue(!periods.isShowing());
        // The list reloads for the new period and must still contain that teacher.
        waitFor(() -> rowWith(host, R.id.recycler_view, "张老师") >= 0);

        row(host, R.id.recycler_view, rowWith(host, R.id.recycler_view, "张老师")).performClick();
        TeacherHomeWorkListActivity list = next(host, TeacherHomeWorkListActivity.class);
        assertEquals("张老师的作业", text(list, R.id.tv_title));
        waitFor(() -> rowWith(list, R.id.recycler_view, "复习一位到五位脚位") >= 0);
        View hwk = row(list, R.id.recycler_view, rowWith(list, R.id.recycler_view, "复习一位到五位脚位"));
        // In this list, seen by the supervisor, the homework row has no operation button.
        assertEquals(View.GONE, hwk.findViewById(R.id.tv_operation).getVisibility());
        hwk.performClick();

        ReviewHomeworkActivity review = next(list, ReviewHomeworkActivity.class);
        assertEquals("作业详情", text(review, R.id.tv_title));
        waitFor(() -> rowWith(review, R.id.rv_answers, "五位脚还站不稳") >= 0);
        // The answer with this text must already carry the commented mark, while the other answer
        // is only waited for.
        assertTrue(texts(row(review, R.id.rv_answers, rowWith(review, R.id.rv_answers, "老师，这是我的脚位练习。"))).contains("已点评"));
    }
}
