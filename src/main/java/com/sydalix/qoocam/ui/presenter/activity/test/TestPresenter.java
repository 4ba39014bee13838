/*
 * Builds a stitch render and a video converter for one fixed input movie and output file, then
 * starts a conversion with them. A single call to test() drives the whole path. It tells the view
 * to change state, builds the renderer and converter into the shared fields, and hands the
 * converter an encode format. The fields carry the state from one step to the next, so the
 * converter must exist before saveVrVideo runs.
 */
package com.sydalix.qoocam.ui.presenter.activity.test;

import android.content.Context;

import com.sydalix.meidacore.converter.VideoConverterNew;
import com.sydalix.meidacore.encoder.EncodeFormat;
import com.sydalix.meidacore.renderer.CommonStitchRender;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.callback.TestCallBack;

public class TestPresenter extends BasePresenter<TestCallBack> {
    private Context mContext = null;
    private CommonStitchRender mVideoTransformRender = null;
    private VideoConverterNew mVodeoConverter = null;
    /**
     * Both paths are set once, when the presenter is built, from the FileUtils directories, and
     * nothing here changes them afterwards.
     */
    private String mInPutPath = FileUtils.DOWNLOAD_DIR + "/Q360_20180702_113938.MOV";
    private String mOutputPath = FileUtils.CACHE_DIR + "/test_dana.mp4";

    public TestPresenter(Context context) {
        mContext = context;
    }

    /**
     * The order matters: saveVrVideo starts work only if initVideoConverter has already filled
     * mVodeoConverter, so calling it first would do nothing.
     */
    public void test() {
        getView().ChangeState(100);
        initVideoConverter();
        saveVrVideo();
    }

    private void initVideoConverter() {
        // The renderer gets 3840 by 1920, a 2:1 ratio, and saveVrVideo passes the same two numbers
        // as the first two EncodeFormat arguments.
        mVideoTransformRender = new CommonStitchRender(mContext, 3840, 1920);
        mVideoTransformRender.setOutputType(1);
        mVodeoConverter = new VideoConverterNew(mContext, mInPutPath, mOutputPath, mVideoTransformRender);
        mVodeoConverter.setVideoConverterListener(
                new VideoConverterNew.VideoConverterListener() {
                    @Override
                    public void onProgressUpdate(float progress) {

                    }

                    @Override
                    public void onComplete(boolean isSuccess) {

                    }
                }
        );
    }

    private void saveVrVideo() {
        // Guards against a converter that was never built; in that case nothing is started and no
        // error is raised.
        if (mVodeoConverter == null) {
            return;
        }
        EncodeFormat format = new EncodeFormat(3840, 1920, 12000000);
        mVodeoConverter.start(format);
    }
}
