/*
 * Drives the teacher main fragment as account 2001; its ViewPager has the daily tab at 0 and the
 * homework tab at 1. One test edits homework 1 from the homework tab, then deletes it in a second
 * editor started from the same intent. The other opens an answer from the daily tab, publishes a
 * new homework and hands the editor's result back to the host so the homework tab shows it. Stored
 * changes are read from the server's zy table through content.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TeacherMainFragmentTest extends AppTestBase {

    /**
     * Compares ids through Number, as the stored numeric type is not fixed; null means no row with
     * that id, which is how deletion is checked.
     */
    private String content(int id) {
        for (Map<String, Object> z : mServer.table("zy")) {
            if (((Number) z.get("id")).intValue() == id) return (String) z.get("content");
        }
        return null;
    }

    @Test
    public void teacherAltersThenDeletesAHomeworkFromTheHomeworkTab() {
        signIn(2001);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TeacherMainFragment()).commitNow();
        host.findViewById(R.id.tv_homework).performClick();
        // Tapping the homework label moves the pager to page 1.
        assertEquals(1, ((ViewPager) host.findViewById(R.id.view_pager)).getCurrentItem());
        waitFor(() -> texts(row(host, R.id.homeworkView, 0)).contains("练习芭蕾基本手位"));
        row(host, R.id.homeworkView, 0).findViewById(R.id.tv_operation).performClick();

        // The intent is only peeked, so next can still take it; it is kept to open the same editor
        // again once this one finishes.
        Intent toEdit = shadowOf(host).peekNextStartedActivity();
        EditHomeworkActivity edit = next(host, EditHomeworkActivity.class);
        assertEquals("修改作业", text(edit, R.id.tv_title));
        waitFor(() -> text(edit, R.id.et_hwk_content).startsWith("练习芭蕾基本手位"));
        // The editor of an existing homework is filled in first: its content, and its class with
        // the student count.
        waitFor(() -> text(edit, R.id.tv_stu_count).equals("芭蕾一班【共3人】 >"));
        ((EditText) edit.findViewById(R.id.et_hwk_content)).setText("练习芭蕾基本手位，录两分钟");
        edit.findViewById(R.id.btn_sure).performClick();
        waitFor(edit::isFinishing);
        assertEquals("作业修改成功", ShadowToast.getTextOfLatestToast());
        // Homework 1 is the one in the first row; its stored content now holds the new text.
        assertEquals("练习芭蕾基本手位，录两分钟", content(1));

        EditHomeworkActivity again = start(EditHomeworkActivity.class, toEdit);
        waitFor(() -> text(again, R.id.et_hwk_content).equals("练习芭蕾基本手位，录两分钟"));
        // The editor of an existing homework shows the right-hand title action, which here deletes
        // it.
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_right).getVisibility());
        again.findViewById(R.id.tv_right).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Deleting asks for confirmation first; tapping yes in the latest dialog carries it out.
        confirm.findViewById(R.id.tv_yes).performClick();
        waitFor(again::isFinishing);
        assertEquals("作业已删除", ShadowToast.getTextOfLatestToast());
        assertTrue(content(1) == null);
    }

    @Test
    public void dailyTabOpensAnAnswerAndANewHomeworkShowsOnTheHomeworkTab() {
        signIn(2001);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TeacherMainFragment()).commitNow();
        // Waiting for row 1 means both daily rows are present; row 0 is then checked directly.
        waitFor(() -> texts(row(host, R.id.recycler_view, 1)).contains("五位脚还站不稳，我会继续练。"));
        assertTrue(texts(row(host, R.id.recycler_view, 0)).contains("今天练习了压腿二十分钟。"));
        row(host, R.id.recycler_view, 1).performClick();
        ReviewHomeworkActivity review = next(host, ReviewHomeworkActivity.class);
        assertTrue(text(review, R.id.tv_content).startsWith("复习一位到五位脚位"));

        ((ViewPager) host.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Turning the pager in code also moves the highlight: the homework label gets a background
        // and the daily label loses it.
        assertTrue(host.findViewById(R.id.tv_homework).getBackground() != null);
        assertTrue(host.findViewById(R.id.tv_day_day).getBackground() == null);
        waitFor(() -> texts(row(host, R.id.homeworkView, 0)).contains("练习芭蕾基本手位"));
        host.findViewById(R.id.iv_right).performClick();
        // Kept so the editor's result can be delivered to the host as the answer to this intent.
        Intent toNew = shadowOf(host).peekNextStartedActivity();
        EditHomeworkActivity edit = next(host, EditHomeworkActivity.class);
        assertEquals("布置作业", text(edit, R.id.tv_title));
        ((EditText) edit.findViewById(R.id.et_hwk_content)).setText("压腿三组，每组一分钟");
        waitFor(() -> {
            // Until the classes have arrived, a tap asks for them again; the user taps once more.
            edit.getSupportFragmentManager().executePendingTransactions();
            // Here the class dialog is found by its tag, classSelect.
            Fragment f = edit.getSupportFragmentManager().findFragmentByTag("classSelect");
            if (f == null) edit.findViewById(R.id.rl_student_count).performClick();
            return f != null && f.getView() != null && ((ListView) f.getView().findViewById(R.id.list_view)).getCount() > 0;
        });
        ((ListView) edit.getSupportFragmentManager().findFragmentByTag("classSelect").getView().findViewById(R.id.list_view))
                .performItemClick(null, 0, 0);
        waitFor(() -> text(edit, R.id.tv_stu_count).equals("芭蕾一班【共3人】 >"));
        edit.findViewById(R.id.btn_sure).performClick();
        waitFor(edit::isFinishing);
        // The editor's result code and intent are passed back to the host by hand; the homework
        // tab shows the new homework only after that.
        shadowOf(host).receiveResult(toNew, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> texts(row(host, R.id.homeworkView, 0)).contains("压腿三组，每组一分钟"));
    }
}
