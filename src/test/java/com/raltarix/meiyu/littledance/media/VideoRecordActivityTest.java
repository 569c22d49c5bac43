/*
 * Runs a camera recording end to end. Once cameras are added, the record button starts the
 * RecorderImpl view and hides the camera switch. The timer reaches 00:01, and a second tap asks
 * for confirmation before stopping. ffmpeg then puts a one-second clip at the recorder's path, so
 * playback in the NormalPlayerView can reach PLAYING. Selecting the clip finishes the screen with
 * RESULT_OK and the same path in the mp4FilePath extra.
 */
package com.raltarix.meiyu.littledance.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lantanex.recordlib.RecorderImpl;
import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.tencent.liteav.demo.superplayer.NormalPlayerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest extends AppTestBase {

    @Test
    public void recordsConfirmsTheStopPlaysItBackAndReturnsThePath() throws Exception {
        // Cameras are registered before the activity starts, since recording needs one to open.
        addCameras();
        // the media menu starts it with no extras, for result 103
        VideoRecordActivity activity = start(VideoRecordActivity.class, new Intent());
        RecorderImpl recorder = activity.findViewById(R.id.record_view);
        TextView time = activity.findViewById(R.id.tv_time);

        activity.findViewById(R.id.iv_record).performClick();
        assertTrue(recorder.isRecording());
        // The camera switch is hidden once recording starts.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_switch).getVisibility());
        // The timer shows mm:ss, so reaching 00:01 means at least a second has been recorded.
        waitFor(() -> "00:01".equals(time.getText().toString()));

        // This tap does not stop recording at once. It opens a confirmation dialog, and only the
        // yes button stops the recorder.
        activity.findViewById(R.id.iv_record).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认要退出录像吗?", ((TextView) dialog.findViewById(R.id.tv_description)).getText().toString());
        dialog.findViewById(R.id.tv_yes).performClick();
        assertTrue(!recorder.isRecording());
        // After the stop, the select button appears for returning the clip.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_select).getVisibility());
        // Robolectric's MediaRecorder writes no file: the clip the camera would have recorded
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=1280x720:rate=30", "-t", "1",
                "-pix_fmt", "yuv420p", recorder.getRecordFilePath());

        activity.findViewById(R.id.iv_play).performClick();
        NormalPlayerView player = activity.findViewById(R.id.super_player_view);
        waitFor(() -> player.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING);
        // The play button hides while the clip plays.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_play).getVisibility());

        activity.findViewById(R.id.iv_select).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(recorder.getRecordFilePath(), shadowOf(activity).getResultIntent().getStringExtra("mp4FilePath"));
        // The returned path ends in .mp4, matching the extra's name.
        assertTrue(recorder.getRecordFilePath().endsWith(".mp4"));
    }
}
