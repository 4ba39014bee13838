/*
 * Test screen that decodes a video onto a SurfaceView. The path comes from the video_path extra or
 * a built-in default. Start builds a VideoTrackDecoder bound to the view's surface, and each Play
 * press calls decodeFrame on it. setupMediaPlayer builds a KdMediaPlayer for the same path and
 * maps its progress callbacks onto the seek bar.
 */
package com.sydalix.qoocam.view.activity.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.ffmpeg.KdMediaPlayer;
import com.sydalix.qoocam.module.test.ModuleTest;
import com.sydalix.qoocam.module.transform.VideoTrackDecoder;
import com.sydalix.qoocam.module.util.LogU;

public class TestPlayerActivity extends Activity {

    /**
     * Default source, replaced in onCreate when the video_path extra is present.
     */
    String videoPath = "/sdcard/Kandao/QooCam/Download/QOOCAM-00181/Q360_20181130_185801_000000.MOV";

    KdMediaPlayer mediaPlayer;
    private SeekBar mSeekbar = null;
    VideoTrackDecoder decoder = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_player);

        String data = getIntent().getStringExtra("video_path");
        if (data != null) {
            videoPath = data;
        }

        final SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        final Button btnStart = (Button) findViewById(R.id.btn_start);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press builds a new decoder on the current surface and replaces the previous
                // reference.
                decoder = new ModuleTest().testVideoTrackDecoder(videoPath, surfaceView.getHolder().getSurface());
            }
        });
        Button btnPlay = (Button) findViewById(R.id.btn_play);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // decoder is set only by the Start button, so pressing Play first does
                // nothing.
                if (decoder != null) {
                    decoder.decodeFrame();
                }
            }
        });
        mSeekbar = (SeekBar) findViewById(R.id.seekBar);
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBar.getProgress();
            }
        });
    }

    /**
     * Sets the data source before registering the listener; the listener reads mediaPlayer and
     * mSeekbar from the activity's fields.
     */
    private void setupMediaPlayer() {
        mediaPlayer = new KdMediaPlayer();
        mediaPlayer.setDataSource(videoPath);
        mediaPlayer.setMediaPlayerListener(new KdMediaPlayer.IMediaPlayerListener() {
            @Override
            public void onPrepare(KdMediaPlayer player) {

            }

            @Override
            public void onPlayPrepare(KdMediaPlayer player) {

            }

            @Override
            public void onProgress(long currentPosition) {
                LogU.d("currentPosition " + currentPosition);
                // Converts the position to a whole percent of the duration; for example, 4500 of
                // 9000 gives 50. Multiplying by 1.0 forces double division so the ratio is not
                // truncated to 0, and the cast drops the fraction.
                int progress = (int) (100 * (currentPosition * 1.0 / mediaPlayer.getDuration()));
                mSeekbar.setProgress(progress);
            }

            @Override
            public void onComplete(KdMediaPlayer player) {

            }

            @Override
            public void onFinished(KdMediaPlayer player) {

            }

            @Override
            public void onError(int code, String msg) {
                // Errors are only logged, with their code and message.
                LogU.d("code " + code + " msg " + msg);
            }

            @Override
            public void onSeekComplete() {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
