/*
 * Shows one looping guide clip with its title and description, chosen by a page number passed
 * through newInstance. onCreate reads that number from the arguments, and onCreateView uses it to
 * index three parallel resource arrays. The clip starts only once the TextureView reports its
 * SurfaceTexture: play then builds a MediaPlayer that draws onto a Surface wrapped around it. Both
 * onSurfaceTextureDestroyed and onDestroy release the player.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.TextureVideoViewOutlineProvider;

public class GuideVideoFragment extends Fragment implements
        TextureView.SurfaceTextureListener {

    /**
     * Argument key shared by newInstance and onCreate; both must use this name for the page number
     * to arrive.
     */
    private static final String PAGER_NUM = "pager_num";

    /**
     * Defaults to 0, so a fragment built without arguments shows the first clip.
     */
    private int mPagerNum = 0;
    private TextureView mVideo = null;
    private Surface mSurface = null;
    private MediaPlayer mMediaPlayer = null;

    private View mView;

    private TextView mTvGuideTitle = null;
    private TextView mTvGuideContent = null;

    /**
     * Raw resource id of this page's clip, set in onCreateView and read by play, so the view must
     * be created before playback starts.
     */
    private int mFileID;

    /**
     * These three arrays are indexed by the same page number and must keep the same order and
     * length. With six entries, valid page numbers are 0 to 5, and any other value throws
     * ArrayIndexOutOfBoundsException in onCreateView. For example, page 2 selects R.raw.drone
     * together with the drone title and content strings.
     */
    private int[] VideoIDs = {
            R.raw.anti_shake,
            R.raw.fps120,
            R.raw.drone,
            R.raw.invisible_perspective,
            R.raw.vlog,
            R.raw.smartclip
    };

    private int[] stringTitleIDs = {
            R.string.guide_anti_shake_title,
            R.string.guide_4k_120fps_title,
            R.string.guide_drone_title,
            R.string.guide_invisible_selfile_title,
            R.string.guide_invisible_supervlog_title,
            R.string.guide_invisible_smartclip_title

    };

    private int[] stringContentIDs = {
            R.string.guide_anti_shake_content,
            R.string.guide_4k_120fps_content,
            R.string.guide_drone_content,
            R.string.guide_invisible_selfile_content,
            R.string.guide_invisible_supervlog_content,
            R.string.guide_invisible_smartclip_content
    };


    /**
     * The page number travels in the argument bundle rather than a field, so it survives the
     * system recreating the fragment.
     */
    public static GuideVideoFragment newInstance(int pagerNum) {
        GuideVideoFragment fragment = new GuideVideoFragment();
        Bundle args = new Bundle();
        args.putInt(PAGER_NUM, pagerNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPagerNum = getArguments().getInt(PAGER_NUM, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.guide_pager_video, container, false);//关联布局

        mVideo = (TextureView) mView.findViewById(R.id.guide_textureview);//实例化视频控件
        mVideo.setSurfaceTextureListener(this);//监听

        mTvGuideTitle = (TextView) mView.findViewById(R.id.guide_title);//实例化视频介绍控件
        mTvGuideContent = (TextView) mView.findViewById(R.id.guide_content);//实例化视频介绍控件

        mVideo.setOutlineProvider(new TextureVideoViewOutlineProvider(30));
        // Clipping to the outline makes the provider's shape cut the video pixels themselves, not
        // only cast a shadow.
        mVideo.setClipToOutline(true);


        mFileID = VideoIDs[mPagerNum];//当前页对应的视频资源

        mTvGuideTitle.setText(stringTitleIDs[mPagerNum]);
        mTvGuideContent.setText(stringContentIDs[mPagerNum]);


        return mView;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height) {
        // The Surface must exist before play runs, because play hands it to the player as its
        // video output; this is why playback starts here rather than in onCreateView.
        mSurface = new Surface(surface);//实例化一个Surface
        play();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();//停止并释放MediaPlayer
            mMediaPlayer.release();
        }
        // Returning true lets the TextureView release the SurfaceTexture at once, since nothing
        // draws to it after the player stops.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void play() {
        try {
            // MediaPlayer.create already prepares the player, so it is started at once; the
            // completion listener starts it again. Any failure here is only printed.
            mMediaPlayer = MediaPlayer.create(getContext(), mFileID);//创建MediaPlayer
            mMediaPlayer.setSurface(mSurface);//为MediaPlayer指定视频显示的Surface
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);//设置音频流
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();//开始播放
                    mMediaPlayer.setLooping(true);//设置循环播放
                }
            });
            mMediaPlayer.start();
            mMediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mMediaPlayer.start();//重新开始播放
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        // Nulling the field after release drops the reference, so nothing later reaches the
        // released player through it.
        mMediaPlayer = null;
        super.onDestroy();
    }
}
