/*
 * Test screen that decodes one fixed video file and shows it through a stitching renderer.
 * setStitchRender installs a 3840x1920 MonoRender on the RenderView. When the renderer's texture
 * surface initializes, it sets the FOV, the output type and a QooCamStitcher built from lens
 * parameters read from the same file. Separately, each time the SurfaceView's surface is created,
 * an FFTrackDecoder is set up on it and started. The button then runs a background loop that pulls
 * frames from that decoder.
 */
package com.sydalix.qoocam.ui.view.activity.test;

import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.sydalix.common.AppConstant;
import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.bean.VideoMetaData;
import com.sydalix.meidacore.decoder.mini.FFTrackDecoder;
import com.sydalix.meidacore.decoder.mini.ITrackDecoder;
import com.sydalix.meidacore.renderer.MonoRender;
import com.sydalix.meidacore.renderer.QooCamStitcher;
import com.sydalix.meidacore.renderer.Renderer;
import com.sydalix.meidacore.renderer.StitchRenderer;
import com.sydalix.meidacore.view.RenderView;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.camera.LensUtil;
import com.sydalix.qoocam.model.media.MediaFormatInfo;

import java.util.ArrayList;
import java.util.List;

public class TestStitchRenderActivity extends AppCompatActivity {

    RenderView mMainView = null;

    // MonoRender
    StitchRenderer mStitchRender = null;

    /**
     * The decoder, the format probe and the lens-parameter lookup all read this same file.
     */
    String mVideoPath = AppConstant.ROOT_DIR_TEST_PRIVATE+ "/Q360_20200113_223729_000000-10b.MOV";

    SurfaceView mSurfaceView = null;

    Surface mSurface;

    ITrackDecoder decoder = null;

    QooCamStitcher mQooCamStitcher = null;

    Thread mDecodeThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_stitch_render);

        mMainView = (RenderView) findViewById(R.id.render_view);

        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview_test);
        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Each surface creation builds and starts a new decoder on that surface and
                // replaces the decoder field.
                mSurface = holder.getSurface();
                setLocalPlayer(mSurface);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });

        // The renderer is built before setRenderer hands it to the view; its stitcher setup waits
        // for onInitialize.
        setStitchRender();
        mMainView.setRenderer(mStitchRender);

        Button      btnDo = findViewById(R.id.btn_do);
        btnDo.setOnClickListener(v -> {

            // Decoding blocks, so it runs on its own thread. The loop pulls frames until
            // decodeFrame returns null. A press is ignored until the surface exists or while a
            // decode thread is still running.
            final ITrackDecoder trackDecoder = decoder;
            if (trackDecoder == null || (mDecodeThread != null && mDecodeThread.isAlive())) {
                return;
            }
            mDecodeThread = new Thread(() -> {
                LogU.d(" decode frame");
                while (null!= trackDecoder.decodeFrame()){
                }
            }, "stitch_play");
            mDecodeThread.start();
        });
    }

    private void setStitchRender(){
        // 3840x1920 gives a 2:1 output frame for the renderer.
        mStitchRender = new MonoRender(getApplicationContext(), 3840, 1920);
        mStitchRender.setTextureSurfaceListener(new Renderer.TextureSurfaceListener() {
            @Override
            public void onInitialize() {
                // This runs when the renderer's texture surface initializes, so the stitcher is
                // created then, not during onCreate.
                mStitchRender.setFov(100);
                mStitchRender.setOutputType(1);

                QooCamStitcher qooCamStitcher  = setQooCamStitchWraper();

                mStitchRender.setQooCamStitcherPtr(qooCamStitcher);

            }

            @Override
            public void onSurfaceCreated(Surface surface) {

            }
        });

    }

    private void setLocalPlayer(Surface  surface){
        decoder = new FFTrackDecoder(mVideoPath, 0);
        decoder.setup(surface);
        decoder.start();
    }

    private QooCamStitcher setQooCamStitchWraper() {
        MediaFormatInfo mediaFormatInfo = new MediaFormatInfo(mVideoPath);
        // The rational's numerator and denominator and the duration all come from MediaFormatInfo
        // probing the same file.
        VideoMetaData videoDataInfo = new VideoMetaData(mVideoPath,
                mediaFormatInfo.getRational().getNumerator(), mediaFormatInfo.getRational().getDenominator(), mediaFormatInfo.getDuration());

        videoDataInfo.videoPath = mVideoPath;

        List<String> lensParamStrList = new ArrayList<>();
        mQooCamStitcher = new QooCamStitcher();
        // getLensParams fills the list in place; the three get calls below need at least three
        // entries, or get throws IndexOutOfBoundsException.
        LensUtil.getLensParams(0, mVideoPath, lensParamStrList);
        LogU.d("lensParamStrList  size " + lensParamStrList.size());
        // Entry i is passed as both index arguments, for i = 0, 1 and 2 in turn.
        mQooCamStitcher.setLensParams(0,0, lensParamStrList.get(0));
        mQooCamStitcher.setLensParams(1,1, lensParamStrList.get(1));
        mQooCamStitcher.setLensParams(2,2, lensParamStrList.get(2));
        mQooCamStitcher.setIsVideo(true);
        mQooCamStitcher.setMediaWarppingType(true);
        return mQooCamStitcher;
    }
}
