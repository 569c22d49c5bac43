/*
 * Wraps a single MediaPlayer that plays one local path or http URL at a time and reports to a
 * PlayCallback. startPlay resets the player, prepares it synchronously and starts it, while a
 * Handler-posted runnable polls the position every 500 ms and reports whole seconds. pause and
 * stop remove that polling. mPath tracks the current source and becomes null on failure or stop,
 * and release must be the last call because it nulls the player.
 */
package com.raltarix.meiyu.littledance.media;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.raltarix.meiyu.littledance.utils.Utils;

import java.util.HashMap;

public class AudioPlayer {

    private MediaPlayer mediaPlayer = new MediaPlayer();
    private String mPath = null;
    private PlayCallback mPlayCb = null;
    /**
     * The no-argument constructor binds to the looper of the constructing thread, so progress
     * callbacks run on that thread and it needs a looper.
     */
    private Handler mHandler = new Handler();

    public AudioPlayer() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mPlayCb != null) {
                    mPlayCb.onCompletion(mPath);
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false tells MediaPlayer the error was not handled, so it then calls
                // the completion listener and onCompletion fires with the current path.
                return false;
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mPlayCb != null) {
                    mPlayCb.OnPrepared();
                }
            }
        });
    }

    public void startPlay(String path) {
        stop();
        // a paused or completed player must be reset before a new data source is set
        mediaPlayer.reset();
        mPath = path;
        initMediaPlayer(path);
        // initMediaPlayer clears mPath when preparing fails, and that is what keeps playback from
        // starting here.
        if (mPath == null) {
            return;
        }
        mediaPlayer.start();
        mHandler.post(runnable);
    }

    public void pause() {
        mediaPlayer.pause();
        mHandler.removeCallbacks(runnable);
    }

    public void play() {
        mediaPlayer.start();
        mHandler.post(runnable);
    }

    public void stop() {
        // Only a playing player is stopped and reset; a paused one keeps its source and mPath.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mPath = null;
        }
        mHandler.removeCallbacks(runnable);
    }

    public void release() {
        stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    public String getPath() {
        return mPath;
    }

    public boolean isPlaying() {
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }

    private void initMediaPlayer(String path) {
        try {
            // A null path throws here and goes through the same catch as any other failure: reset,
            // clear mPath, call onError.
            if (path.startsWith("http")) {
                Uri uri = Uri.parse(path);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Referer", "http://www.audio-host.example/");
                mediaPlayer.setDataSource(Utils.getContext(), uri, headers);
                mediaPlayer.prepare();
            } else {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.reset();
            mPath = null;
            if (mPlayCb != null) {
                mPlayCb.onError();
            }
        }

    }

    public void setPlayCallback(PlayCallback cb) {
        mPlayCb = cb;
    }

    private Runnable runnable  = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying() && mPlayCb != null) {
                // Integer division truncates to seconds, so 2750 ms of 61400 ms reports 2 and 61.
                mPlayCb.onProgress(mediaPlayer.getCurrentPosition()/1000, mediaPlayer.getDuration()/1000);
            }
            // Reposts itself whatever the player state, so the loop runs until pause or stop calls
            // removeCallbacks.
            mHandler.postDelayed(runnable, 500l);
        }
    };


    public interface PlayCallback {
        void OnPrepared();
        void onCompletion(String path);
        void onProgress(long current, long total);
        void onError();
    }
}
