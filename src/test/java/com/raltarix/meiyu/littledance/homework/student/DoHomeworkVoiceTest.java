/*
 * Checks that the media menu refuses a file named .mp4 whose bytes are not a video, and that a
 * recorded voice file can then be added and played back in the browser. The local menu helper can
 * open the menu from the add tile or reuse an open one. That shows the menu stays open after a
 * refused file. The voice file is registered with ShadowMediaPlayer so its playback can be
 * checked.
 */
package com.raltarix.meiyu.littledance.homework.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.HmwkBrowserActivity;
import com.raltarix.meiyu.littledance.media.AudioPlayer;
import com.raltarix.meiyu.littledance.media.AudioRecordActivity;
import com.raltarix.meiyu.littledance.view.MediaSelectDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DoHomeworkVoiceTest extends AppTestBase {

    /** Taps a row of the media menu (opened from the add tile); returns what it started for result. */
    private static Intent menu(DoHomeworkActivity activity, int position, boolean open) {
        if (open) {
            row(activity, R.id.rv_medialist, 0).performClick();
        }
        // A one-element array lets the lambda store the dialog it finds, since the lambda can
        // capture only effectively final locals.
        MediaSelectDialog[] dialog = new MediaSelectDialog[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MediaSelectDialog && f.getView() != null) dialog[0] = (MediaSelectDialog) f;
            }
            return dialog[0] != null;
        });
        ((ListView) dialog[0].getView().findViewById(R.id.list_view)).performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void refusesANonMp4VideoAndPlaysBackTheRecordedVoice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File fake = new File(dir, "dance.mp4");
        // The name ends in .mp4 but the bytes are plain text, so the refusal must come from
        // checking content, not the extension.
        Files.write(fake.toPath(), "not a movie".getBytes());
        File voice = new File(dir, "voice.mp3");
        Files.write(voice.toPath(), new byte[]{(byte) 0xFF, (byte) 0xFB, 0x50, 0x00});
        // The shadow player plays only paths that have registered media info. Here it has a 5000
        // ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        StuHomeworkListActivity list = studentHomeworkList();
        row(list, R.id.recycler_view, 0).findViewById(R.id.tv_do_hmwk).performClick();
        DoHomeworkActivity doHmwk = next(list, DoHomeworkActivity.class);
        RecyclerView media = doHmwk.findViewById(R.id.rv_medialist);

        Intent pick = menu(doHmwk, 1, true);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(doHmwk).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(fake)));
        assertEquals("请选择MP4格式的视频文件", ShadowToast.getTextOfLatestToast());
        // Only the add tile remains, so nothing from the refused file was added.
        assertEquals(1, media.getAdapter().getItemCount());

        // the menu stays open after a refused file
        Intent record = menu(doHmwk, 4, false);
        assertEquals(AudioRecordActivity.class.getName(), record.getComponent().getClassName());
        shadowOf(doHmwk).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("mp3FilePath", voice.getPath()));
        // Two items means the recording plus the add tile. Added media goes before the tile, so
        // row 0 is now the recording.
        waitFor(() -> media.getAdapter().getItemCount() == 2);

        row(doHmwk, R.id.rv_medialist, 0).performClick();
        HmwkBrowserActivity browser = next(doHmwk, HmwkBrowserActivity.class);
        View play = row(browser, R.id.recycler_view, 0).findViewById(R.id.iv_play);
        play.performClick();
        // The play button's tag holds the row's AudioPlayer. While playing, that player reports
        // the picked path and the button is hidden.
        AudioPlayer player = (AudioPlayer) play.getTag();
        assertTrue(player.isPlaying());
        assertEquals(voice.getPath(), player.getPath());
        assertEquals(View.GONE, play.getVisibility());
    }
}
