/*
 * Full-screen, undimmed dialog that shows one of two tip panels: a long-press hint that closes
 * itself after three seconds, or an add-key-point panel with a button and a speed list from 1x to
 * 8x. Tapping the add button notifies OnClickKeyPointListener and closes the dialog; unhandled
 * taps on the root layout close it too. The speed row last tapped is stored as a list index and
 * read back through getSelectedSpeedId.
 */
package com.sydalix.qoocam.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;

import java.util.ArrayList;
import java.util.List;

public class KeyPointAddDialog extends Dialog {
    /**
     * Values for show(int); any other value shows nothing.
     */
    public static final int LONG_PRESS_TIP = 0;
    public static final int ADD_KEY_POINT_TIP = 1;
    private OnClickKeyPointListener mOnClickKeyPointListener = null;
    private Button mBtnAddKP = null;
    private RelativeLayout ViewLongPress = null;
    private RelativeLayout ViewAddKP = null;
    private ListView mListSpeed = null;
    /**
     * Position in the speed list, 0 to 4; stays 0 ("1x") until a row is tapped and is kept across
     * show calls.
     */
    private int mSpeedIndex = 0;
    /**
     * Bound to the constructing thread's Looper, so the auto-dismiss runnable runs on that thread.
     */
    private Handler mHandler = new Handler();
    public KeyPointAddDialog(@NonNull Context context) {
        super(context, R.style.DialogNoDim);
        initView();
    }

    private void initView(){
        View layoutView = LayoutInflater.from(getContext()).inflate(R.layout.keypoint_add_dialog, null );
        mBtnAddKP = (Button)layoutView.findViewById(R.id.btn_add_kp);
        ViewLongPress = (RelativeLayout)layoutView.findViewById(R.id.relative_long_press);
        ViewAddKP = (RelativeLayout)layoutView.findViewById(R.id.relative_add_kp);
        initSpeedListView(layoutView);
        setContentView(layoutView);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; //宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.alpha = 1.0f;      //设置本身透明度
        getWindow().setAttributes(lp);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Taps on the root layout that no child handles close the dialog.
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setListener();

    }
    private void initSpeedListView(View v){
        // The index in this list is what getSelectedSpeedId returns, e.g. tapping "4x" stores 2;
        // reordering the list changes what stored indexes mean.
        List<String> listData = new ArrayList<String>();
        listData.add("1x");
        listData.add("2x");
        listData.add("4x");
        listData.add("6x");
        listData.add("8x");

        mListSpeed = (ListView)v.findViewById(R.id.list_speed);
        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1,listData);

        mListSpeed.setAdapter(arrayAdapter);
        mListSpeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                mSpeedIndex = position;
            }
        });
    }

    private void setListener(){
        mBtnAddKP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickKeyPointListener != null){
                    mOnClickKeyPointListener.onclick();
                }
                dismiss();
            }
        });

    }

    public void setOnClickKeyPointListener(OnClickKeyPointListener listener){
        mOnClickKeyPointListener = listener;
    }

    public void show(int tipIndex){
        // Cancels a pending auto-dismiss from an earlier long-press tip so it cannot close the
        // dialog being shown now.
        mHandler.removeCallbacksAndMessages(null);
        switch (tipIndex){
            case LONG_PRESS_TIP:
                ViewLongPress.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the hidden panel's space in the layout, so the visible panel
                // does not shift.
                ViewAddKP.setVisibility(View.INVISIBLE);
                super.show();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips dismiss if the dialog was already closed within the 3000 ms.
                        if (isShowing()){
                            dismiss();
                        }
                    }
                },3000);
                break;
            case ADD_KEY_POINT_TIP:
                ViewLongPress.setVisibility(View.INVISIBLE);
                ViewAddKP.setVisibility(View.VISIBLE);
                super.show();

                break;
        }

    }

    /**
     * Returns the list position, not the speed multiplier.
     */
    public int getSelectedSpeedId(){
        LogU.d(" speed list position "+ mSpeedIndex);
         return mSpeedIndex;
    }
    public interface OnClickKeyPointListener{
        void onclick();
    }
}
