/*
 * Converts one stored photo or video into a new file through a stitch render, picking the video or
 * picture converter from the media type. The constructor reads the input's format and settles a
 * config. start builds the render, then the stitcher, then the converter, and the encode or
 * capture itself begins in startActually. Because initRender marks the input as equirectangular,
 * the stabilization step is skipped, and the converters call startActually directly instead of
 * waiting for stabilizationPrepared. Progress and completion are passed on to the
 * IMediaConverterListener.
 */
package com.sydalix.qoocam.model.media.manage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Size;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.bean.VideoMetaData;
import com.sydalix.meidacore.converter.PictureConverter;
import com.sydalix.meidacore.converter.VideoConverterNew;
import com.sydalix.meidacore.encoder.EncodeFormat;
import com.sydalix.meidacore.renderer.CommonStitchRender;
import com.sydalix.meidacore.renderer.QooCamStitcher;
import com.sydalix.meidacore.transform.RenderConfig;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.MediaFormatInfo;

import java.io.File;

public class MediaConverter {
    /**
     * Default bitrate for the config the constructor builds when none is passed.
     */
    final int BITRATE = 20000000;
    Context mContext;
    MediaFormatInfo mMediaFormatInfo;
    IMediaConverterListener mIMediaConverterListener;
    ConverterConfig mConverterConfig;
    QooCamStitcher mQooCamStitcher;
    PictureConverter mPictureConverter;
    VideoConverterNew mVideoConverter;
    CommonStitchRender mTransformRender;
    String mOutputPath;

    /**
     * start and stop read mMediaFormatInfo, which is set only when pathInput names an existing
     * file.
     */
    public MediaConverter(Context context, String pathInput, String ouputPath, ConverterConfig config) {
        mContext = context;
        mOutputPath = ouputPath;
        if (pathInput == null) {
            return;
        }
        File file = new File(pathInput);
        if (!file.exists())
            return;

        Media media = FileManager.getInstance().fileToMedia(file);
        mMediaFormatInfo = new MediaFormatInfo(media);
        if (config != null) {
            mConverterConfig = config;
        } else {
            // Without a config, the output is twice as wide as the input is tall; for example,
            // height 1920 gives a 3840x1920 size at BITRATE.
            int mHeight = mMediaFormatInfo.getResolutionSize().getHeight();
            Size allSize = new Size(mHeight * 2, mHeight);
            mConverterConfig = new ConverterConfig(allSize, BITRATE);
        }
    }

    // media type 0 is video, 1 is photo
    public void start() {
        // initStitcher and both converters read mTransformRender, which initRender creates, so it
        // must run first.
        initRender();
        initStitcher();
        LogU.d("start mMediaFormatInfo " + mMediaFormatInfo);
        // Media of any other type gets no converter, and nothing starts.
        if (mMediaFormatInfo.getMedia().getMediaType() == Media.MEDIA_TYPE_VIDEO) {
            initVideoConverter();
        } else if (mMediaFormatInfo.getMedia().getMediaType() == Media.MEDIA_TYPE_PHOTO) {
            initPictureConverter();
        }
    }

    public void stop() {
        // Only video can be cancelled; a photo capture is left to finish.
        if (mMediaFormatInfo.getMedia().getMediaType() == Media.MEDIA_TYPE_VIDEO) {
            mVideoConverter.cancel();
        }
    }

    public void setListener(IMediaConverterListener listener) {
        this.mIMediaConverterListener = listener;
    }

    private void initRender() {
        RenderConfig renderConfig = RenderConfigUtil.getEquiConfig(mMediaFormatInfo.getMedia());
        // This flag makes initStitcher skip prepareStablization and lets the converters start at
        // once.
        renderConfig.isInputEquirectangular = true;
        mTransformRender = new CommonStitchRender(
                mContext, mMediaFormatInfo.getResolutionSize().getWidth(), mMediaFormatInfo.getResolutionSize().getHeight());
        mTransformRender.setRenderConfig(renderConfig);
    }

