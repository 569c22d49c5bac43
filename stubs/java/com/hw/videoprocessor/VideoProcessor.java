// Stand-in for the hardware video transcoder: the work is done by Debian's ffmpeg program (H.264/AAC MP4 out).
package com.hw.videoprocessor;

import android.content.Context;

import com.hw.videoprocessor.util.VideoProgressListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoProcessor {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static Process sRunning;

    public static Processor processor(Context context) {
        // The context is ignored because the transcoding here needs only the ffmpeg program, not
        // the platform codecs the library uses.
        return new Processor();
    }

    public static class Processor {
        private String mInput;
        private String mOutput;
        private int mOutWidth;
        private int mOutHeight;
        private int mStartTimeMs;
        private int mEndTimeMs;
        private int mBitrate;
        private int mFrameRate;
        private int mIFrameInterval;
        private VideoProgressListener mListener;

        public Processor input(String input) {
            mInput = input;
            return this;
        }

        public Processor output(String output) {
            mOutput = output;
            return this;
        }

        public Processor outWidth(int width) {
            mOutWidth = width;
            return this;
        }

        public Processor outHeight(int height) {
            mOutHeight = height;
            return this;
        }

        public Processor startTimeMs(int startTimeMs) {
            mStartTimeMs = startTimeMs;
            return this;
        }

        public Processor endTimeMs(int endTimeMs) {
            mEndTimeMs = endTimeMs;
            return this;
        }

        public Processor bitrate(int bitrate) {
            mBitrate = bitrate;
            return this;
        }

        public Processor frameRate(int frameRate) {
            mFrameRate = frameRate;
            return this;
        }

        public Processor iFrameInterval(int seconds) {
            mIFrameInterval = seconds;
            return this;
        }

        public Processor progressListener(VideoProgressListener listener) {
            mListener = listener;
            return this;
        }

        /** Runs to the end on the calling thread; throws when ffmpeg fails or exit() stopped it. */
        public void process() throws Exception {
            List<String> cmd = new ArrayList<>();
            cmd.add("ffmpeg");
            cmd.add("-y");
            cmd.add("-nostdin");
            if (mStartTimeMs > 0) {
                cmd.add("-ss");
                cmd.add(seconds(mStartTimeMs));
            }
            boolean cut = mEndTimeMs > mStartTimeMs;
            if (cut) {
                cmd.add("-to");
                cmd.add(seconds(mEndTimeMs));
            }
            cmd.add("-i");
            cmd.add(mInput);
            if (mOutWidth > 0 && mOutHeight > 0) {
                cmd.add("-vf");
                cmd.add("scale=" + mOutWidth + ":" + mOutHeight);
            }
            cmd.add("-c:v");
            cmd.add("libx264");
            cmd.add("-pix_fmt");
            cmd.add("yuv420p");
            if (mBitrate > 0) {
                cmd.add("-b:v");
                cmd.add(String.valueOf(mBitrate));
            }
            if (mFrameRate > 0) {
                cmd.add("-r");
                cmd.add(String.valueOf(mFrameRate));
            }
            if (mIFrameInterval > 0) {
                cmd.add("-force_key_frames");
                cmd.add("expr:gte(t,n_forced*" + mIFrameInterval + ")");
            }
            cmd.add("-c:a");
            cmd.add("aac");
            cmd.add("-progress");
            cmd.add("pipe:1");
            cmd.add("-nostats");
            cmd.add(mOutput);

            // This needs an ffmpeg executable on the search path. Without one,
            // ProcessBuilder.start() throws an IOException before any progress is reported.
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            synchronized (VideoProcessor.class) {
                sRunning = process;
            }
            long totalUs = cut ? (mEndTimeMs - mStartTimeMs) * 1000L : 0;
            String lastMessage = "";
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher m = DURATION.matcher(line);
                    if (totalUs == 0 && m.find()) {
                        long inputUs = (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                                + Double.parseDouble(m.group(3))) * 1000000);
                        totalUs = Math.max(0, inputUs - mStartTimeMs * 1000L);
                    } else if (line.startsWith("out_time_us=")) {
                        if (totalUs > 0 && mListener != null) {
                            try {
                                long doneUs = Long.parseLong(line.substring("out_time_us=".length()));
                                mListener.onProgress(Math.max(0f, Math.min(1f, (float) doneUs / totalUs)));
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    } else if (!line.contains("=")) {
                        lastMessage = line;
                    }
                }
            } finally {
                synchronized (VideoProcessor.class) {
                    if (sRunning == process) {
                        sRunning = null;
                    }
                }
            }
            int code = process.waitFor();
            if (code != 0) {
                throw new IOException("ffmpeg 退出码 " + code + ": " + lastMessage);
            }
            if (mListener != null) {
                mListener.onProgress(1f);
            }
        }

        /** Stops the transcoding that is running, if any. */
        public void exit() {
            synchronized (VideoProcessor.class) {
                if (sRunning != null) {
                    sRunning.destroy();
                }
            }
        }

        private static String seconds(int ms) {
            return String.format(Locale.US, "%.3f", ms / 1000f);
        }
    }
}
