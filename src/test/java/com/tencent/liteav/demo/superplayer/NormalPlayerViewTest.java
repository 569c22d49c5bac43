/*
 * Covers the normal player on the course video page. openLesson signs in, gives the course URL a
 * 100-second duration, starts the page and waits for PLAYING. One test pauses, seeks by tapping
 * the middle of the progress bar, enters full screen and leaves it with back. Two tests put a UPnP
 * renderer in a local Cling registry, cast to it from full screen, and read the AVTransport and
 * RenderingControl state variables the player changes.
 */
package com.tencent.liteav.demo.superplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raltarix.meiyu.clinglibrary.service.manager.ClingManager;
import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.exercise.details.video.VideoDetailActivity;

import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDN;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;

/**
 * 课程视频页的常规播放器：播放、暂停继续、拖动进度、全屏与返回；全屏后投屏到电视并控制电视
 */
@RunWith(RobolectricTestRunner.class)
public class NormalPlayerViewTest extends AppTestBase {

    private VideoDetailActivity mActivity;
    private NormalPlayerView mPlayer;
    /**
     * In-process UPnP service that holds the fake TV; it stays null in tests that never call
     * addTv.
     */
    private UpnpServiceImpl mTv;

    /**
     * Shuts down the fake TV's UPnP service after each test, if one was created, so no service
     * carries over into the next test.
     */
    @After
    public void turnTvOff() {
        if (mTv != null) {
            mTv.shutdown();
        }
    }

    /**
     * Course video URL on the test server. The same string gets the duration metadata and is later
     * compared to the TV's AVTransportURI.
     */
    private String courseUrl() {
        return "http://" + mServer.getHostPort() + "/media/course_1.mp4";
    }