    private void startActually() {
        if (mMediaFormatInfo.getMedia().getMediaType() == Media.MEDIA_TYPE_VIDEO) {

            // The video encoder uses a fixed 3840x1920 frame and takes only the bitrate from
            // mConverterConfig.
            EncodeFormat encodeFormat = new EncodeFormat(3840, 1920, mConverterConfig.bitrate);
            LogU.d(" mVideoConverter " + mVideoConverter);
            mVideoConverter.start(encodeFormat);
        } else if (mMediaFormatInfo.getMedia().getMediaType() == Media.MEDIA_TYPE_PHOTO) {
            // Photos start only from startActually; with input marked equirectangular it is called
            // from initPictureConverter.
            mPictureConverter.start();
            mPictureConverter.capture(mOutputPath);
        }
    }

    private void initStitcher() {
        mQooCamStitcher = new QooCamStitcher();
        mQooCamStitcher.setStablizationEnable(true);
        // Once stabilization is prepared, the stitcher is attached to the render before
        // startActually runs.
        mQooCamStitcher.setStabilizationPreparedListener(new QooCamStitcher.StabilizationPreparedListener() {
            @Override
            public void stabilizationPrepared() {
                LogU.d("stabilizationPrepared " + mTransformRender);
                if (mTransformRender != null) {
                    mTransformRender.setQooCamStitcher(mQooCamStitcher);
                }
                startActually();
            }
        });

        VideoMetaData videoMetaData =
                new VideoMetaData(
                        mMediaFormatInfo.getMedia().getUri(),
                        mMediaFormatInfo.getRational().getNumerator(),
                        mMediaFormatInfo.getRational().getDenominator(),
                        mMediaFormatInfo.getDuration());
        // Stabilization is prepared only for input that is not yet equirectangular, and only that
        // path reaches startActually through stabilizationPrepared.
        if (!mTransformRender.getRenderConfig().isInputEquirectangular) {
            mQooCamStitcher.prepareStablization(videoMetaData);
        }
    }

    private void initPictureConverter() {
        try {
            mPictureConverter = new PictureConverter(
                    mMediaFormatInfo.getMedia().getUri(), mTransformRender);
            // The picture output keeps the input resolution.
            mPictureConverter.setOutPutSize(mMediaFormatInfo.getResolutionSize().getWidth(),
                    mMediaFormatInfo.getResolutionSize().getHeight());
            mPictureConverter.setConverterListener(new PictureConverter.IConverterListener() {
                @Override
                public void onComplete(String path) {
                    // A finished capture is reported as onComplete(true).
                    if (mIMediaConverterListener != null) {
                        mIMediaConverterListener.onComplete(true);
                    }
                }

                @Override
                public void onCompleteBitmap(Bitmap bitmap) {
                    LogU.d("onCompleteBitmap ");
                }

                @Override
                public void onError(String path, String errorInfo) {

                }
            });
            if (mTransformRender.getRenderConfig().isInputEquirectangular) {
                startActually();
            }
        } catch (Exception e) {
            // An exception while setting up the photo path is printed, and no listener call
            // follows.
            e.printStackTrace();
        }

    }

    private void initVideoConverter() {
        LogU.d(" initVideoConverter");
        // The video converter writes straight to mOutputPath through the same render that photos
        // use.
        mVideoConverter = new VideoConverterNew(
                mContext, mMediaFormatInfo.getMedia().getUri(), mOutputPath, mTransformRender);
        mVideoConverter.setVideoConverterListener(new VideoConverterNew.VideoConverterListener() {
            @Override
            public void onProgressUpdate(float pecentage) {
                LogU.d("onProgressUpdate " + pecentage);
                // Progress values are passed through unchanged.
                if (mIMediaConverterListener != null) {
                    mIMediaConverterListener.onProgressUpdate(pecentage);
                }
            }

            @Override
            public void onComplete(boolean bComplete) {
                LogU.d("onComplete bComplete " + bComplete);
                if (mIMediaConverterListener != null) {
                    // Reports the result bComplete gives.
                    mIMediaConverterListener.onComplete(bComplete);
                }
            }
        });

        if (mTransformRender.getRenderConfig().isInputEquirectangular) {
            startActually();// 如果是拼接好的不用等待SV加载完成
        }
    }

    /**
     * This is an inner, non-static class, so code outside MediaConverter needs an instance to
     * create one, as in converter.new ConverterConfig(size, bitrate).
     */
    public class ConverterConfig {
        Size output;
        int bitrate;

        public ConverterConfig(Size output, int bitrate) {
            this.output = output;
            this.bitrate = bitrate;
        }
    }

    public interface IMediaConverterListener {
        void onProgressUpdate(float percentage);

        void onComplete(boolean complete);
    }
}
