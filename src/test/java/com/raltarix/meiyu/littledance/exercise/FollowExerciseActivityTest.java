/*
 * Drives the follow-along practice screen against the test server. It grants camera, microphone
 * and storage permissions and steps through the two tip screens. Starting practice must add one
 * row to the server's "joins" table with zero minutes. It then starts a recording, backs out
 * through the confirm dialog, and expects three things: the join's minutes become 1, the recorded
 * file path reaches the upload screen, and the activity finishes. The join helper locates that row
 * in the table.
 */
package com.raltarix.meiyu.littledance.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.exercise.upload.ExerciseUploadActivity;
import com.tencent.liteav.demo.superplayer.FollowExercisePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** 跟练：看完提示开始练习（服务端记一次练习），录像后退出，练习时长记入服务端，录像交给上传页 */
@RunWith(RobolectricTestRunner.class)
public class FollowExerciseActivityTest extends ExerciseTestBase {

    /** The user's latest practice of the sub-video. */
    private Map<String, Object> join(int user, int subVideo) {
        // Keeps overwriting rather than stopping at the first match, so when the same user has
        // practised the same sub-video more than once the last appended row wins; stays null when
        // nothing matches.
        Map<String, Object> last = null;
        for (Map<String, Object> j : mServer.table("joins")) {
            // Only join_type 1 rows count here; target_id is compared with the sub-video id, which
            // the test passes in as the lessonId extra (101).
            if (num(j, "user_id") == user && num(j, "join_type") == 1 && num(j, "target_id") == subVideo) {
                last = j;
            }
        }
        return last;
    }

    @Test
    public void joinRecordAndLeaveForTheUpload() {
        addCameras();
        signIn(1001);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        FollowExerciseActivity activity = start(FollowExerciseActivity.class, new Intent()
                .putExtra("lessonId", 101).putExtra("videoTitle", "擦地与蹲")
                .putExtra("videoUrl", "http://" + mServer.getHostPort() + "/media/sub_101.mp4"));
        // The record tip must be showing before the first click; that click turns the button text
        // into 开始练习 and shows the camera tip.
        waitFor(() -> activity.findViewById(R.id.iv_tip_record).getVisibility() == View.VISIBLE);
        TextView nextStep = activity.findViewById(R.id.tv_next_step);
        nextStep.performClick();
        assertEquals("开始练习", nextStep.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_tip_camera).getVisibility());
        // Taken before the second click, so the later check expects exactly one new row whatever
        // the table held from seeding or earlier tests.
        int joins = mServer.table("joins").size();
        nextStep.performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mask_layout).getVisibility());
        // A ViewModelProvider on the same activity returns the activity's existing
        // LianxiViewModel, so its join LiveData reflects the request started by the click above.
        LianxiViewModel model = new ViewModelProvider(activity).get(LianxiViewModel.class);
        waitFor(() -> model.getJoinLiveData().getValue() != null);
        assertEquals(joins + 1, mServer.table("joins").size());
        assertEquals(0, num(join(1001, 101), "minutes"));

        FollowExercisePlayerView player = activity.findViewById(R.id.super_view);
        activity.findViewById(R.id.superplayer_iv_record).performClick();
        assertTrue(player.isRecording());
        // Kept so it can be compared with the filePath extra that the upload screen receives after
        // leaving.
        String path = player.getRecordFilePath();
        assertNotNull(path);

        activity.onBackPressed();
        TextView leave = ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes);
        assertEquals("退出", leave.getText().toString());
        leave.performClick();
        // Minutes are 0 right after joining and must reach 1 only after the user confirms leaving,
        // so the practice time is written on exit.
        waitFor(() -> num(join(1001, 101), "minutes") == 1);
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExerciseUploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(path, upload.getStringExtra("filePath"));
        assertTrue(activity.isFinishing());
    }
}
