/*
 * Runs one camera property read or write on a background thread and hands the read value to a
 * callback on the UI thread. The constructor fixes the command mode and property id. For the set
 * modes, the value is the first execute argument: an Integer for SET_MODE_INT and a String for
 * SET_MODE_STRING. Ids 49153 and 20498 go to dedicated time-lapse and capture-delay calls instead
 * of the generic property API.
 */
package com.sydalix.qoocam.sbc;

import android.os.AsyncTask;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.Util;

public class SbcPropertyTask extends AsyncTask<Object, Void, Boolean> {

    public interface CallBack {
        void onResult(int resultCode, Object obj);
    }

    public final static int GET_MODE_STRING = 0;
    public final static int GET_MODE_INT = 1;
    public final static int SET_MODE_INT = 2;
    public final static int SET_MODE_STRING = 3;
    private int mPropertyId = -1;
    private CallBack mCallback = null;
    private int mCmdMode = -1;

    /**
     * result stays null for set modes and when the camera is disconnected, so the callback then
     * receives null.
     */
    private Object result = null;

    public SbcPropertyTask(final int mode, final int propertyId, CallBack callback) {
        mCmdMode = mode;
        mCallback = callback;
        mPropertyId = propertyId;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        MyCamera currentCamera = GlobalInfo.getInstance().getCurrentCamera();
        // A missing camera or dead session returns false, but onPostExecute ignores that value and
        // still calls back with code 0 and a null result.
        if (currentCamera == null || !currentCamera.getSDKsession().isSessionOK()) {
            LogU.e("camera disconnected ");
            return false;
        }
        LogU.d("cmd mode " + mCmdMode);
        switch (mCmdMode) {
            case GET_MODE_STRING:
                if(mPropertyId != 49153){
                    result = CameraProperties.getInstance().getCurrentStringPropertyValue(mPropertyId);
                }else{
                    // The interval is returned with a trailing comma, so a value of 5 comes back
                    // as "5,".
                    result = CameraProperties.getInstance().getCurrentTimeLapseInterval()+",";
                }
                break;
            case GET_MODE_INT:
                result = CameraProperties.getInstance().getCurrentPropertyValue(mPropertyId);
                break;
            case SET_MODE_INT:
                // A null or non-Integer first argument makes this cast fail inside the task.
                int value = (Integer) params[0];
                CameraProperties.getInstance().setPropertyValue(mPropertyId, value);
                break;
            case SET_MODE_STRING:
                String value2 =(String) params[0];
                if (value2 != null) {
                    switch (mPropertyId) {
                        case 20498: {
                            int position = Util.stringToInt(value2);
                            // The position is applied to the camera's capture delay and saved to
                            // GlobalSetting only when the camera accepts it.
                            boolean b = GlobalInfo.getInstance().getCurrentCamera().getCaptureDelay().setValueByPosition(position);
                            if (b) {
                                GlobalSetting.getInstance().setCurPhotoTimerIndex(position);
                            }
                            break;
                        }
                        case 49153:{

                            int ret = -1;
                            try {
                                ret = Util.stringToInt(value2);
                            } catch (NumberFormatException e) {
                                // 非数字时保持 -1，不设置间隔
                            }
                            // Because -1 marks a non-numeric input, an input of "-1" is skipped as
                            // well.
                            if (ret != -1) {
                                CameraProperties.getInstance().setTimeLapseInterval(ret);
                            }
                            break;
                        }
                        default:
                            CameraProperties.getInstance().setStringPropertyValue(mPropertyId, value2);
                    }
                }

                break;
            default:
                break;
        }
        LogU.d("result " + result);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (mCallback != null) {
            // The code is always 0, so a caller must check obj for null to spot a failed read; set
            // commands also return null.
            mCallback.onResult(0, result);
        }

    }
}