    private void openLesson() {
        signIn(1001);
        // 100000 ms is the total duration, so a seek to half the bar targets about 50 s.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(courseUrl(),
                new HashMap<>()), MediaMetadataRetriever.METADATA_KEY_DURATION, "100000");
        mActivity = start(VideoDetailActivity.class, new Intent().putExtra("lessonId", 1));
        mPlayer = mActivity.findViewById(R.id.super_player_view);
        waitFor(() -> mPlayer.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING);
    }

    private LocalDevice addTv() {
        mTv = new UpnpServiceImpl();
        // Built from ClingManager's own renderer device type and service constants, with both
        // AVTransport and RenderingControl, so the cast and volume calls have state variables to
        // change.
        LocalDevice tv = new LocalDevice(new DeviceIdentity(UDN.uniqueSystemIdentifier("tv")),
                ClingManager.DMR_DEVICE_TYPE, new DeviceDetails("客厅电视"),
                new Service(ClingManager.AV_TRANSPORT_SERVICE), new Service(ClingManager.RENDERING_CONTROL_SERVICE));
        mTv.getRegistry().addDevice(tv);
        return tv;
    }

    @Test
    public void playsPausesSeeksAndSwitchesToFullScreenAndBack() {
        openLesson();
        assertEquals("芭蕾基本功·把杆组合", text(mActivity, R.id.superplayer_tv_title));
        View pause = mActivity.findViewById(R.id.superplayer_iv_pause);
        pause.performClick();
        assertEquals(SuperPlayerDef.PlayerState.PAUSE, mPlayer.getPlayerState());

        // 暂停时把进度拖到一半：跳到 50 秒并继续播放
        View bar = mActivity.findViewById(R.id.superplayer_seekbar_progress);
        // Half the bar's width on a 100-second video targets about 50 s; y=5 only has to fall
        // inside the bar.
        float x = bar.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and then an UP 50 ms later at the same point act as a tap; seeking while paused
        // also resumes playback.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals(SuperPlayerDef.PlayerState.PLAYING, mPlayer.getPlayerState());
        // After 1.5 s of looper time, playback moves from the 50 s seek point to 51.5 s, shown as
        // 00:51, while 100000 ms total shows as 01:40.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("00:51", text(mActivity, R.id.superplayer_tv_current));
        assertEquals("01:40", text(mActivity, R.id.superplayer_tv_duration));

        mActivity.findViewById(R.id.superplayer_iv_full_screen).performClick();
        assertEquals(SuperPlayerDef.PlayerMode.FULLSCREEN, mPlayer.getPlayerMode());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mActivity.getRequestedOrientation());
        View decor = mActivity.getWindow().getDecorView();
        // Only the FULLSCREEN bit is compared, so other system UI flags cannot affect the check.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        // In full screen the R.id.parent view sits directly under the window's content view; back
        // puts it inside the player again.
        assertEquals(mActivity.findViewById(android.R.id.content), mActivity.findViewById(R.id.parent).getParent());

        mActivity.onBackPressed();
        assertEquals(SuperPlayerDef.PlayerMode.WINDOW, mPlayer.getPlayerMode());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(mPlayer, mActivity.findViewById(R.id.parent).getParent());
        // The second back, now in window mode, finishes the activity.
        mActivity.onBackPressed();
        assertEquals(true, mActivity.isFinishing());
    }

    @Test
    public void castsTheLessonToTheTvAndControlsIt() {
        LocalDevice tv = addTv();
        Service av = tv.findService(ClingManager.AV_TRANSPORT_SERVICE);
        Service rc = tv.findService(ClingManager.RENDERING_CONTROL_SERVICE);
        openLesson();
        mPlayer.findViewById(R.id.superplayer_iv_full_screen).performClick();
        // From full screen the TV button opens the device list; the wait holds until its first row
        // is bound.
        mActivity.findViewById(R.id.superplayer_iv_tv).performClick();
        waitFor(() -> row(mActivity, R.id.recyclerview, 0) != null);
        View row = row(mActivity, R.id.recyclerview, 0);
        assertEquals("客厅电视", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.performClick();
        // Choosing the TV pauses local playback at once, before the casting status appears.
        assertEquals(SuperPlayerDef.PlayerState.PAUSE, mPlayer.getPlayerState());
        waitFor(() -> "正在投屏".equals(text(mActivity, R.id.tv_status)));
        // The fake TV's AVTransport state shows what the player sent: transport PLAYING, the
        // course URL, and metadata that contains the lesson title.
        assertEquals("PLAYING", av.getStateValue("TransportState"));
        assertEquals(courseUrl(), av.getStateValue("AVTransportURI"));
        assertEquals(true, av.getStateValue("AVTransportURIMetaData").contains("芭蕾基本功·把杆组合"));

        // iv_player switches the TV between paused and playing, and each click is followed by a
        // wait until the TV's state changes.
        mActivity.findViewById(R.id.iv_player).performClick();
        waitFor(() -> "PAUSED_PLAYBACK".equals(av.getStateValue("TransportState")));
        assertEquals("投屏已暂停", text(mActivity, R.id.tv_status));
        mActivity.findViewById(R.id.iv_player).performClick();
        waitFor(() -> "PLAYING".equals(av.getStateValue("TransportState")));
        mActivity.findViewById(R.id.iv_volume_subtraction).performClick();
        // One volume-down click must leave the TV's Volume state at 40.
        waitFor(() -> "40".equals(rc.getStateValue("Volume")));

        // 返回键退出投屏：电视停止，本机接着播放
        mActivity.onBackPressed();
        waitFor(() -> "STOPPED".equals(av.getStateValue("TransportState")));
        assertEquals(View.GONE, mActivity.findViewById(R.id.tv_player).getVisibility());
        assertEquals(SuperPlayerDef.PlayerState.PLAYING, mPlayer.getPlayerState());
    }

    @Test
    public void tvLeftTheNetworkShowsCastingError() {
        LocalDevice tv = addTv();
        openLesson();
        mPlayer.findViewById(R.id.superplayer_iv_full_screen).performClick();
        mActivity.findViewById(R.id.superplayer_iv_tv).performClick();
        waitFor(() -> row(mActivity, R.id.recyclerview, 0) != null);
        // The device is removed after it is listed but before it is picked, so the cast fails and
        // the TV's transport stays NO_MEDIA_PRESENT.
        mTv.getRegistry().removeDevice(tv);
        row(mActivity, R.id.recyclerview, 0).performClick();
        waitFor(() -> "投屏错误".equals(text(mActivity, R.id.tv_status)));
        assertEquals("NO_MEDIA_PRESENT", tv.findService(ClingManager.AV_TRANSPORT_SERVICE).getStateValue("TransportState"));
    }
}
