/*
 * Verifies that a notice detail screen ends its content with a tappable link, and that the link
 * routes by notice kind. A homework notice read by user 1001 opens HomeworkDetailActivity with the
 * homework under hmwkInfo. A submission notice read by user 2001 opens TeacherCommentActivity with
 * ExerciseData.
 */
package com.raltarix.meiyu.littledance.setting.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.ExerciseDetail;
import com.raltarix.meiyu.littledance.homework.model.HwkDetail_Stu;
import com.raltarix.meiyu.littledance.homework.student.HomeworkDetailActivity;
import com.raltarix.meiyu.littledance.homework.teacher.TeacherCommentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MessageDetailActivityTest extends AppTestBase {
    /** Opens notice id, checks its text and taps "点击进入"; returns the screen that opens. */
    private Intent openNotice(int userId, int id, String content) throws Exception {
        // The account differs per test: 1001 reads notice 1 and 2001 reads notice 2.
        signIn(userId);
        MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        TextView contentTv = activity.findViewById(R.id.tv_content);
        // The content loads asynchronously, and an empty TextView means the reply has not arrived.
        waitFor(() -> contentTv.getText().length() > 0);
        assertEquals(content + "，点击进入。", contentTv.getText().toString());

        Spanned text = (Spanned) contentTv.getText();
        // The first ClickableSpan must cover exactly the link words. Calling onClick directly
        // fires the link without touch coordinates.
        ClickableSpan span = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("点击进入", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        span.onClick(contentTv);
        // The one-element array lets the lambda store the Intent, since captured locals must be
        // effectively final. Waiting instead of reading once allows the start to follow
        // asynchronous work.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void aHomeworkNoticeOpensTheHomework() throws Exception {
        Intent started = openNotice(1001, 1, "张老师布置了新作业：练习芭蕾基本手位");
        assertEquals(HomeworkDetailActivity.class.getName(), started.getComponent().getClassName());
        HwkDetail_Stu homework = started.getParcelableExtra("hmwkInfo");
        // The homework passed on must carry id 1.
        assertEquals(1, homework.getZy_id());
    }

    @Test
    public void aSubmissionNoticeOpensItForComment() throws Exception {
        Intent started = openNotice(2001, 2, "赵小舟提交了练习：今天练习了压腿二十分钟。");
        assertEquals(TeacherCommentActivity.class.getName(), started.getComponent().getClassName());
        ExerciseDetail detail = started.getParcelableExtra("ExerciseData");
        assertNotNull(detail);
    }
}
