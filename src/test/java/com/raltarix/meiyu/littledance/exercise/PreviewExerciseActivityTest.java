/*
 * Opens the basic-skills preview for lesson 1 as user 1001 with camera permission. It checks the
 * description, and that the player is visible while the plain title bar is gone. Tapping the
 * second sub-video row must raise that sub-video's view_count in the server's video_subs table by
 * one. Starting practice passes through the screen-projection guide, whose bottom button launches
 * the follow screen with the tapped sub-video's id, title and a URL on the test server, and closes
 * the guide.
 */
package com.raltarix.meiyu.littledance.exercise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** 基本功课程预览：自动播放第一节，切换小节记一次预览，开始跟练经投屏引导进入跟练 */
@RunWith(RobolectricTestRunner.class)
public class PreviewExerciseActivityTest extends ExerciseTestBase {

    private int subViews(int id) {
        for (Map<String, Object> v : mServer.table("video_subs")) {
            if (num(v, "id") == id) {
                // A missing view_count is read as 0, so a sub-video that has never been viewed
                // still compares as going from 0 to 1.
                return v.get("view_count") == null ? 0 : num(v, "view_count");
            }
        }
        // -1 marks an id absent from the table.
        return -1;
    }

    @Test
    public void previewThenFollowThroughTheGuide() {
        signIn(1001);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PreviewExerciseActivity preview = start(PreviewExerciseActivity.class, new Intent().putExtra("lessonId", 1));
        // Waits for both rows to exist and for row 1 to be laid out, since the click below needs
        // that row's view.
        waitFor(() -> count(preview, R.id.video_recycler_view) == 2 && row(preview, R.id.video_recycler_view, 1) != null);
        assertEquals("从一位擦地到大踢腿，打好芭蕾基础。", ((TextView) preview.findViewById(R.id.tv_description)).getText().toString());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.super_player_view).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.title_normal).getVisibility());

        int views = subViews(102);
        row(preview, R.id.video_recycler_view, 1).performClick();
        waitFor(() -> subViews(102) == views + 1);

        preview.findViewById(R.id.btn_do_exercise).performClick();
        ScreenProjectionGuideActivity guide = next(preview, ScreenProjectionGuideActivity.class);
        assertEquals("投屏引导", ((TextView) guide.findViewById(R.id.tv_title)).getText().toString());
        guide.findViewById(R.id.bottom_btn).performClick();
        // Read from the application's shadow rather than the preview's, since the guide activity
        // is the one that starts the follow screen.
        Intent follow = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FollowExerciseActivity.class.getName(), follow.getComponent().getClassName());
        // 102 is the row tapped earlier, so the follow screen gets the selected sub-video rather
        // than the first one.
        assertEquals(102, follow.getIntExtra("lessonId", 0));
        assertEquals("小踢腿与大踢腿", follow.getStringExtra("videoTitle"));
        // Only the host and port are compared, so the media path on the test server may vary.
        assertEquals(mServer.getHostPort(), android.net.Uri.parse(follow.getStringExtra("videoUrl")).getAuthority());
        assertEquals(true, guide.isFinishing());
    }
}
