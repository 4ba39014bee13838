/*
 * Runs a one-off conversion of a fixed input file from the download directory into an MP4 in the
 * cache directory through a stitching renderer. test() reports state 100 to the view, builds the
 * renderer and converter, then starts encoding. The order matters because saveVrVideo does nothing
 * while the converter is null. The listener's progress and completion callbacks are empty, so
 * nothing is reported after the start.
 */
package com.sydalix.qoocam.presenter.activity.test;

import android.content.Context;

import com.sydalix.apollo.encoder.EncodeFormat;
import com.sydalix.qoocam.module.VideoConverterNew;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.presenter.activity.BasePresenter;
import com.sydalix.qoocam.presenter.callback.TestCallBack;
import com.sydalix.qoocam.renderer.CommonStitchRender;

public class TestPresenter extends BasePresenter<TestCallBack>{
    private Context mContext = null;

    private CommonStitchRender mVideoTransformRender = null;
    private VideoConverterNew mVodeoConverter = null;

    private String mInPutPath = FileUtils.DOWNLOAD_DIR + "/Q360_20180702_113938.MOV";
    private String mOutputPath = FileUtils.CACHE_DIR + "/test_demo.mp4";

    public TestPresenter (Context context) {
        mContext = context;
    }


    public void test() {
        getView().ChangeState(100);
        initVideoConverter();
        saveVrVideo() ;
    }


    private void initVideoConverter() {
        // The renderer size of 3840 by 1920 matches the encode format set in saveVrVideo.
        mVideoTransformRender = new CommonStitchRender(mContext, 3840, 1920);
        mVideoTransformRender.setOutputType(1);
        mVodeoConverter = new VideoConverterNew(mInPutPath, mOutputPath, mVideoTransformRender);
        mVodeoConverter.setVideoConverterListener(new VideoConverterNew.VideoConverterListener() {
            @Override
            public void onProgressUpdate(float progress) {
            }

            @Override
            public void onComplete(boolean success) {

            }
        });
    }

    private void saveVrVideo() {
        if (mVodeoConverter != null) {
            // 12 * 1000 * 1000 gives 12,000,000 as the third argument, alongside the 3840 by 1920
            // size.
            EncodeFormat mEncodeFormat = new EncodeFormat(3840, 1920, 12 *1000* 1000);
            mVodeoConverter.start(mEncodeFormat);
        }
    }



}
