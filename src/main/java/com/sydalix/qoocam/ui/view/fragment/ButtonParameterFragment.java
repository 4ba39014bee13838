/*
 * Shows up to three buttons (auto, manual and sport slots) for one camera property, identified by
 * mIDNum, so the user can pick one of its values. initView relabels, shows or hides the buttons
 * depending on the property id and camera type, asks the listener for initial values, and loads
 * the property's option list from the camera through initData. setListener binds each button to an
 * option's parameterInSetting string and reads that list, so it depends on initView having filled
 * it. Clicks are reported through mValuesChangeListener.onValuesChange, and UpdateUIValues turns
 * reported values back into the buttons' selected state.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;

import com.sydalix.bean.ItemParameterInfo;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.GlobalCameraParameter;

import java.util.List;

public class ButtonParameterFragment extends BaseParameterFragment {
    private Button mBtnAuto = null;
    private Button mBtnManual = null;
    private Button mBtnSport = null;
    private List<ItemParameterInfo> mListParameterInfo = null;

    /**
     * Stores the property id in the arguments bundle under "id_num".
     */
    public static BaseParameterFragment newInstance(int numID) {
        BaseParameterFragment fragment = new ButtonParameterFragment();
        Bundle args = new Bundle();
        args.putInt("id_num", numID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        mBtnAuto = mView.findViewById(R.id.btn_auto);
        mBtnManual = mView.findViewById(R.id.btn_manual);
        mBtnSport = mView.findViewById(R.id.btn_sport);
        // Property 55329 relabels the first two buttons as JPG and JPG+DNG; their icons are
        // swapped only when the camera type is not 261.
        if (mIDNum == 55329) {
            if (CameraManager.getInstance().getCameraType() != 261) {
                mBtnAuto.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_btn_jpg, 0, 0,
                    0);
                mBtnManual.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_btn_jpg_dng,
                    0, 0, 0);
            }
            mBtnAuto.setText(R.string.jpg);
            mBtnManual.setText(R.string.jpg_dng);
        }
        else if (mIDNum == 55333) {
            mBtnAuto.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_btn_dng8, 0, 0, 0);
            mBtnAuto.setText(R.string.dng8_mode);
            mBtnManual
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_btn_fastdng8, 0, 0, 0);
            mBtnManual.setText(R.string.str_dng_fast);
        } else {
            // For other properties on camera type 261, the sport slot becomes the "auto" button
            // and the other two labels are blanked; initData may then fill them from the option
            // list.
            if (CameraManager.getInstance().getCameraType() == 261) {
                mBtnSport.setText(getString(R.string.auto));
                mBtnAuto.setText("");
                mBtnManual.setText("");
            }
        }

        // For 55324 the sport button is shown only when sport mode is supported, and otherwise
        // keeps its layout visibility. For other properties it is shown on camera type 261 except
        // for 55329, and hidden on every other camera type.
        if (mIDNum == 55324) {
            if (GlobalCameraParameter.getInstance().getSupportFunction().supportSportMode) {
                mBtnSport.setVisibility(View.VISIBLE);
            }
        } else {
            if (CameraManager.getInstance().getCameraType() == 261) {
                if (mIDNum == 55329) {
                    mBtnSport.setVisibility(View.GONE);
                } else {
                    mBtnSport.setVisibility(View.VISIBLE);
                }
            } else {
                mBtnSport.setVisibility(View.GONE);
            }
        }

        // On camera type 261 the listener is asked for properties 55324 and 55329 whatever mIDNum
        // is; otherwise only for this property.
        if (mValuesChangeListener != null) {
            if (CameraManager.getInstance().getCameraType() == 261) {
                mValuesChangeListener.onInitUIValues(55324, 55329);
            } else {
                mValuesChangeListener.onInitUIValues(mIDNum);
            }
        }

        initData();
    }

    private void initData() {
        // Options for this property from the current camera; setListener and UpdateUIValues index
        // into this list.
        mListParameterInfo = CameraManager.getInstance().getCamera()
            .getParameterListByPropertyId(mIDNum);
        // Only on camera type 261 with at least two options are the first two labels replaced by
        // option texts.
        if (CameraManager.getInstance().getCameraType() == 261
            && mListParameterInfo.size() >= 2) {
            // For 55339 each option text goes into preview_slowest_shutter_format. The first
            // preview_slowest_shutter.length() characters get 10dp and the rest, after skipping
            // one character, gets 14dp. With a 7-character prefix, 0..7 is 10dp, index 7 has no
            // span, and 8..end is 14dp.
            if (mIDNum == 55339) {
                SpannableString ssStringAuto = new SpannableString(
                    String.format(getResources().getString(R.string.preview_slowest_shutter_format),
                        mListParameterInfo.get(0).uiStringInPreview));
                ssStringAuto.setSpan(
                    new AbsoluteSizeSpan(10, true),
                    0,
                    getResources().getString(R.string.preview_slowest_shutter).length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssStringAuto.setSpan(new AbsoluteSizeSpan(14, true),
                    getResources().getString(R.string.preview_slowest_shutter).length() + 1,
                    ssStringAuto.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mBtnAuto.setText(ssStringAuto);
                SpannableString ssStringSport = new SpannableString(
                    String.format(getResources().getString(R.string.preview_slowest_shutter_format),
                        mListParameterInfo.get(1).uiStringInPreview));
                ssStringSport.setSpan(new AbsoluteSizeSpan(10, true), 0,
                    getResources().getString(R.string.preview_slowest_shutter).length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssStringSport.setSpan(new AbsoluteSizeSpan(14, true),
                    getResources().getString(R.string.preview_slowest_shutter).length() + 1,
                    ssStringSport.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mBtnManual.setText(ssStringSport);
            } else {
                mBtnAuto.setText(mListParameterInfo.get(0).uiStringInPreview);
                mBtnManual.setText(mListParameterInfo.get(1).uiStringInPreview);
            }
        }
    }

    @Override
    protected void setListener() {
        // Needs at least two options; each of the first two buttons sends its option's
        // parameterInSetting.
        mBtnAuto.setOnClickListener(
            new ClickListener(mListParameterInfo.get(0).parameterInSetting));
        mBtnManual.setOnClickListener(
            new ClickListener(mListParameterInfo.get(1).parameterInSetting));
        // For 55324 the sport button sends the third option only when sport mode is supported and
        // that option exists.
        if (mIDNum == 55324) {
            if (GlobalCameraParameter.getInstance().getSupportFunction().supportSportMode
                && mListParameterInfo.size() > 2) {
                mBtnSport.setOnClickListener(
                    new ClickListener(mListParameterInfo.get(2).parameterInSetting));
            }
        } else {
            // On camera type 261, for other properties, the sport button is tagged 55324 and sends
            // "0", so ClickListener reports it as property 55324 instead of mIDNum.
            if (CameraManager.getInstance().getCameraType() == 261) {
                mBtnSport.setTag(55324);
                mBtnSport.setOnClickListener(
                    new ClickListener("0"));
            }
        }
    }

    @Override
    public void UpdateUIValues(int key, String values) {
        // Camera type 261 path, which always returns before the generic one. For 55324, "0"
        // selects only sport. Any other value, when this fragment shows a different property, asks
        // the listener to re-initialise mIDNum. Values for this property select a button by
        // prefix.
        if (CameraManager.getInstance().getCameraType() == 261) {
            if (key == 55324 && (mIDNum != 55324 || values == null || values.equals("0"))) {
                if (values != null &&
                    values.equals("0")) {
                    mBtnAuto.setSelected(false);
                    mBtnManual.setSelected(false);
                    mBtnSport.setSelected(true);
                } else {
                    if (mValuesChangeListener != null && mIDNum != 55324) {
                        mValuesChangeListener.onInitUIValues(mIDNum);
                    }
                }
            } else if (key == mIDNum) {
                // A value selects the first option whose parameterInSetting it starts with; if
                // neither option matches, the selection is left as it was.
                if (values.startsWith(mListParameterInfo.get(0).parameterInSetting)) {
                    mBtnAuto.setSelected(true);
                    mBtnManual.setSelected(false);
                    mBtnSport.setSelected(false);
                } else if (values.startsWith(mListParameterInfo.get(1).parameterInSetting)) {
                    mBtnAuto.setSelected(false);
                    mBtnManual.setSelected(true);
                    mBtnSport.setSelected(false);
                }
            }
            return;
        }
        // Other camera types react only to non-null values for this fragment's own property.
        if (values != null && key == mIDNum) {
            if (key == 55324) {
                // For 55324 the global sport flag on camera type 258 wins. Otherwise the value is
                // matched by prefix, and any value matching neither option also selects sport.
                if (GlobalCameraParameter.getInstance().isSportMode() &&
                    CameraManager.getInstance().getCameraType() == 258) {
                    mBtnAuto.setSelected(false);
                    mBtnManual.setSelected(false);
                    mBtnSport.setSelected(true);
                } else if (values.startsWith(mListParameterInfo.get(0).parameterInSetting)) {
                    mBtnAuto.setSelected(true);
                    mBtnManual.setSelected(false);
                    mBtnSport.setSelected(false);
                } else if (values.startsWith(mListParameterInfo.get(1).parameterInSetting)) {
                    mBtnSport.setSelected(false);
                    mBtnAuto.setSelected(false);
                    mBtnManual.setSelected(true);
                } else {
                    mBtnAuto.setSelected(false);
                    mBtnManual.setSelected(false);
                    mBtnSport.setSelected(true);
                }
            } else {
                // For two-button properties, any value that does not start with the first option
                // selects manual.
                if (values.startsWith(mListParameterInfo.get(0).parameterInSetting)) {
                    mBtnAuto.setSelected(true);
                    mBtnManual.setSelected(false);
                } else {
                    mBtnAuto.setSelected(false);
                    mBtnManual.setSelected(true);
                }
            }
        }
    }

    @Override
    protected int getlayoutResourceId() {
        return R.layout.fragment_button_parameter;
    }

    /**
     * Click handler that carries the value string a button reports.
     */
    class ClickListener implements View.OnClickListener {
        String msgValue;

        ClickListener(String msgValue) {
            this.msgValue = msgValue;
        }

        @Override
        public void onClick(View v) {
            // The pressed button is deselected here and is selected again only through
            // UpdateUIValues.
            v.setSelected(false);
            if (mIDNum == 55324) {
                if (mValuesChangeListener != null && msgValue != null) {
                    // "sport_mode" acts only while the global flag is off. It turns the flag on,
                    // then reports property 4369 with "sport_mode" on camera type 258, or this
                    // property with "2" otherwise. Repeated taps while the flag is on report
                    // nothing.
                    if (msgValue.equals("sport_mode")) {
                        //如果是运动模式，直接进sport mode
                        if (!GlobalCameraParameter.getInstance().isSportMode()) {
                            GlobalCameraParameter.getInstance().openSportMode();
                            if (CameraManager.getInstance().getCameraType() == 258) {
                                mValuesChangeListener
                                    .onValuesChange(4369,
                                        msgValue);
                            } else {
                                mValuesChangeListener.onValuesChange(mIDNum, "2");
                            }
                        }
                    } else {
                        // Any other value on camera type 258 turns the sport flag off first, then
                        // reports the option normally.
                        if (CameraManager.getInstance().getCameraType() == 258) {
                            if (GlobalCameraParameter.getInstance().isSportMode()) {
                                //如果是运动模式，在之前点击过sport mode的话，选择其他按钮要记得关闭sport mode
                                GlobalCameraParameter.getInstance().colseSportMode();
                            }
                        }
                        mValuesChangeListener.onValuesChange(mIDNum, msgValue);
                    }
                }
            } else {
                if (mValuesChangeListener != null && msgValue != null) {
                    // a view tag overrides the property id to report
                    Object tag = v.getTag();
                    // In this class only setListener sets such a tag: the sport button on camera
                    // type 261.
                    if (tag instanceof Integer) {
                        mValuesChangeListener.onValuesChange((Integer) tag, msgValue);
                    } else {
                        mValuesChangeListener.onValuesChange(mIDNum, msgValue);
                    }
                }
            }
        }
    }
}
