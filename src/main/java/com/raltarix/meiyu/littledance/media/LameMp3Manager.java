/*
 * Records the microphone on a background thread and streams it through the LAME encoder into an
 * MP3 file, publishing the loudness of each block it reads. startRecorder starts a thread running
 * record, and stopRecorder clears the shared volatile flag and joins that thread so the encoder's
 * last frames reach the file before it returns. record also clears the flag when it ends on an
 * error, so a later startRecorder can begin again. Both public start and stop methods synchronize
 * on the single enum constant.
 */
package com.raltarix.meiyu.littledance.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone (44.1 kHz mono, 16 bit) on its own thread and encodes it to an MP3 file
 * as it goes. getVolume gives the loudness of the latest block, 0..about 90 (dB).
 */
public enum LameMp3Manager {
    instance;

    private static final String TAG = "LameMp3Manager";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64;

    /**
     * Written by start and stop and by the recording thread's finally block; volatile so the read
     * loop sees the change.
     */
    private volatile boolean mRecording;
    /**
     * Written by the recording thread after each block and read by getVolume from other threads.
     */
    private volatile int mVolume;
    private Thread mThread;

    public synchronized void startRecorder(String mp3Path) {
        // A second start while recording is ignored, even with a different path.
        if (mRecording) {
            return;
        }
        mRecording = true;
        mThread = new Thread(() -> record(mp3Path), TAG);
        mThread.start();
    }

    /**
     * Returns once the file is complete.
     */
    public synchronized void stopRecorder() {
        // The read loop checks this flag once per block, so the thread stops after the current
        // read and then flushes the encoder.
        mRecording = false;
        if (mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                // The flag is already false, so the worker still ends on its own even though this
                // wait was cut short.
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
        mVolume = 0;
    }

    public int getVolume() {
        return mVolume;
    }

    private void record(String mp3Path) {
        // The floor is 44100 / 5 = 8820 bytes, i.e. 4410 samples or 100 ms. It also replaces a
        // negative error code from getMinBufferSize.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        AudioRecord recorder = null;
        // Input format matches the AudioRecord settings: 44100 Hz, 16 bit, 1 channel, signed,
        // little-endian.
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        File file = new File(mp3Path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            recorder.startRecording();
            byte[] pcm = new byte[bufferSize];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            int chunk = encoder.getPCMBufferSize();
            while (mRecording) {
                int read = recorder.read(pcm, 0, pcm.length);
                // Zero or negative reads (AudioRecord error codes) are skipped and the read is
                // retried while the flag stays set.
                if (read <= 0) {
                    continue;
                }
                mVolume = volumeOf(pcm, read);
                // Splits the block into encoder-sized pieces; with a chunk of 4096 and 8820 bytes
                // read, the calls take 4096, 4096 and 628 bytes.
                for (int off = 0; off < read; off += chunk) {
                    int n = encoder.encodeBuffer(pcm, off, Math.min(chunk, read - off), mp3);
                    out.write(mp3, 0, n);
                }
            }
            // Writes the frames the encoder still holds; reached only when the loop ends normally,
            // before the stream closes.
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "recording failed", e);
        } finally {
            if (recorder != null) {
                if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    recorder.stop();
                }
                recorder.release();
            }
            encoder.close();
            // Lets a failed recording be restarted without calling stopRecorder first.
            mRecording = false;
        }
    }

    /**
     * Loudness of little-endian 16 bit samples in dB over one unit.
     */
    private static int volumeOf(byte[] pcm, int length) {
        double sum = 0;
        int samples = length / 2;
        for (int i = 0; i < samples; i++) {
            // Low byte masked to unsigned, high byte keeps its sign: bytes 0x00, 0x80 give -32768.
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += s * s;
        }
        // Mean square in dB: samples all at 1000 give 10 * log10(1e6) = 60; full scale 32767 gives
        // about 90; silence gives 0.
        return samples == 0 || sum == 0 ? 0 : (int) (10 * Math.log10(sum / samples));
    }
}
