/*
 * Joins several clips into one long 2D video in two phases. While editing, editNextMedia records
 * each clip's trim range, field of view and stitcher, then moves the player to the next clip from
 * FileManager's list, rebuilding it after a one-second handler delay. For export, shareMedia
 * restarts the index at -1 and startExport2DMedia is called once per clip to restore that clip's
 * saved settings and render it. exportComplete collects each rendered file, and once the index
 * passes the last clip, saveMedia transcodes the collected files into one output. changeProgress
 * maps each stage's percent onto one shared progress bar.
 */
package com.sydalix.qoocam.ui.presenter.activity.edit;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sydalix.common.util.LogU;
import com.sydalix.common.util.MediaStoreUtils;
import com.sydalix.meidacore.InputMedia;
import com.sydalix.meidacore.converter.MediaTranscoder;
import com.sydalix.meidacore.encoder.EncodeFormat;
import com.sydalix.meidacore.renderer.PanoRender;
import com.sydalix.meidacore.renderer.QooCamStitcher;
import com.sydalix.meidacore.transform.timepoint.TimePoint;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.media.manage.RenderConfigUtil;
import com.sydalix.qoocam.ui.presenter.callback.EditSpaceCrossCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Description : 拼接多个视频，2D长视频
 */
public class EditSpaceCrossPresenter extends LoadTemplatePresenter{

    /**
     * Message code that mSpaceCrossHandler treats as a request to rebuild the player for the clip
     * now selected.
     */
    private static final int RECREATE_PLAYER = 100;

    private EditSpaceCrossCallBack mCallBack = null;
    private Context mContext = null;
    private List<Media> mListSpaceCrossMeidas = null;
    /**
     * Index of the clip being edited or exported; it ends equal to mMediaTotalCount during the
     * final join.
     */
    private int mCurEditMediaIndex = 0;
    private int mMediaTotalCount = 0;
    /**
     * Filled by editNextMedia in clip order, so position i holds the stitcher of clip i, matching
     * mlistOperation.
     */
    private List<QooCamStitcher> mListQoocamStitcher = null;
    /**
     * Rendered per-clip files in the order exportComplete receives them; this list is the input of
     * the final transcoder.
     */
    private List<InputMedia> mlistInputMedia = null;
    private List<OperationBean> mlistOperation = null;
    private Handler mHandler = new Handler();
    /**
     * Share of the progress bar taken by each stage; N clips give N+1 stages, one per clip plus
     * the final join.
     */
    private float mProgressInterval = 0;


    /**
     * Background music is turned off before the clip list is loaded.
     */
    public EditSpaceCrossPresenter(Context context, EditSpaceCrossCallBack callback) {
        super(context, true,callback);
        if(mBackgroundMusicUrl != null){
            setPlayBackgroundMusic(false, false, false, mBackgroundMusicUrl, 0.5f);
        }
        forbidBackgoundMusic();
        mCallBack = callback;
        mContext = context;
        initData();
    }

    private void initData() {
        mListQoocamStitcher = new ArrayList<>();
        mlistInputMedia = new ArrayList<>();
        mlistOperation = new ArrayList<>();
        // When the list is null, mMediaTotalCount stays 0, so the first editNextMedia call returns
        // true.
        mListSpaceCrossMeidas = FileManager.getInstance().getlistSpaceCrossVideo();
        if(mListSpaceCrossMeidas != null){
            mMediaTotalCount = mListSpaceCrossMeidas.size();
        }
    }

    /**
     *  Edit next media
     * @return All medias have Edited.
     *
     */
    public boolean editNextMedia(){
        // Returns true when the current clip is the last one. With 3 clips, calls at index 0 and 1
        // advance and return false, and the call at index 2 returns true.
        boolean allEdited = false;
        // save operation
        if(mCurEditMediaIndex < mMediaTotalCount) {
            OperationBean operationBean = new OperationBean();
            operationBean.tirmStartTime = mStartTime;
            operationBean.tirmEndTime = mEndTime;
            // Without a first point, the OperationBean default fov is kept.
            if(mFirstPoint != null){
                operationBean.fov = mFirstPoint.fov;
            }
            mlistOperation.add(operationBean);
        }

        // save editedstitcher
        mListQoocamStitcher.add(mQooCamStitcher);

        if(mCurEditMediaIndex < mMediaTotalCount - 1) {
            // The dialog stays up until playerPrepared closes it after the rebuild.
            mCallBack.showLoadingDialog();
            mCurEditMediaIndex ++;
            resetMedia();
            resetMediaPlayer();
        }else{
            allEdited = true;
        }

        if(mCallBack != null){
            mCallBack.forbidSwitchRatio(true);
        }

        return allEdited ;
    }

