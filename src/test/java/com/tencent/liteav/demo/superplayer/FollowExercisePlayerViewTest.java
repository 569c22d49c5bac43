/*
 * Runs the follow-exercise screen against the test server. A signed-in student opens lesson 102,
 * the demo video plays beside the camera preview, the intro mask is stepped through, and the
 * server records a join. The student then starts a recording; back followed by the confirm button
 * stops it, finishes the activity and opens ExerciseUploadActivity with the file path. The final
 * wait requires the joins table row for that student and lesson to show one minute.
 */
package com.tencent.liteav.demo.superplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.exercise.FollowExerciseActivity;
import com.raltarix.meiyu.littledance.exercise.LianxiViewModel;
import com.raltarix.meiyu.littledance.exercise.upload.ExerciseUploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;

/**
 * 跟练：示范视频与前置摄像头左右并排，学生录下跟练，退出时记下练习时长并带着录像去上传
 */
@RunWith(RobolectricTestRunner.class)
// the screen the test lays out (1080x1920), so the camera window is sized the same whenever the first frame comes
@Config(qualifiers = "w540dp-h960dp-xhdpi")
public class FollowExercisePlayerViewTest extends AppTestBase {

    @Test
    public void studentFollowsTheVideoSideBySideAndTakesTheRecordingToUpload() {
        signIn(1001);
        addCameras();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The video is served by the test server. The metadata shadow is told its duration is
        // 310000 ms (5:10), because no real media is decoded.
        String url = "http://" + mServer.getHostPort() + "/media/sub_102.mp4";
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<>()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "310000");
        FollowExerciseActivity activity = start(FollowExerciseActivity.class, new Intent()
                .putExtra("lessonId", 102).putExtra("videoUrl", url).putExtra("videoTitle", "小踢腿与大踢腿"));
        FollowExercisePlayerView player = activity.findViewById(R.id.super_view);
        waitFor(() -> player.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING);

        View video = activity.findViewById(R.id.superplayer_cloud_video_view);
        View camera = activity.findViewById(R.id.record_view);
        View left = activity.findViewById(R.id.rl_big_window);
        // Lays out the whole decor view so the widths and edges compared below are real values
        // rather than zero.
        layout(activity.getWindow().getDecorView());
        assertEquals(R.id.rl_big_window, ((View) video.getParent()).getId());
        assertEquals(R.id.rl_small_window, ((View) camera.getParent()).getId());
        // Side by side: the small window begins exactly at the big window's right edge, and the
        // camera is as wide as the big window.
        assertEquals(left.getRight(), activity.findViewById(R.id.rl_small_window).getLeft());
        assertEquals(left.getWidth(), camera.getWidth());
        // ShadowCamera keeps the id last passed to open, which pins the camera the screen chose to
        // id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // 看完提示后开始练习：服务器记下一次练习
        for (int i = 0; i < 3 && activity.findViewById(R.id.mask_layout).getVisibility() == View.VISIBLE; i++) {
            // Clicks the next-step button at most three times, stopping as soon as the mask is
            // hidden, so the loop cannot run on if the mask never hides.
            activity.findViewById(R.id.tv_next_step).performClick();
        }
        // With the activity as owner, the provider returns the LianxiViewModel already in the
        // activity's store, so the test watches the same join LiveData the screen fills.
        LianxiViewModel model = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory())
                .get(LianxiViewModel.class);
        waitFor(() -> model.getJoinLiveData().getValue() != null);

        // RECORD_AUDIO was granted earlier, so this click starts recording at once.
        activity.findViewById(R.id.superplayer_iv_record).performClick();
        assertTrue(player.isRecording());
        String path = player.getRecordFilePath();

        // Back during a recording opens a confirm dialog rather than leaving; only its yes button
        // stops the recording and finishes the activity.
        activity.onBackPressed();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("确认要退出当前练习吗?", ((TextView) hint.findViewById(R.id.tv_description)).getText().toString());
        hint.findViewById(R.id.tv_yes).performClick();
        assertFalse(player.isRecording());
        assertTrue(activity.isFinishing());
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExerciseUploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(path, upload.getStringExtra("filePath"));
        // Waits until the server's join row exists and its minutes field, read through Number, is
        // 1.
        waitFor(() -> join() != null && ((Number) join().get("minutes")).intValue() == 1);
    }

    /**
     * Scans the joins table for the row with user_id 1001 and target_id 102 and returns null until
     * such a row is written. The ids are compared through Number.intValue, so any numeric type
     * stored in the table matches.
     */
    private Map<String, Object> join() {
        for (Map<String, Object> j : mServer.table("joins")) {
            if (((Number) j.get("user_id")).intValue() == 1001 && ((Number) j.get("target_id")).intValue() == 102) {
                return j;
            }
        }
        return null;
    }
}
