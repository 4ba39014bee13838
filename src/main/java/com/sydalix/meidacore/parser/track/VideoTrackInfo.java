/*
 * Video track description that adds a resolution, held as an android.util.Size, and a float frame
 * rate, each set after construction.
 */
package com.sydalix.meidacore.parser.track;

import android.util.Size;

public class VideoTrackInfo extends TrackInfo {

    Size mResolution;

    float mFps;

    public VideoTrackInfo(String codec) {
        super(codec);
    }

    public Size getResolution() {
        return mResolution;
    }

    public void setResolution(Size resolution) {
        mResolution = resolution;
    }

    public float getFps() {
        return mFps;
    }

    public void setFps(float fps) {
        mFps = fps;
    }
}
