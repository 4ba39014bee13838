/*
 * Shows a popup for picking one of three album sources (phone, camera, edited) and reports the
 * pick through IAlbumTypeSelectListener. The visible window is an inner Dialog built in create(),
 * not this object, so create() must run before any other method; show() and dismiss() forward to
 * that inner dialog. Text colours mark the current album type, and the camera entry also reflects
 * an enable flag; setCameraAlbumEnable and setCurrentAlbumType both repaint it through
 * setTextCamera.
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
import android.widget.TextView;

import com.sydalix.qoocam.R;

public class AlbumSelectDialog extends Dialog {
    private Context mContext = null;
    /**
     * Window that is actually shown; null until create(), so calling any other method first throws
     * NullPointerException.
     */
    private Dialog mDialog = null;
    private TextView mTextPhone = null;
    private TextView mTextCamera = null;
    private TextView mTextEditAlbum = null;
    private IAlbumTypeSelectListener mAlbumTypeSelectListener = null;
    /**
     * Kept so setCurrentAlbumType can repaint the camera entry without losing a disabled state;
     * starts enabled.
     */
    private boolean mTextCameraEnable = true;
    private boolean mCameraTypeSelected = false;
    public AlbumSelectDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public void create(){
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDialog = new Dialog(mContext, R.style.DialogNoDim);
        View layout = inflater.inflate(R.layout.dailog_album_select, null);
        mTextPhone = (TextView)layout.findViewById(R.id.btn_phone_album);
        mTextCamera = (TextView)layout.findViewById(R.id.btn_camera_album);
        mTextEditAlbum = (TextView)layout.findViewById(R.id.btn_other_album);
        // The edited-album entry is hidden, though it still gets a click listener and a colour in
        // setCurrentAlbumType.
        mTextEditAlbum.setVisibility(View.GONE);
        mDialog.setContentView(layout);
        setListener();
    }

    public void setStartY(int y){
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Top-left gravity makes lp.x and lp.y offsets from the screen's top-left corner; width -1
        // is MATCH_PARENT, so the popup spans the full width starting y pixels down.
        window.setGravity(Gravity.LEFT|Gravity.TOP);
        lp.x = 0;
        lp.y = y;
        lp.width = -1;
        window.setAttributes(lp);
    }

    public void setCameraAlbumEnable(boolean enable){
        this.mTextCameraEnable = enable;
        mTextCamera.setEnabled(enable);
        setTextCamera(enable, mCameraTypeSelected);

    }

    /**
     * Disabled wins over selected: (false, true) gives gray, (true, true) gives green, (true,
     * false) gives black.
     */
    private void   setTextCamera(boolean enableCam, boolean selected){
        if(enableCam && selected){
            mTextCamera.setTextColor(mContext.getResources().getColor(R.color.xeme_green));
        }
        else if(enableCam){
            mTextCamera.setTextColor(mContext.getResources().getColor(R.color.black));
        }else{
            mTextCamera.setTextColor(mContext.getResources().getColor(R.color.gray_text));
        }

    }



    public void setCurrentAlbumType(int type){
        int blackColor = mContext.getResources().getColor(R.color.black);
        mTextPhone.setTextColor(blackColor);
        mTextEditAlbum.setTextColor(blackColor);
        // Phone and edited entries are reset to black first so only the new type turns green; a
        // type outside 0 to 2 leaves every entry unhighlighted.
        mCameraTypeSelected = false;
        // 0: phone album, 1: camera album, 2: edited album
        switch (type){
            case 1:
                mCameraTypeSelected = true;
                break;
            case 0:
                mTextPhone.setTextColor(mContext.getResources().getColor(R.color.xeme_green));
                break;
            case 2:
                mTextEditAlbum.setTextColor(mContext.getResources().getColor(R.color.xeme_green));
                break;
        }
        // Camera colour goes through setTextCamera so a disabled camera entry stays gray even when
        // type is 1.
        setTextCamera(mTextCameraEnable, mCameraTypeSelected);
    }

    public void show(){
        mDialog.show();
    }

    public void dismiss(){
        mDialog.dismiss();
    }

    public void setmAlbumTypeSelectListener(IAlbumTypeSelectListener mAlbumTypeSelectListener) {
        this.mAlbumTypeSelectListener = mAlbumTypeSelectListener;
    }

    private void setListener(){
        mTextPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumTypeChange(0);
            }
        });

        mTextCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumTypeChange(1);
            }
        });

        mTextEditAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumTypeChange(2);
            }
        });

    }

    /**
     * The listener runs before the dialog closes; with no listener set, a click only dismisses.
     */
    private void albumTypeChange(int type){
        if(mAlbumTypeSelectListener != null){
            mAlbumTypeSelectListener.onAlbumTypeChange(type);
        }
        mDialog.dismiss();
    }


    public interface IAlbumTypeSelectListener{
        void onAlbumTypeChange(int albumType);
    };
}
