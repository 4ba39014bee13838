/*
 * A parameter fragment with auto, manual and sport buttons whose labels, click values and
 * selection rules depend on the parameter ID. initView relabels the buttons, and then asks the
 * listener for initial values before reading the current camera. Each click reports an ID and a
 * string value through the inherited listener. For ID 55324, the sport button switches the
 * camera's sport mode, and incoming values are overridden while sport mode is on.
 */
package com.sydalix.qoocam.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.ThreadPoolManager;

public class ButtonParameterFragment extends BaseParameterFragment {
    /**
     * Marker value for the sport button; it is reported under ID 4369 rather than the fragment's
     * ID.
     */
    private final String SPORT_MODE = "SPORT_MODE";
    private Button mBtnAuto = null;
    private Button mBtnManual = null;
    private Button mBtnSport = null;
    private MyCamera mCamera = null;
    public static BaseParameterFragment newInstance(int idNum) {
        BaseParameterFragment fragment = new ButtonParameterFragment();
        Bundle args = new Bundle();
        args.putInt(ID_NUM, idNum);
        fragment.setArguments(args);
        return fragment;

    }
    public ButtonParameterFragment() {
        // Required empty public constructor
    }

    @Override
    protected void initView() {
        mBtnAuto = (Button) mView.findViewById(R.id.btn_auto);
        mBtnManual = (Button)mView.findViewById(R.id.btn_manual);
        mBtnSport = (Button)mView.findViewById(R.id.btn_sport);
        // Only 55329 and 55333 relabel the two buttons; other IDs keep the layout's own icons and
        // text.
        if(mIDNum == 55329){
            mBtnAuto.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_btn_jpg,0,0,0);
            mBtnAuto.setText(R.string.jpg);
            mBtnManual.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_btn_jpg_dng,0,0,0);
            mBtnManual.setText(R.string.jpg_dng);
        }else if(mIDNum == 55333){
            mBtnAuto.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_btn_dng8,0,0,0);
            mBtnAuto.setText(R.string.dng8_mode);
            mBtnManual.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_btn_fastdng8,0,0,0);
            mBtnManual.setText(R.string.str_dng_fast);
        }
        if(mIDNum == 55324){
            mBtnSport.setVisibility(View.VISIBLE);
        }else{
            mBtnSport.setVisibility(View.GONE);
        }

        // This runs before initData, so an UpdateUIValues call made synchronously from the
        // callback still sees mCamera as null and falls back to the value prefix.
        if(mValuesChangeListener != null){
            mValuesChangeListener.onInitUIValues(mIDNum);
        }
        initData();
    }
    private void initData(){
        mCamera = GlobalInfo.getInstance().getCurrentCamera();
    }
    @Override
    protected void setListener() {
        // Click values per ID: 55329 sends "1" for auto and "3" for manual, 55333 sends "3" and
        // "1", and every other ID sends "0" and "1".
        if(mIDNum == 55329){
            mBtnAuto.setOnClickListener(new ClickListener("1"));
            mBtnManual.setOnClickListener(new ClickListener("3"));
        }else if(mIDNum == 55333){
            mBtnAuto.setOnClickListener(new ClickListener("3"));
            mBtnManual.setOnClickListener(new ClickListener("1"));
        }else{
            mBtnAuto.setOnClickListener(new ClickListener("0"));
            mBtnManual.setOnClickListener(new ClickListener("1"));
        }
        if(mIDNum == 55324){
            mBtnSport.setOnClickListener(new ClickListener(SPORT_MODE));
        }
    }
    @Override
    public void UpdateUIValues(int id, String value) {
        // Values for other IDs, and null values, are ignored.
        if(value != null && id == mIDNum ) {
            if(mIDNum == 55329){
                // Example: for 55329 the value "3" does not start with "1", so the manual button
                // (JPG + DNG) is selected.
                if (value.startsWith("1")) {//JPG
                    mBtnAuto.setSelected(true);
                    mBtnManual.setSelected(false);
                } else { //JPG +DNG
                    mBtnAuto.setSelected(false);
                    mBtnManual.setSelected(true);
                }
            }else if(mIDNum == 55324){
                // While the camera reports sport mode, the sport button is selected whatever the
                // value says.
                if(mCamera != null && mCamera.isSportMode()){
                    mBtnAuto.setSelected(false);
                    mBtnManual.setSelected(false);
                    mBtnSport.setSelected(true);
                }else{
                    if (value.startsWith("0")) {
                        mBtnAuto.setSelected(true);
                        mBtnManual.setSelected(false);
                        mBtnSport.setSelected(false);
                    } else {
                        mBtnSport.setSelected(false);
                        mBtnAuto.setSelected(false);
                        mBtnManual.setSelected(true);
                    }
                }
            }else if(mIDNum == 55333){
                // Matches setListener, where the manual button of 55333 sends "1".
                if (value.startsWith("1")) {//Quickly
                    mBtnAuto.setSelected(false);
                    mBtnManual.setSelected(true);
                } else { //High Quality
                    mBtnAuto.setSelected(true);
                    mBtnManual.setSelected(false);
                }
            }else{
                if (value.startsWith("0")) {
                    mBtnAuto.setSelected(true);
                    mBtnManual.setSelected(false);
                } else {
                    mBtnAuto.setSelected(false);
                    mBtnManual.setSelected(true);
                }
            }
        }
    }


    /**
     * Returns 0 for any other ID or a null value.
     */
    public static int getImageID(int id,String value) {
        if (id == 55329 && value != null) {
                return  value.startsWith("1")?R.drawable.selector_btn_jpg:R.drawable.selector_btn_jpg_dng;
        } else if(id == 55333 && value != null){
            return value.startsWith("1") ? R.drawable.selector_btn_fastdng8 : R.drawable.selector_btn_dng8;
        }
        return 0;
    }
    /**
     * Unlike getImageID, value must be non-null for 55329 and 55333, since startsWith is called on
     * it directly; other IDs return 0.
     */
    public static int getTextID(int id,String value) {
        if (id == 55329) {
            return value.startsWith("1") ? R.string.jpg : R.string.jpg_dng;
        }else if(id == 55333){
            return value.startsWith("1") ? R.string.str_dng_fast : R.string.dng8_mode;
        }
        return 0;
    }

    @Override
    protected int getlayoutResourceId() {
        return R.layout.fragment_button_parameter;
    }

    class ClickListener implements View.OnClickListener
    {
        String msgValue = null;
        ClickListener(String value){
            msgValue = value;
        }
        @Override
        public void onClick(View v) {
            // Clears the clicked button's own selected state; this listener selects nothing
            // itself.
            v.setSelected(false);
           if(mIDNum == 55324){
               if(mValuesChangeListener == null || msgValue == null){
                   return;
               }
               // Entering sport mode happens only if the camera is not already in it; otherwise
               // nothing is reported.
               if(msgValue.equals(SPORT_MODE)){
                   if(mCamera != null && !mCamera.isSportMode()){
                       mCamera.setSportMode(1);
                       mValuesChangeListener.onValuesChange(4369,msgValue);
                   }
               }else{
                   // Leaving sport mode runs setSportMode(0) on a pool thread, and the change
                   // below is reported without waiting for it.
                   if(mCamera != null && mCamera.isSportMode()){
                       ThreadPoolManager.executeTaskInThread(new Runnable() {
                           @Override
                           public void run() {
                               mCamera.setSportMode(0);
                           }
                       });
                   }
                   mValuesChangeListener.onValuesChange(mIDNum,msgValue);
               }
           }else{
               // For other IDs the value is reported as long as a listener and a value exist.
               if(mValuesChangeListener != null && msgValue != null){
                   mValuesChangeListener.onValuesChange(mIDNum,msgValue);
               }
           }

        }
    }
}
