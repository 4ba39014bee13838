/*
 * Shows one button per resolution and frame-rate option the camera reports for this fragment's
 * property. A click sends that option's setting string to mValuesChangeListener, and the button
 * matching the value reported back through UpdateUIValues is marked selected. initView finds the
 * buttons, asks the listener for initial values and disables some buttons in sport modes. It then
 * runs initData, which shows and wires a button for each option. The static getImageID and
 * getTextID map the same preview strings to a drawable and a frame-rate label for property 54789.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.camera.CameraParameterUtil;
import com.sydalix.qoocam.model.configure.GlobalCameraParameter;

public class ResolutionParameterFragment extends BaseParameterFragment {
    private Button mBtn4k_30fps = null;
    private Button mBtn4k_60fps = null;
    private Button mBtn2k_100fps = null;
    private Button mBtn2k_120fps = null;
    private Button mBtn8k_30fps = null;
    private Button mBtn4k_120fps = null;
    /**
     * Button currently marked selected. UpdateUIValues clears it before choosing a new one, so at
     * most one button is selected.
     */
    private Button mBtnSelected = null;

    public static BaseParameterFragment newInstance(int propertyID){
        BaseParameterFragment fragment = new ResolutionParameterFragment();
        Bundle args = new Bundle();
        // The property ID travels in the arguments bundle under the key id_num.
        args.putInt("id_num", propertyID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getlayoutResourceId(){
        return R.layout.fragment_resolution_parameter;
    }

    @Override
    protected void initView(){
        mBtn4k_30fps = (Button) mView.findViewById(R.id.btn_4k_30);
        mBtn4k_60fps = (Button) mView.findViewById(R.id.btn_4k_60);
        mBtn2k_100fps = (Button) mView.findViewById(R.id.btn_2k_100);
        mBtn2k_120fps = (Button) mView.findViewById(R.id.btn_2k_120);
        mBtn8k_30fps = (Button) mView.findViewById(R.id.btn_8k_30);
        mBtn4k_120fps = (Button) mView.findViewById(R.id.btn_4k_120);

        // The listener is asked for initial values before initData shows any buttons.
        if(mValuesChangeListener != null){
            mValuesChangeListener.onInitUIValues(mIDNum);
        }

        // With sport mode on camera type 258, both 2k buttons are disabled and the 4k 120 button
        // keeps its current state. Otherwise unicorn sport mode disables only the 4k 120 button,
        // and in every other case that button is enabled.
        if(GlobalCameraParameter.getInstance().isSportMode() &&
                CameraManager.getInstance().getCameraType() == 258){
            mBtn2k_100fps.setEnabled(false);
            mBtn2k_120fps.setEnabled(false);
        } else if(GlobalCameraParameter.getInstance().isUnicornSportMode()){
            mBtn4k_120fps.setEnabled(false);
        } else {
            mBtn4k_120fps.setEnabled(true);
        }
        initData();
    }

    @Override
    protected void setListener(){

    }

    /**
     * Sets the button's left compound drawable from getImageID; a nonzero ID also clears any top,
     * right and bottom drawables. A result of 0, as for the plain "60fps" or "30fps" strings,
     * leaves the button's drawables untouched.
     */
    private void setDrawable(String uiparameter, Button btn) {
        int resolutionTextID = getImageID(54789, uiparameter);

        if (resolutionTextID != 0) {
            btn.setCompoundDrawablesWithIntrinsicBounds(resolutionTextID, 0, 0, 0);
        }
        LogU.d("lzh", "resolutionTextID: " + resolutionTextID);
    }

    private void initData() {
        mListParameterInfo = CameraManager.getInstance().getCamera().getParameterListByPropertyId(mIDNum);
        String[] previewList = getListParameterInPreview();
        // Null when the camera reports no options; then no button is shown or wired.
        if(previewList == null){
            return;
        }
        // Index i must point at the same option in previewList and mListParameterInfo, because
        // each button's click value comes from mListParameterInfo.get(i). Buttons are only ever
        // made visible here, so options absent from the list keep the layout's visibility.
        for(int i = 0; i < previewList.length; i++) {
            LogU.d("lzh", "aPreviewString: " + previewList[i]);
            switch (previewList[i]) {
                // Both spellings share the 4k 60 button, but only "60fps_4k" gets a drawable.
                // Example: "60fps_4k" sets selector_btn_4k, while "60fps" shows the button with
                // its drawables unchanged.
                case "60fps_4k":
                case "60fps":
                    mBtn4k_60fps.setVisibility(View.VISIBLE);
                    mBtn4k_60fps.setOnClickListener(new ClickListener(mListParameterInfo.get(i).parameterInSetting));
                    if (previewList[i].equals("60fps_4k")) {
                        setDrawable(previewList[i], mBtn4k_60fps);
                    }
                    break;
                case "30fps":
                case "30fps_4k":
                    mBtn4k_30fps.setVisibility(View.VISIBLE);
                    if (previewList[i].equals("30fps_4k")) {
                        setDrawable(previewList[i], mBtn4k_30fps);
                    }
                    mBtn4k_30fps.setOnClickListener(new ClickListener(mListParameterInfo.get(i).parameterInSetting));
                    break;
                case "120fps_2k":
                    setDrawable(previewList[i], mBtn2k_120fps);
                    mBtn2k_120fps.setVisibility(View.VISIBLE);
                    mBtn2k_120fps.setOnClickListener(new ClickListener(mListParameterInfo.get(i).parameterInSetting));
                    break;
                case "120fps_4k":
                    setDrawable(previewList[i], mBtn4k_120fps);
                    mBtn4k_120fps.setVisibility(View.VISIBLE);
                    mBtn4k_120fps.setOnClickListener(new ClickListener(mListParameterInfo.get(i).parameterInSetting));
                    break;
                case "30fps_8k":
                    setDrawable(previewList[i], mBtn8k_30fps);
                    mBtn8k_30fps.setVisibility(View.VISIBLE);
                    mBtn8k_30fps.setOnClickListener(new ClickListener(mListParameterInfo.get(i).parameterInSetting));
                    break;
                case "100fps_2k":
                    setDrawable(previewList[i], mBtn2k_100fps);
                    mBtn2k_100fps.setVisibility(View.VISIBLE);
                    mBtn2k_100fps.setOnClickListener(new ClickListener(mListParameterInfo.get(i).parameterInSetting));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void UpdateUIValues(int id, String aUIParameter) {
        // A null value leaves the current selection as it is, and an ID for another property is
        // ignored too.
        if(aUIParameter == null){
            return;
        }

        if(id == mIDNum) {
            if (mBtnSelected != null) {
                mBtnSelected.setSelected(false);
                mBtnSelected = null;
            }

            // The setting string is turned back into a preview string so it can be matched against
            // the same cases initData used. An unmatched or null result leaves no button selected.
            String previewString = CameraParameterUtil.getUiStringInPreview(mIDNum, aUIParameter);
            if (previewString != null) {
                switch(previewString) {
                    case "60fps_4k":
                    case "60fps":
                        mBtnSelected = mBtn4k_60fps;
                        break;
                    case "30fps":
                    case "30fps_4k":
                        mBtnSelected = mBtn4k_30fps;
                        break;
                    case "120fps_2k":
                        mBtnSelected = mBtn2k_120fps;
                        break;
                    case "120fps_4k":
                        mBtnSelected = mBtn4k_120fps;
                        break;
                    case "30fps_8k":
                        mBtnSelected = mBtn8k_30fps;
                        break;
                    case "100fps_2k":
                        mBtnSelected = mBtn2k_100fps;
                        break;
                }
            }

            if (mBtnSelected != null) {
                mBtnSelected.setSelected(true);
            }
        }
    }

    class ClickListener implements View.OnClickListener {

        ClickListener(String msg){
            msgValue = msg;
        }

        String msgValue;
        @Override
        public void onClick(View v) {
            // The clicked button is deselected here; selection is set only through UpdateUIValues.
            v.setSelected(false);
            // A null setting string sends nothing to the listener.
            if(mValuesChangeListener != null && msgValue != null) {
                mValuesChangeListener.onValuesChange(mIDNum, msgValue);
            }
        }
    }

    /**
     * Maps a preview string to a drawable by resolution only. Both 2k strings give
     * selector_btn_2k, the three 4k strings give selector_btn_4k, and "30fps_8k" gives
     * selector_btn_8k. Any other property ID, a null string or an unsuffixed string returns 0.
     */
    public static int getImageID(int parameterId, String uiParameter) {
        int resolutionDrawableID = 0;
        if (parameterId == 54789 && uiParameter != null) {
            if (uiParameter != null) {
                switch (uiParameter) {
                    case "120fps_2k":
                    case "100fps_2k":
                        resolutionDrawableID = R.drawable.selector_btn_2k;
                        break;
                    case "60fps_4k":
                    case "120fps_4k":
                    case "30fps_4k":
                        resolutionDrawableID = R.drawable.selector_btn_4k;
                        break;
                    case "30fps_8k":
                        resolutionDrawableID = R.drawable.selector_btn_8k;
                        break;
                    default:
                        break;
                }
            }
        }

        return resolutionDrawableID;
    }

    /**
     * Maps a preview string to a label by frame rate only. "120fps_2k" and "120fps_4k" both give
     * parameter_fps_120, and all three 30 fps strings give parameter_fps_30. Other IDs or strings
     * return 0.
     */
    public static int getTextID(int parameterId, String uiParameter){
        int resolutionTextID = 0;
        if (parameterId == 54789 && uiParameter != null) {
            switch (uiParameter) {
                case "60fps_4k":
                case "60fps":
                    resolutionTextID = R.string.parameter_fps_60;
                    break;
                case "120fps_2k":
                case "120fps_4k":
                    resolutionTextID = R.string.parameter_fps_120;
                    break;
                case "100fps_2k":
                    resolutionTextID = R.string.parameter_fps_100;
                    break;
                case "30fps":
                case "30fps_4k":
                case "30fps_8k":
                    resolutionTextID = R.string.parameter_fps_30;
                    break;
                default:
                    break;
            }
        }

        return resolutionTextID;
    }
}
