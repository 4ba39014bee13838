/*
 * Lazily builds and caches one parameter-editing fragment per property ID number, so repeated
 * requests for the same ID return the same instance. getFragmentFromID picks the fragment class by
 * ID, and for two IDs also by camera type or by a supported-function flag. It records the result
 * in mFragment before returning it. getEXPTimeFragment shares the cache slot used for 55322, so
 * both methods hand out the same picker. The cache belongs to each factory object, so a new
 * factory starts with no fragments.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.content.Context;

import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.GlobalCameraParameter;

public class ParameterFragmentFacrory {
    private Context mContext = null;
    /**
     * Last fragment returned by getFragmentFromID. An ID that matches no case returns this
     * unchanged, or null if no ID has matched yet.
     */
    private BaseParameterFragment mFragment = null;
    /**
     * One cache slot per supported ID. Each slot is filled on first request and never cleared
     * here, so later calls reuse the same fragment object.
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
    private BaseParameterFragment mFocusTypeFragment = null;
    private BaseParameterFragment mProperty55339Fragment = null;
    public ParameterFragmentFacrory() {

    }

    /**
     * Returns the cached fragment for idPropertyNum, creating it on first use. Example: the first
     * call with 55323 builds a ScrollParameterFragment, and later calls with 55323 return that
     * same object. A call with an unlisted ID such as 0 skips every case and returns whatever the
     * previous call returned.
     */
    public BaseParameterFragment getFragmentFromID(int idPropertyNum){
        switch (idPropertyNum){
            case 55324:
                if(mExposureModeFragment == null){
                    mExposureModeFragment = ButtonParameterFragment.newInstance(idPropertyNum);
                }
                mFragment = mExposureModeFragment;
                break;
            case 55325:
                if(mExposureValueFragment == null){
                    // Camera type is checked only while the slot is empty. If the camera type
                    // changes later, the fragment built for the earlier type is still returned.
                    // Type 260 gets FragmentSeekBarWithMark; any other type gets
                    // SeekBarParameterFragment.
                    if(CameraManager.getInstance().getCameraType() == 260){
                        mExposureValueFragment = FragmentSeekBarWithMark.newInstance(idPropertyNum);
                    } else {
                        mExposureValueFragment = SeekBarParameterFragment.newInstance(idPropertyNum);
                    }
                }
                mFragment = mExposureValueFragment;
                break;
            case 55323:
                if(mISOValueFragment == null){
                    mISOValueFragment = ScrollParameterFragment.newInstance(idPropertyNum);
                }
                mFragment = mISOValueFragment;
                break;
            case 55322:
                if(mShutterValueFragment == null){
                    mShutterValueFragment = ScrollParameterFragment.newInstance(idPropertyNum);
                }
                mFragment = mShutterValueFragment;
                break;
            case 55313:
                if(mWBModeFragment == null){
                    // Like the camera-type check above, supportWbAndTone is read only at creation:
                    // true gives a button fragment, false a list fragment.
                    if(GlobalCameraParameter.getInstance().getSupportFunction().supportWbAndTone){
                        mWBModeFragment = ButtonParameterFragment.newInstance(idPropertyNum);
                    } else {
                        mWBModeFragment = ListChoiceFragment.newInstance(idPropertyNum);
                    }
                }
                mFragment = mWBModeFragment;
                break;
            case 55320:
                if(mColorTemperatureValueFragment == null){
                    mColorTemperatureValueFragment = SeekBarParameterFragment.newInstance(idPropertyNum);
                }
                mFragment = mColorTemperatureValueFragment;
                break;
            case 55321:
                if(mToneValueFragment == null){
                    mToneValueFragment = SeekBarParameterFragment.newInstance(idPropertyNum);
                }
                mFragment = mToneValueFragment;
                break;
            case 55338:
                if(mFocusTypeFragment == null) {
                    mFocusTypeFragment = SeekBarParameterFragment.newInstance(idPropertyNum);
                }
                mFragment = mFocusTypeFragment;
                break;
            case 54789:
                if(mResolutionFragment == null){
                    mResolutionFragment = ResolutionParameterFragment.newInstance(idPropertyNum);
                }
                mFragment = mResolutionFragment;
                break;
            // 55302 and 49153 both use TimeParameterFragment but keep separate instances, each
            // built with its own ID.
            case 55302:
                if(mTimeLapseTimeSetFragment == null){
                    mTimeLapseTimeSetFragment = TimeParameterFragment.newInstance(idPropertyNum);
                }
                mFragment = mTimeLapseTimeSetFragment;
                break;
            // 20498 and 55332 likewise share TimerPhotoFragment as a class but not an instance.
            case 20498:
                if(mTimerPhotoFragment == null){
                    mTimerPhotoFragment = TimerPhotoFragment.newInstance(idPropertyNum);
                }
                mFragment = mTimerPhotoFragment;
                break;
            case 49153:
                if(mTimeLapseTimeVideoFragment == null){
                    mTimeLapseTimeVideoFragment = TimeParameterFragment.newInstance(idPropertyNum);
                }
                mFragment = mTimeLapseTimeVideoFragment;
                break;
            // This case keeps its own cached fragment, separate from the one used for 55322.
            case 55339:
                if(mProperty55339Fragment == null){
                    mProperty55339Fragment = ButtonParameterFragment.newInstance(idPropertyNum);
                }
                mFragment = mProperty55339Fragment;
                break;
            case 55330:
                if(mTimeHlapseFragment == null){
                    mTimeHlapseFragment = TimeParameterFragment.newInstance(idPropertyNum);
                }
                mFragment = mTimeHlapseFragment;
                break;
            case 55329:
                if(mPhotoTypeFragment == null){
                    mPhotoTypeFragment = ButtonParameterFragment.newInstance(idPropertyNum);
                }
                mFragment = mPhotoTypeFragment;
                break;
            case 55332:
                if(mTimerDng8Fragment == null){
                    mTimerDng8Fragment = TimerPhotoFragment.newInstance(idPropertyNum);
                }
                mFragment = mTimerDng8Fragment;
                break;
            case 55333:
                if(mDngPhotoModeFragment == null){
                    mDngPhotoModeFragment = ButtonParameterFragment.newInstance(idPropertyNum);
                }
                mFragment = mDngPhotoModeFragment;
                break;
            default:
                break;
        }

        // mFragment is a field rather than a local, which is why the default case yields the
        // previous result instead of null.
        return mFragment;
    }

    /**
     * Always asks for a ScrollParameterFragment for 55322. The field only ever holds a
     * ScrollParameterFragment, so the cast holds.
     */
    public ScrollParameterFragment getEXPTimeFragment(){
        // Fills the same slot as case 55322 in getFragmentFromID when that case has not run yet.
        // Whichever method is called first decides the instance both return.
        if(mShutterValueFragment == null){
            mShutterValueFragment = ScrollParameterFragment.newInstance(55322);
        }
        return (ScrollParameterFragment) mShutterValueFragment;
    }
}
