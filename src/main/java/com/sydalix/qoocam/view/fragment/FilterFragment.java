/*
 * Shows a horizontal strip of filters built from two parallel resource arrays, names and icons,
 * and reports the user's picks to a host through FilterCallBack. onCreateView inflates the layout,
 * then finds the views, builds the list and adapter, and wires the listeners, in that order,
 * because each step reads fields set by the one before. The host registers its callback with
 * setCallBack. While no callback is set, a tap only moves the adapter's selection and the back
 * button does nothing.
 */
package com.sydalix.qoocam.view.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.adapter.FilerActionAdapter;
import com.sydalix.qoocam.view.adapter.bean.FilterItemBean;

import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends Fragment {

    private View mView;
    private ImageButton mImageBack = null;
    private FilerActionAdapter mFilerAdapter = null;
    private RecyclerView mRecyclerView = null;
    private List<FilterItemBean> mlistFilter = null;
    private FilterCallBack mCallBack = null;
    /**
     * Read alongside mResFilterIconArray by the same index: entry i of each array describes one
     * filter item.
     */
    private String[] mListFilterName = null;
    private TypedArray mResFilterIconArray = null;

    public void setCallBack(FilterCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.layout_filter_action_bar, container, false);
        initView();
        initData();
        setListener();
        return mView;
    }

    private void initView() {
        mImageBack = (ImageButton) mView.findViewById(R.id.btn_filter_back);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.gv_filter_bar);
    }

    private void initData() {
        mlistFilter = new ArrayList<FilterItemBean>();

        mListFilterName = Util.getStringArray(R.array.filter_name_array);
        mResFilterIconArray = getResources().obtainTypedArray(R.array.filter_src_array);
        // The name array sets the item count. Each item takes the icon at the same index as its
        // imageSourceId, or 0 when that entry holds no resource.
        for (int i = 0; i < mListFilterName.length; i++) {
            FilterItemBean filterItemBean = new FilterItemBean();
            filterItemBean.filterName = mListFilterName[i];
            filterItemBean.imageSourceId = mResFilterIconArray.getResourceId(i, 0);

            mlistFilter.add(filterItemBean);
        }

        mFilerAdapter = new FilerActionAdapter(R.layout.layout_filer_item, mlistFilter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // A horizontal layout manager lays the items out as a single scrolling row instead of a
        // vertical list.
        linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mFilerAdapter);
    }

    private void setListener() {
        mFilerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The highlight is updated before the callback runs, so it moves even when no host
                // is listening.
                mFilerAdapter.setCurSelectPosition(position);
                if (mCallBack != null) {
                    // The adapter position is passed on as the filter mode, so the order of
                    // filter_name_array fixes the mode numbers. For example, tapping the third
                    // entry reports mode 2.
                    mCallBack.setFilterMode(position);
                }
            }
        });


        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null)
                    mCallBack.filterBack();
            }
        });
    }

    /**
     * Implemented by the host. setFilterMode receives the tapped item's zero-based position, and
     * filterBack is called when the back button is pressed.
     */
    public interface FilterCallBack {
        void setFilterMode(int mode);

        void filterBack();
    }
}
