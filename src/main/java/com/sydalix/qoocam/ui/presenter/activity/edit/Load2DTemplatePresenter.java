/*
 * Previews a list of input media through a panorama renderer and transcodes the same list to a
 * video file. The constructor builds a PanoRender and a GLSurfaceView.Renderer that forwards
 * surface and draw calls to it. When the render reports its input surface, setPlayer creates a
 * MixMediaPlayer over FileManager's media list, starts it and sends progress to the view.
 * Transition choices are written both onto the shared media list and into the player, so saveMedia
 * exports what the preview shows. saveMedia uses its own renderer, watermark and the encode format
 * for the current aspect ratio.
 */
package com.sydalix.qoocam.ui.presenter.activity.edit;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.common.util.MediaStoreUtils;
import com.sydalix.common.util.TimeUtil;
import com.sydalix.meidacore.InputMedia;
import com.sydalix.meidacore.converter.MediaTranscoder;
import com.sydalix.meidacore.converter.animation.Animation;
import com.sydalix.meidacore.converter.animation.Animation.ANIMATION_TYPE;
import com.sydalix.meidacore.encoder.EncodeFormat;
import com.sydalix.meidacore.player.MixMediaPlayer;
import com.sydalix.meidacore.renderer.PanoRender;
import com.sydalix.meidacore.transform.ITransformRender;
import com.sydalix.meidacore.transform.RenderConfig;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.callback.Load2DTemplateCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Load2DTemplatePresenter  extends BasePresenter<Load2DTemplateCallBack>{


    private Context mContext = null;
    /**
     * Starts true because setPlayer calls play once the player exists; playOrPause flips it before
     * acting.
     */
    private boolean mIsPlaying = true;
    protected int mCurrentRatioIndex = 0;//当前比例值索引
    private MixMediaPlayer mPlayer = null;

    private PanoRender mPanoRender = null;
    /**
     * Width-to-height ratios that double as exact float keys of mFormatMap and are matched with ==
     * in setAspectRatio, so every entry must equal a key put in initEncodeFormat.
     */
    static public float[] RES_RATIO_ARRAY = new float[]{3f / 4f, 9f / 16f, 1.7777778f, 1f, 4f / 3f};
    private List<InputMedia> mlistInputMedia = null;
    /**
     * Filled once in onSurfaceCreated and reused on every drawn frame.
     */
    private float[] mTextureMatrix =new float[16];
    private GLSurfaceView.Renderer mGlRenderer = null;
    private Map<Float, EncodeFormat> mFormatMap = new HashMap<>();

    private String[] testUrl = new String[]{
            FileUtils.QOOCAM_DIR_DCIM_PRIVATE + "Q360_20181129_171348_000000_1567752177531.mp4",
            FileUtils.QOOCAM_DIR_DCIM_PUBLIC + "Q360_20181129_172956_000000_1567752094332.mp4"
    };

    /**
     * mPlayer stays null until the render calls onInputSurfaceCreated, so reset, playOrPause,
     * setTransitionEffect and the other player calls need that callback to have run first.
     */
    public Load2DTemplatePresenter(Context context, Load2DTemplateCallBack callBack) {
        mContext = context;
        initData();
    }

    private void initData(){
        prepareRenderer();
        initEncodeFormat();
    }

    private void initEncodeFormat(){
        // Each format uses the same 10 * 1000 * 1000 value, and its size pair follows the ratio
        // key: 9/16 gives 1080 and 1920, while 4/3 gives 1440 and 1080.
        mFormatMap.put(9f / 16f, new EncodeFormat(1080, 1920, 10 * 1000 * 1000));
        mFormatMap.put(1.7777778f, new EncodeFormat(1920, 1080, 10 * 1000 * 1000));
        mFormatMap.put(1f, new EncodeFormat(1080, 1080, 10 * 1000 * 1000));
        mFormatMap.put(4f / 3f, new EncodeFormat(1440, 1080, 10 * 1000 * 1000));
        mFormatMap.put(3f / 4f, new EncodeFormat(1080, 1440, 10 * 1000 * 1000));
    }

    private void prepareRenderer() {
        mPanoRender = new PanoRender(mContext);
        // Render callbacks drive setup: the input surface creates and starts the player, and the
        // prepared render hands its SurfaceTexture to the decoder.
        mPanoRender.setInputListener(new ITransformRender.InputListener() {
            @Override
            public void onInputSurfaceCreated(Surface surface) {
                setPlayer(surface);
            }

            @Override
            public void onRenderPrepared() {
                Surface surface = new Surface(mPanoRender.getSurfaceTexture());
                // Depends on mPlayer having been created earlier by onInputSurfaceCreated.
                mPlayer.setupDecoder2(surface);
            }

            @Override
            public void onNewFrame(long pts) {

            }
        });

        mGlRenderer = new GLSurfaceView.Renderer(){

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                mPanoRender.onSurfaceCreated();
                mPanoRender.getSurfaceTexture().getTransformMatrix(mTextureMatrix);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                // The viewport covers the whole surface before the renderer is told its new size.
                GLES20.glViewport(0, 0, width, height);
                mPanoRender.onSurfaceChanged(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                mPanoRender.onDrawFrame(mTextureMatrix, 0);
            }
        };

    }

    public GLSurfaceView.Renderer getGlRenderer(){
        return mGlRenderer;
    }

    /**
     * Builds two InputMedia entries from testUrl with no in or out transitions.
     */
    private void  initTestData(){
        mlistInputMedia = new ArrayList<>();
        for (int i = 0;i<testUrl.length;i++){
            InputMedia media = new InputMedia(testUrl[i]);
            media.setAnimationOut(ANIMATION_TYPE.NONE);
            media.setAnimationIn(ANIMATION_TYPE.NONE);
            mlistInputMedia.add(media);
        }
    }

    private void setPlayer(Surface inputSurface) {
        mPlayer = new MixMediaPlayer(mPanoRender);

        // This list is shared: transition edits, reset and saveMedia all act on it.
        mlistInputMedia = FileManager.getInstance().getlistInputMedia();

        mPlayer.setMediaList(mlistInputMedia);
        mPlayer.setSurface(inputSurface);
        mPlayer.setPlayerListener(new MixMediaPlayer.IPlayerListener() {
            @Override
            public void onPrepare(MixMediaPlayer player) {

            }


            @Override
            public void onProgressChange(MixMediaPlayer player, int mediaIndex,float progress, float percent) {
                // The view can be detached while the player keeps calling back, so each update
                // checks getView first.
                if (getView() != null) {
                    getView().setPlayerProgress(mediaIndex,progress);
                    // Shows elapsed and total time, converting the current position from
                    // microseconds by dividing by 1000.
                    getView().setEntirePlayerProgress(String.format("%s/%s",
                            TimeUtil.generateTime(mPlayer.getCurrentTimeUs() / 1000), TimeUtil.generateTime((int)mPlayer.getDuration())));
                }
            }

            @Override
            public void onFinish(MixMediaPlayer player) {
                if (getView() != null) {
                    getView().playOrPause(false);
                }

                // The view is already shown as paused; if the state still says playing,
                // playOrPause flips it to false and pauses the player so the two agree.
                if (mIsPlaying) {
                    playOrPause();
                }
            }

            @Override
            public void onResolutionChange(MixMediaPlayer player, int videoWidth, int videoHeight) {
                mPanoRender.setVideoResolution(videoWidth, videoHeight);
            }

            @Override
            public void onAnimationProgressChange(MixMediaPlayer player, float animationProgress) {
                if (getView() != null) {
                    getView().setExcessiveEffectProgress(animationProgress);
                }
            }
        });
        mPlayer.play();
    }


    /**
     * Clears every media's transitions, sets filter 0, jumps to the first media and stops
     * animation looping. The render reset is posted 500 ms later on a Handler for the calling
     * thread's Looper, and mPanoRender is checked again when it runs.
     */
    public void reset() {
        for (InputMedia media :mlistInputMedia){
            media.setAnimationOut(ANIMATION_TYPE.NONE);
            media.setAnimationIn(ANIMATION_TYPE.NONE);
        }

        setFilterMode(0);
        mPlayer.playTargetMedia(0);
        setAnimationLoop(false);
        if(mPanoRender != null){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mPanoRender != null){
                        mPanoRender.resetRender();
                    }
                }
            },500);
        }

    }

    /**
     * The player is paused and released only when playing; otherwise it is left as is before
     * saving.
     */
    public void shareMedia(){
        if (mIsPlaying) {
            playOrPause();
            mPlayer.release();
        }
        saveMedia();
    }

    public void saveMedia() {
        // A separate renderer keeps the preview's PanoRender untouched during export; only the
        // filter type is copied over.
        PanoRender panoRender = new PanoRender(mContext);
        panoRender.setFilterType(mPanoRender.getFilterType());

        RenderConfig renderConfig = new RenderConfig();
        // Equipment types 0, 1 and 2 each pick a watermark name; any other value keeps
        // RenderConfig's default.
        switch (GlobalSetting.getInstance().getCommonEquipmentType()) {
            case 0:
                renderConfig.waterMarkLogo = "bt_video_logo";
                break;
            case 1:
                renderConfig.waterMarkLogo = "watermark_8k";
                break;
            case 2:
                renderConfig.waterMarkLogo = "watermark_qoocamfun";
                break;
            default:
                break;
        }

        panoRender.setRenderConfig(renderConfig);

        final String strOutPutFilePath = FileUtils.QOOCAM_DIR_DCIM_PRIVATE + "more_video_" + System.currentTimeMillis() + ".mp4";
        MediaTranscoder mediaTranscoder = new MediaTranscoder(mContext, panoRender, strOutPutFilePath);
        mediaTranscoder.setVideoConverterListener(new MediaTranscoder.VideoConverterListener() {
            @Override
            public void onProgressUpdate(float progress) {
                if (getView() != null) {
                    getView().setSavingPercent(progress);
                }
            }

            @Override
            public void onComplete(boolean success) {
                LogU.i("save11  --44--");

                // On failure nothing reaches the view, so it gets no finish call.
                if (!success) {
                    return;
                }
                // The DCIM target name takes a fresh timestamp, so it can differ from
                // strOutPutFilePath.
                MediaStoreUtils.saveMediaSourceToDCIM(18, strOutPutFilePath,
                        FileUtils.QOOCAM_DIR_DCIM_PRIVATE + "more_video_" + System.currentTimeMillis() + ".mp4", true);
                if (getView() != null) {
                    getView().showSavingFinish(strOutPutFilePath);
                }
            }
        });
        mediaTranscoder.setInputMediaList(mlistInputMedia);
        // The ratio index selects the format: index 2 gives key 1.7777778f and the 1920x1080
        // entry. EncodeFormat.copy of that entry is passed rather than the map's instance.
        mediaTranscoder.start(EncodeFormat.copy(mFormatMap.get(RES_RATIO_ARRAY[mCurrentRatioIndex])), true);
    }

    public void setFilterMode(int type) {
        if (mPanoRender != null) {
            mPanoRender.setFilterType(type);
        }
    }

    public int getFilterMode(){
        if (mPanoRender != null) {
            return mPanoRender.getFilterType();
        }
        // Without a renderer, 0 is returned.
        return 0;
    }

    /**
     * effectType is an ordinal into ANIMATION_TYPE.values(), so an out-of-range value throws
     * ArrayIndexOutOfBoundsException. The list is updated first, then the player, then the
     * transition is previewed.
     */
    public void setTransitionEffect(int mediaIndex,int effectType) {
        setCurAnimationType(mediaIndex,ANIMATION_TYPE.values()[effectType]);
        mPlayer.setAnimationType(mediaIndex,ANIMATION_TYPE.values()[effectType]);
        playTargetAnimation(mediaIndex);
    }

    /**
     * The transition at a position is the out animation of that media and the in animation of the
     * next one. XTRANSLATE is never set as an out animation and DISSOLVE never as an in animation.
     * The last media gets only an out animation: with three media, position 2 sets only media 2.
     */
    private void setCurAnimationType(int position, ANIMATION_TYPE animationType){
        if (mlistInputMedia != null){
            if (position < mlistInputMedia.size() && !animationType.equals(ANIMATION_TYPE.XTRANSLATE)){
                mlistInputMedia.get(position).setAnimationOut(animationType);
            }

            if (position< mlistInputMedia.size()-1  && !animationType.equals(ANIMATION_TYPE.DISSOLVE)){
                mlistInputMedia.get(position+1).setAnimationIn(animationType);
            }
        }
    }

    public void playTargetAnimation(int index) {
        mPlayer.playTargetAnimation(index);
    }

    public void playMediaByIndex(int index) {
        mPlayer.playTargetMedia(index);
    }

    public void setAnimationLoop(boolean loop) {
        mPlayer.setAnimationLoop(loop);
    }

    /**
     * State is flipped first, then the view and the player follow the new value.
     */
    public void playOrPause() {
        mIsPlaying = !mIsPlaying;
        if (getView() != null) {
            getView().playOrPause(mIsPlaying);
        }

        if (mIsPlaying) {
            mPlayer.play();
        } else {
            mPlayer.pause();
        }
    }

    /**
     * Forces the paused state and handles a player that has not been created yet.
     */
    public void pausePlayer() {
        mIsPlaying = false;
        if (mPlayer != null) {
            mPlayer.pause();
        }
        if (getView() != null) {
            getView().playOrPause(mIsPlaying);
        }
    }

    /**
     * If no ratio matches exactly, mCurrentRatioIndex keeps its old value.
     */
    public void setAspectRatio(float ratio){
        for (int i = 0; i < RES_RATIO_ARRAY.length; ++i) {
            if (RES_RATIO_ARRAY[i] == ratio) {
                mCurrentRatioIndex = i;
                break;
            }
        }
    }

    /**
     * Advances cyclically, for example from 4 back to 0, and returns the new index.
     */
    public int getNextRatioIndex() {
        if (mCurrentRatioIndex < RES_RATIO_ARRAY.length - 1) {
            mCurrentRatioIndex++;
        } else {
            mCurrentRatioIndex = 0;
        }
        return mCurrentRatioIndex;
    }

    /**
     * Returns the ordinal of the media's out animation, or 0 when the media or its type is null;
     * an index outside the list throws.
     */
    public int getAnimationByInterval(int index) {
        InputMedia media =mlistInputMedia.get(index);
       if(media!=null){
           Animation.ANIMATION_TYPE animationType = media.getAnimationOut();
           if(animationType!=null){
               return animationType.ordinal();
           }
       }
        return 0;
    }

    /**
     * The player is released only if it was created; mPanoRender is set in the constructor and
     * released unconditionally.
     */
    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPanoRender.release();
    }


}
