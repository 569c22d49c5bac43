package com.tencent.liteav.demo.superplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 跟练播放器：播放示范视频的同时用前置摄像头录下学生的跟练
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FollowExercisePlayerViewTest {

    @Test
    public void recordsCameraWhileVideoPlays() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        ShadowCamcorderProfile.addProfile(0, 5,
                ShadowCamcorderProfile.createProfile(0, 5, 2, 2, 3000000, 30, 1280, 720, 3, 96000, 44100, 2));
        File video = File.createTempFile("demo", ".mp4");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FollowExercisePlayerView view = new FollowExercisePlayerView(activity);
        activity.setContentView(view);
        final List<String> perms = new ArrayList<>();
        view.setPlayerViewCallback(new FollowExercisePlayerView.OnSuperPlayerViewCallback() {
            @Override public void onClickSmallReturnBtn() { }
            @Override public void onPlayEnd() { }
            @Override public void onPlayError() { }
            @Override public void setSearchDevice() { }

            @Override
            public void onRequestPerm(String permission) {
                // 宿主拿到权限后开始/停止录制
                perms.add(permission);
                view.startRecord();
            }
        });
        SuperPlayerModel model = new SuperPlayerModel();
        model.title = "跟练";
        model.url = video.getPath();
        view.playWithModel(model);
        for (int i = 0; i < 500 && view.getPlayerState() != SuperPlayerDef.PlayerState.PLAYING; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(SuperPlayerDef.PlayerState.PLAYING, view.getPlayerState());

        ImageView record = view.findViewById(R.id.superplayer_iv_record);
        record.performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, perms.get(0));
        assertTrue(view.isRecording());
        assertEquals("开始录制，请勿将画面退到后台", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.record_stop, shadowOf(record.getDrawable()).getCreatedFromResId());
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        String path = view.getRecordFilePath();
        assertEquals(movies.getPath(), new File(path).getParent());
        assertTrue(path.matches(".*/\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}\\.mp4"));

        record.performClick();
        assertFalse(view.isRecording());
        assertEquals("停止录制", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.record_start, shadowOf(record.getDrawable()).getCreatedFromResId());
        List<Intent> broadcasts = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(path, scan.getData().getPath());
        video.delete();
    }
}
