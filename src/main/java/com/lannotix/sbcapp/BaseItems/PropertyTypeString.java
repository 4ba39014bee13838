/*
 * Wraps one string-valued camera property (0x5003, 0xD605 or 0xD7FB) for a settings screen. The
 * constructor runs initItem, which picks a map from raw value strings to ItemInfo, fetches the
 * camera's supported values, filters them (0xD7FB also by a bit mask) and builds display strings
 * in the same order. Getters read the current value from CameraProperties and translate it through
 * the map, while setters write raw values back. 0xD7FB reads and writes property 0xD605 in both
 * directions.
 */
package com.lannotix.sbcapp.BaseItems;

import android.content.Context;
import android.util.Log;

import com.lannotix.sbcapp.Beans.ItemInfo;
import com.lannotix.sbcapp.Hash.PropertyHashMapDynamic;
import com.lannotix.sbcapp.Hash.VideoSizeStaticHashMap;
import com.lannotix.sbcapp.Log.AppLog;
import com.lannotix.sbcapp.SdkApi.CameraProperties;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PropertyTypeString {
    private String TAG = PropertyTypeString.class.getSimpleName();
    /**
     * Maps raw value strings to ItemInfo display texts: the shared static video-size map for
     * 0xD605 and 0xD7FB, the dynamic image-size map for 0x5003.
     */
    private HashMap<String, ItemInfo> hashMap;
    private int propertyId ;
    /**
     * Raw supported values, filtered in place by initItem; the two display collections below
     * follow its order index for index.
     */
    private  List<String> valueListString;
    private List<String> valueListStringUI;
    private String[] valueArrayString;
    public PropertyTypeString(int propertyId, Context context) {
        this.propertyId = propertyId;
        initItem();

    }

    /**
     * The map is chosen only while it is still null, so a later call reuses it and only refetches
     * and refilters the value lists.
     */
    public void initItem(){
        if (hashMap == null) {
            if (propertyId == 0xD605 || propertyId == 0xD7FB) {
                hashMap = VideoSizeStaticHashMap.videoSizeMap;
                Log.i(TAG, "get VideoSizeStaticHashMap " + hashMap);
            }
            if (propertyId == 0x5003) {
                hashMap = PropertyHashMapDynamic.getInstance().getImageSizeMap();
            }
        }
        // Any other property id leaves the map null, so initItem returns and every list stays
        // null.
        if (hashMap == null){
            return;
        }
        if (propertyId == 0x5003) {
            valueListString = CameraProperties.getInstance().getSupportedImageSizes();
        }
        if (propertyId == 0xD605) {
            valueListString = CameraProperties.getInstance().getSupportedVideoSizes();
            Log.d(TAG,"VIDEO_SIZE valueListString "+valueArrayString);
        }

        if (propertyId == 0xD7FB){
            valueListString = CameraProperties.getInstance().getSupportedVideoSizes();
            AppLog.d(TAG," before valueListString.size = "+valueListString.size());
            Log.d(TAG,"before valueListString.size = "+valueListString.size());

            // When the camera lacks this function, the full video-size list is kept unfiltered.
            if (CameraProperties.getInstance().hasFuction(0xD7FB)){
                int timeLapseMask = CameraProperties.getInstance().getCameraTimeLapseVideoSizeListMask();
                AppLog.d(TAG," getCameraTimeLapseVideoSizeListMask = " +timeLapseMask);
                // Drop sizes whose bit is not set; the mask is shifted along with each removal
                for (int i = 0;i<valueListString.size(); i++){
                    if (!checkWithTimeLapseMask(timeLapseMask, i)){
                        valueListString.remove(i);
                        i--;
                        // Example: mask 0b101 over [A,B,C]: A passes bit 0; B fails bit 1 and is
                        // removed, the mask becomes 0b10 and i steps back; C, now at index 1,
                        // tests bit 1 of 0b10 and stays, giving [A,C].
                        timeLapseMask = timeLapseMask >> 1;
                    }
                }
            }
        }
        // Drops values the map has no entry for; i steps back after each removal so the element
        // shifted into that index is tested too.
        for (int i = 0;i<valueListString.size(); i++){
            if (!hashMap.containsKey(valueListString.get(i))){
                valueListString.remove(i);
                i--;
            }
        }
        // Built after all filtering so that display position i always names the same size as
        // valueListString position i.
        valueListStringUI = new LinkedList<>();
        valueArrayString = new String[valueListString.size()];

        if (valueListString != null) {
            for (int i = 0; i < valueListString.size(); i++){
                valueListStringUI.add(i, hashMap.get(valueListString.get(i)).uiStringInSettingString);
                valueArrayString[i] = hashMap.get(valueListString.get(i)).uiStringInSettingString;
            }

        }

   }

    /**
     * Tests bit index of the mask by ANDing it with 1 shifted left index places; for mask 6, index
     * 1 gives 2 and true, index 0 gives 0 and false.
     */
    private Boolean checkWithTimeLapseMask(int TimeLapseMaskValue,int index){
        boolean booleaValue = false;
        AppLog.d(TAG,"start ceckWithTimeLapseMask");
        AppLog.d(TAG,"TimeLapseMaskValue = "+TimeLapseMaskValue);
        AppLog.d(TAG,"index = "+index);
        int intShiftValue=1;
         if (index >0){
            intShiftValue = intShiftValue << index;
        }
        AppLog.d(TAG,"intShiftValue = "+intShiftValue);
        int intMatchValue = TimeLapseMaskValue & intShiftValue ;
        AppLog.d(TAG,"intMatchValue = "+intMatchValue);
        if  ( intMatchValue > 0 ){
            booleaValue = true;
            AppLog.d(TAG,"end ceckWithTimeLapseMask = true ");
        }else{
            AppLog.d(TAG,"end ceckWithTimeLapseMask = faluse ");
        }
        return booleaValue;
    }

    public String getCurrentValue(){
        // The time-lapse video size is stored in the video size property
        if(this.propertyId == 0xD7FB) {
            return CameraProperties.getInstance().getCurrentStringPropertyValue(0xD605);
        }
        return CameraProperties.getInstance().getCurrentStringPropertyValue(this.propertyId);
    }
    public String getCurrentUiStringInSetting(){

        // Returns "Unknown" when the camera's current value was not a key in the map.
        ItemInfo item = hashMap.get(getCurrentValue());
        if (null == item) {
            return "Unknown";
        }
        return item.uiStringInSettingString;
    }

    public String getCurrentUiStringInPreview(){

        ItemInfo item = hashMap.get(getCurrentValue());
        if (null == item) {
            return "Unknown";
        }
        return item.uiStringInPreview;
    }
    /**
     * Returns the raw value at this position, not its display text.
     */
    public String getCurrentUiStringInSetting(int index){
        return valueListString.get(index);
    }
    public  List<String> getValueList(){
        return  valueListString;
    }

    public List<String> getValueListUI() {
        return  valueListStringUI;
    }

    public Boolean setValue(String value){
        if (this.propertyId == 0xD7FB) {
            return CameraProperties.getInstance().setStringPropertyValue(0xD605, value);
        }else {
            return CameraProperties.getInstance().setStringPropertyValue(this.propertyId, value);
        }
    }

    /**
     * Position comes from the display list, which shares valueListString's order, so it selects
     * the matching raw value.
     */
    public boolean setValueByPosition(int position){
        boolean isChange = false;
        if (this.propertyId == 0xD7FB) {
            isChange = CameraProperties.getInstance().setStringPropertyValue(0xD605, valueListString.get(position));
        }else {
            isChange = CameraProperties.getInstance().setStringPropertyValue(this.propertyId, valueListString.get(position));
        }
        return isChange;
    }
    public String[] getValueArrayString(){
        return this.valueArrayString;
    }

    /**
     * Shows 0x5003 only in modes 1, 2, 6 or 8, and the video sizes only in modes 3, 4, 5 or 7,
     * each only when the camera reports that function; 0xD7FB checks 0xD605's function, and other
     * ids always return false.
     */
    public Boolean needDisplayByMode(int mode){
        boolean needShow = false;
        if (propertyId == 0x5003) {
            if (CameraProperties.getInstance().hasFuction(0x5003)) {
                if (mode == 1 || mode == 2 || mode == 2
                        || mode == 8 || mode == 6) {
                    needShow = true;
                }
            }
        }
        if (propertyId == 0xD605 || (propertyId == 0xD7FB)) {
            if (CameraProperties.getInstance().hasFuction(0xD605)) {
                if (mode == 3 || mode == 4
                        || mode == 4 || mode == 7 || mode == 5) {
                    needShow = true;
                }
            }
        }
        return needShow;
    }
}
