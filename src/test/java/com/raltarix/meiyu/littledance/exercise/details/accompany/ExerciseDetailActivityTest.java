/*
 * Exercises the accompany-lesson detail screen through its bottom button. Lesson 2 opened with
 * status 1 shows 预约, and each tap toggles the reservation: the server state, checked through
 * reserved, and the button label must both flip. Lesson 1 opened with status 2 shows 参与练习. Tapping
 * it must start the full-screen video activity with the live URL, the title and the new-task flag,
 * and raise that schedule's join_count by one. joinCount reads the server's schedules table and
 * button reads the label.
 */
package com.raltarix.meiyu.littledance.exercise.details.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.exercise.ExerciseTestBase;
import com.raltarix.meiyu.littledance.my.exercise.data.FullScreenVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** 陪练课详情：未开始的课可预约、取消预约，进行中的课参与练习（记一次参与）并进入直播 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseDetailActivityTest extends ExerciseTestBase {

    private int joinCount(int scheduleId) {
        for (Map<String, Object> x : mServer.table("schedules")) {
            // Returns the join_count of the first schedule row with this id; -1 marks an id that
            // is not in the table.
            if (num(x, "id") == scheduleId) return num(x, "join_count");
        }
        return -1;
    }

    private static String button(ExerciseDetailActivity activity) {
        return ((TextView) activity.findViewById(R.id.bottom_btn)).getText().toString();
    }

    @Test
    public void reserveThenCancel() {
        signIn(1001);
        ExerciseDetailActivity activity = start(ExerciseDetailActivity.class, new Intent().putExtra("lessonId", 2).putExtra("status", 1));
        waitFor(() -> "预约".equals(button(activity)));
        assertEquals("线上陪练·民族舞", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("陈晨", ((TextView) activity.findViewById(R.id.tv_teacherName)).getText().toString());
        activity.findViewById(R.id.bottom_btn).performClick();
        // Waits until the server and the label agree, so the next tap cancels a reservation that
        // really exists.
        waitFor(() -> reserved(1001, 2) && "取消预约".equals(button(activity)));
        activity.findViewById(R.id.bottom_btn).performClick();
        waitFor(() -> !reserved(1001, 2) && "预约".equals(button(activity)));
    }

    @Test
    public void joinTheLiveLesson() {
        signIn(1001);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ExerciseDetailActivity activity = start(ExerciseDetailActivity.class, new Intent().putExtra("lessonId", 1).putExtra("status", 2));
        waitFor(() -> "参与练习".equals(button(activity)));
        // Taken before the tap so the later wait expects exactly one more join.
        int joins = joinCount(1);
        activity.findViewById(R.id.bottom_btn).performClick();
        // The launch is checked right after the click, so it must not wait for the join request;
        // the join count is awaited separately below.
        Intent live = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("http://" + mServer.getHostPort() + "/media/live_1.mp4", live.getStringExtra("videoUrl"));
        assertEquals("线上陪练·芭蕾基础", live.getStringExtra("videoTitle"));
        waitFor(() -> joinCount(1) == joins + 1);
        // Masked because the intent may carry other flags; only the new-task bit is required.
        assertTrue((live.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
