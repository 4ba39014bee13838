/*
 * Base for fragments that let the user pick one value of a camera parameter, identified by an
 * integer id that arrives through the fragment arguments. Subclasses supply the layout id,
 * `initView`, `setListener` and `UpdateUIValues`, and fill `mListParameterInfo` with the options.
 * The helpers then map that list to display strings, or map a setting string back to a list
 * position. Changes go out through `ValuesChangeListener`.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sydalix.bean.ItemParameterInfo;

import java.util.List;

public abstract class BaseParameterFragment extends Fragment {
    protected static final String ID_NUM = "id_num";

    /**
     * Read from the arguments in `onCreate`; it stays 0 when no arguments were set.
     */
    protected int mIDNum = 0;

    protected View mView;

    /**
     * Stays null until a subclass fills it, and both helpers below check for that.
     */
    protected List<ItemParameterInfo> mListParameterInfo = null;



    protected ValuesChangeListener mValuesChangeListener = null;

    public interface ValuesChangeListener {
        void onValuesChange(int idNum, String strParameterInSetting);
        void onInitUIValues(int... idValue);
    }

    public static BaseParameterFragment newInstance(int nIDNum) {
        // The factory always builds a `ButtonParameterFragment`, whatever the caller expects.
        BaseParameterFragment fragment = new ButtonParameterFragment();
        Bundle args = new Bundle();
        args.putInt(ID_NUM, nIDNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIDNum = getArguments().getInt(ID_NUM,0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView  = inflater.inflate(getlayoutResourceId(), container, false);
        // `initView` and `setListener` run after inflation, so subclasses can look up their
        // widgets in `mView`.
        initView();
        setListener();
        return mView;
    }

    protected abstract void initView();

    protected abstract int getlayoutResourceId();

    protected abstract void setListener();

    /**
     * Returns the display strings in list order, or null when no list is set.
     */
    protected String[] getListParameterInPreview() {
        String[] stringsInPreview = null;
        if (mListParameterInfo != null) {
            stringsInPreview = new String[mListParameterInfo.size()];
            for ( int i = 0 ; i < mListParameterInfo.size(); i ++) {
                stringsInPreview[i] = mListParameterInfo.get(i).uiStringInPreview;
            }
        }
        return stringsInPreview;
    }

    /**
     * Returns the index of the first option whose `parameterInSetting` equals the argument, and 0
     * when nothing matches or the list is null. For example, with settings ["a", "b"], "b" gives
     * 1, while "c" gives 0, the same as "a".
     */
    protected int getIndexByParameterInSetting(String strParameterInSetting) {
        int i = 0;
        if (mListParameterInfo != null) {
            for ( int index = 0 ; index < mListParameterInfo.size(); index ++) {
                if (mListParameterInfo.get(index).parameterInSetting.equals(strParameterInSetting)) {
                    return index;
                }
            }
        }
        return i;
    }

    public int getID() {
        return mIDNum;
    }

    public abstract void UpdateUIValues(int idNum, String strValue);

    public void updateParameter() {

    }


    public ValuesChangeListener getListener() {
        return mValuesChangeListener;
    }

    public void setListener(ValuesChangeListener listener) {
        this.mValuesChangeListener = listener;
    }
}
