/*
 * Follows one homework from publishing to the student's list. Account 2001 writes a new homework,
 * picks the first class in the class dialog and confirms. The newest row of the server's zy table
 * must hold that content and class 1. Account 1005 then finds the homework at the top of its list
 * with the teacher name.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.student.StuHomeworkListActivity;
import com.raltarix.meiyu.littledance.view.ClassSelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EditHomeworkActivityTest extends AppTestBase {

    @Test
    public void teacherPublishesToAClassAndItsStudentListsIt() {
        signIn(2001);
        // hwkId 0 opens the editor for a new homework, hence the publish title rather than the
        // edit title.
        EditHomeworkActivity edit = start(EditHomeworkActivity.class, new Intent().putExtra("hwkId", 0));
        assertEquals("布置作业", text(edit, R.id.tv_title));
        ((EditText) edit.findViewById(R.id.et_hwk_content)).setText("下腰十次，拍视频给老师");

        // until the class list has come, a tap only asks for it again
        ClassSelectDialog[] dialog = new ClassSelectDialog[1];
        // Each poll flushes pending fragment transactions and looks for a ClassSelectDialog whose
        // view exists. The one-element array is how the lambda hands the dialog out, since a
        // lambda cannot assign a local variable.
        waitFor(() -> {
            edit.getSupportFragmentManager().executePendingTransactions();
            for (Fragment f : edit.getSupportFragmentManager().getFragments()) {
                if (f instanceof ClassSelectDialog && f.getView() != null) dialog[0] = (ClassSelectDialog) f;
            }
            if (dialog[0] == null) edit.findViewById(R.id.rl_student_count).performClick();
            // Finding the dialog is not enough: its ListView must already hold classes, or item 0
            // below would not exist.
            return dialog[0] != null && ((ListView) dialog[0].getView().findViewById(R.id.list_view)).getCount() > 0;
        });
        ((ListView) dialog[0].getView().findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        // The label shows the picked class with its student count, which proves the choice reached
        // the editor.
        waitFor(() -> text(edit, R.id.tv_stu_count).equals("芭蕾一班【共3人】 >"));

        edit.findViewById(R.id.btn_sure).performClick();
        waitFor(edit::isFinishing);
        assertEquals("作业发布成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> zy = mServer.table("zy");
        // The new homework is taken as the last row of zy, so this relies on new rows being
        // appended.
        Map<String, Object> added = zy.get(zy.size() - 1);
        assertEquals("下腰十次，拍视频给老师", added.get("content"));
        assertEquals(1, ((Number) added.get("class_id")).intValue());

        signIn(1005);
        StuHomeworkListActivity list = start(StuHomeworkListActivity.class, new Intent());
        waitFor(() -> texts(row(list, R.id.recycler_view, 0)).contains("下腰十次，拍视频给老师"));
        assertTrue(texts(row(list, R.id.recycler_view, 0)).contains("张老师"));
    }
}
