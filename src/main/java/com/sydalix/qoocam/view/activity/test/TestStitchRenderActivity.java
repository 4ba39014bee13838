/*
 * Renders a stitched video into a RenderView through a chain of callbacks. onCreate builds a
 * MonoRender at 3840x1920 and attaches it to the view. When the renderer reports initialization,
 * it sets the field of view and output type and starts stabilization preparation for the video.
 * Only after stabilization is prepared is the stitcher handed to the renderer and native decoding
 * started into the renderer's texture surface.
 */
package com.sydalix.qoocam.view.activity.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;

import com.sydalix.apollo.sdk.bean.VideoMetaData;
import com.sydalix.apollo.sdk.view.RenderView;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.file.MediaFormatInfo;
import com.sydalix.qoocam.module.test.ModuleTest;
import com.sydalix.qoocam.renderer.MonoRender;
import com.sydalix.sdk.renderer.QooCamStitcher;
import com.sydalix.sdk.renderer.Renderer;
import com.sydalix.sdk.renderer.StitchRenderer;

public class TestStitchRenderActivity extends AppCompatActivity {

    RenderView mMainView = null;
    StitchRenderer mStitchRender = null;
    String mVideoPath = "/sdcard/Kandao/QooCam/Download/QOOCAM-00181/Q360_20180815_152616.MOV";
    QooCamStitcher mQooCamStitcher = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_stitch_render);

        mMainView = (RenderView)findViewById(R.id.render_view);
        // The renderer and its listener must exist before setRenderer hands the renderer to the
        // view.
        setStitchRender();
        mMainView.setRenderer(mStitchRender);
    }

    private void setStitchRender() {
        mStitchRender = new MonoRender(getApplicationContext(), 3840, 1920);
        mStitchRender.setTextureSurfaceListener(new Renderer.TextureSurfaceListener() {
            @Override
            public void onSurfaceCreated(Surface textureSurface) {
            }

            // Stitcher setup waits for this callback, so the field of view and output type are
            // applied to an initialized renderer.
            @Override
            public void onInitialize() {
                mStitchRender.setFov(100.0F);
                mStitchRender.setOutputType(0);
                setQooCamStitchWraper();
            }
        });
    }

    /**
     * Decodes the video natively into the given surface, which here is the renderer's texture
     * surface.
     */
    private void setLocalPlayer(Surface surface) {
        new ModuleTest().nativeMediaDecode(mVideoPath, surface);
    }

    private QooCamStitcher setQooCamStitchWraper(){
        mQooCamStitcher = new QooCamStitcher();
        // Rational and duration are read from the file and packed into the metadata that
        // stabilization is prepared from.
        final MediaFormatInfo mFormatInfo = new MediaFormatInfo(mVideoPath);
        VideoMetaData videoMetaData = new VideoMetaData(mVideoPath,
                mFormatInfo.getRational().getNumerator(),
                mFormatInfo.getRational().getDenominator(),
                mFormatInfo.getDuration());
        videoMetaData.videoPath = mVideoPath;
        mQooCamStitcher.prepareStablization(videoMetaData);
        // The callback first gives the renderer the stitcher and only then starts decoding, so
        // decoded frames arrive after the stitcher is set.
        mQooCamStitcher.setStabilizationPreparedListener(new QooCamStitcher.StabilizationPreparedListener() {
            @Override
            public void stabilizationPrepared() {
                mStitchRender.setQooCamStitcherPtr(mQooCamStitcher);
                setLocalPlayer(mStitchRender.getTextureSurface());
            }
        });
        return mQooCamStitcher;
    }
}
