/*
 * Hands out one parameter-panel fragment per numeric setting ID, creating each on first request
 * and reusing it afterwards. getFragmentFromID picks the fragment class by ID and passes that ID
 * into newInstance, so each fragment knows which setting it edits. Several IDs share a class, for
 * example four use ButtonParameterFragment, but each ID has its own cached instance.
 * getEXPTimeFragment shares the cache slot of ID 55322 with getFragmentFromID, so both return the
 * same object whichever is called first.
 */
package com.sydalix.qoocam.view.fragment;

import android.content.Context;

public class ParameterFragmentFacrory {
    private Context mContext = null;
    /**
     * Last fragment returned, kept between calls, so an ID with no case returns the previous
     * result, or null before any ID has matched.
     */
    private BaseParameterFragment mFragment = null;
    /**
     * Per-ID cache slots: each stays null until its ID is first requested, then holds that one
     * instance for the life of this factory.
     */
    private BaseParameterFragment mExposureModeFragment = null;
    private BaseParameterFragment mExposureValueFragment = null;
    private BaseParameterFragment mISOValueFragment = null;
    private BaseParameterFragment mShutterValueFragment = null;
    private BaseParameterFragment mWBModeFragment = null;
    private BaseParameterFragment mColorTemperatureValueFragment = null;
    private BaseParameterFragment mToneValueFragment = null;
    private BaseParameterFragment mResolutionFragment = null;
    private BaseParameterFragment mTimeLapseTimeSetFragment = null;
    private BaseParameterFragment mTimeLapseTimeVideoFragment = null;
    private BaseParameterFragment mTimeHlapseFragment = null;
    private BaseParameterFragment mPhotoTypeFragment = null;
    private BaseParameterFragment mTimerPhotoFragment = null;
    private BaseParameterFragment mTimerDng8Fragment = null;
    private BaseParameterFragment mDngPhotoModeFragment = null;

    /**
     * Looks up IDNum in the switch, lazily creates the matching fragment with newInstance(IDNum)
     * and caches it in that ID's field. Example: the first call with 55321 builds a
     * SeekBarParameterFragment and stores it in mToneValueFragment, and a later call with 55321
     * returns that same object.
     */
    public BaseParameterFragment getFragmentFromID(int IDNum) {
        switch (IDNum) {
            case 20498:
                // The null check makes creation happen once per ID; every case below repeats this
                // pattern.
                if (mTimerPhotoFragment == null) {
                    mTimerPhotoFragment = TimerPhotoFragment.newInstance(IDNum);
                }
                mFragment = mTimerPhotoFragment;
                break;
            case 54789:
                if (mResolutionFragment == null) {
                    mResolutionFragment = ResolutionParameterFragment.newInstance(IDNum);
                }
                mFragment = mResolutionFragment;
                break;
            case 55313:
                if (mWBModeFragment == null) {
                    mWBModeFragment = ButtonParameterFragment.newInstance(IDNum);
                }
                mFragment = mWBModeFragment;
                break;
            case 55320:
                if (mColorTemperatureValueFragment == null) {
                    mColorTemperatureValueFragment = SeekBarParameterFragment.newInstance(IDNum);
                }
                mFragment = mColorTemperatureValueFragment;
                break;
            case 55321:
                if (mToneValueFragment == null) {
                    mToneValueFragment = SeekBarParameterFragment.newInstance(IDNum);
                }
                mFragment = mToneValueFragment;
                break;
            case 49153:
                if (mTimeLapseTimeVideoFragment == null) {
                    mTimeLapseTimeVideoFragment = TimeParameterFragment.newInstance(IDNum);
                }
                mFragment = mTimeLapseTimeVideoFragment;
                break;
            case 55329:
                if (mPhotoTypeFragment == null) {
                    mPhotoTypeFragment = ButtonParameterFragment.newInstance(IDNum);
                }
                mFragment = mPhotoTypeFragment;
                break;
            case 55332:
                if (mTimerDng8Fragment == null) {
                    mTimerDng8Fragment = TimerPhotoFragment.newInstance(IDNum);
                }
                mFragment = mTimerDng8Fragment;
                break;
            case 55325:
                if (mExposureValueFragment == null) {
                    mExposureValueFragment = SeekBarParameterFragment.newInstance(IDNum);
                }
                mFragment = mExposureValueFragment;
                break;
            case 55322:
                if (mShutterValueFragment == null) {
                    mShutterValueFragment = ScrollParameterFragment.newInstance(IDNum);
                }
                mFragment = mShutterValueFragment;
                break;
            case 55323:
                if (mISOValueFragment == null) {
                    mISOValueFragment = ScrollParameterFragment.newInstance(IDNum);
                }
                mFragment = mISOValueFragment;
                break;
            case 55302:
                if (mTimeLapseTimeSetFragment == null) {
                    mTimeLapseTimeSetFragment = TimeParameterFragment.newInstance(IDNum);
                }
                mFragment = mTimeLapseTimeSetFragment;
                break;
            case 55324:
                if (mExposureModeFragment == null) {
                    mExposureModeFragment = ButtonParameterFragment.newInstance(IDNum);
                }
                mFragment = mExposureModeFragment;
                break;
            case 55330:
                if (mTimeHlapseFragment == null) {
                    mTimeHlapseFragment = TimeParameterFragment.newInstance(IDNum);
                }
                mFragment = mTimeHlapseFragment;
                break;
            case 55333:
                if (mDngPhotoModeFragment == null) {
                    mDngPhotoModeFragment = ButtonParameterFragment.newInstance(IDNum);
                }
                mFragment = mDngPhotoModeFragment;
                break;
            // Unknown IDs leave mFragment untouched.
            default:
                break;
        }
        return mFragment;
    }

    /**
     * Get Exposure Time Fragment
     */
    public ScrollParameterFragment getEXPTimeFragment() {
        // Uses the same slot and ID as case 55322, so this method and getFragmentFromID(55322)
        // return one shared instance.
        if (mShutterValueFragment == null) {
            mShutterValueFragment = ScrollParameterFragment.newInstance(55322);
        }
        // The cast holds because only ScrollParameterFragment.newInstance ever fills this slot.
        return (ScrollParameterFragment) mShutterValueFragment;
    }
}
