/*
 * Checks that FullScreenVideoActivity plays the file named by its videoUrl extra as a VOD stream,
 * and that playback follows the activity lifecycle: it pauses on pause and plays again on resume.
 * It also checks that back asks for confirmation before finishing. The class has no base class;
 * addCameras is imported statically from AppTestBase, and ShadowMediaMetadataRetriever supplies
 * the clip's length.
 */
package com.raltarix.meiyu.littledance.my.exercise.data;

import static com.raltarix.meiyu.littledance.AppTestBase.addCameras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.R;
import com.tencent.liteav.demo.superplayer.PlayerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoActivityTest {

    @Test
    public void playsTheLessonPausesWithTheScreenAndAsksBeforeLeaving() throws Exception {
        addCameras();
        // An empty temp file gives the player a real path. The shadow retriever reports a duration
        // of 60000 ms, one minute, for that path.
        File video = File.createTempFile("lesson", ".mp4");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenVideoActivity.class);
        intent.putExtra("videoUrl", video.getPath());
        intent.putExtra("videoTitle", "芭蕾小跳示范");
        ActivityController<FullScreenVideoActivity> controller = Robolectric.buildActivity(FullScreenVideoActivity.class, intent).setup();
        FullScreenVideoActivity activity = controller.get();
        // Runs the queued main-looper work so that the player has reached PLAYING before the state
        // is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        PlayerView player = activity.findViewById(R.id.super_view);
        assertEquals(SuperPlayerDef.PlayerType.VOD, player.getPlayType());
        assertEquals(SuperPlayerDef.PlayerState.PLAYING, player.getPlayerState());

        // Pausing the activity must pause playback at once. Resuming needs another looper idle
        // before the state is PLAYING again.
        controller.pause();
        assertEquals(SuperPlayerDef.PlayerState.PAUSE, player.getPlayerState());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SuperPlayerDef.PlayerState.PLAYING, player.getPlayerState());

        // Back does not finish the activity directly. It opens a dialog, and only that dialog's
        // yes button finishes the activity.
        activity.onBackPressed();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("确认要退出练习吗?", ((TextView) hint.findViewById(R.id.tv_description)).getText().toString());
        hint.findViewById(R.id.tv_yes).performClick();
        assertTrue(activity.isFinishing());
    }
}
