/*
 * Keeps the camera's timer delay in memory, saves it in a private shared-preferences file, and
 * builds the list of timer values that can be chosen. The constructor loads the stored delay
 * through the inner preferences helper, which defaults to 0, so getDelayTime returns the saved
 * value from the start. setDelayTime updates the field and writes the value straight back.
 * getParameterListByPropertyId answers only for the timer property id. The inner helper reads and
 * writes int, string or boolean values, picked by a type code, through the outer context.
 */
package com.sydalix.rhino.protocol;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydalix.bean.ItemParameterInfo;

import java.util.ArrayList;
import java.util.List;

public class CameraParameterManager {
    /**
     * Each value becomes both the setting string and the preview label of one timer entry, in this
     * order.
     */
    private final static int[] aTimerInSetting = {0, 2, 5, 10, 30, 60};//关于定时拍摄的可以放在xml文件中
    private static final int PROPERTY_ID_TIMER = 20498;
    /**
     * Cached copy of the saved delay; setDelayTime keeps it in step with the preferences file.
     */
    private int mCurDelayTime = 0;
    private ParameterSharedPreferences mParameterSharedPreferences = null;
    /**
     * Built on first request and then reused, so every caller gets the same list instance.
     */
    private List<ItemParameterInfo> timer;
    private Context mContext;

    public CameraParameterManager(Context context){
        mContext = context;
        // The helper must exist before initCameraParameter reads through it, and it uses mContext,
        // so the context is assigned first.
        mParameterSharedPreferences = new ParameterSharedPreferences();
        initCameraParameter();
    }

    private void initCameraParameter(){
        mCurDelayTime = mParameterSharedPreferences.readDelayTime();
    }

    /**
     * Any id other than the timer id returns null, so callers must check the result.
     */
    public List<ItemParameterInfo> getParameterListByPropertyId(int propertyId){
        switch (propertyId){
            case PROPERTY_ID_TIMER:
                return getTimer();
            default:
                break;
        }
        return null;
    }

    private List<ItemParameterInfo> getTimer(){
        // For the value 5, the entry holds "5" as parameterInSetting and "5" as uiStringInPreview.
        if(timer==null) {
            timer = new ArrayList<>();
            for (int i = 0; i < aTimerInSetting.length; i++) {
                ItemParameterInfo timerParameter = new ItemParameterInfo();
                timerParameter.parameterInSetting = String.valueOf(aTimerInSetting[i]);
                timerParameter.uiStringInPreview = String.valueOf(aTimerInSetting[i]);
                timer.add(timerParameter);
            }
        }
        return timer;
    }

    public int getDelayTime(){
        return mCurDelayTime;
    }

    /**
     * Any int is stored as given; it is not checked against the timer list.
     */
    public void setDelayTime(int delayTime){
        mCurDelayTime = delayTime;
        mParameterSharedPreferences.saveDelayTime(delayTime);
    }

    private class ParameterSharedPreferences{
        private final static String FILE_NAME = "rhino_camera_parameter";
        private final static int INT_TYPE = 0;
        private final static int STRING_TYPE = 1;
        private final static int BOOLEAN_TYPE = 2;


        private final String KEY_CAMERA_TIMER = "key_camera_timer";


        /**
         * defValue is cast to the wrapper type named by type, so a mismatched default throws
         * ClassCastException. An unknown type code returns null.
         */
        private Object getValueBySharedPreferences(String key,int type,Object defValue){
            Object retValue = null;
            SharedPreferences settingsSharedPreferences = mContext.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
            switch (type){
                case INT_TYPE:
                    retValue = settingsSharedPreferences.getInt(key,(Integer)defValue);
                    break;
                case STRING_TYPE:
                    retValue = settingsSharedPreferences.getString(key,(String)defValue);
                    break;
                case BOOLEAN_TYPE:
                    retValue = settingsSharedPreferences.getBoolean(key,(Boolean)defValue);
                    break;
                default:
                    break;
            }
            return retValue;
        }

        /**
         * With an unknown type code nothing is put, but the empty edit is still committed.
         */
        private void putValueInSharedPreferences(String key,Object value,int type){
            SharedPreferences settingsSharedPreferences = mContext.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settingsSharedPreferences.edit();
            switch (type){
                case INT_TYPE:
                    editor.putInt(key,(Integer)value);
                    break;
                case STRING_TYPE:
                    editor.putString(key,(String)value);
                    break;
                case BOOLEAN_TYPE:
                    editor.putBoolean(key,(Boolean)value);
                    break;
                default:
                    break;
            }
            // commit writes synchronously on the calling thread.
            editor.commit();
        }

        public int  readDelayTime(){
            // INT_TYPE always yields an Integer, so unboxing here cannot meet null; a missing key
            // gives 0.
            return (Integer)getValueBySharedPreferences(KEY_CAMERA_TIMER,INT_TYPE,0);
        }

        public void saveDelayTime(int delayTime){
             putValueInSharedPreferences(KEY_CAMERA_TIMER,delayTime,INT_TYPE);
        }


    }
}
