/*
 * Shows a horizontal strip of selectable effects, either filters or transitions, and reports picks
 * to a host through FilterCallBack. newInstance stores the type in the arguments, and onCreateView
 * reads it, inflates the bar, then runs initView, initData and setListener in that order. initData
 * needs the RecyclerView found by initView, and setListener needs the adapter built by initData.
 * Each list entry pairs a name from a string array with the icon at the same index of a parallel
 * resource array. The host supplies the callback with setCallBack and can move the highlight with
 * setSelectPositon.
 */
package com.sydalix.qoocam.view.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.adapter.FilerActionAdapter;
import com.sydalix.qoocam.view.adapter.SpaceItemDecoration;
import com.sydalix.qoocam.view.adapter.bean.FilterItemBean;

import java.util.ArrayList;
import java.util.List;

public class EffectChoiceFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the type and onCreateView reads it back.
     */
    public static final String FRAGMENT_TYPE = "fragment_type";

    public static final int FILTER_FRAGMENT = 0;    //滤镜Fragment
    public static final int TRANSITION_FRAGMENT = 1;    //转场Fragment

    private View mView;

    /**
     * Set from the arguments in onCreateView; it selects which pair of arrays initData loads.
     */
    public int mFragmentType = FILTER_FRAGMENT;

    private ImageButton mImageBack = null;
    private FilerActionAdapter mFilerAdapter = null;
    private RecyclerView mRecyclerView = null;
    private List<FilterItemBean> mlistFilter = null;

    private FilterCallBack mCallBack = null;
    private String[] mListFilterName = null;
    private TypedArray mResFilterIconArray = null;

    /**
     * Implemented by the host: filterBack runs when the back button is tapped, and setEffectMode
     * receives the tapped item's index, which is also its index in the chosen name array.
     */
    public interface FilterCallBack {

        void filterBack();

        void setEffectMode(int position);

    }


    public static EffectChoiceFragment newInstance(int fragmentType){
        EffectChoiceFragment fragment = new EffectChoiceFragment();

        Bundle args = new Bundle();
        args.putInt(FRAGMENT_TYPE, fragmentType);
        fragment.setArguments( args);

        return fragment;
    }

    public EffectChoiceFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() is dereferenced directly, so the fragment must be built through
        // newInstance; a missing key falls back to the filter type.
        mFragmentType = getArguments().getInt(FRAGMENT_TYPE,FILTER_FRAGMENT);


        mView = inflater.inflate(R.layout.layout_filter_action_bar, container, false);
        initView();
        initData();
        setListener();
        return mView;
    }


    private void initView(){
        mImageBack = (ImageButton)mView.findViewById(R.id.btn_filter_back);
        mRecyclerView = (RecyclerView)mView.findViewById(R.id.gv_filter_bar);
    }

    private void initData(){
        mlistFilter = new ArrayList<>();
        boolean isFilter = false;
        switch (mFragmentType){
            case FILTER_FRAGMENT:
                mListFilterName = Util.getStringArray(R.array.filter_name_array);
                mResFilterIconArray = getResources().obtainTypedArray(R.array.filter_src_array);
                isFilter = true;
                break;
            case TRANSITION_FRAGMENT:
                // Only the transition strip gets the 12dp gap between items; the filter strip uses
                // the item layout as is.
                mRecyclerView.addItemDecoration(new SpaceItemDecoration(Util.dip2px(12.0F)));      //边距12dp
                mListFilterName = Util.getStringArray(R.array.excessive_effect_array);
                mResFilterIconArray = getResources().obtainTypedArray(R.array.excessive_src_array);
                isFilter = false;
                break;
        }
        // The name array sets the item count, and item i takes its icon from index i of the
        // resource array. For example the third name gets the icon at index 2. getResourceId
        // returns 0 when that slot holds no resource.
        for(int i = 0; i<mListFilterName.length;i++){
            FilterItemBean bean = new FilterItemBean();
            bean.filterName = mListFilterName[i];
            bean.imageSourceId = mResFilterIconArray.getResourceId(i,0);
            mlistFilter.add(bean);
        }
        // The flag tells the adapter whether it is showing filters (true) or transitions (false).
        mFilerAdapter = new FilerActionAdapter(R.layout.layout_filer_item,mlistFilter,isFilter);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mFilerAdapter);
    }

    private void setListener(){
        mFilerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The highlight moves before the host is told, so the strip already shows the
                // choice when setEffectMode runs; with no callback set, only the highlight
                // changes.
                mFilerAdapter.setCurSelectPosition(position);
                if (mCallBack != null)
                    mCallBack.setEffectMode(position);
            }
        });

        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallBack != null){
                    mCallBack.filterBack();
                }
            }
        });
    }

    /**
     * Lets the host restore or sync the highlight; before onCreateView has built the adapter this
     * does nothing.
     */
    public void setSelectPositon(int position) {
        if (mFilerAdapter != null) {
            mFilerAdapter.setCurSelectPosition(position);
        }
    }

    public void setCallBack(FilterCallBack callBack){
        mCallBack = callBack;
    }
}
