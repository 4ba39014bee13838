/*
 * Shows a full-screen dialog in one of two modes, selected by show(int): a long-press hint that
 * closes itself after three seconds, or an add-key-point panel with a speed list and an add
 * button. Tapping a row in the list records its position in mSpeedIndex. The add button calls the
 * registered listener and then dismisses. The listener can therefore call getSelectedSpeedId()
 * while it runs to read the chosen row. The Handler is shared across calls so that each show() can
 * cancel a close that is still pending.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;

import java.util.ArrayList;
import java.util.List;

public class KeyPointAddDialog extends Dialog {
    /**
     * These are the only values show(int) acts on; any other value leaves both panels as they are
     * and does not show the dialog.
     */
    public static final int LONG_PRESS_TIP = 0;
    public static final int ADD_KEY_POINT_TIP = 1;

    public interface OnClickKeyPointListener {
        void onclick();
    }

    private OnClickKeyPointListener mOnClickKeyPointListener = null;
    private Button mBtnAddKP = null;
    private RelativeLayout ViewLongPress = null;
    private RelativeLayout ViewAddKP = null;
    private ListView mListSpeed = null;
    /**
     * Row position of the last tapped speed: 0 for "1x" through 4 for "8x". It starts at 0 and is
     * never reset, so it carries over between shows of the same instance.
     */
    private int mSpeedIndex = 0;
    private Handler mHandler = new Handler();

    public KeyPointAddDialog(Context context) {
        super(context, R.style.DialogNoDim);
        initView();
    }

    private void initView() {
        View layout = LayoutInflater.from(getContext()).inflate(
                R.layout.keypoint_add_dialog, null);
        mBtnAddKP = (Button) layout.findViewById(R.id.btn_add_kp);
        ViewLongPress = (RelativeLayout) layout
                .findViewById(R.id.relative_long_press);
        ViewAddKP = (RelativeLayout) layout.findViewById(R.id.relative_add_kp);

        initSpeedListView(layout);
        setContentView(layout);

        // The window fills the screen and is placed at offset 0,0, so the root layout covers the
        // whole display and can catch taps anywhere.
        android.view.WindowManager.LayoutParams lp = getWindow()
                .getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A tap on the root layout dismisses without calling the key-point listener, so only the
        // add button reports a choice.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }

        });

        setListener();
    }

    private void initSpeedListView(View layout) {
        // The index reported by getSelectedSpeedId() is the position in this list, so reordering
        // or inserting entries changes what each index means; for example, "4x" is position 2.
        List<String> speeds = new ArrayList<String>();
        speeds.add("1x");
        speeds.add("2x");
        speeds.add("4x");
        speeds.add("6x");
        speeds.add("8x");
        mListSpeed = (ListView) layout.findViewById(R.id.list_speed);
        ArrayAdapter<String> algorithmList = new ArrayAdapter<String>(
                getContext(), android.R.layout.simple_list_item_1, speeds);
        mListSpeed.setAdapter(algorithmList);
        mListSpeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                    long id) {
                // Marks the tapped row as selected so it shows as chosen; mSpeedIndex then records
                // its position.
                itemView.setSelected(true);
                mSpeedIndex = position;
            }
        });
    }

    private void setListener() {
        mBtnAddKP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss(), so getSelectedSpeedId() still returns the
                // row chosen in this session.
                if (mOnClickKeyPointListener != null) {
                    mOnClickKeyPointListener.onclick();
                }
                dismiss();
            }
        });
    }

    public void setOnClickKeyPointListener(
            OnClickKeyPointListener onClickKeyPointListener) {
        mOnClickKeyPointListener = onClickKeyPointListener;
    }

    public void show(int style) {
        // Clearing here also covers a change of mode: if ADD_KEY_POINT_TIP is shown within 3 s of
        // LONG_PRESS_TIP, the older timer cannot close the new panel.
        mHandler.removeCallbacksAndMessages(null);
        switch (style) {
        case LONG_PRESS_TIP:
            ViewLongPress.setVisibility(View.VISIBLE);
            ViewAddKP.setVisibility(View.INVISIBLE);
            super.show();
            // The Handler is created with the dialog, so the dialog must be built on a thread with
            // a Looper, normally the UI thread. A later show() drops this pending close.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    // Checks that the dialog is still showing, because the user may already have
                    // closed it by tapping during the 3000 ms wait.
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }, 3000L);
            break;
        case ADD_KEY_POINT_TIP:
            ViewLongPress.setVisibility(View.INVISIBLE);
            ViewAddKP.setVisibility(View.VISIBLE);
            super.show();
            break;
        }
    }

    /**
     * Returns the stored row position (0 to 4). Each call also writes it to the debug log.
     */
    public int getSelectedSpeedId() {
        LogU.d(" speed list position " + mSpeedIndex);
        return mSpeedIndex;
    }
}
