package com.sydalix.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;
import android.view.Surface;

import java.io.IOException;

/**
 * One player of the program: camera playback, local video and audio, live streams. Positions
 * and durations are in the unit of the implementation's source; results arrive through the
 * listeners below.
 */
public interface IMediaPlayer {

    /**
     * Play state kept by the players and handed to the background audio player.
     */
    enum STATE {
        IDLE,
        PLAYING,
        PAUSE,
        READ_EOF,
        COMPLETED
    }

    interface IOnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface IOnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface IOnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface IOnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    /**
     * percent is the played part, 0..1.
     */
    interface IOnProgressChangeListener {
        void onProgressChanged(IMediaPlayer mp, float percent);
    }

    /**
     * percent is the loaded part, 0..1.
     */
    interface IOnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, float percent);
    }

    /**
     * An image player hands each decoded picture with its size.
     */
    interface IOnBitmapSourceChangedListener {
        void onBitmapSourceChanged(Bitmap bitmap, int width, int height);
    }

    void setSurface(Surface surface);

    void setDataSource(String path)
            throws IOException, IllegalArgumentException, IllegalStateException;

    void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, IllegalStateException;

    String getDataSource();

    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void pause() throws IllegalStateException;

    Size getVideoRes();

    boolean isPlaying();

    void seekTo(long msec) throws IllegalStateException;

    long getCurrentPosition();

    long getDuration();

    void release();

    void reset();

    void setOnPreparedListener(IOnPreparedListener listener);

    void setOnCompletionListener(IOnCompletionListener listener);

    void setOnSeekCompleteListener(IOnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(IOnVideoSizeChangedListener listener);

    void setOnProgressChangedListener(IOnProgressChangeListener listener);

    void setOnBufferingUpdateListener(IOnBufferingUpdateListener listener);

    /**
     * Decodes and shows the next frame when frames are played on request.
     */
    void nextFrame();

    /**
     * Runs work on the player's own thread; a player without one runs it at once.
     */
    default void post(Runnable runnable) {
        runnable.run();
    }
}
