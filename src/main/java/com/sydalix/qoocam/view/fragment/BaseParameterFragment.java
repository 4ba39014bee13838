/*
 * An abstract base for settings fragments that each edit one numbered parameter passed as an
 * argument. onCreateView inflates the subclass layout and then calls its initView and setListener
 * hooks in that order. Changes flow out through a ValuesChangeListener, and the host pushes values
 * back in through UpdateUIValues.
 */
package com.sydalix.qoocam.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseParameterFragment extends Fragment {
    protected static final String ID_NUM= "id_num";

    protected int mIDNum = 0;
    protected View mView;
    protected ValuesChangeListener mValuesChangeListener = null;
    public interface ValuesChangeListener {
        void onValuesChange(int id, String value);
        void onInitUIValues(int id);
    }
    /**
     * Always builds a ButtonParameterFragment, whatever the caller needs.
     */
    public static BaseParameterFragment newInstance(int idNum) {
        BaseParameterFragment fragment = new ButtonParameterFragment();
        Bundle args = new Bundle();
        args.putInt(ID_NUM, idNum);
        fragment.setArguments(args);
        return fragment;
    }

    protected abstract void initView();
    protected abstract void setListener();
    protected abstract int getlayoutResourceId();
    public abstract void UpdateUIValues(int id, String value);

    public BaseParameterFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without the argument the ID stays 0.
            mIDNum = getArguments().getInt(ID_NUM,0);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflation comes first because subclass initView reads mView.
        mView= inflater.inflate(getlayoutResourceId(), container, false);
        initView();
        setListener();
        return mView;
    }
    public int getID(){
        return mIDNum;
    }
    public ValuesChangeListener getListener(){
        return mValuesChangeListener;
    }
    /**
     * Overloads the abstract no-argument setListener hook; it must be called before onCreateView
     * for the subclass initView to fire onInitUIValues.
     */
    public void setListener(ValuesChangeListener listener){
        mValuesChangeListener = listener;
    }
}
