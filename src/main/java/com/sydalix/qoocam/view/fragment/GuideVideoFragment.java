/*
 * Builds one guide page that loops a bundled video on a TextureView, under a title image and a
 * description image. The page index, passed through newInstance, picks all three resources from
 * parallel arrays in onCreateView. Playback starts only once the TextureView reports its
 * SurfaceTexture. That texture is wrapped in a Surface and handed to a new MediaPlayer in play().
 * The player is stopped and released when the texture goes away, and released in onDestroy.
 */
package com.sydalix.qoocam.view.fragment;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydalix.qoocam.R;

public class GuideVideoFragment extends Fragment implements TextureView.SurfaceTextureListener{
    private static final String PAGER_NUM = "pager_num";
    private View mView;

    /**
     * Page indexes accepted by newInstance; each is also the index into the three resource arrays
     * below, so it must stay between 0 and 2.
     */
    public static final int PagerShakeFree = 0;
    public static final int PagerPanorama = 1;
    public static final int PagerRefocus = 2;

    private int mPagerNum = 0;
    private int mFileID;

    private TextureView mVideo = null;
    private Surface mSurface = null;
    private MediaPlayer mMediaPlayer = null;
    private ImageView mImageTitle = null;
    private ImageView mImageMsg = null;

    /**
     * Parallel arrays: entry n holds the video, title and description for page n. For example
     * PagerRefocus (2) gives the refocus video and its two icons.
     */
    private int VideoIDs[] = {R.raw.shake2, R.raw.panorama, R.raw.refocus};
    private int ImageTitleIDs[] = {R.drawable.icon_shake_free, R.drawable.icon_panorama, R.drawable.icon_refocus};
    private int ImageMsgIDs[] = {R.drawable.icon_shake_free_description, R.drawable.icon_panorama_description, R.drawable.icon_refocus_description};

    public static GuideVideoFragment newInstance(int pagerNum){
        GuideVideoFragment fragment = new GuideVideoFragment();
        Bundle args = new Bundle();
        args.putInt(PAGER_NUM, pagerNum);
        fragment.setArguments(args);
        return fragment;
    }

    public GuideVideoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the page falls back to 0, the shake-free page.
        if (getArguments() != null) {
            mPagerNum = getArguments().getInt(PAGER_NUM,0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.guide_pager_video, container, false);
        mVideo = (TextureView) mView.findViewById(R.id.guide_textureview);
        mVideo.setSurfaceTextureListener(this);
        mImageTitle = (ImageView) mView.findViewById(R.id.img_title);
        mImageMsg = (ImageView) mView.findViewById(R.id.img_msg);

        // Only the video id is kept here; the player is created later, once a surface exists.
        mFileID =VideoIDs[mPagerNum];
        mImageTitle.setImageResource(ImageTitleIDs[mPagerNum]);
        mImageMsg.setImageResource(ImageMsgIDs[mPagerNum]);
        return mView;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        // The player cannot draw without a surface, so playback waits for this callback instead of
        // starting from onCreateView.
        mSurface = new Surface(surfaceTexture);
        play();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if(mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    public void play(){
        try{
            // MediaPlayer.create already prepares the player, so playback is started directly
            // below rather than from the prepared listener.
            mMediaPlayer = MediaPlayer.create(getContext(),mFileID);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mMediaPlayer.start();
                    mMediaPlayer.setLooping(true);
                }
            });
            // Looping is set so the clip repeats; the completion listener also restarts it if
            // completion is ever reported.
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mMediaPlayer.start();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        // Clearing the field leaves no player reference behind after the fragment is destroyed.
        mMediaPlayer = null;
        super.onDestroy();
    }
}
