package com.sydalix.meidacore.calibration;

import com.sydalix.meidacore.util.NativeLibraries;

public class Calibration {
 
 	static {
 		NativeLibraries.loadMediaCoreLibrariesOnce();
 	}

    /**
     * Runs the native calibration on the given file.
     * @param calib path of the calibration file
     * @return the native result, or null when it is empty
     */
	public static String calibrate(String calib) {
		/* The native side also gets the directory that holds the file. */
		int posStart = calib.lastIndexOf('/');
		String path = calib.substring(0, posStart);
		String ret = nativeCalibrate(calib, path);
		// An empty native result is folded into null so callers check only one case.
		if(ret == null || ret.length() == 0) return null;
		else return ret;
	}
 
	private static native String nativeCalibrate(String calib, String path);
}
