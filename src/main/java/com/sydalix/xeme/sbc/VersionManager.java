/*
 * Holds static feature flags derived from a firmware version number. initVersionManagerData resets
 * every flag and recomputes it, replacing the field defaults.
 */
package com.sydalix.xeme.sbc;

public class VersionManager {
	public static boolean mNewlistFileAPI = true;
	public static boolean mInitiativeStartTimeLapseVideo = false;
	public static int mCurFirmwareVersion = 999;
	public static boolean mIsLongEXP = false;
	public static boolean mFastDng8 = false;

	private static final int FIRMWAREVERSION_54 = 54;
	private static final int FIRMWAREVERSION_59 = 59;
	private static final int FIRMWAREVERSION_60 = 60;
	private static final int FIRMWAREVERSION_63 = 63;

	public static void initVersionManagerData(int firmwareVersion) {
		mCurFirmwareVersion = firmwareVersion;
		mNewlistFileAPI = false;
		mInitiativeStartTimeLapseVideo = false;
		mIsLongEXP = false;
		mFastDng8 = false;
		// Only the 54 threshold is inclusive. For example, version 60 gets the new list API and
		// time-lapse start (60 > 59), but not long exposure (needs 61 or more) or fast DNG8 (needs
		// 64 or more).
		if (firmwareVersion >= FIRMWAREVERSION_54) {
			mNewlistFileAPI = true;
		}
		if (firmwareVersion > FIRMWAREVERSION_59) {
			mInitiativeStartTimeLapseVideo = true;
		}
		if (firmwareVersion > FIRMWAREVERSION_60) {
			mIsLongEXP = true;
		}
		if (firmwareVersion > FIRMWAREVERSION_63) {
			mFastDng8 = true;
		}
	}
}
