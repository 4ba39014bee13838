/*
 * Previews a list of input media through a flat template and exports it to mp4. The constructor
 * builds a PanoRender and a GLSurfaceView renderer; when the render reports its input surface,
 * setPlayer creates a MixMediaPlayer over the FileManager media list and starts it, and once the
 * render is prepared the player's decoder is bound to the render's surface texture. Playback,
 * filter, transition and reset calls all work on that shared player and render, so they need the
 * input-surface callback to have run first, because mPlayer stays null until then. saveMedia
 * encodes the same media list through a second PanoRender and a MediaTranscoder, with the encode
 * size chosen by mCurrentRatioIndex.
 */
package com.sydalix.qoocam.presenter.activity.edit;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.sydalix.apollo.encoder.EncodeFormat;
import com.sydalix.apollo.sdk.transform.ITransformRender;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.module.transform.InputMedia;
import com.sydalix.qoocam.module.transform.MediaTranscoder;
import com.sydalix.qoocam.module.transform.MixMediaPlayer;
import com.sydalix.qoocam.module.transform.PanoRender;
import com.sydalix.qoocam.module.transform.animation.Animation;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.presenter.activity.BasePresenter;
import com.sydalix.qoocam.presenter.callback.Load2DTemplateCallBack;
import com.sydalix.qoocam.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Load2DTemplatePresenter extends BasePresenter<Load2DTemplateCallBack> {
    /**
     * Each entry is width divided by height. mCurrentRatioIndex indexes this array, and the same
     * float values are the keys of mFormatMap, so a lookup through this array always hits an
     * entry.
     */
    public static float[] RES_RATIO_ARRAY = {0.75F, 0.5625F, 1.7777778F, 1.0F, 1.3333334F};//宽/高
    private Context mContext = null;
    private Load2DTemplateCallBack mCallBack = null;
    /**
     * Starts true because setPlayer calls play as soon as the player is created.
     */
    private boolean mIsPlaying = true;//true表示正在播放
    protected int mCurrentRatioIndex = 0;//当前分辨率的索引值
    private MixMediaPlayer mPlayer = null;
    private PanoRender mPanoRender = null;
    private List<InputMedia> mlistInputMedia = null;
    /**
     * Filled once in onSurfaceCreated and then passed unchanged to every onDrawFrame.
     */
    private float[] mTextureMatrix = new float[16];
    private GLSurfaceView.Renderer mGlRenderer = null;
    private Map<Float, EncodeFormat> mFormatMap = new HashMap<>();//关联分辨率和码率大小

    public Load2DTemplatePresenter(Context context, Load2DTemplateCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
        initData();
    }

    private void initData() {
        prepareRenderer();
        initEncodeFormat();
    }

    /**
     * Each size matches its ratio entry: index 1 is 0.5625 and 1080/1920 = 0.5625, index 4 is
     * 1.3333334 and 1440/1080 ≈ 1.3333. All five formats share the same third argument, 10000000.
     */
    private void initEncodeFormat() {
        mFormatMap.put(RES_RATIO_ARRAY[1],
                new EncodeFormat(1080 , 1920, 10000000));
        mFormatMap.put(RES_RATIO_ARRAY[2], new EncodeFormat(1920, 1080, 10000000));
        mFormatMap.put(RES_RATIO_ARRAY[3], new EncodeFormat(1080, 1080, 10000000));
        mFormatMap.put(RES_RATIO_ARRAY[4], new EncodeFormat(1440, 1080, 10000000));
        mFormatMap.put(RES_RATIO_ARRAY[0], new EncodeFormat(1080, 1440, 10000000));
    }

    private void prepareRenderer() {
        mPanoRender = new PanoRender(mContext);
        mPanoRender.setInputListener(new ITransformRender.InputListener() {
            @Override
            public void onRenderPrepared() {
                //准备初始化好了，就可以让解码画面到渲染上面
                Surface decodeSurface = new Surface(mPanoRender.getSurfaceTexture());
                // Decoded frames go into a Surface wrapping the render's surface texture. This
                // relies on onInputSurfaceCreated having already set mPlayer, since the field is
                // otherwise null here.
                mPlayer.setupDecoder2(decodeSurface);
            }

            @Override
            public void onNewFrame(long timestamp) {
            }

            @Override
            public void onInputSurfaceCreated(Surface surface) {
                // The render's input surface becomes the player's output surface.
                setPlayer(surface);
            }
        });

        mGlRenderer = new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                mPanoRender.onSurfaceCreated();
                // The texture transform is read only here, so later frames reuse this matrix.
                mPanoRender.getSurfaceTexture().getTransformMatrix(mTextureMatrix);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GLES20.glViewport(0, 0, width, height);
                mPanoRender.onSurfaceChanged(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                mPanoRender.onDrawFrame(mTextureMatrix, 0);
            }
        };
    }

    public GLSurfaceView.Renderer getGlRenderer() {
        return mGlRenderer;
    }

    /**
     * Builds the player, connects it to the render and media list, forwards its events to the
     * view, and starts playback at once. This matches mIsPlaying being true initially.
     */
    private void setPlayer(Surface surface) {
        mPlayer = new MixMediaPlayer(mPanoRender);
        // reset and saveMedia later use this same list reference.
        mlistInputMedia = FileManager.getInstance().getlistInputMedia();
        mPlayer.setMediaList(mlistInputMedia);
        mPlayer.setSurface(surface);
        mPlayer.setPlayerListener(new MixMediaPlayer.IPlayerListener() {
            @Override
            public void onResolutionChange(final MixMediaPlayer player, int width,
                                           int height) {
                mPanoRender.setVideoResolution(width, height);
            }

            @Override
            public void onProgressChange(MixMediaPlayer player, final int durationMs,
                                         final float relativePercent,
                                         final float absPercent) {
                if (getView() != null) {
                    getView().setPlayerProgress(durationMs, relativePercent);
                    // Shows "current/total". The current time is converted from microseconds to
                    // milliseconds before formatting.
                    getView().setEntirePlayerProgress(
                            String.format("%s/%s", Util.generateTime((mPlayer.getCurrentTimeUs()) / 1000),
                                    Util.generateTime((int) mPlayer.getDuration())));
                }

            }

            @Override
            public void onPrepare(MixMediaPlayer player) {
            }

            @Override
            public void onFinish(MixMediaPlayer player) {
                // At the end of the media the view is shown paused. If the flag still says
                // playing, playOrPause flips it to false and pauses the player, so the flag
                // matches the player again.
                if (null != getView()) {
                    getView().playOrPause(false);
                }
                if (mIsPlaying) {
                    playOrPause();
                }
            }

            @Override
            public void onAnimationProgressChange(MixMediaPlayer player, float progress) {
                if (null != getView()) {
                    getView().setExcessiveEffectProgress(progress);
                }
            }
        });
        mPlayer.play();
    }

    /**
     * Clears the out-transition on every media, sets filter 0 and jumps to the first media. It
     * needs setPlayer to have run, because the list and player are null before that.
     */
    public void reset() {
        for (InputMedia media : mlistInputMedia) {
            media.setAnimationOut(Animation.ANIMATION_TYPE.NONE);
        }
        setFilterMode(0);
        mPlayer.playTargetMedia(0);
    }

    /**
     * Pauses the preview before the export starts.
     */
    public void shareMedia() {
        if (mIsPlaying) {
            playOrPause();
        }
        saveMedia();
    }

    public void saveMedia() {
        // The export uses its own render and copies the preview's filter type, so the file has the
        // same look as the preview.
        PanoRender mp4PanoRender = new PanoRender(mContext);
        mp4PanoRender.setFilterType(mPanoRender.getFilterType());

        // The file name is unique per millisecond of the call.
        final String strOutPutFilePath = FileUtils.QOOCAM_DIR + "more_video_" + System.currentTimeMillis() + ".mp4";

        MediaTranscoder converter = new MediaTranscoder(mp4PanoRender, strOutPutFilePath);

        converter.setVideoConverterListener(new MediaTranscoder.VideoConverterListener() {
            @Override
            public void onProgressUpdate(float precent) {
                if (null != getView()) {
                    getView().setSavingPercent(precent);
                }
            }

            @Override
            public void onComplete(boolean completed) {
                // showSavingFinish runs only for a completed encode. A failed one gives the view
                // no callback here.
                if (completed && null != getView()) {
                    getView().showSavingFinish(strOutPutFilePath);
                }
            }
        });
        converter.setInputMediaList(mlistInputMedia);

        // Every index from 0 to 4 has an entry in mFormatMap, so format is non-null while the
        // index stays in range.
        final EncodeFormat format = mFormatMap.get(RES_RATIO_ARRAY[mCurrentRatioIndex]);

        // The logo is only switched on here and is otherwise left at the transcoder's default.
        if (GlobalSetting.getInstance().isPlaneWatermarkSwitch()) {
            converter.setPlaneLogoVisible(true);
        }
        converter.start(format);
    }

    public void setFilterMode(int filterType) {
        if (null != mPanoRender) {
            mPanoRender.setFilterType(filterType);
        }
    }

    public int getFilterMode() {
        if (mPanoRender != null) {
            return mPanoRender.getFilterType();
        }
        return 0;
    }

    public void setTransitionEffect(int mediaIndex, int transIdx) {
        // transIdx is an ordinal of ANIMATION_TYPE. A value outside the enum throws
        // ArrayIndexOutOfBoundsException. The transition is then played at once as a preview.
        mPlayer.setAnimationType(mediaIndex, Animation.ANIMATION_TYPE.values()[transIdx]);
        playTargetAnimation(mediaIndex);

    }

    public void playTargetAnimation(int mediaIndex) {
        mPlayer.playTargetAnimation(mediaIndex);
    }

    public void playMediaByIndex(int mediaIndex) {
        mPlayer.playTargetMedia(mediaIndex);
    }

    public void setAnimationLoop(boolean isloop) {
        mPlayer.setAnimationLoop(isloop);
    }

    /**
     * Toggles the flag, mirrors it to the view, then drives the player to match.
     */
    public void playOrPause() {
        mIsPlaying = !mIsPlaying;
        if (null != getView()) {
            getView().playOrPause(mIsPlaying);
        }
        if (mIsPlaying) {
            mPlayer.play();
        } else {
            mPlayer.pause();
        }
    }

    public void setAspectRatio(float ratio) {
        for (int i = 0; i < RES_RATIO_ARRAY.length; i++) {
            // Uses exact float comparison. For example, 1.0F selects index 3, while a ratio not in
            // the array leaves the index unchanged.
            if(RES_RATIO_ARRAY[i] == ratio) {
                mCurrentRatioIndex = i;
                break;
            }
        }

    }
    /**
     * 切换到下一个比例，到末尾后回到第一个
     *
     * @return 新的比例索引
     */
    public int getNextRatioIndex() {
        // Cycles through the array. With length 5, index 3 becomes 4 and index 4 wraps to 0.
        if (mCurrentRatioIndex < RES_RATIO_ARRAY.length-1) {
            ++mCurrentRatioIndex;
        } else {
            mCurrentRatioIndex = 0;
        }

        return mCurrentRatioIndex;

    }

    /**
     * Returns the ordinal of media i's out-animation, or 0 when the media or its animation is
     * null. An i outside the list throws.
     */
    public int getAnimationByInterval(int i) {
        InputMedia media = mlistInputMedia.get(i);
        if (media != null) {
            Animation.ANIMATION_TYPE animation = media.getAnimationOut();
            if (animation != null) {
                return animation.ordinal();
            }
        }
        return 0;
    }
    /**
     * Releases the player before the render that feeds it. Both must have been created.
     */
    public void release() {
        mPlayer.release();
        mPanoRender.release();
    }

}
