/*
 * Tests of a student submitting an answer and what then shows on the detail, list and teacher
 * screens. The first test seeds one classmate answer through the server API, submits a text answer
 * through the UI, and checks the stored row, the detail counter, the button label and the
 * teacher's review list. The second test uses a different student and a closed homework, and
 * checks the tips for an empty answer, a duplicate file and a refused submission, and that nothing
 * is stored.
 */
package com.raltarix.meiyu.littledance.homework.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.teacher.ReviewHomeworkActivity;
import com.raltarix.meiyu.littledance.homework.teacher.TeacherHomeworkFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DoHomeworkActivityTest extends AppTestBase {

    @Test
    public void studentSubmitsAnAnswerAndTheTeacherSeesIt() throws Exception {
        String classmate = "{\"id\":1,\"content\":\"我的手位练习\",\"files_list\":[]}";
        // The answer is posted straight to the server with another account's token, so the detail
        // counter reads 1/3 before the signed-in student answers and 2/3 after.
        call(mServer.tokenFor(1001), "/app/zy/submit/v5", classmate);
        StuHomeworkListActivity list = studentHomeworkList();
        row(list, R.id.recycler_view, 0).performClick();
        HomeworkDetailActivity detail = next(list, HomeworkDetailActivity.class);
        waitFor(() -> "1/3".equals(text(detail, R.id.tv_count)));
        detail.findViewById(R.id.tv_do_hmwk).performClick();

        // Peeked, so next(...) can still open the answer screen and the intent stays available for
        // receiveResult.
        Intent toDo = shadowOf(detail).peekNextStartedActivityForResult().intent;
        DoHomeworkActivity doHmwk = next(detail, DoHomeworkActivity.class);
        assertEquals("交作业", text(doHmwk, R.id.tv_title));
        assertTrue(text(doHmwk, R.id.tv_content).startsWith("练习芭蕾基本手位"));
        ((EditText) doHmwk.findViewById(R.id.et_answer)).setText("手位练好了，请老师看看");
        doHmwk.findViewById(R.id.btn_sure).performClick();
        waitFor(doHmwk::isFinishing);
        List<Map<String, Object>> submits = mServer.table("zy_submits");
        Map<String, Object> added = submits.get(submits.size() - 1);
        assertEquals(1, ((Number) added.get("zy_id")).intValue());
        assertEquals("手位练好了，请老师看看", added.get("content"));
        // The counter and button label change only when the detail screen gets the answer screen's
        // result. Without this call they would still read 1/3.
        shadowOf(detail).receiveResult(toDo, shadowOf(doHmwk).getResultCode(), shadowOf(doHmwk).getResultIntent());
        assertEquals("2/3", text(detail, R.id.tv_count));
        assertEquals("交作业+1", text(detail, R.id.tv_do_hmwk));

        signIn(2001);
        // A teacher fragment needs an activity to host it, so a plain FragmentActivity is used.
        // commitNow creates its views at once.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TeacherHomeworkFragment()).commitNow();
        waitFor(() -> texts(row(host, R.id.homeworkView, 0)).contains("练习芭蕾基本手位"));
        assertTrue(texts(row(host, R.id.homeworkView, 0)).contains("2/3"));
        row(host, R.id.homeworkView, 0).performClick();

        ReviewHomeworkActivity review = next(host, ReviewHomeworkActivity.class);
        waitFor(() -> row(review, R.id.rv_answers, 1) != null);
        // The two answers have no fixed order, so the row holding this student's text is picked
        // from the first two.
        View answer = texts(row(review, R.id.rv_answers, 0)).contains("手位练好了")
                ? row(review, R.id.rv_answers, 0) : row(review, R.id.rv_answers, 1);
        assertTrue(texts(answer).contains("手位练好了，请老师看看"));
        assertTrue(texts(answer).contains("赵小舟"));
        assertTrue(texts(answer).contains("未点评"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void emptyAnswerDuplicateFileAndClosedHomeworkShowTheirTips() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn(1005);
        StuHomeworkListActivity list = start(StuHomeworkListActivity.class, new Intent());
        waitFor(() -> texts(row(list, R.id.recycler_view, 1)).contains("复习一位到五位脚位"));
        row(list, R.id.recycler_view, 1).findViewById(R.id.tv_do_hmwk).performClick();
        DoHomeworkActivity doHmwk = next(list, DoHomeworkActivity.class);
        // The row count is saved so the final check can prove the refused submission stored
        // nothing.
        int submits = mServer.table("zy_submits").size();

        // No text and no files produces the empty-answer tip, without any request.
        doHmwk.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入内容或添加文件", ShadowToast.getTextOfLatestToast());
        File feet = photo("pose", "feet.png", 0x8844cc);
        pick(doHmwk, feet);
        // Picking the same file twice gives the duplicate tip and keeps two items: the add tile
        // plus one photo.
        pick(doHmwk, feet);
        waitFor(() -> "文件已存在，您无需重复添加！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, ((RecyclerView) doHmwk.findViewById(R.id.rv_medialist)).getAdapter().getItemCount());

        doHmwk.findViewById(R.id.btn_sure).performClick();
        // This homework is closed, so the server refuses the submission and its message is shown
        // as a toast. Submit is enabled again and the screen stays open.
        waitFor(() -> "作业已截止".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(doHmwk.findViewById(R.id.btn_sure).isEnabled());
        assertFalse(doHmwk.isFinishing());
        assertEquals(submits, mServer.table("zy_submits").size());
    }
}