    public boolean isLastOneMedia(){
        // Also true when there are no clips or only one, since the bound is then -1 or 0.
        if(mCurEditMediaIndex >= mMediaTotalCount - 1){
            return true;
        }else{
            return false;
        }
    }

    private void resetMedia(){
        mCurrentMedia = mListSpaceCrossMeidas.get(mCurEditMediaIndex);
        // Decides whether recreatePlayer plays the clip directly or builds a stitcher for it.
        mIsInputEqui = "equi_360x180_sphere_mono".equals(mCurrentMedia.getWarping());
        setPlayerDateSource();
    }

    private void resetMediaPlayer(){
        playOrPause(false);
        releasePlayer();
        // The player is released now but rebuilt only one second later through the handler.
        mSpaceCrossHandler.sendEmptyMessageDelayed(RECREATE_PLAYER, 1000L);
    }

    /**
     * Built at field initialisation with no looper argument, so it uses the constructing thread's
     * looper and already exists when the constructor runs.
     */
    private Handler mSpaceCrossHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RECREATE_PLAYER) {
                recreatePlayer();
            }
        }
    };

    private void recreatePlayer(){
        if (mIsInputEqui) {
            createPlayer();
        } else {
            setupQooCamStitcher();
        }

        // Runs after the player or stitcher has been rebuilt.
        resetOperation();
    }

    @Override
    protected void playerPrepared() {
        getView().disLoadingDialog();
    }


    @Override
    public void shareMedia() {
        playOrPause(false);
        cancelSmartTrack();
        // Set to -1 so the increment at the start of startExport2DMedia lands on the first clip.
        mCurEditMediaIndex = -1;
        mMultistageExport = true;
        // multi step 2D
        mProgressInterval = 1.0f / (mMediaTotalCount + 1);
        LogU.i("save11  --44--");
        startExport2DMedia();
    }

    public void exportComplete(String outputPath){
        LogU.d("cross_wall outputPath= " + outputPath);
        // Waits 300 ms, then reads the real duration from the written file.
        mHandler.postDelayed(()->{
            LogU.d("cross_wall outputPath " + outputPath);
            // 添加InputMedia时需要获取视频正确的时长
            if (outputPath != null) {
                long outputDuration = FileUtils.getVideoDuration(outputPath);
                InputMedia mInputMedia = new InputMedia(outputPath);
                mInputMedia.mDuration = outputDuration;
                mlistInputMedia.add(mInputMedia);
            }
        }, 300);
    }

    /**
     * 开始处理每一段视频
     */
    public void startExport2DMedia(){
        LogU.d("cross_wall " + mCurEditMediaIndex);
        // Requires editNextMedia to have been called for every clip; otherwise the lookups below
        // fail with IndexOutOfBoundsException.
        mCurEditMediaIndex ++;
        if(mCurEditMediaIndex < mMediaTotalCount){
            mCurrentMedia = mListSpaceCrossMeidas.get(mCurEditMediaIndex);
            resetMedia();
            mQooCamStitcher =  mListQoocamStitcher.get(mCurEditMediaIndex);
            setOperation();
            if (mCurEditMediaIndex >= 0) {
                mHandler.postDelayed(() -> {
                    LogU.i("save11  --66--");
                    forbidBackgoundMusic();
                    save2DMedia(false, false);
                }, 1000);
            } else {
                LogU.i("save11  --77--");
                forbidBackgoundMusic();
                save2DMedia(false, true);
            }
        }else{
            // Once past the last clip, the join starts after 400 ms, which is longer than
            // exportComplete's 300 ms post.
            mHandler.postDelayed(() -> {
                saveMedia();
            },400);

        }
    }


    private void setOperation(){
        mStartTime = mlistOperation.get(mCurEditMediaIndex).tirmStartTime;
        mEndTime = mlistOperation.get(mCurEditMediaIndex).tirmEndTime;
        // updateAllPoint rebuilds mPoints first, then every point gets the saved fov, so one FOV
        // applies across the clip's whole timeline.
        updateAllPoint();
        if(mPoints != null){
            float secondFov = mlistOperation.get(mCurEditMediaIndex).fov;
            for(TimePoint points : mPoints){
                points.fov = secondFov;
            }
        }
    }

    public void saveMedia(){
        PanoRender render = new PanoRender(mContext);
        render.setFilterType(0);
        // mCurrentMedia is the last exported clip at this point.
        render.setRenderConfig(RenderConfigUtil.getPlaneConfig(mCurrentMedia));
        // The joined file is written to the private directory first and copied to the public one
        // on completion.
        String strOutPutFilePath =FileUtils.QOOCAM_DIR_DCIM_PRIVATE + "more_video_" + System.currentTimeMillis() + ".mp4";
        MediaTranscoder transcoder = new MediaTranscoder(mContext, render, strOutPutFilePath);
        transcoder.setVideoConverterListener(new MediaTranscoder.VideoConverterListener() {
            @Override
            public void onProgressUpdate(float percent) {
                getView().setSavingPercent((int)(percent * 100));
            }

            @Override
            public void onComplete(boolean isPlane) {
                LogU.i("save11  --00--");
                // A new timestamp is taken here, so the public name can differ from the private
                // one; the callback receives the private path.
                String outPath = FileUtils.QOOCAM_DIR_DCIM_PUBLIC + "more_video_" + System.currentTimeMillis() + ".mp4";
                MediaStoreUtils.saveMediaSourceToDCIM(18, strOutPutFilePath, outPath, false);
                if(mCallBack != null){
                    mCallBack.allSaveComplete(strOutPutFilePath);
                }
            }
        });

        transcoder.setInputMediaList(mlistInputMedia);
        // The format is copied from the entry for the current ratio, and background audio is
        // disabled on the copy only.
        EncodeFormat format = EncodeFormat.copy(mFormatMap.get(Constants.RES_RATIO_ARRAY[mCurrentRatioIndex]));
        format.hasBackgoundAudio = false;
        transcoder.start(format, false);
    }


    public float changeProgress(int percent){
        // For example, with 3 clips (interval 0.25), index 1 at 40 percent gives 0.25 + 0.1 =
        // 0.35, and the final join at index 3 spans 0.75 to 1.0.
        return mCurEditMediaIndex * mProgressInterval + (percent/100f) * mProgressInterval;
    }

    @Override
    public void onDestroy() {
        releasePlayer();

        if (mRenderer!= null) {
            mRenderer.destroy();
            mRenderer = null;
        }

        // The listed stitchers are released first. mQooCamStitcher is released on its own when it
        // is not in the list.
        if(mListQoocamStitcher != null){
            if(mListQoocamStitcher.size() > 0){
                for(int i= 0; i< mListQoocamStitcher.size(); i++){
                    QooCamStitcher mStitcher = mListQoocamStitcher.get(i);
                    if(mStitcher != null)
                        mStitcher.release();
                }
            }
            if(mQooCamStitcher != null && !mListQoocamStitcher.contains(mQooCamStitcher)){
                mQooCamStitcher.release();
            }
        }

    }

    /**
     * Per-clip edit settings saved by editNextMedia and restored by setOperation.
     */
    private class OperationBean{
        public long tirmStartTime = 0;
        public long tirmEndTime = 0;
        /**
         * Default used when no first point existed while editing.
         */
        public float fov = 87.26701f;

        @Override
        public String toString() {
            return "OperationBean{" +
                    "tirmStartTime=" + tirmStartTime +
                    ", tirmEndTime=" + tirmEndTime +
                    ", fov=" + fov +
                    '}';
        }
    }
}
