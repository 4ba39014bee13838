/*
 * Undimmed, centred single-choice dialog that lists the given strings through
 * ListStringSelectAdapter and reports a tapped row's index via OnclickItemCallBack. The
 * constructor inflates the layout, attaches the item listener, then builds the adapter, so the
 * public setters work right after construction. The dialog closes on outside touch but not on item
 * taps, and the highlight follows the last tapped row.
 */
package com.sydalix.qoocam.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.adapter.ListStringSelectAdapter;

public class ListDialog extends Dialog {
    private Context mContext = null;
    private TextView mTextTittle = null;
    private ImageView mImgTittleDivide = null;
    private ListView mListView = null;
    private ListStringSelectAdapter mAdapter = null;
    private String[] mListData = null;
    private OnclickItemCallBack mItemCallBack = null;
    /**
     * Width passed through Util.dip2px and applied once in setDialogContentView.
     */
    private int mDialogWidth = 271;
    public ListDialog(@NonNull Context context, String[] data) {
        super(context, R.style.DialogNoDim);
        mContext = context;
        mListData = data;
        setDialogContentView();
        setListener();
        initData();
    }

    public void setItemCallBack(OnclickItemCallBack callBack){
        this.mItemCallBack = callBack;
    }

    private void setDialogContentView(){
        View layoutView = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null);
        mTextTittle = (TextView)layoutView.findViewById(R.id.text_title);
        mListView = (ListView)layoutView.findViewById(R.id.list_conntent);
        mImgTittleDivide = (ImageView)layoutView.findViewById(R.id.img_tittle_divide);
        setContentView(layoutView);
        // Outside touches cancel the dialog; item taps do not dismiss it, so callers close it
        // themselves if needed.
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        lp.x = 0;
        lp.y = 0;
        lp.width = Util.dip2px(mDialogWidth); //宽度
        lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;      //设置本身透明度
        getWindow().setAttributes(lp);
    }

    private void setListener(){
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight only moves when a callback is registered; with none, taps change
                // nothing.
                if (mItemCallBack != null){
                    mItemCallBack.OnclickItem(position);
                    // The callback runs before the highlight moves, so during it the adapter still
                    // holds the previous selection.
                    mAdapter.setSelectPosition(position);
                }
            }
        });
    }
    public interface OnclickItemCallBack{
        void OnclickItem(int index);
    }

    /**
     * Takes a string resource id and makes both the title and its divider visible.
     */
    public void setTextTittle(int tittleId){
        mTextTittle.setText(tittleId);
        mTextTittle.setVisibility(View.VISIBLE);
        mImgTittleDivide.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the initial highlight without invoking the callback.
     */
    public void setDefaultPosition(int index){
        if (mAdapter != null){
            mAdapter.setSelectPosition(index);
        }
    }
    private void initData(){
        mAdapter = new ListStringSelectAdapter(mContext,
                mListData, R.layout.layout_list_text_item);
        mListView.setAdapter(mAdapter);
    }

    /**
     * With CENTER gravity, y is an offset from the centred position, not from the top; e.g. y=100
     * moves the dialog 100 px below centre.
     */
    public void setStartY(int y){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.y = y;
            getWindow().setAttributes(lp);
    }
}
