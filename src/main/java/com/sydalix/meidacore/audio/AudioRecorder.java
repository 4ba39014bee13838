package com.sydalix.meidacore.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.sydalix.common.AppConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone (44.1 kHz, mono, 16-bit PCM) on a worker thread into
 * record.pcm in the private test folder, from startAudio until stopAudio.
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private volatile boolean mWorking = false;
    private Thread mThread;

    public boolean isWorking() {
        return mWorking;
    }

    public void startAudio() {
        if (mWorking) {
            return;
        }
        mWorking = true;
        mThread = new Thread(this::record, TAG);
        mThread.start();
    }

    public void stopAudio() {
        mWorking = false;
        if (mThread != null) {
            try {
                mThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
    }

    private void record() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        if (bufferSize <= 0) {
            bufferSize = SAMPLE_RATE * 2 / 10;
        }
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        } catch (IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "can not open the microphone " + e);
            mWorking = false;
            return;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            mWorking = false;
            return;
        }
        File dir = new File(AppConstant.ROOT_DIR_QOOCAM_TEST_PRIVATE);
        dir.mkdirs();
        byte[] buffer = new byte[bufferSize];
        try (FileOutputStream out = new FileOutputStream(new File(dir, "record.pcm"))) {
            record.startRecording();
            while (mWorking) {
                int read = record.read(buffer, 0, buffer.length);
                if (read > 0) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException | IllegalStateException e) {
            Log.e(TAG, "recording failed " + e);
        } finally {
            try {
                record.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop " + e);
            }
            record.release();
            mWorking = false;
        }
    }
}
