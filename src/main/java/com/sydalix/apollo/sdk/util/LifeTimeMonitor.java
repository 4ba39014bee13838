/*
 * Holds app-wide lifetime state in one lazily created instance: a stitch-activity living flag
 * whose changes are pushed to a single ActivityLiveListener, and AutoCalib thread start and quit
 * events forwarded to a single AutoCalibThreadLiveListener. Each event reaches only the listener
 * registered at that moment, and unRegistListeners detaches both listeners.
 */
package com.sydalix.apollo.sdk.util;

public class LifeTimeMonitor {
	private static LifeTimeMonitor instance = null;
	private boolean mStitchActivityLiving = false;
	
	public static LifeTimeMonitor getInstance() {
		if (instance == null) {
			instance = new LifeTimeMonitor();
		}
		return instance;
	}
	
	private LifeTimeMonitor() {}
	
	private ActivityLiveListener mActivityLiveListener = null;
	private AutoCalibThreadLiveListener mAutoCalibThreadLiveListener = null;
	/**
	 * Notifies only on an actual change, so repeated calls with the same value are silent; with no
	 * listener set, the flag is still updated.
	 */
	public void setStitchActivityLiving(boolean living) {
		if(living != mStitchActivityLiving) {
			mStitchActivityLiving = living;
			if(mActivityLiveListener != null) {
				mActivityLiveListener.onLiveStateChanged(mStitchActivityLiving);
			}
		}
	}
	
	/**
	 * Forwards the event without recording it, so a listener registered later never learns of
	 * earlier starts or quits.
	 */
	public void onAutoCalibThreadQuit() {
		if(mAutoCalibThreadLiveListener != null) {
			mAutoCalibThreadLiveListener.onAutoCalibThreadQuit();
		}
	}
	
	public void onAutoCalibThreadStart() {
		if(mAutoCalibThreadLiveListener != null) {
			mAutoCalibThreadLiveListener.onAutoCalibThreadStart();
		}
	}
	
	/**
	 * Each setter holds just one listener: a new one replaces the previous, and null stops
	 * notifications.
	 */
	public void setActivityLiveListener(ActivityLiveListener listener) {
		mActivityLiveListener = listener;
	}
	
	public void setAutoCalibThreadLiveListener(AutoCalibThreadLiveListener listener) {
		mAutoCalibThreadLiveListener = listener;
	}
	
	public void unRegistListeners() {
		mAutoCalibThreadLiveListener = null;
		mActivityLiveListener = null;
	}
	
	public interface ActivityLiveListener {
		public void onLiveStateChanged(boolean living);
	}
	
	public interface AutoCalibThreadLiveListener {
		public void onAutoCalibThreadQuit();
		public void onAutoCalibThreadStart();
	}

}
