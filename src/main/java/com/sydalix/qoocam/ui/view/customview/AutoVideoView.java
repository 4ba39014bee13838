/*
 * Plays a video from a Uri onto this view's SurfaceTexture, with looping, volume, progress
 * tracking and thumbnail toggling controlled by setters. All player work runs on a private
 * HandlerThread. When the surface becomes available, player creation is posted to that thread.
 * Public start and pause calls send messages to it, and destroying the surface sends a release
 * message. Once preparation completes, the prepared listener starts playback and runs the caller's
 * Callables on the Activity's UI thread to swap the thumbnail out. With progress tracking on, a
 * self-reposting message polls the position and maps it to a 0–10000 scale that the SeekBar and
 * MediaPlayerCallback share. set_act and setSource must be called before the surface appears, or
 * no player is created for that surface.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.SeekBar;

import com.sydalix.common.util.ThreadUtils;
import com.sydalix.common.util.TimeUtil;
import com.sydalix.qoocam.model.Util;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AutoVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private Activity _act;
    private MediaPlayer mMediaPlayer;
    private Uri mSource;
    /**
     * Held by both createPalyer and releasePlayer, so a release cannot run in the middle of a
     * player being set up and vice versa.
     */
    private Lock lock = new ReentrantLock();

    private int mVideoHeight;
    private int mVideoWidth;
    //是否循环播放
    private boolean isLooping = true;
    //是否需要声音
    private boolean mVoiceSwitch = false;
    //是否需要进度条
    private boolean mNeedSeekPorgress = false;
    //播放前的回调
    private Callable<Integer> myFuncIn = null;
    //显示缩略图
    private Callable<Integer> showThumb = null;
    //是否可以播放了
    private boolean mCanPlay = false;
    //视频当前播放的位置
    private int mCurPalyPosition = 0;
    //视频的总长度
    private int mDuration = 0;

    /**
     * The code writes and reads this bar's progress on a 0–10000 scale, both in the polling loop
     * and in onStopTrackingTouch.
     */
    protected SeekBar mSeekBar = null;
    //在拖动SeekBar的状态
    private boolean isDragSeekBar = false;
    private MediaPlayerCallback mMediaPlayerCallback = null;
    //是否在播放状态
    private boolean isPlaying = false;
    //定时获得播放进度的间隔
    private static final int INTERVAL_TIME = 10;
    //获得播放进度
    private static final int GET_PLAYER_PROGRESS = 100;

    private static final int START_PLAY = 101;

    private static final int PAUSE_PLAY = 102;

    private static final int STOP_PLAY = 103;

    private HandlerThread mHandlerThread = null;

    private Handler mPlayHandler = null;

    //视频显示的时候是否以画布宽高显示
    private boolean isFullScreenPlayback = true;

    /**
     * Re-entry flag: a releasePlayer call made while one is already running returns at once
     * instead of releasing twice.
     */
    private boolean mReleasingPlayer = false;

    public AutoVideoView(Context context) {
        this(context, null);
    }

    public AutoVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        setSurfaceTextureListener(this);
        initPlayHandler();
    }

    public void setFullScreenplayback(boolean isFullScreenplayback) {
        this.isFullScreenPlayback = isFullScreenplayback;
    }

    private void initPlayHandler() {
        // Every player operation runs on this thread's looper, so prepare, start, pause and
        // release run off the UI thread and in the order they were sent.
        mHandlerThread = new HandlerThread("auto_play_view", 9);
        mHandlerThread.start();
        mPlayHandler = new Handler(mHandlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    //循环获得进度
                    case GET_PLAYER_PROGRESS: {
                        if (mMediaPlayer != null) {
                            try {
                                // Position and duration are refreshed only while playing; when
                                // paused, the previous values stay and the bar is rewritten with
                                // them.
                                if (mMediaPlayer.isPlaying()) {
                                    mCurPalyPosition = mMediaPlayer.getCurrentPosition();
                                    mDuration = mMediaPlayer.getDuration();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Skipped while the user drags the bar, so the thumb is not pulled out
                            // from under the finger. For example, 4500 ms of 9000 ms gives
                            // (4500/9000)×10000 = 5000.
                            if (mDuration != 0 && mCurPalyPosition != 0 && !isDragSeekBar) {
                                int progress = (int) (((float) mCurPalyPosition / (float) mDuration) * 10000f);
                                if (mSeekBar != null) {
                                    mSeekBar.setProgress(progress);
                                }
                                if (mMediaPlayerCallback != null) {
                                    mMediaPlayerCallback.updatePlayProgress(TimeUtil.generateTime(mCurPalyPosition),
                                            TimeUtil.generateTime(mDuration), progress);
                                }
                            }
                        }
                        // Reposts itself even when the player is null or paused; the loop ends
                        // only when stopGetProgress removes the message or the looper quits.
                        mPlayHandler.sendEmptyMessageDelayed(GET_PLAYER_PROGRESS, INTERVAL_TIME);
                        break;
                    }

                    //播放
                    case START_PLAY: {
                        playVideo();
                        break;
                    }

                    //暂停播放
                    case PAUSE_PLAY: {
                        if (mMediaPlayer != null) {
                            stopGetProgress();
                            mMediaPlayer.pause();
                        }
                        break;
                    }

                    case STOP_PLAY: {
                        releasePlayer();
                        break;
                    }
                }
                super.handleMessage(msg);
            }

        };
    }

    /**
     * 设置视频的地址
     */
    public void setSource(Uri Path) {
        this.mSource = Path;
    }

    public void set_act(Activity _act) {
        this._act = _act;
    }

    //设置回调函数
    public void setMyFuncIn(Callable<Integer> func) {
        this.myFuncIn = func;
    }

    //设置缩略图
    public void setShowThumb(Callable<Integer> func) {
        this.showThumb = func;
    }

    //给外界设置seekbar
    public void setSeekBar(SeekBar seekBar) {
        this.mSeekBar = seekBar;
        initSeekBar();
    }

    public void setLooping(boolean bFlag) {
        this.isLooping = bFlag;
    }

    public void setVoiceSwitch(boolean bFlag) {
        this.mVoiceSwitch = bFlag;
    }

    public void setNeedSeekPorgress(boolean bFlag) {
        this.mNeedSeekPorgress = bFlag;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (_act == null || _act.isFinishing()) {
            return;
        }
        if (mSource == null || mSource.toString().isEmpty()) {
            return;
        }
        // The handler is rebuilt only for muted views; a view with sound whose thread was quit
        // keeps a null handler, so no player is created below.
        if (mPlayHandler == null && !mVoiceSwitch) {
            initPlayHandler();
        }
        // The old player is released through the same looper, so STOP_PLAY runs before the
        // createPalyer posted next.
        if (mMediaPlayer != null) {
            mPlayHandler.sendEmptyMessage(STOP_PLAY);
        }
        Surface s = new Surface(surface);
        if (mPlayHandler != null) {
            mPlayHandler.post(() -> {
                createPalyer(s);
            });
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Only when not filling the view is the transform recomputed for the new view size.
        if (!isFullScreenPlayback) {
            updateTextureViewSizeCenter();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            surface.release();
        }
        // Teardown is queued on the player thread rather than run here on the UI thread.
        if (mPlayHandler != null) {
            mPlayHandler.sendEmptyMessage(STOP_PLAY);
        }

        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    //暂停播放
    public void pauseVideo() {
        if (mPlayHandler != null) {
            mPlayHandler.sendEmptyMessage(PAUSE_PLAY);
        }
    }

    //开始播放
    public void startVideo() {
        if (mPlayHandler != null) {
            mPlayHandler.sendEmptyMessage(START_PLAY);
        }
    }

    //停止播放，重置媒体数据
    public void releasePlayer() {
        // mReleasingPlayer is cleared in the finally block, so a failed release does not block
        // later ones.
        if (mReleasingPlayer) {
            return;
        }
        mReleasingPlayer = true;
        lock.lock();
        try {
            stopGetProgress();
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            // After teardown the thumbnail is shown again, if the activity and both callables are
            // set.
            showThumbnail(true);
            // With sound on, the handler thread is shut down for good. After that, this view
            // creates no further player. A muted view's thread is shut down once its surface is
            // gone, and its next surface starts another.
            if (mPlayHandler != null && (mVoiceSwitch || getSurfaceTexture() == null)) {
                // quitSafely lets messages that are already due run but drops delayed ones, such
                // as a pending progress poll.
                mPlayHandler.getLooper().quitSafely();
                mHandlerThread.quitSafely();
                mPlayHandler = null;
                mHandlerThread = null;
            }
        } finally {
            mReleasingPlayer = false;
            lock.unlock();
        }
    }

    //播放视频
    private void playVideo() {
        if (_act == null || _act.isFinishing()) {
            return;
        }
        if (mSource == null || mSource.toString().isEmpty()) {
            return;
        }
        if (getSurfaceTexture() == null) {
            return;
        }
        // Only resumes a player that already exists; the prepared listener calls this method
        // itself, so the first start does not depend on START_PLAY.
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            startGetProgress();
            try {
                if (mCanPlay) {
                    myFuncIn.call();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //显示或隐藏缩略图，播放的时候不显示缩略图
    private void showThumbnail(final boolean show) {
        // The thumbnail is toggled only when the activity and both callables are set; otherwise
        // neither direction runs.
        if (_act == null || myFuncIn == null || showThumb == null) {
            return;
        }
        // The callables run on the activity's UI thread, not on the player thread that calls this
        // method.
        _act.runOnUiThread(() -> {
            try {
                if (show) {
                    showThumb.call();
                } else {
                    myFuncIn.call();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    //创建并准备播放器，在准备完成的回调函数中播放
    private void createPalyer(Surface surface) {
        lock.lock();
        try {
            // Runs on the player thread, posted from onSurfaceTextureAvailable, with the Surface
            // made from the new texture.
            mMediaPlayer = new MediaPlayer();
            showThumbnail(true);
            // Listeners are attached before prepare, because the prepared callback is what starts
            // playback and hides the thumbnail.
            setMediaPlayerListener();
            mMediaPlayer.setLooping(isLooping);
            mMediaPlayer.setDataSource(_act, mSource);
            mMediaPlayer.setSurface(surface);
            mMediaPlayer.prepare();
            // With sound on, both channels are set to half volume; otherwise the player is muted.
            if(mVoiceSwitch){
            	mMediaPlayer.setVolume(0.5f,0.5f);
            }else{
                mMediaPlayer.setVolume(0f,0f);
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    private void setMediaPlayerListener() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(mp -> {
                // The duration is cached here so seek-bar arithmetic has it before the first poll
                // sets it.
                mDuration = mMediaPlayer.getDuration();
                if (mMediaPlayerCallback != null) {
                    mMediaPlayerCallback.updatePlayProgress(TimeUtil.generateTime(mCurPalyPosition),
                            TimeUtil.generateTime(mDuration), 0);
                    mMediaPlayerCallback.onPrepared(mp);
                }

                // Order on prepare: playVideo starts the player and the progress loop, then
                // myFuncIn runs on the UI thread to hide the thumbnail.
                playVideo();
                showThumbnail(false);

            });

            mMediaPlayer.setOnSeekCompleteListener(mp -> {
                // Uses the isPlaying field, which only the progress start and stop methods set, so
                // polling restarts only if it was running before the seek.
                if (isPlaying) {
                    startGetProgress();
                }
            });

            mMediaPlayer.setOnCompletionListener(mp -> {
                if (mMediaPlayerCallback != null){
                    mMediaPlayerCallback.onCompletion();
                }
                stopGetProgress();
            });

            mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
                if (!isFullScreenPlayback) {
                    // The video size is stored first, because updateTextureViewSizeCenter reads
                    // these fields; the transform is applied on the UI thread.
                    mVideoHeight = mMediaPlayer.getVideoHeight();
                    mVideoWidth = mMediaPlayer.getVideoWidth();
                    ThreadUtils.runOnUiThread(() -> updateTextureViewSizeCenter());
                }
            });

        }
    }

    //是否在播放状态
    public boolean isPlaying() {
        if (mMediaPlayer != null) {
            //java.lang.IllegalStateException
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    //设置进度条的位置
    public void seekTo(int postion) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(postion);//不能为负数
        }
    }

    //开始获取播放进度
    private void startGetProgress() {
        // With progress tracking off, the isPlaying field is never set, so the seek-complete
        // listener never restarts polling.
        if (!mNeedSeekPorgress) {
            return;
        }
        isPlaying = true;
        // Pending polls are removed first, so only one chain of self-reposting messages runs at a
        // time.
        if (mPlayHandler.hasMessages(GET_PLAYER_PROGRESS)) {
            mPlayHandler.removeMessages(GET_PLAYER_PROGRESS);
        }
        mPlayHandler.sendEmptyMessage(GET_PLAYER_PROGRESS);
    }

    //停止获取播放进度
    private void stopGetProgress() {
        if (!mNeedSeekPorgress) {
            return;
        }
        isPlaying = false;
        // The handler may already be null after releasePlayer quit the thread.
        if (null == mPlayHandler) {
            return;
        }
        if (mPlayHandler.hasMessages(GET_PLAYER_PROGRESS)) {
            mPlayHandler.removeMessages(GET_PLAYER_PROGRESS);
        }
    }

    //初始化SeekBar
    public void initSeekBar() {
        // Requires mSeekBar to be non-null; setSeekBar sets it just before calling this method.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                //设置进度UI
                if (mMediaPlayerCallback != null) {
                    // Maps the bar back to milliseconds for the label; for example, progress 2500
                    // of 8000 ms gives 2000 ms. It passes -1 in place of a progress value.
                    int tempTime = (int) (mDuration * ((float) progress / 10000f));
                    mMediaPlayerCallback.updatePlayProgress(TimeUtil.generateTime(tempTime),
                            TimeUtil.generateTime(mDuration), -1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isDragSeekBar = true;
                //拖动的时候不更新进度
                if (mMediaPlayerCallback != null) {
                    mMediaPlayerCallback.onSeekStart();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isDragSeekBar = false;
                // The same 0–10000 mapping gives the seek target in milliseconds.
                int targetPosition = (int) (mDuration * ((float) seekBar.getProgress() / 10000f));
                seekTo(targetPosition);
                //拖动到指定位置的时候需要重新获取当前进度
                if (mMediaPlayerCallback != null) {
                    mMediaPlayerCallback.onseekOver();
                }
            }
        });

    }

    public void setMediaPlayerCallback(MediaPlayerCallback mp) {
        this.mMediaPlayerCallback = mp;
    }

    /**
     * Both time strings come from TimeUtil.generateTime of millisecond values. progress is on the
     * 0–10000 scale, 0 at prepare and -1 from bar drags.
     */
    public interface MediaPlayerCallback {
        //媒体播放器准备就绪
        void onPrepared(MediaPlayer mp);

        ///播放完成
        void onCompletion();

        //更新播放进度
        void updatePlayProgress(String curPosition, String duration, int progress);

        //开始seek
        void onSeekStart();

        //seek完成
        void onseekOver();
    }

    private Context mContext;

    /**
     * Takes effect only on devices that Util.isAllScreenDevice reports as all-screen, where it
     * lowers both scale factors.
     */
    private boolean mIsScale = true;
    public void setIsScaleVideo(boolean isScale) {
        this.mIsScale = isScale;
    }

    /**
     * Does nothing until the video size is known. Otherwise it builds a transform that first maps
     * the view to the video's size, centred, then scales it about the view centre by the smaller
     * of the two factors.
     */
    private void updateTextureViewSizeCenter() {
        if (mVideoWidth == 0 || mVideoHeight == 0) {
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Width factor: for example, a 1080 px wide view and 1920 px wide video give 1080/1920 =
        // 0.5625.
        float maxSheet = (float) viewWidth / (float) mVideoWidth;

        float minSheet = (float) viewHeight + 30f / (float) mVideoHeight;

        if (Util.isAllScreenDevice(mContext) && mIsScale) {
            // On such devices with scaling on, both factors drop by 0.08, shrinking the picture
            // slightly.
            maxSheet -= 0.08;
            minSheet -= 0.08;
        }

        Matrix matrix = new Matrix();
        //      基准点    中心进行缩放
        matrix.preTranslate((viewWidth - mVideoWidth) / 2, (viewHeight - mVideoHeight) / 2);
        matrix.preScale(mVideoWidth / (float) viewWidth, mVideoHeight / (float) viewHeight);
        if (maxSheet >= minSheet) {
            matrix.postScale(minSheet, minSheet, viewWidth / 2, viewHeight / 2);
        } else {
            matrix.postScale(maxSheet, maxSheet, viewWidth / 2, viewHeight / 2);
        }
        setTransform(matrix);
        // postInvalidate is used so the redraw request also works when this runs off the UI
        // thread.
        postInvalidate();
    }
}
