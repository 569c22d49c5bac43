/*
 * Drives the exercise screens under Robolectric as user 1001. MyExerciseActivity must list the
 * user's exercises under a year heading and a year-month heading with a two-digit day, and tapping
 * one must start ViewCommentActivity for a result that carries that ExerciseDetail.
 * ExerciseDataActivity is built from an intent with minute, day and join-count extras. It must
 * echo those counts, list a joined lesson, keep it after switching to the month range, and start
 * ShareActivity from the right-hand icon. Lists fill in after setup, so each check polls with
 * waitFor first.
 */
package com.raltarix.meiyu.littledance.my.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.ExerciseDetail;
import com.raltarix.meiyu.littledance.homework.student.ViewCommentActivity;
import com.raltarix.meiyu.littledance.my.exercise.data.ExerciseDataActivity;
import com.raltarix.meiyu.littledance.my.share.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;


@RunWith(RobolectricTestRunner.class)
public class ExerciseJobsTest extends AppTestBase {
    @Before
    public void setUp() {
        signIn(1001);
    }

    @Test
    public void myExercisesAreGroupedByMonthAndOpenTheirComment() throws Exception {
        MyExerciseActivity activity = Robolectric.buildActivity(MyExerciseActivity.class).setup().get();
        // The expected exercise falls five days before today, so its headings are computed from
        // that date. Calendar.MONTH is zero-based, hence the +1, and %02d pads the day, so the 7th
        // is expected as 07.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -5);
        // Waits for the exercise text before asserting, since the list is not filled at setup.
        waitFor(() -> shownTexts(activity).contains("老师，这是我的脚位练习。"));
        assertTrue(shownTexts(activity).containsAll(java.util.Arrays.asList("我的练习",
                Calendar.getInstance().get(Calendar.YEAR) + "年",
                day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月",
                String.format("%02d", day.get(Calendar.DAY_OF_MONTH)))));

        click(activity, "老师，这是我的脚位练习。");
        // The comment screen is started for a result, so it is read from the for-result queue and
        // not from getNextStartedActivity.
        Intent comment = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ViewCommentActivity.class.getName(), comment.getComponent().getClassName());
        // The ExerciseData parcelable must be the tapped exercise, id 1.
        assertEquals(1, ((ExerciseDetail) comment.getParcelableExtra("ExerciseData")).getId());
    }

    @Test
    public void exerciseDataListsJoinedLessonsAndOpensTheShare() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ExerciseDataActivity.class);
        // The extras feed the header counters. The two assertions after setup expect learn_minutes
        // and join_count as plain text, with no waiting.
        intent.putExtra("learn_minutes", 80);
        intent.putExtra("learn_days", 3);
        intent.putExtra("join_count", 3);
        ExerciseDataActivity activity = Robolectric.buildActivity(ExerciseDataActivity.class, intent).setup().get();
        assertEquals("80", ((TextView) activity.findViewById(R.id.tv_exercise_minute)).getText().toString());
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_subscribe_lesson)).getText().toString());
        waitFor(() -> shownTexts(activity).contains("线上陪练·民族舞"));
        Calendar day = Calendar.getInstance();
        // The joined lesson is expected two days ago, written as month/day without padding, for
        // example 4/9.
        day.add(Calendar.DAY_OF_MONTH, -2);
        assertTrue(shownTexts(activity).containsAll(java.util.Arrays.asList("练习数据", "45",
                (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH))));

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Switching to the month range reloads the list. Waiting for at least one adapter item
        // checks that the lesson is still inside the wider range.
        activity.findViewById(R.id.rb_month).performClick();
        waitFor(() -> shownTexts(activity).contains("线上陪练·民族舞") && list.getAdapter().getItemCount() >= 1);

        // The title bar's right icon starts the share screen with a plain startActivity, so
        // getNextStartedActivity sees it.
        activity.findViewById(R.id.iv_right).performClick();
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
