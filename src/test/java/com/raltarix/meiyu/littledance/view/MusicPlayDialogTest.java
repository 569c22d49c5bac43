/*
 * Exercises the music play dialog and MusicPlayService together. Given a material and a level in
 * its arguments, the dialog shows a title and, after a delay, sends the service a play intent; its
 * play button then sends pause, and ApplicationImpl sends stop. Robolectric does not run services
 * by itself, so each captured intent is fed by hand into one ServiceController. The service's
 * static isPlaying and getCurResId are checked between steps, and at the end a broadcast play
 * command must be ignored and destroying the service must remove its notification.
 */
package com.raltarix.meiyu.littledance.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.media.MusicPlayService;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayDialogTest {

    @Test
    public void playsTheMaterialThroughTheServiceAndPausesIt() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File music = new File(activity.getFilesDir(), "little-star.mp3");
        // A tiny file so the path exists; the assertions only compare its path.
        Files.write(music.toPath(), new byte[]{(byte) 0xFF, (byte) 0xFB, 0x50, 0x00});
        // Parsed from JSON so fields are set by their serialized names: res_id 5 later appears as
        // the resId extra and full_path as the url extra.
        MaterialInfo info = new Gson().fromJson("{\"res_id\":5,\"origin_name\":\"小星星\",\"type_name\":\"一级\","
                + "\"duration\":120,\"full_path\":\"" + music.getPath() + "\"}", MaterialInfo.class);
        MusicPlayDialog dialog = new MusicPlayDialog();
        Bundle args = new Bundle();
        args.putString("level", "一级");
        args.putSerializable("materialInfo", info);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "musicPlay");
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = dialog.getView().findViewById(R.id.tv_title);
        // The title joins the level argument and the material's origin_name with ": ".
        assertEquals("一级: 小星星", title.getText().toString());

        // playback is asked for half a second after the panel opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // getNextStartedService removes the intent from the queue, so each later call sees only
        // intents sent after this one.
        Intent play = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(MusicPlayService.MUSIC_PLAY, play.getIntExtra("type", 0));
        assertEquals(music.getPath(), play.getStringExtra("url"));
        assertEquals(5, play.getIntExtra("resId", 0));

        // startCommand with flags 0 and start id 1. Later commands reuse this instance with ids 2
        // and 3, so its state carries across them.
        ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class, play).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicPlayService.isPlaying());
        assertEquals(5, MusicPlayService.getCurResId());

        // While the service reports playing, clicking the same button asks for pause.
        dialog.getView().findViewById(R.id.iv_paly).performClick();
        Intent pause = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(MusicPlayService.MUSIC_PAUSE, pause.getIntExtra("type", 0));

        // leaving the screen stops a paused track for good, and the notification goes with the service
        service.withIntent(pause).startCommand(0, 2);
        ApplicationImpl.stopAudioMaterialPlay(activity);
        Intent stop = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(MusicPlayService.MUSIC_STOP, stop.getIntExtra("type", 0));
        service.withIntent(stop).startCommand(0, 3);
        // A play command sent on the zxwMusicControler action after the stop must leave playback
        // off.
        activity.sendBroadcast(new Intent("zxwMusicControler").putExtra("command", "play"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicPlayService.isPlaying());
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // One notification remains while the stopped service is alive, and destroy takes it away.
        assertEquals(1, shadowOf(notifications).size());
        service.destroy();
        assertEquals(0, shadowOf(notifications).size());
    }
}
