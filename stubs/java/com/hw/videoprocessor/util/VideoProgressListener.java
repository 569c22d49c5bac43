// Stand-in for the video transcoder's progress listener (fraction 0..1).
package com.hw.videoprocessor.util;

public interface VideoProgressListener {
    void onProgress(float progress);
}
