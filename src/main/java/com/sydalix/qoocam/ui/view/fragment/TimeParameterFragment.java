/*
 * Shows a scroll picker of interval labels for one camera property and reports the user's choice
 * as a camera setting value. initView loads the property's parameter list from the current camera,
 * picks a label array by property id, and fills the picker with it. A picker position maps to the
 * entry at the same index in the parameter list, and UpdateUIValues maps a value back to a
 * position the same way. The static getText turns a stored setting value into its label without
 * needing a fragment instance.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.os.Handler;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.camera.CameraParameterUtil;
import com.sydalix.qoocam.model.configure.GlobalCameraParameter;
import com.sydalix.qoocam.ui.view.customview.ScrollPickerView;
import com.sydalix.qoocam.ui.view.customview.StringScrollPicker;

import java.util.ArrayList;
import java.util.Arrays;

public class TimeParameterFragment extends BaseParameterFragment {

    /**
     * Static, so all instances share it. It starts as the video labels and is overwritten by every
     * initListData call, including calls made through getText, so it always holds the array for
     * the most recently used property id.
     */
    private static String[] IntervalListString = Util.getStringArray(R.array.array_timelapse_video);

    private StringScrollPicker mStringScrollPicker = null;

    @Override
    protected int getlayoutResourceId() {
        return R.layout.fragment_scroll_parameter;
    }

    public static BaseParameterFragment newInstance(int idNum) {
        BaseParameterFragment fragment = new TimeParameterFragment();
        Bundle args = new Bundle();
        args.putInt("id_num", idNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        mStringScrollPicker = mView.findViewById(R.id.scroll_parameter_value);
        initData();
        // Asks the listener for the property's current value; the answer comes back through
        // UpdateUIValues, which moves the picker to it.
        if (mValuesChangeListener != null)
            mValuesChangeListener.onInitUIValues(mIDNum);
    }



    private void initData() {
        // This list must line up index by index with the label array, because a picker position is
        // used directly as an index into it.
        mListParameterInfo = CameraManager.getInstance().getCamera().getParameterListByPropertyId(mIDNum);

        // Must run before setData so the picker gets this id's labels. An id outside the three
        // handled cases keeps whatever array was loaded last.
        initListData(mIDNum);
        if (IntervalListString != null) {
            mStringScrollPicker.setData(new ArrayList<String>(Arrays.asList(IntervalListString)));
        }
    }

    @Override
    protected void setListener() {
        mStringScrollPicker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView view, int position, boolean fromUser) {
                String msgValue = null;
                // Picker positions map by index onto mListParameterInfo. A position past the end
                // of that list, or no list, sends no change.
                if (mListParameterInfo != null && position < mListParameterInfo.size()) {
                    msgValue = mListParameterInfo.get(position).parameterInSetting;
                }
                if (mValuesChangeListener != null && msgValue != null) {
                    mValuesChangeListener.onValuesChange(mIDNum, msgValue);
                }

                // 选中后暂时禁止触摸，500毫秒后恢复
                mStringScrollPicker.setDisallowTouch(true);
                // A new Handler is made on each selection, so rapid picks each schedule their own
                // 500 ms release.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mStringScrollPicker.setDisallowTouch(false);
                    }
                }, 500);
            }
        });
    }

    @Override
    public void UpdateUIValues(int propertyId, String value) {
        // Updates for other property ids or with a null value are dropped, so one shared listener
        // can feed many fragments.
        if (value == null || propertyId != mIDNum) {
            return;
        }
        // The index in the parameter list is used as the picker position, so it relies on the
        // label array and parameter list having the same order.
        int index = getIndexByParameterInSetting(value);
        mStringScrollPicker.setSelectedPositionWithNotify(index, true);
    }

    private static void initListData(int propertyId) {
        switch (propertyId) {
            case 49153:
                IntervalListString = Util.getStringArray(R.array.array_timelapse_video);
                break;
            case 55302:
                // For 55302 the flag chooses between array_timelapse_photo when it is set and
                // array_timelapse_photo_has_2s when it is not.
                if (GlobalCameraParameter.getInstance().getSupportFunction().suportNoTimeLapse2S) {
                    IntervalListString = Util.getStringArray(R.array.array_timelapse_photo);
                } else {
                    IntervalListString = Util.getStringArray(R.array.array_timelapse_photo_has_2s);
                }
                break;
            case 55330:
                IntervalListString = Util.getStringArray(R.array.array_hyperlapse);
                break;
        }
    }

    /**
     * Returns the label at the index that CameraParameterUtil finds for value. It returns null for
     * any other id, a null value, or an index outside the array (for example -1). The call to
     * initListData also replaces the shared array used by live pickers.
     */
    public static String getText(int propertyId, String value) {
        if ((propertyId == 49153
                || propertyId == 55302
                || propertyId == 55330)
                && value != null) {
            initListData(propertyId);
            int index = CameraParameterUtil.getIndexByInSetting(propertyId, value);
            if (index >= 0 && index < IntervalListString.length) {
                return IntervalListString[index];
            }
        }
        return null;
    }

}
