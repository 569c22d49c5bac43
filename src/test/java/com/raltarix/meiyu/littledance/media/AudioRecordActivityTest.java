/*
 * Records a short clip with AudioRecordActivity and checks what it returns. A second tap on the
 * record button stops recording, finishes the activity with RESULT_OK and puts the file path in
 * the mp3FilePath extra. The file's first two bytes must carry an MPEG frame sync.
 */
package com.raltarix.meiyu.littledance.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.raltarix.meiyu.littledance.R;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordActivityTest {

    @Test
    public void recordsAnMp3AndReturnsItsPath() throws Exception {
        AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        Button record = activity.findViewById(R.id.btn_record);
        // The first tap starts recording and relabels the button 停止录音.
        record.performClick();
        assertEquals("停止录音", record.getText().toString());
        // The short pause lets some audio be captured before stopping, so the file has at least
        // one frame.
        Thread.sleep(300);
        record.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        File mp3 = new File(data.getStringExtra("mp3FilePath"));
        assertTrue(mp3.getName().endsWith(".mp3"));
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(mp3)) {
            // read must return both bytes. A file shorter than two bytes fails here.
            assertEquals(2, in.read(head));
        }
        // an MPEG audio frame starts with 11 set sync bits
        assertEquals(0xFF, head[0] & 0xFF);
        // Only the top three bits of the second byte belong to the sync, so the rest are masked
        // off.
        assertEquals(0xE0, head[1] & 0xE0);
    }
}
