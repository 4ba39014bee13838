/*
 * Test screen that plays one local video into a SurfaceView through an IMediaPlayer backed by
 * KdPlayer. onCreate creates the player first, then the surface callback stores the Surface once
 * it exists. The start button gives the player the fixed path and that stored surface, then
 * prepares it asynchronously. The play button toggles between start and pause based on isPlaying.
 * The expected order is: surface created, then start pressed, then play pressed.
 */
package com.sydalix.qoocam.ui.view.activity.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.SeekBar;

import com.sydalix.common.AppConstant;
import com.sydalix.common.util.LogU;
import com.sydalix.media.IMediaPlayer;
import com.sydalix.meidacore.decoder.VideoTrackDecoder;
import com.sydalix.meidacore.player.KdPlayer;
import com.sydalix.qoocam.R;
import com.sydalix.xeme.sbc.preview.Preview;

import java.io.IOException;

public class TestPlayerActivity extends Activity {

    /**
     * Fixed file under the private download root; the start button loads this path on every press.
     */
    String videoPath = AppConstant.ROOT_DIR_QOOCAM_DOWNLOAD_PRIVATE + "/QS447135603/Proxy/Q360_20190102_013304_000000.MP4";
    IMediaPlayer playBack;
    private SeekBar mSeekbar = null;

    VideoTrackDecoder decoder = null;
    Preview preview = new Preview();

    /**
     * Set only in surfaceCreated and read by the start button, so it is null until the
     * SurfaceView's surface has been created.
     */
    Surface mSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_player);

        setupMediaPlayer();

        SurfaceView texturePreview = (SurfaceView) findViewById(R.id.surfaceView);

        SurfaceHolder surfaceHolder = texturePreview.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogU.d(" holder " + holder);

                mSurface = holder.getSurface();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogU.d(" width " + width + " height " + height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogU.d(" holder " + holder);
            }
        });

        Button      btnStart = findViewById(R.id.btn_start);
        btnStart.setOnClickListener(v -> {
            // A setDataSource failure is only logged, and setSurface and prepareAsync still run
            // after it.
            try {
                playBack.setDataSource(videoPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            playBack.setSurface(mSurface);
            // prepareAsync returns at once; starting playback is left to the separate play button.
            playBack.prepareAsync();
        });

        Button      btnPlay = findViewById(R.id.btn_play);
        btnPlay.setOnClickListener(v -> {
            if(playBack == null){
                return;
            }
            // One button serves both actions: it starts when not playing and pauses otherwise.
            if(!playBack.isPlaying()) {
                playBack.start();
            }else{
                playBack.pause();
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
    private void setupMediaPlayer(){
        playBack = new KdPlayer();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }
}
