/*
 * Shows a list of strings in a centred dialog 271 dp wide and reports the tapped row through
 * OnclickItemCallBack. The constructor inflates the layout, attaches the click listener, and then
 * builds the ListStringSelectAdapter from the given array. The adapter holds the highlighted
 * position; both setDefaultPosition and item clicks update it. The dialog stays open after a
 * selection and closes on an outside touch.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.ui.view.adapter.ListStringSelectAdapter;

public class ListDialog extends Dialog {
    private Context mContext = null;

    private TextView mTextTittle = null;
    private ListView mListView = null;
    private String[] mListData = null;
    private ListStringSelectAdapter mAdapter = null;
    private OnclickItemCallBack mItemCallBack = null;

    /**
     * Width in dp; setDialogContentView converts it to pixels with Util.dp2px before applying it
     * to the window.
     */
    private int mDialogWidth = 271;

    private ImageView mImgTittleDivide = null;

    public ListDialog(Context context, String[] listData) {
        super(context, R.style.DialogNoDim);
        mContext = context;
        mListData = listData;
        // The listener is attached before initData creates mAdapter. This works because the click
        // handler looks up mAdapter only when a row is actually tapped.
        setDialogContentView();
        setListener();
        initData();
    }

    public void setItemCallBack(OnclickItemCallBack itemCallBack) {
        mItemCallBack = itemCallBack;
    }

    private void setDialogContentView() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_list,
                null);

        mTextTittle = (TextView) v.findViewById(R.id.text_title);
        mListView = (ListView) v.findViewById(R.id.list_conntent);
        mImgTittleDivide = (ImageView) v.findViewById(R.id.img_tittle_divide);

        setContentView(v);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setGravity(Gravity.CENTER);
        lp.x = 0;
        lp.y = 0;
        lp.width = Util.dp2px(mDialogWidth);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);

    }

    private void setListener() {

        // The callback receives the row position before the highlight moves. With no callback set,
        // a tap neither reports the row nor changes the highlight.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                    long id) {
                if (mItemCallBack != null) {
                    mItemCallBack.OnclickItem(position);
                    mAdapter.setSelectPosition(position);
                }
            }
        });

    }

    /**
     * Takes a string resource id and makes both the title and its divider image visible.
     */
    public void setTextTittle(int res) {
        mTextTittle.setText(res);
        mTextTittle.setVisibility(View.VISIBLE);
        mImgTittleDivide.setVisibility(View.VISIBLE);
    }

    /**
     * Has an effect only when mAdapter exists. The constructor always creates it, so in practice
     * this moves the highlight on any built instance.
     */
    public void setDefaultPosition(int position) {
        if (mAdapter != null) {
            mAdapter.setSelectPosition(position);
        }
    }

    private void initData() {

        mAdapter = new ListStringSelectAdapter(mContext, mListData,
                R.layout.layout_list_text_item);
        mListView.setAdapter(mAdapter);

    }

    /**
     * The window gravity is CENTER, so this y value shifts the dialog from its centred position
     * rather than from the top of the screen.
     */
    public void setStartY(int startY) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.y = startY;
        getWindow().setAttributes(lp);

    }

    public interface OnclickItemCallBack {

        void OnclickItem(int position);

    }

}
