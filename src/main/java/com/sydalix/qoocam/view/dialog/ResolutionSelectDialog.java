/*
 * Wraps a plain Dialog listing three recording resolutions, highlights the one that equals the
 * camera's current resolution property, and reports a tap to a listener. create() must run before
 * setStartY, show, setOnDismissListener or dismiss, because mDialog and the row views are null
 * until then. A tap dismisses the dialog, notifies the listener with that row's string, then
 * clears the highlight on all rows. A later create() or setResolutionSelected() is needed to mark
 * a row again.
 */
package com.sydalix.qoocam.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.Util;

public class ResolutionSelectDialog {
    private Context mContext = null;
    /**
     * These exact strings are compared with the camera property value and passed to the listener;
     * a property value matching none of them leaves every row unhighlighted.
     */
    public static final String strResolution1920_30 = "3840x1920 30";
    public static final String strResolution1920_60 = "1920x1920 60";
    public static final String strResolution1080_120 = "1920x960 120";
    private String mCurrentResolution = null;
    private Dialog mDialog = null;
    private TextView mResolution1920_30 = null;
    private TextView mResolution1920_60 = null;
    private TextView mResolution1080_120 = null;
    private ResolutionSelectListener mResolutionSelectListener = null;
    /**
     * Loaded when the object is built; create() sets its bounds, which setCompoundDrawables needs
     * before the icon can be drawn.
     */
    private Drawable mIconSelect = Util.getDrawableById(R.drawable.btn_select);


    public ResolutionSelectDialog(@NonNull Context context) {
        mContext = context;
    }

    public void create() {

        // Uses the drawable's minimum size as its bounds so the check icon draws at its natural
        // size.
        mIconSelect.setBounds(0, 0, mIconSelect.getMinimumWidth(), mIconSelect.getMinimumHeight());
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDialog = new Dialog(mContext, R.style.DialogNoDim);
        View popupwindow_calendar = mInflater.inflate(R.layout.dailog_resolution_select, null);
        mResolution1920_30 = (TextView) popupwindow_calendar.findViewById(R.id.resolution_1920_30);
        mResolution1920_60 = (TextView) popupwindow_calendar.findViewById(R.id.resolution_1920_60);
        mResolution1080_120 = (TextView) popupwindow_calendar.findViewById(R.id.resolution_1080_120);
        setResolutionSelected();
        mDialog.setContentView(popupwindow_calendar);
        setListener();
    }

    /**
     * With BOTTOM gravity, lp.y is an offset up from the bottom edge. For example, startY 200 puts
     * the dialog's bottom 200 px above the screen bottom, at full width.
     */
    public void setStartY(int startY) {
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        lp.x = 0; // 新位置X坐标
        lp.y = startY; // 新位置Y坐标
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
        window.setAttributes(lp);
    }

    public void show() {
        mDialog.show();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mDialog.setOnDismissListener(onDismissListener);
    }

    public void setmResolutionSelectListener(ResolutionSelectListener mResolutionSelectListener) {
        this.mResolutionSelectListener = mResolutionSelectListener;
    }

    private void setListener() {
        mResolution1920_30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeResolution(strResolution1920_30);
            }
        });
        mResolution1920_60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeResolution(strResolution1920_60);
            }
        });
        mResolution1080_120.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeResolution(strResolution1080_120);
            }
        });
    }

    public void dismiss() {
        // Guarded so calling dismiss before show, or twice, does nothing.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void changeResolution(String strResolution) {
        // Dismisses first, so the listener runs with the dialog already closing; then all three
        // rows go back to white with no icon.
        mDialog.dismiss();
        LogU.d("setRecordResolution " + strResolution);
        if (mResolutionSelectListener != null) {
            mResolutionSelectListener.onClick(strResolution);
        }
        mResolution1920_30.setCompoundDrawables(null, null, null, null);
        mResolution1920_30.setTextColor(Util.getColorById(R.color.white));
        mResolution1920_60.setCompoundDrawables(null, null, null, null);
        mResolution1920_60.setTextColor(Util.getColorById(R.color.white));
        mResolution1080_120.setCompoundDrawables(null, null, null, null);
        mResolution1080_120.setTextColor(Util.getColorById(R.color.white));
    }

    /**
     * Called by create() after the rows are found and before the listeners are set; each call
     * reads the property again and marks at most one row, without clearing the others.
     */
    public void setResolutionSelected() {
        // 54789: camera resolution property
        mCurrentResolution = CameraProperties.getInstance().getCurrentStringPropertyValue(54789);
        LogU.d(mCurrentResolution);
        if (mCurrentResolution.equals(strResolution1920_30)) {
            mResolution1920_30.setCompoundDrawables(null, null, mIconSelect, null);
            mResolution1920_30.setTextColor(Util.getColorById(R.color.resolution_item_color));

        } else if (mCurrentResolution.equals(strResolution1920_60)) {
            mResolution1920_60.setCompoundDrawables(null, null, mIconSelect, null);
            mResolution1920_60.setTextColor(Util.getColorById(R.color.resolution_item_color));
        } else if (mCurrentResolution.equals(strResolution1080_120)) {
            mResolution1080_120.setCompoundDrawables(null, null, mIconSelect, null);
            mResolution1080_120.setTextColor(Util.getColorById(R.color.resolution_item_color));

        }
    }

    public interface ResolutionSelectListener {
        void onClick(String strResolution);
    }

}
