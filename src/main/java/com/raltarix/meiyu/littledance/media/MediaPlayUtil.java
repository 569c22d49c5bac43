package com.raltarix.meiyu.littledance.media;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

/**
 * Reads facts of a local media file.
 */
public class MediaPlayUtil {

    /**
     * @return the duration of the audio or video file in milliseconds, 0 when it can't be read
     */
    public static long getDuration(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
