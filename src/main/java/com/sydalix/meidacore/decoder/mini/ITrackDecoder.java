/*
 * Defines the calls a track decoder answers: setup with a surface, start, then repeated
 * decodeFrame calls, with seekTo and release, plus a string-keyed option store and a state
 * listener. MediaSyncTrackDecoder looks up these option keys in its option map.
 */
package com.sydalix.meidacore.decoder.mini;

import android.media.MediaFormat;
import android.view.Surface;

public interface ITrackDecoder {
    /**
     * MediaSyncTrackDecoder drops hardware decoding when this key is present with any value other
     * than Boolean true.
     */
    static final String OPTION_HARD_DECODE_TYPE = "hard_decode_type";
    /**
     * Any value turns trimming on in MediaSyncTrackDecoder; only the presence of the key is
     * checked.
     */
    static final String OPTION_TRIM_ENABLE = "trim_enable";
    static final String OPTION_TRIM_START_TIME = "trim_start_time";
    static final String OPTION_TRIM_END_TIME = "trim_end_time";
    static final String OPTION_EXPORT_TOTAL_TIME = "export_total_time";

    /**
     * MediaSyncTrackDecoder sends only EOF, with the string "eof" as obj.
     */
    public static enum STATE {
        IDLE,
        WORKING,
        SEEKING,
        SEEKING_COMPLETE,
        EOF;
    }

    public static interface IOnStateChangeListener {
        void onStateChange(STATE state, Object obj);
    }

    MediaFormat getFormat();

    boolean setup(Surface surface);

    void start();

    Frame decodeFrame();

    void seekTo(long timeUs);

    void release();

    long getDuration();

    long getCurrentPts();

    void setOption(String key, Object value);

    Object getOption(String key);

    void setOnStateChangeListener(IOnStateChangeListener listener);
}
