/*
 * Hosts the video course list, reads the first row's collect and like counters, and taps each one.
 * Every tap must change the on-screen count at once, and then the server's collects or likes table
 * must follow, checked with marked for type 1, user 1001 and course 5. A second collect tap undoes
 * the first, and the cover opens the course detail.
 */
package com.raltarix.meiyu.littledance.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.exercise.details.video.VideoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** 视频课列表：收藏、点赞在服务端切换，点封面进入课程详情 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseVideoFragmentTest extends ExerciseTestBase {

    @Test
    public void likeAndCollectToggleOnServer() {
        signIn(1001);
        FragmentActivity activity = host(new ExerciseVideoFragment());
        waitFor(() -> count(activity, R.id.recycler_view) == 2 && row(activity, R.id.recycler_view, 0) != null);
        // the newest course of category 3 comes first
        View row = row(activity, R.id.recycler_view, 0);
        assertEquals("民族舞手腕组合", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        TextView love = row.findViewById(R.id.rb_love);
        TextView zan = row.findViewById(R.id.rb_zan);
        // The starting counts are parsed from the labels, so the expected values do not depend on
        // the seeded numbers.
        int loves = Integer.parseInt(love.getText().toString());
        int zans = Integer.parseInt(zan.getText().toString());

        love.performClick();
        // The label is checked right after the tap, before the server confirms; only the table is
        // polled.
        assertEquals(String.valueOf(loves + 1), love.getText().toString());
        waitFor(() -> marked("collects", 1, 1001, 5));
        zan.performClick();
        assertEquals(String.valueOf(zans + 1), zan.getText().toString());
        waitFor(() -> marked("likes", 1, 1001, 5));

        // A second tap on collect removes the collect, while the like recorded earlier stays.
        love.performClick();
        assertEquals(String.valueOf(loves), love.getText().toString());
        waitFor(() -> !marked("collects", 1, 1001, 5));
        assertTrue(marked("likes", 1, 1001, 5));

        row.findViewById(R.id.iv_video_cover).performClick();
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen receives the course id as lessonId.
        assertEquals(5, next.getExtras().getInt("lessonId"));
    }
}
