/*
 * Shows a horizontal strip of selectable white-balance templates for one camera property,
 * identified by an id number passed through newInstance. initView finds the RecyclerView and
 * builds the data from the camera's parameter list for that property plus name and icon resource
 * arrays, then asks the value-change listener for initial values. UpdateUIValues moves the
 * highlight when the property matches, and a tap sends the matching setting string back through
 * the listener. Items and mListParameterInfo are matched by position, so item i reports the i-th
 * parameter.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.GlobalCameraParameter;
import com.sydalix.qoocam.ui.view.adapter.FilerActionAdapter;
import com.sydalix.qoocam.ui.view.adapter.bean.FilterItemBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListChoiceFragment extends BaseParameterFragment {

    private RecyclerView mRvListView = null;

    private List<FilterItemBean> mlistData = null;

    /**
     * Display names from wb_template_array, possibly shortened by one in initData; its length
     * bounds both the adapter items and the selection indexes accepted.
     */
    private String[] mListItemName = null;

    private TypedArray mResItemIconArray = null;

    private FilerActionAdapter mFilerAdapter = null;


    /**
     * @param IDNum 标识某个属性词条
     * @return ListChoiceFragment
     */
    public static BaseParameterFragment newInstance(int IDNum) {
        ListChoiceFragment fragment = new ListChoiceFragment();

        Bundle args = new Bundle();
        args.putInt("id_num", IDNum);//创建参数列表
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void UpdateUIValues(int IDNum, String parameterInSetting) {
        // Only updates for this fragment's own property move the selection; all others are
        // ignored.
        if (mIDNum == IDNum) {

            // A null setting leaves the selection on item 0.
            int selectPosition = 0;

            if (parameterInSetting != null) {
                selectPosition = getIndexByParameterInSetting(parameterInSetting);
            }

            // An index past the shown items, for example 5 when only 5 names remain, is dropped
            // and the current highlight stays.
            if (mListItemName.length > selectPosition){
                mFilerAdapter.setCurSelectPosition(selectPosition); //更新选中位置
            }

        }
    }

    @Override
    protected void initView() {

        mRvListView = (RecyclerView) mView.findViewById(R.id.gv_list_bar);

        initData();

    }

    @Override
    protected void setListener() {

        //Item点击事件
        mFilerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                String parameterValue = null;

                // A tap past the end of mListParameterInfo, or on an entry whose setting is null,
                // sends nothing to the listener.
                if (mListParameterInfo != null && mListParameterInfo.size() > position) {
                    parameterValue = mListParameterInfo.get(position).parameterInSetting;
                }

                if (parameterValue != null) {
                    mValuesChangeListener.onValuesChange(mIDNum, parameterValue);
                }

            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {

        mListParameterInfo = CameraManager.getInstance().getCamera().getParameterListByPropertyId(mIDNum);

        mlistData = new ArrayList<>();
        mListItemName = Util.getStringArray(R.array.wb_template_array);

        //避免水下自动白平衡获取不支持传原生白平衡名字
        if (!GlobalCameraParameter.getInstance().checkSupportByKey("key_under_water_awb")){
            // Without underwater auto white balance support, the last name is cut off, so 6 names
            // would become 5. The icon array is not trimmed, but only the first names-length
            // entries are read.
            String[] stringArray = Arrays.copyOf(mListItemName, mListItemName.length - 1);
            mListItemName = stringArray;
        }


        mResItemIconArray = getResources().obtainTypedArray(R.array.wb_template_src_array);
        for (int i = 0; i < mListItemName.length; i++) {
            FilterItemBean itemBean = new FilterItemBean();

            itemBean.filterName = mListItemName[i];
            // An icon entry missing from the typed array yields resource id 0.
            itemBean.imageSourceId = mResItemIconArray.getResourceId(i, 0);

            mlistData.add(itemBean);
        }

        // The adapter is created here, so setListener, which registers on it, must run after
        // initView.
        mFilerAdapter = new FilerActionAdapter(R.layout.layout_filer_item, mlistData, false);
        mFilerAdapter.setFullScreenDisplay();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvListView.setLayoutManager(linearLayoutManager);
        mRvListView.setAdapter(mFilerAdapter);

        // Initial values are requested only after the adapter is attached, so any resulting
        // UpdateUIValues call finds mFilerAdapter ready.
        if (mValuesChangeListener != null) {
            mValuesChangeListener.onInitUIValues(mIDNum);
        }
    }

    @Override
    protected int getlayoutResourceId() {
        return R.layout.fragment_list_choice;
    }
}
