/*
 * Shows a pop-up menu of album sources (phone, camera, edited, cloud) and reports the one the user
 * taps. The dialog does not display itself. create() builds a separate inner Dialog with the
 * DialogNoDim style, and show(), dismiss() and setStartY() all act on that inner dialog, so
 * create() must run before any other method. setCurrentAlbumType() and setCameraAlbumEnable() both
 * colour the camera entry through setTextCamera(), sharing the enabled and selected flags. A tap
 * calls the listener, if one is set, with the matching album constant and then closes the inner
 * dialog.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.adapter.AlbumAdapterFactory;

public class AlbumSelectDialog extends Dialog {
  /**
   * Inner dialog that is actually shown; it stays null until create() runs.
   */
  private Dialog mDialog           = null;
  private TextView mTextPhone      = null;
  private TextView mTextCloudAlbum = null;
  private TextView mTextCamera     = null;
  private TextView mTextEditAlbum  = null;
  private Context mContext         = null;
  private IAlbumTypeSelectListener mAlbumTypeSelectListener = null;

  /**
   * Kept so setCurrentAlbumType() can recolour the camera entry without losing its enabled or
   * disabled look.
   */
  private boolean mTextCameraEnable = true;
  private boolean mCameraTypeSelected = false;

  public interface IAlbumTypeSelectListener {
    void onAlbumTypeChange(int albumType);
  }

  public AlbumSelectDialog(Context context) {
    super(context);
    mContext = context;
  }

  @Override
  public void create() {
    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mDialog = new Dialog(mContext, R.style.DialogNoDim);
    // The layout is inflated with a null parent, so root layout params from the XML are not
    // applied. The width is set on the window in setStartY() instead.
    View layout = inflater.inflate(R.layout.dailog_album_select, null);

    mTextPhone = (TextView) layout.findViewById(R.id.btn_phone_album);
    mTextCloudAlbum = (TextView) layout.findViewById(R.id.btn_kandao_cloud_album);
    mTextCamera = (TextView) layout.findViewById(R.id.btn_camera_album);
    mTextEditAlbum = (TextView) layout.findViewById(R.id.btn_other_album);
    /**
     * Hiding the edited photo album
     */
    mTextEditAlbum.setVisibility(View.GONE);

    mDialog.setContentView(layout);

    setListener();
  }

  /**
   * Pins the inner dialog to the top-left of the screen at the given vertical offset, at full
   * width. It requires create() to have run first.
   */
  public void setStartY(int startY) {
    Window dialogWindow = mDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
    lp.x = 0;
    lp.y = startY;
    lp.width =  android.view.ViewGroup.LayoutParams.MATCH_PARENT;
    dialogWindow.setAttributes(lp);
  }

  public void setCameraAlbumEnable(boolean isEnable) {
    mTextCameraEnable = isEnable;
    mTextCamera.setEnabled(isEnable);
    setTextCamera(isEnable, mCameraTypeSelected);
  }

  /**
   * Picks the camera entry's colour: green when enabled and selected, black when enabled only, and
   * gray when disabled whatever the selection, e.g. (false, true) gives gray.
   */
  private void setTextCamera(boolean isEnable, boolean isSelected) {
    if(isEnable && isSelected) {
      mTextCamera.setTextColor(mContext.getResources().getColor(R.color.xeme_green));
    } else if(isEnable) {
      mTextCamera.setTextColor(mContext.getResources().getColor(R.color.black));
    } else {
      mTextCamera.setTextColor(mContext.getResources().getColor(R.color.gray_text));
    }
  }

  /**
   * Resets the other three entries to black and clears the camera selection, then highlights only
   * the entry matching albumType. A value that matches no case leaves every entry unselected.
   */
  public void setCurrentAlbumType(int albumType) {

    int colorBlack = mContext.getResources().getColor(R.color.black);
    mTextPhone.setTextColor(colorBlack);
    mTextEditAlbum.setTextColor(colorBlack);
    mTextCloudAlbum.setTextColor(colorBlack);
    mCameraTypeSelected = false;
    // 0: phone, 1: camera, 2: edited, 4: cloud
    switch (albumType) {
      case AlbumAdapterFactory.PHONE_ALBUM:
        mTextPhone.setTextColor(mContext.getResources().getColor(R.color.xeme_green));
        break;
      case AlbumAdapterFactory.OTHER_ALBUM:
        mTextEditAlbum.setTextColor(mContext.getResources().getColor(R.color.xeme_green));
        break;
      case AlbumAdapterFactory.CAMERA_ALBUM:
        mCameraTypeSelected = true;
        break;
      case AlbumAdapterFactory.CLOUD_ALBUM:
        mTextCloudAlbum.setTextColor(mContext.getResources().getColor(R.color.xeme_green));
        break;

    }
    // The camera entry is coloured here rather than in the switch, so a disabled camera stays gray
    // even when it is the current type.
    setTextCamera(mTextCameraEnable, mCameraTypeSelected);

  }

  @Override
  public void show() {
    mDialog.show();
  }

  @Override
  public void dismiss() {
    mDialog.dismiss();
  }

  public void setmAlbumTypeSelectListener(IAlbumTypeSelectListener mAlbumTypeSelectListener) {
    this.mAlbumTypeSelectListener = mAlbumTypeSelectListener;
  }

  private void setListener() {
    mTextPhone.setOnClickListener(v -> {
      albumTypeChange(AlbumAdapterFactory.PHONE_ALBUM);
    });

    mTextCamera.setOnClickListener(v -> {
      albumTypeChange(AlbumAdapterFactory.CAMERA_ALBUM);
    });

    mTextEditAlbum.setOnClickListener(v -> {
      albumTypeChange(AlbumAdapterFactory.OTHER_ALBUM);
    });

    mTextCloudAlbum.setOnClickListener(v -> {
      albumTypeChange(AlbumAdapterFactory.CLOUD_ALBUM);
    });
  }

  /**
   * The listener runs before the inner dialog closes, and the dialog closes even when no listener
   * is set.
   */
  private void albumTypeChange(int type) {
    if(mAlbumTypeSelectListener != null) {
      mAlbumTypeSelectListener.onAlbumTypeChange(type);
    }
    mDialog.dismiss();
  }
}
