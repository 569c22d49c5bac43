/*
 * Drives SingleSuperPlayerView directly in a plain Activity, with a callback that logs each device
 * call into a list. A temporary file, given a 30-second duration through the metadata shadow, is
 * played, paused and resumed. The video and camera are then swapped, and a hand-built TV is
 * supplied as the device list and chosen. Back first leaves casting and resumes local play, and
 * only a second back reaches onClickSmallReturnBtn; the list fixes the exact order of device
 * calls.
 */
package com.tencent.liteav.demo.superplayer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.clinglibrary.entity.ClingDevice;
import com.raltarix.meiyu.clinglibrary.service.manager.ClingManager;

import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDN;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 单播放器和它的控制层：播放暂停、互换画面；投屏时本地画面换成摄像头，返回键先退出投屏
 */
@RunWith(RobolectricTestRunner.class)
public class SingleSuperPlayerViewTest extends AppTestBase {

    @Test
    public void controllerPlaysSwapsAndBackLeavesCastingFirst() throws Exception {
        addCameras();
        // The temporary file serves only as a data source path, and its duration comes from the
        // metadata shadow keyed by that path.
        File video = File.createTempFile("single", ".mp4");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SingleSuperPlayerView view = new SingleSuperPlayerView(activity);
        activity.setContentView(view);
        List<String> calls = new ArrayList<>();
        // Each callback appends a short tag, and play adds the device's friendly name, so a single
        // list assertion checks both which calls happened and their order.
        view.setPlayerViewCallback(new SingleSuperPlayerView.OnSuperPlayerViewCallback() {
            @Override public void onClickSmallReturnBtn() { calls.add("return"); }
            @Override public void setSearchDevice() { calls.add("search"); }
            @Override public void setPlayDevice(ClingDevice device) { calls.add("play " + device.getDevice().getDetails().getFriendlyName()); }
            @Override public void setResumeDevice() { calls.add("resume"); }
            @Override public void setPauseDevice() { calls.add("pause"); }
            @Override public void setStopDevice() { calls.add("stop"); }
            @Override public void setCancelSearchDevice() { calls.add("cancel"); }
        });
        view.play(video.getPath());
        waitFor(() -> view.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING);
        // The pause button toggles: the first click pauses and the second resumes.
        view.findViewById(R.id.superplayer_iv_pause).performClick();
        assertEquals(SuperPlayerDef.PlayerState.PAUSE, view.getPlayerState());
        view.findViewById(R.id.superplayer_iv_pause).performClick();
        assertEquals(SuperPlayerDef.PlayerState.PLAYING, view.getPlayerState());

        View videoView = view.findViewById(R.id.superplayer_cloud_video_view);
        View camera = view.findViewById(R.id.record_view);
        // The replace button moves the video into the small window and the camera into the big
        // one.
        view.findViewById(R.id.rl_small_window_replace).performClick();
        assertEquals(R.id.rl_small_window, ((View) videoView.getParent()).getId());
        assertEquals(R.id.rl_big_window, ((View) camera.getParent()).getId());

        // A device with only the AVTransport service, never added to a registry; it reaches the
        // view only through setDeviceList.
        LocalDevice tv = new LocalDevice(new DeviceIdentity(UDN.uniqueSystemIdentifier("tv")),
                ClingManager.DMR_DEVICE_TYPE, new DeviceDetails("书房电视"), new Service(ClingManager.AV_TRANSPORT_SERVICE));
        // The TV button triggers setSearchDevice, and the search result is then handed to the view
        // directly.
        view.findViewById(R.id.iv_tv).performClick();
        view.setDeviceList(Collections.singletonList(new ClingDevice(tv)));
        row(activity, R.id.recyclerview, 0).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_player).getVisibility());
        assertEquals(SuperPlayerDef.PlayerState.PAUSE, view.getPlayerState());
        // While casting, the camera stays in the big window where the swap put it.
        assertEquals(R.id.rl_big_window, ((View) camera.getParent()).getId());

        // Back during casting exits casting instead of returning: the TV panel hides, local play
        // resumes, and the callback receives cancel and then stop.
        view.findViewById(R.id.superplayer_iv_back).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.tv_player).getVisibility());
        assertEquals(SuperPlayerDef.PlayerState.PLAYING, view.getPlayerState());
        assertEquals(List.of("search", "play 书房电视", "cancel", "stop"), calls);
        // With casting over, back now reaches the return callback.
        view.findViewById(R.id.superplayer_iv_back).performClick();
        assertEquals("return", calls.get(calls.size() - 1));
        video.delete();
    }
}
