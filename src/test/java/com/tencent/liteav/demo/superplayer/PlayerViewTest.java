/*
 * Tests the practice player on the full-screen follow video page. Before each test, cameras are
 * added, the jump video on the test server is given a 60-second duration, and
 * FullScreenVideoActivity is started and awaited until playing. The tests cover swapping video and
 * camera between the big and small windows, and recording from the camera with the microphone
 * granted. They also cover refusing to record when the microphone is denied, and casting to a
 * local UPnP TV and coming back.
 */
package com.tencent.liteav.demo.superplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltarix.meiyu.clinglibrary.service.manager.ClingManager;
import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.my.exercise.data.FullScreenVideoActivity;

import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDN;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 跟练视频全屏页的练习播放器：视频与摄像头画中画互换、录制跟练、投屏
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest extends AppTestBase {

    private FullScreenVideoActivity mActivity;
    private PlayerView mPlayer;

    @Before
    public void openLesson() {
        addCameras();
        String url = "http://" + mServer.getHostPort() + "/media/jump.mp4";
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<>()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        mActivity = start(FullScreenVideoActivity.class,
                new Intent().putExtra("videoUrl", url).putExtra("videoTitle", "芭蕾小跳示范"));
        mPlayer = mActivity.findViewById(R.id.super_view);
        waitFor(() -> mPlayer.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING);
    }

    @Test
    public void swapsVideoAndCameraAndRecordsTheCamera() {
        View video = mActivity.findViewById(R.id.superplayer_cloud_video_view);
        View camera = mActivity.findViewById(R.id.record_view);
        assertEquals(R.id.rl_big_window, ((View) video.getParent()).getId());
        // Clicking the small window swaps the two views: the video moves into it and the camera
        // fills the big window at MATCH_PARENT width. A second click swaps them back, and the
        // camera returns to 200 dp.
        mActivity.findViewById(R.id.rl_small_window).performClick();
        assertEquals(R.id.rl_small_window, ((View) video.getParent()).getId());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, camera.getLayoutParams().width);
        mActivity.findViewById(R.id.rl_small_window).performClick();
        assertEquals(R.id.rl_big_window, ((View) video.getParent()).getId());
        assertEquals(Utils.dp2px(mActivity, 200), camera.getLayoutParams().width);

        // The microphone is granted only here, so the record click starts at once instead of
        // asking for permission as in the refusal test.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ImageView record = mActivity.findViewById(R.id.superplayer_iv_record);
        record.performClick();
        assertTrue(mPlayer.isRecording());
        assertEquals("开始录制，请勿将画面退到后台", ShadowToast.getTextOfLatestToast());
        // The drawable shadow reports the resource a drawable was created from, so the icon change
        // from start to stop can be checked.
        assertEquals(R.drawable.record_stop, shadowOf(record.getDrawable()).getCreatedFromResId());
        String path = mPlayer.getRecordFilePath();
        // The recording goes into the public Movies directory, and its name is the start time as
        // year-month-day_hour-minute-second.mp4, checked by digit counts in the pattern.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), new File(path).getParentFile());
        assertTrue(path.matches(".*/\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}\\.mp4"));

        record.performClick();
        assertFalse(mPlayer.isRecording());
        assertEquals("停止录制", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.record_start, shadowOf(record.getDrawable()).getCreatedFromResId());
        // Stopping sends a media scanner scan request; the last broadcast is taken as that
        // request, and its data path must equal the recording path.
        List<Intent> broadcasts = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(path, scan.getData().getPath());
    }

    @Test
    public void recordingWithoutMicrophoneIsRefused() {
        // No microphone permission is granted in this test, so the click requests RECORD_AUDIO
        // instead of recording.
        mActivity.findViewById(R.id.superplayer_iv_record).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(mActivity).getLastRequestedPermission().requestedPermissions[0]);
        // The shadow only records the request, so the denial is delivered by calling
        // onRequestPermissionsResult with the activity's PERM_CODE.
        mActivity.onRequestPermissionsResult(FullScreenVideoActivity.PERM_CODE,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("录制视频需要开启麦克风权限", ShadowToast.getTextOfLatestToast());
        assertFalse(mPlayer.isRecording());
    }

    @Test
    public void castsTheVideoAndComesBackToThePhone() {
        // This test creates and shuts down its own UPnP service rather than using the shared
        // setup, and the TV is named for its title check.
        UpnpServiceImpl network = new UpnpServiceImpl();
        LocalDevice tv = new LocalDevice(new DeviceIdentity(UDN.uniqueSystemIdentifier("tv")),
                ClingManager.DMR_DEVICE_TYPE, new DeviceDetails("卧室电视"),
                new Service(ClingManager.AV_TRANSPORT_SERVICE), new Service(ClingManager.RENDERING_CONTROL_SERVICE));
        network.getRegistry().addDevice(tv);
        Service av = tv.findService(ClingManager.AV_TRANSPORT_SERVICE);

        mActivity.findViewById(R.id.superplayer_iv_tv).performClick();
        waitFor(() -> row(mActivity, R.id.recyclerview, 0) != null);
        row(mActivity, R.id.recyclerview, 0).performClick();
        waitFor(() -> "正在投屏".equals(text(mActivity, R.id.tv_status)));
        assertEquals("卧室电视", text(mActivity, R.id.tv_device_name));
        // Starting the cast pauses local playback, and the TV metadata carries the video title
        // from the intent.
        assertEquals(SuperPlayerDef.PlayerState.PAUSE, mPlayer.getPlayerState());
        assertTrue(av.getStateValue("AVTransportURIMetaData").contains("芭蕾小跳示范"));

        // tv_exit ends casting: the TV stops, the TV panel hides and local playback resumes.
        mActivity.findViewById(R.id.tv_exit).performClick();
        waitFor(() -> "STOPPED".equals(av.getStateValue("TransportState")));
        assertEquals(View.GONE, mActivity.findViewById(R.id.tv_player).getVisibility());
        assertEquals(SuperPlayerDef.PlayerState.PLAYING, mPlayer.getPlayerState());
        network.shutdown();
    }
}
