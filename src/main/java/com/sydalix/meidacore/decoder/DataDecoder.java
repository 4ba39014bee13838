/*
 * Base class for decoders that draw into a Surface: it keeps the surface, width and height fields
 * for subclasses, a stored presentation time and three optional listeners, while subclasses supply
 * starting and stopping.
 */
package com.sydalix.meidacore.decoder;

import android.util.Log;
import android.view.Surface;

public abstract class DataDecoder {
    private Surface mSurface;
    protected int mWidth;
    protected int mHeight;

    /**
     * Returned by getPresentationTimeUS; 0 until setPresentationTime is called.
     */
    private long presentationTimeUS = 0L;
    /**
     * Listeners stay null until their setters run, so subclasses must check them before use.
     */
    protected IonDecodeStateListener mIonDecodeStateListener = null;
    protected IonMediaFormatInfoGetListener mIonMediaFormatInfoGetListener = null;
    protected IonDecodeProcessListener mIonDecodeProcessListener = null;
    public final static int STATE_END=0;
    public final static int STATE_ERROR=1;

    public abstract void startDecoding();

    public abstract void stopDecoding();

    public void setSurface(Surface surface) {
        Log.d("DataDecoder", "setSurface");
        this.mSurface = surface;
    }

    public Surface getSurface() {
        return mSurface;
    }

    public void setDecodeStateListener(IonDecodeStateListener ionDecodeStateListener) {
        this.mIonDecodeStateListener = ionDecodeStateListener;
    }

    public void setMediaFormatInfoGetListener(IonMediaFormatInfoGetListener ionMediaFormatInfoGetListener) {
        this.mIonMediaFormatInfoGetListener = ionMediaFormatInfoGetListener;
    }

    public void setIonDecodeProcessListener(IonDecodeProcessListener ionDecodeProcessListener) {
        this.mIonDecodeProcessListener = ionDecodeProcessListener;
    }

    public void setPresentationTime(long presentationTimeUS) {
        this.presentationTimeUS = presentationTimeUS;
    }

    public long getPresentationTimeUS() {
        return presentationTimeUS;
    }

    /**
     * Does nothing here; mWidth and mHeight stay 0 unless a subclass sets them.
     */
    public void extractMediaWidthHeight() {

    }

    public interface IonDecodeProcessListener {
        public void onDecodeProgress(int progress);
    }

    public interface IonMediaFormatInfoGetListener {
        public void onMediaFormatInfoGet();
    }

    public interface IonDecodeStateListener {
        public void onDecodeStateChange(int decodeState);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

}
