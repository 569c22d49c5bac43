package com.tencent.liteav.demo.superplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.meiyu.clinglibrary.entity.ClingDevice;
import com.raltarix.meiyu.clinglibrary.service.manager.ClingManager;
import com.raltarix.meiyu.clinglibrary.ui.TvControlImpl;

import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDN;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * 常规播放器：播放一个视频、暂停继续、播完重播；全屏后投屏到电视并控制电视
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NormalPlayerViewTest {

    private Activity mActivity;
    private NormalPlayerView mPlayerView;
    private final Host mHost = new Host();
    private File mVideo;
    private UpnpServiceImpl mTv;

    @Before
    public void setUp() throws Exception {
        mVideo = File.createTempFile("lesson", ".mp4");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(mVideo.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mPlayerView = new NormalPlayerView(mActivity);
        mActivity.setContentView(mPlayerView);
        mPlayerView.setPlayerViewCallback(mHost);
    }

    @After
    public void tearDown() {
        if (mTv != null) {
            mTv.shutdown();
        }
        mVideo.delete();
    }

    private void play() {
        SuperPlayerModel model = new SuperPlayerModel();
        model.title = "第一课 基本步伐";
        model.url = mVideo.getPath();
        mPlayerView.playWithModel(model);
        waitFor(() -> mPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING);
    }

    @Test
    public void playsPausesResumesAndReplays() {
        assertEquals(View.INVISIBLE, mPlayerView.findViewById(R.id.rl_control).getVisibility());
        play();
        assertEquals(View.VISIBLE, mPlayerView.findViewById(R.id.rl_control).getVisibility());
        assertEquals("第一课 基本步伐", text(R.id.superplayer_tv_title));
        assertEquals(1, mHost.startCount);
        assertEquals(View.GONE, mPlayerView.findViewById(R.id.superplayer_pb_live).getVisibility());

        advance(3500);
        assertEquals("00:03", text(R.id.superplayer_tv_current));
        assertEquals("00:10", text(R.id.superplayer_tv_duration));
        assertEquals(3, mHost.position);

        mPlayerView.findViewById(R.id.superplayer_iv_pause).performClick();
        assertEquals(SuperPlayerDef.PlayerState.PAUSE, mPlayerView.getPlayerState());
        advance(4000);
        assertEquals("00:03", text(R.id.superplayer_tv_current));

        mPlayerView.findViewById(R.id.superplayer_iv_pause).performClick();
        assertEquals(SuperPlayerDef.PlayerState.PLAYING, mPlayerView.getPlayerState());
        advance(8000);
        assertEquals(SuperPlayerDef.PlayerState.END, mPlayerView.getPlayerState());
        assertEquals(1, mHost.endCount);
        View replay = mPlayerView.findViewById(R.id.superplayer_iv_replay);
        assertEquals(View.VISIBLE, replay.getVisibility());

        replay.performClick();
        waitFor(() -> mPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING);
        advance(1500);
        assertEquals("00:01", text(R.id.superplayer_tv_current));
        assertEquals(View.GONE, replay.getVisibility());
    }

    @Test
    public void castsToTvFromFullScreen() {
        mTv = new UpnpServiceImpl();
        mTv.getRegistry().addDevice(new LocalDevice(new DeviceIdentity(UDN.uniqueSystemIdentifier("tv")),
                ClingManager.DMR_DEVICE_TYPE, new DeviceDetails("客厅电视"),
                new Service(ClingManager.AV_TRANSPORT_SERVICE), new Service(ClingManager.RENDERING_CONTROL_SERVICE)));
        mHost.control = new TvControlImpl(mActivity);
        mHost.control.setTvControlCallback(mHost);
        play();

        mPlayerView.findViewById(R.id.superplayer_iv_full_screen).performClick();
        assertEquals(SuperPlayerDef.PlayerMode.FULLSCREEN, mPlayerView.getPlayerMode());
        View tvButton = mActivity.findViewById(R.id.superplayer_iv_tv);
        assertEquals(View.VISIBLE, tvButton.getVisibility());
        tvButton.performClick();
        waitFor(() -> !mHost.devices.isEmpty());

        RecyclerView list = mActivity.findViewById(R.id.recyclerview);
        layout();
        View row = list.getChildAt(0);
        assertEquals("客厅电视", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.performClick();
        assertEquals(SuperPlayerDef.PlayerState.PAUSE, mPlayerView.getPlayerState());
        waitFor(() -> "正在投屏".equals(tvStatus()));
        Service av = mHost.selected.getDevice().findService(ClingManager.AV_TRANSPORT_SERVICE);
        assertEquals("PLAYING", av.getStateValue("TransportState"));
        assertEquals(mVideo.getPath(), av.getStateValue("AVTransportURI"));

        mActivity.findViewById(R.id.iv_player).performClick();
        waitFor(() -> "PAUSED_PLAYBACK".equals(av.getStateValue("TransportState")));
        assertEquals("投屏已暂停", tvStatus());
        mActivity.findViewById(R.id.iv_volume_add).performClick();
        Service rc = mHost.selected.getDevice().findService(ClingManager.RENDERING_CONTROL_SERVICE);
        waitFor(() -> "60".equals(rc.getStateValue("Volume")));

        mActivity.findViewById(R.id.tv_exit).performClick();
        waitFor(() -> "STOPPED".equals(av.getStateValue("TransportState")));
        assertEquals(SuperPlayerDef.PlayerState.PLAYING, mPlayerView.getPlayerState());
        assertEquals(View.GONE, mActivity.findViewById(R.id.tv_player).getVisibility());
    }

    private String tvStatus() {
        return ((TextView) mActivity.findViewById(R.id.tv_status)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private void layout() {
        View root = mActivity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1920, 1080);
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * 宿主页面：和投屏页面基类一样把播放器的投屏操作交给 TvControlImpl，把结果交回播放器
     */
    private class Host implements NormalPlayerView.OnSuperPlayerViewCallback, TvControlImpl.TvControlCallback {
        TvControlImpl control;
        ClingDevice selected;
        List<ClingDevice> devices = new ArrayList<>();
        int startCount;
        int endCount;
        int position;

        @Override public void onStartPlaying() { startCount++; }
        @Override public void onPlayEnd() { endCount++; }
        @Override public void onPlayError() { }
        @Override public void onCapPicture(String path) { }
        @Override public void onRequestPerm(String permission) { }
        @Override public void onCurPosition(int currentPosition) { position = currentPosition; }
        @Override public void onPlayModeChanged() { }
        @Override public void onClickSmallReturnBtn() { }
        @Override public void onFirstIFrameArrived() { }
        @Override public void setSearchDevice() { control.search(); }
        @Override public void setCancelSearchDevice() { control.cancelSearch(); }

        @Override
        public void setPlayDevice(ClingDevice clingDevice) {
            selected = clingDevice;
            ClingManager.getInstance().setSelectedDevice(clingDevice);
            control.play(mVideo.getPath(), "第一课 基本步伐");
        }

        @Override public void setResumeDevice() { control.resume(); }
        @Override public void setPauseDevice() { control.pause(); }
        @Override public void setStopDevice() { control.stop(); }
        @Override public void setChangeVolume(boolean add) { control.adjustVolume(add); }

        @Override public void searching() { }

        @Override
        public void onDeviceList(List<ClingDevice> clingDevices) {
            if (!clingDevices.isEmpty()) {
                devices = clingDevices;
                mPlayerView.setDeviceList(clingDevices);
            }
        }

        @Override public void playing() { mPlayerView.setPlayingUI(); }
        @Override public void pause() { mPlayerView.setPauseUI(); }
        @Override public void stop() { }
        @Override public void transporting() { mPlayerView.setConnectUI(); }

        @Override
        public void error(int code) {
            if (code == TvControlImpl.ERROR_PLAY) {
                mPlayerView.setErrorUI();
            }
        }
    }
}
