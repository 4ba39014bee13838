/*
 * Lets the user pick a background-music track, preview it, set its volume and choose whether the
 * original audio stays on, then reports the choice through SelectCallBack. The constructor
 * inflates the views, builds the track list from TemplateSampleManager and wires the listeners, in
 * that order. Selecting a row either plays the cached file under FileUtils.TEMPLATE_DIR or
 * downloads it with OkGo first, then plays it. One looping KdBackgroundAudioPlayer is created
 * lazily and reused for every track. The owner must call releaseAudio(), because stopping the
 * dialog only pauses playback.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydalix.meidacore.player.KdBackgroundAudioPlayer;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.template.MusicBean;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.ui.view.adapter.MusicSelectAdapter;
import com.sydalix.qoocam.ui.view.adapter.bean.AudioBean;
import com.sydalix.qoocam.ui.view.viewutil.NoticeViewManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectMusicDialog extends Dialog {

    //进度条最大值
    private static final int MAX_SCHEDULE = 100;

    /**
     * Kept for the adapter and NoticeViewManager, which are both built during construction.
     */
    private Context mContext;
    //返回按钮
    private Button mbtnBack = null;
    //Dialog标题
    private TextView mTvDialogTitle = null;
    //音乐List资源列表
    private ListView mLvMusic = null;
    //背景音乐布局
    private RelativeLayout mLayoutNoAudio = null;
    //选中背景音乐prompt
    private ImageView mImgNoneAudio = null;
    //关闭原声switch
    private ImageView mImgMuteSwitch = null;
    //原声turnSwitch布局
    private RelativeLayout mVideoAcousticSwitch = null;
    //设置音量
    private SeekBar mMusicSeekbar = null;
    //音乐适配器
    private MusicSelectAdapter mSelectMusicAdapter = null;
    //音乐资源列表
    private List<AudioBean> mlistMusicData = null;
    //音乐播放
    private KdBackgroundAudioPlayer mAudioPlayer = null;
    //当前选中音乐
    private AudioBean mCurAudio = null;
    //当前播放音乐list index
    private int mCurPalyIndex = -1;
    //当前选中音乐资源路径
    private String mCurAudioLocalPath = null;
    //当前选中音乐资源文件名
    private String mCurAudioFileName = null;
    //一开始Dialog Seekbar值
    private float mCurVolumeValue = 0.5f;
    //背景音乐开关
    private boolean mNoneMusic = false;
    //原声开关
    private boolean mOriginalAudioSwitch = true;
    //回调
    private SelectCallBack mCallBack = null;
    //当前选中音乐Id
    private int mCurAudioId = -1;
    private NoticeViewManager mNoticeViewManager = null;
    //音量
    private TextView mTvAudioVolume = null;

    public SelectMusicDialog(Context context) {
        this(context, R.style.Share_Dialog);
    }

    /**
     * The view lookups must run before initData and setListener, which both use those views.
     */
    public SelectMusicDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        initView();
        initData();
        setListener();
    }

    private void initView() {
        View rootView = getLayoutInflater().inflate(R.layout.dialog_select_music, null);
        setContentView(rootView);
        mbtnBack = (Button) rootView.findViewById(R.id.btn_music_back);
        mLvMusic = (ListView) rootView.findViewById(R.id.list_music);
        mMusicSeekbar = (SeekBar) rootView.findViewById(R.id.music_seekbar);
        mLayoutNoAudio = (RelativeLayout) rootView.findViewById(R.id.layout_no_layout);
        mImgNoneAudio = (ImageView) rootView.findViewById(R.id.select_no_audio);
        mVideoAcousticSwitch = (RelativeLayout) rootView.findViewById(R.id.video_acoustic_switch);
        mImgMuteSwitch = (ImageView) rootView.findViewById(R.id.img_mute_switch);
        mTvAudioVolume = (TextView) rootView.findViewById(R.id.tv_audio_volume);
    }

    private void initData() {
        initMusicData();
        mSelectMusicAdapter = new MusicSelectAdapter(mContext, mlistMusicData);
        mLvMusic.setAdapter(mSelectMusicAdapter);

        mMusicSeekbar.setMax(MAX_SCHEDULE);
        mMusicSeekbar.setProgress((int) (mCurVolumeValue * 100.0f));
        mNoticeViewManager = new NoticeViewManager(mContext, (ListView) findViewById(R.id.lv_noticetion));
        setAudioVolumeText(mCurVolumeValue);
        // An empty list means getListMusic returned null or no items, so a network error is shown
        // instead.
        if(mlistMusicData.size() <= 0){
            mNoticeViewManager.showError(Util.getStringById(R.string.net_work_error));
        }
    }

    public void setSelectCallBack(SelectCallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * The id is always stored, but a negative id only stores it; otherwise the first row with that
     * id is selected, which plays or downloads it.
     */
    public void setAudioId(int audioId) {
        mCurAudioId = audioId;
        if (mCurAudioId < 0 || mlistMusicData == null) {
            return;
        }
        // 传过来选中的音乐，则选中
        for (int i = 0; i < mlistMusicData.size(); i++) {
            int id = mlistMusicData.get(i).audioId;
            if (id == mCurAudioId) {
                selectMusic(i);
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Playback is only paused here; the player itself is released only in releaseAudio().
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Playback resumes on refocus only when the player still reports playing and music has
            // not been switched off.
            if (mAudioPlayer != null && mAudioPlayer.isAudioPlaying() && !mNoneMusic) {
                mAudioPlayer.play();
            }
        } else {
            if (mAudioPlayer != null && mAudioPlayer.isAudioPlaying()) {
                mAudioPlayer.pause();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing Back reports the current choice before the default handling runs; the path may
        // be null if no track was ready.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCallBack != null) {
                mCallBack.selectComplete(mCurAudioLocalPath, !mNoneMusic, mOriginalAudioSwitch, mCurVolumeValue);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void releaseAudio() {
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
        }
    }

    private void setListener() {
        mLvMusic.setOnItemClickListener((parent, view, position, id) -> {
            selectMusic(position);
        });
        mbtnBack.setOnClickListener(view -> {
            if (mCallBack != null) {
                mCallBack.selectComplete(mCurAudioLocalPath, !mNoneMusic,
                        mOriginalAudioSwitch, mCurVolumeValue);
            }
            dismiss();
        });
        // Example: progress 37 gives volume 0.37 and label "37". The volume changes only once a
        // player exists, so dragging before any track is chosen leaves mCurVolumeValue unchanged.
        mMusicSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mAudioPlayer != null) {
                    mCurVolumeValue = (float) progress / 100;
                    mAudioPlayer.setVolume(mCurVolumeValue);
                    setAudioVolumeText(mCurVolumeValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //关闭音乐
        mLayoutNoAudio.setOnClickListener(view -> {
            mNoneMusic = !mNoneMusic;
            setBackgroundMusicSwitch(mNoneMusic);
        });
        //更换原声开关
        mVideoAcousticSwitch.setOnClickListener(view -> {
            mOriginalAudioSwitch = !mOriginalAudioSwitch;
            setAcousticAudioSwitchUI(mOriginalAudioSwitch);
        });
    }

    /**
     * Pausing and resuming need a chosen track (mCurPalyIndex >= 0), because refreshPlayState
     * writes to mCurAudio.
     */
    private void setBackgroundMusicSwitch(boolean none) {
        mNoneMusic = none;
        if (none) {
            mImgNoneAudio.setVisibility(View.VISIBLE);
            if (mAudioPlayer != null && mCurPalyIndex >= 0) {
                mAudioPlayer.pause();
                refreshPlayState(AudioBean.NON_PLAY_STATE);
            }
        } else {
            mImgNoneAudio.setVisibility(View.INVISIBLE);
            if (mCurPalyIndex >= 0 && mAudioPlayer != null) {
                refreshPlayState(AudioBean.PLAYING_STATE);
                mAudioPlayer.play();
            }
        }
    }

    private void setAcousticAudioSwitchUI(boolean originalAudioSwitch) {
        mOriginalAudioSwitch = originalAudioSwitch;
        // The icon shows the mute state, so it is the opposite of the flag: original audio on
        // shows btn_switch_off.
        if (mOriginalAudioSwitch) {
            mImgMuteSwitch.setImageResource(R.drawable.btn_switch_off);
        } else {
            mImgMuteSwitch.setImageResource(R.drawable.btn_switch_on);
        }
    }

    /**
     * Each MusicBean becomes an AudioBean with name, URL and id; a null list from the manager
     * leaves the list empty.
     */
    private void initMusicData() {
        mlistMusicData = new ArrayList<>();
        List<MusicBean> musicList = TemplateSampleManager.getInstance().getListMusic();
        if (musicList != null) {
            for (MusicBean bean : musicList) {
                AudioBean item = new AudioBean();
                item.audioName = bean.mName;
                item.downloadUrl = bean.mUrl;
                item.audioId = bean.mId;
                mlistMusicData.add(item);
            }
        }
    }

    private void selectMusic(int position) {
        // Tapping the row that is already current does nothing. The index is updated before
        // download so the downloading state lands on the new row.
        if (mCurPalyIndex != position) {
            mCurPalyIndex = position;

            mCurAudio = mlistMusicData.get(position);
            // checkCurAudioDownloaded also sets mCurAudioFileName, which download() needs as its
            // target file name.
            if (checkCurAudioDownloaded()) {
                play();
            } else {
                download();
            }
        }
    }

    private void play() {
        refreshPlayState(AudioBean.PLAYING_STATE);
        // The first play creates the player; later tracks reset the same instance before setup.
        if (mAudioPlayer == null) {
            mAudioPlayer = new KdBackgroundAudioPlayer();
        } else {
            mAudioPlayer.resetMedia();
        }
        mAudioPlayer.setVolume(mCurVolumeValue);
        mAudioPlayer.setLooping(true);
        mAudioPlayer.setup(mCurAudioLocalPath);
        mAudioPlayer.play();
        // Picking a track always turns background music back on: the indicator is hidden and the
        // player's play() is called a second time.
        setBackgroundMusicSwitch(false);
    }

    private void refreshPlayState(int state) {
        mCurAudio.playState = state;
        mSelectMusicAdapter.setSelectPosition(mCurPalyIndex);
    }

    private boolean checkCurAudioDownloaded() {
        // The local cache path is TEMPLATE_DIR plus the file name taken from the download URL, so
        // two URLs with the same file name share one cache file.
        mCurAudioFileName = FileUtils.getFileName(mCurAudio.downloadUrl);
        mCurAudioLocalPath = FileUtils.TEMPLATE_DIR + mCurAudioFileName;
        File video = new File(mCurAudioLocalPath);
        if (!video.exists()) {
            mCurAudioLocalPath = null;
            return false;
        }
        return true;
    }

    private void download() {
        // 从网络下载音乐
        refreshPlayState(AudioBean.DOWNLOADING_STATE);
        // The request is tagged with this dialog so OkGo can find it by tag.
        GetRequest<File> request = OkGo.<File>get(mCurAudio.downloadUrl)
                .tag(this);
        request.execute(new FileCallback(FileUtils.TEMPLATE_DIR, mCurAudioFileName) {
            @Override
            public void onSuccess(Response<File> response) {
                // The file is checked again on disk for whichever track is current when the
                // response arrives. A missing file is sent to onError with a null response.
                if (checkCurAudioDownloaded()) {
                    play();
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Response<File> response) {
                mNoticeViewManager.showError(Util.getStringById(R.string.net_work_error));
                refreshPlayState(AudioBean.NON_PLAY_STATE);
                super.onError(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void setAudioVolumeText(float volume) {
        if (mTvAudioVolume != null) {
            mTvAudioVolume.setText("" + ((int) (volume * 100)));
        }
    }

    public interface SelectCallBack {
        void selectComplete(String file, boolean hasAudio, boolean hasOriginalAudio, float Volume);
    }
}
