package com.raltarix.meiyu.littledance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.raltarix.meiyu.littledance.media.VideoInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cut, transcode and probe as the media jobs call them; kept on the default config (one loader of the native library). */
@RunWith(RobolectricTestRunner.class)
public class FFmpegCmdTest {

    @Test
    public void cutTranscodesThePickedRangeAndProbesIt() throws Exception {
        File dir = Files.createTempDirectory("ffmpeg").toFile();
        File src = new File(dir, "dance.mp4");
        // a 3 s recording with a key frame every 5 frames, as a phone camera makes them
        assertEquals(0, FFmpegCmd.run(new String[]{"ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=3",
                "-c:v", "libx264", "-g", "5", "-bf", "0", "-pix_fmt", "yuv420p", src.getPath()}));
        VideoInfo info = FFmpegCmd.getVideoInfo(src.getPath());
        assertEquals("h264", info.videoCodec);
        assertEquals(320, info.width);
        assertEquals(240, info.height);
        assertEquals(25, info.fps);
        assertEquals(3000, info.duration, 100);

        File out = new File(dir, "clip.mp4");
        assertEquals(0, FFmpegCmd.cut(src.getPath(), out.getPath(), 1, 1, (progress, remaining) -> { }));
        FFmpegCmd.ffmpeg_exit();
        VideoInfo clip = FFmpegCmd.getVideoInfo(out.getPath());
        assertEquals(1000, clip.duration, 150);
        assertTrue(clip.fps <= 20);
        assertEquals(320, clip.width);

        // the moov atom is moved to the front of a copy
        File fast = new File(dir, "fast.mp4");
        assertEquals(0, FFmpegCmd.aheadMp4Moov(out.getPath(), fast.getPath()));
        assertEquals(clip.duration, FFmpegCmd.getVideoInfo(fast.getPath()).duration, 50);

        // a missing source: the command fails and the probe gives an empty info
        File missing = new File(dir, "none.mp4");
        assertNotEquals(0, FFmpegCmd.cut(missing.getPath(), new File(dir, "x.mp4").getPath(), 0, 1, null));
        assertEquals(0, FFmpegCmd.getVideoInfo(missing.getPath()).width);
    }
}
