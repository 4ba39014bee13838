/*
 * Shows a horizontal, selectable list of effect choices: filters, transitions, projections, aspect
 * ratios or in-shooting effects, picked by the type passed in the arguments. onCreateView reads
 * the type, inflates the bar, then calls initView, initData and setListener in that order.
 * initData needs the views that initView looks up, and setListener needs the adapter that initData
 * creates. The list is built by pairing each name in a string array with the icon at the same
 * index in a typed array. A click marks the item as selected in the adapter and passes its index
 * and icon resource id to the FilterCallBack. The back button calls filterBack.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.ui.view.adapter.FilerActionAdapter;
import com.sydalix.qoocam.ui.view.adapter.SpaceItemDecoration;
import com.sydalix.qoocam.ui.view.adapter.bean.FilterItemBean;

import java.util.ArrayList;
import java.util.List;

public class EffectChoiceFragment extends Fragment {

    public static final String FRAGMENT_TYPE = "fragment_type";
    public static final int FILTER_FRAGMENT = 0;
    public static final int TRANSITION_FRAGMENT = 1;
    public static final int VLOG_LIVE_PROJECTION_FRAGMENT = 2;
    public static final int VLOG_PROJECTION_FRAGMENT = 3;
    public static final int PROPORTION_FRAGMENT = 4; // 分辨比例
    public static final int SPECIAL_EFFECT = 5; //拍摄中特效
    /**
     * Starts as FILTER_FRAGMENT and is replaced with the argument value each time onCreateView
     * runs.
     */
    public int mFragmentType = FILTER_FRAGMENT;

    private View mView;
    private ImageButton mImageBack = null;
    /*
     * 滤镪的数据集合
     * */

    protected FilerActionAdapter mFilerAdapter = null;
    private RecyclerView mRecyclerView = null;
    private View mDividlineView = null;
    private List<FilterItemBean> mListFilter = null;
    protected FilterCallBack mCallBack = null;
    private String[] mListFilterName = null;
    private TypedArray mResFilterIconArray = null;
    /**
     * Keeps a selection set before the adapter exists, so that initData can apply it when it
     * creates the adapter.
     */
    private int mSelectedPosition = 0;


    /**
     * Stores the type under FRAGMENT_TYPE, where onCreateView reads it back. That lookup is why
     * instances should be created through this method.
     */
    public static EffectChoiceFragment newInstance(int fragmentType) {
        EffectChoiceFragment fragment = new EffectChoiceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FRAGMENT_TYPE, fragmentType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public EffectChoiceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If the key is missing from the arguments, the type falls back to FILTER_FRAGMENT.
        mFragmentType = getArguments().getInt(FRAGMENT_TYPE, EffectChoiceFragment.FILTER_FRAGMENT);
        mView = inflater.inflate(R.layout.layout_filter_action_bar, container, false);
        initView();
        initData();
        setListener();
        return mView;
    }

    private void initView() {
        mImageBack = mView.findViewById(R.id.btn_filter_back);
        mRecyclerView = mView.findViewById(R.id.gv_filter_bar);
        mDividlineView = mView.findViewById(R.id.dividing_line);
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        mListFilter = new ArrayList<>();
        // backVisible hides the back button and the divider when false; canBack is passed only to
        // the adapter constructor.
        boolean backVisible = true;//回到上一级按钮是否显示
        boolean canBack = true;
        switch (mFragmentType) {
            case TRANSITION_FRAGMENT:
                mListFilterName = Util.getStringArray(R.array.excessive_effect_array);
                mResFilterIconArray = getResources().obtainTypedArray(R.array.excessive_src_array);
                backVisible = true;
                canBack = false;
                break;
            case VLOG_LIVE_PROJECTION_FRAGMENT:
                mListFilterName = Util.getStringArray(R.array.vlog_live_projection_names);
                mResFilterIconArray = getResources().obtainTypedArray(R.array.vlog_live_projection_icons);
                backVisible = false;
                canBack = false;
                break;
            case VLOG_PROJECTION_FRAGMENT:
                mListFilterName = Util.getStringArray(R.array.projection_names);
                mResFilterIconArray =
                        getResources().obtainTypedArray(R.array.projection_icons);
                backVisible = false;
                canBack = false;
                break;
            case PROPORTION_FRAGMENT:
                mListFilterName = Util.getStringArray(R.array.loadtemplate_resolution_ratio_string_array);
                mResFilterIconArray = getResources().obtainTypedArray(R.array.resolution_vlog_ratio_array);
                backVisible = false;
                canBack = false;
                break;
            case FILTER_FRAGMENT:
                mListFilterName = Util.getStringArray(R.array.filter_name_array);
                mResFilterIconArray =
                        getResources().obtainTypedArray(R.array.filter_src_array);
                backVisible = true;
                canBack = true;
                break;
            // With no break here, control falls into default, which only breaks, so the values set
            // above remain.
            case SPECIAL_EFFECT:
                mListFilterName = Util.getStringArray(R.array.special_effect_title);
                mResFilterIconArray =
                        getResources().obtainTypedArray(R.array.special_effect);
                backVisible = true;
                canBack = false;
            default:
                break;

        }
        if (!backVisible) {
            mImageBack.setVisibility(View.GONE);
            mDividlineView.setVisibility(View.GONE);
        }
        FilterItemBean bean;
        // Name i is paired with icon i. getResourceId returns 0 for an index that has no resource
        // in the icon array.
        for (int i = 0; i < mListFilterName.length; i++) {
            bean = new FilterItemBean();
            bean.filterName = mListFilterName[i];
            bean.imageSourceId = mResFilterIconArray.getResourceId(i, 0);
            mListFilter.add(bean);
        }
        // The adapter is created only once. If the view is created again, the existing adapter is
        // reused and is not given the newly built list.
        if (mFilerAdapter == null) {
            mFilerAdapter = new FilerActionAdapter(R.layout.layout_filer_item, mListFilter, canBack);
            mFilerAdapter.setCurSelectPosition(mSelectedPosition);
        }

        // Items share the full width only when the type is not SPECIAL_EFFECT and there are at
        // most five items. For example, a filter list of eight names takes the else branch and
        // gets 20dp spacing between items.
        if (shouldFullScreen() && mListFilter.size() <= 5) {
            mFilerAdapter.setFullScreenDisplay();
        } else {
            mRecyclerView.addItemDecoration(new SpaceItemDecoration(Util.dp2px(20.0F)));
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setAutoMeasureEnabled(true);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mFilerAdapter);


    }

    // 是否平分父容器宽度
    private boolean shouldFullScreen() {
        return mFragmentType != SPECIAL_EFFECT;
    }

    /**
     * 设置监听器
     */
    private void setListener() {

        mFilerAdapter.setOnItemClickListener((adapter, view, position) -> {
            onEffectChoice(position);

        });
        mImageBack.setOnClickListener(v -> {
            if ((mCallBack != null)) {
                mCallBack.filterBack();
            }
        });
    }

    /**
     * Updates the adapter's selection and then reports the choice. If the index has no icon
     * resource, btn_34_nor is sent as the resource id.
     */
    protected void onEffectChoice(int position) {
        mFilerAdapter.setCurSelectPosition(position);
        if (mCallBack != null) {
            mCallBack.setEffectMode(position, mResFilterIconArray.getResourceId(position, R.drawable.btn_34_nor));
        }
    }

    //设置效果下标
    public void setSelectPosition(int selectPosition) {
        mSelectedPosition = selectPosition;
        if (mFilerAdapter != null) {
            mFilerAdapter.setCurSelectPosition(mSelectedPosition);
        }

    }

    /**
     * 设置回调
     *
     * @param filterCallBack
     */
    public void setCallBack(FilterCallBack filterCallBack) {
        mCallBack = filterCallBack;

    }

    /**
     * Implemented by the host to receive the chosen index with its icon id, and the back action
     * from the second level to the first.
     */
    public interface FilterCallBack {

        //效果选择
        void setEffectMode(int curPosition, int resId);

        //从二级返回一级
        void filterBack();
    }
}
