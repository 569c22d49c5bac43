/*
 * Exercises the contest page opened for contest 1. openContest checks the title, organiser, date
 * range and a two-item list against the contests row, then starts the live stream and waits until
 * the player reports PLAYING. The sharing test taps QQ friends and expects a toast starting with
 * 分享出错了：. The cast test runs its own Cling service as a local renderer that offers AVTransport and
 * RenderingControl. It picks that device from the list in full screen and follows play, pause,
 * volume and stop through the renderer's state variables. The renderer is shut down in finally, so
 * a failing step does not leave it running.
 */
package com.raltarix.meiyu.littledance.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.meiyu.clinglibrary.service.manager.ClingManager;
import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.tencent.liteav.demo.superplayer.NormalPlayerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;

import java.util.Map;

import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDN;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActiveActivityTest extends AppTestBase {

    /** The contest page as the banner opens it: details, the live stream, sharing. */
    private ActiveActivity openContest() {
        signIn(1005);
        // The page reads the contest id as an int extra named id.
        Bundle b = new Bundle();
        b.putInt("id", 1);
        ActiveActivity active = start(ActiveActivity.class, new Intent().putExtras(b));
        Map<String, Object> contest = row("contests", 1);
        // The details load after the page opens, so the title matching the row's name marks the
        // point from which the other fields are checked.
        waitFor(() -> contest.get("name").equals(text(active, R.id.tv_title)));
        assertEquals("直播进行中，敬请观看", text(active, R.id.tv_hint));
        assertEquals("主办单位:" + contest.get("company"), text(active, R.id.tv_main));
        // The date line joins start_time and end_time with " ~ " after the 活动日期: label.
        assertEquals(String.format("活动日期:%s ~ %s", contest.get("start_time"), contest.get("end_time")),
                text(active, R.id.tv_date));
        assertEquals(View.VISIBLE, active.findViewById(R.id.img_play).getVisibility());
        // The decor view is laid out before the list is inspected.
        layout(active.getWindow().getDecorView());
        assertEquals(2, ((RecyclerView) active.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // Tapping play hides the not-started panel and shows the player in its place.
        active.findViewById(R.id.img_play).performClick();
        NormalPlayerView player = active.findViewById(R.id.super_player_view);
        assertEquals(View.GONE, active.findViewById(R.id.rl_live_not_start).getVisibility());
        assertEquals(View.VISIBLE, player.getVisibility());
        // The player reaches PLAYING only after the stream opens, so the test waits instead of
        // asserting at once.
        waitFor(() -> player.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING);
        return active;
    }

    @Test
    public void contestShowsDetailsPlaysLiveAndShares() {
        ActiveActivity active = openContest();
        active.findViewById(R.id.img_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_qq_friends).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("分享出错了："));
    }

    @Test
    public void contestStreamIsCastToTheTv() {
        // A second Cling service in the same process plays the television, and its registry
        // announces the device.
        UpnpServiceImpl tv = new UpnpServiceImpl();
        try {
            // The device carries the renderer type and the two services the cast controls use. Its
            // friendly name is what the device list shows.
            tv.getRegistry().addDevice(new LocalDevice(new DeviceIdentity(UDN.uniqueSystemIdentifier("tv")),
                    ClingManager.DMR_DEVICE_TYPE, new DeviceDetails("客厅电视"),
                    new Service(ClingManager.AV_TRANSPORT_SERVICE), new Service(ClingManager.RENDERING_CONTROL_SERVICE)));
            ActiveActivity active = openContest();
            NormalPlayerView player = active.findViewById(R.id.super_player_view);
            // The TV button sits among the full-screen controls, so full screen is entered first.
            player.findViewById(R.id.superplayer_iv_full_screen).performClick();
            active.findViewById(R.id.superplayer_iv_tv).performClick();
            RecyclerView devices = active.findViewById(R.id.recyclerview);
            // Discovery takes time, so the list is laid out and re-read until a first row exists.
            // waitFor then returns that row.
            View row = waitFor(() -> {
                layout(active.getWindow().getDecorView());
                return devices.getChildCount() > 0 ? devices.getChildAt(0) : null;
            });
            assertEquals("客厅电视", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
            row.performClick();
            // The selected device's AVTransport service exposes the state variables that the test
            // polls for TransportState and AVTransportURI.
            Service av = ClingManager.getInstance().getSelectedDevice().getDevice().findService(ClingManager.AV_TRANSPORT_SERVICE);
            waitFor(() -> "PLAYING".equals(av.getStateValue("TransportState")));
            // The URI sent to the TV must be the contest's live_url.
            assertEquals(row("contests", 1).get("live_url"), av.getStateValue("AVTransportURI"));
            // The status text changes to 正在投屏 only after the TV has started playing.
            waitFor(() -> "正在投屏".equals(text(active, R.id.tv_status)));

            // iv_player toggles the TV between paused and playing.
            active.findViewById(R.id.iv_player).performClick();
            waitFor(() -> "PAUSED_PLAYBACK".equals(av.getStateValue("TransportState")));
            active.findViewById(R.id.iv_player).performClick();
            waitFor(() -> "PLAYING".equals(av.getStateValue("TransportState")));
            active.findViewById(R.id.iv_volume_add).performClick();
            Service rc = ClingManager.getInstance().getSelectedDevice().getDevice().findService(ClingManager.RENDERING_CONTROL_SERVICE);
            // One press of volume-up must bring the renderer's Volume to 60.
            waitFor(() -> "60".equals(rc.getStateValue("Volume")));
            // Exiting the cast stops the TV's transport.
            active.findViewById(R.id.tv_exit).performClick();
            waitFor(() -> "STOPPED".equals(av.getStateValue("TransportState")));
        } finally {
            // Shutting down in finally releases the renderer even when an assertion fails.
            tv.shutdown();
        }
    }
}
