/*
 * Gives typed access to the views of the activity_calibration layout. inflate builds the view tree
 * from the layout resource and hands its root to bind, which looks up seven child views by id and
 * then calls the private constructor to keep them in final fields. Both inflate overloads end in
 * bind, so the same checks run whether a caller inflates a new tree or binds one it already has.
 * No binding object exists unless every lookup succeeds, which is why each public field can carry
 * @NonNull.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class ActivityCalibrationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cdAlbum;

  @NonNull
  public final CardView cdTakePhoto;

  @NonNull
  public final ConstraintLayout clTitle;

  @NonNull
  public final LinearLayout llAction;

  @NonNull
  public final Button titleBack;

  @NonNull
  public final TextView tvBtnRight;

  @NonNull
  public final TextView tvTitle;

  private ActivityCalibrationBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cdAlbum, @NonNull CardView cdTakePhoto,
      @NonNull ConstraintLayout clTitle, @NonNull LinearLayout llAction, @NonNull Button titleBack,
      @NonNull TextView tvBtnRight, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.cdAlbum = cdAlbum;
    this.cdTakePhoto = cdTakePhoto;
    this.clTitle = clTitle;
    this.llAction = llAction;
    this.titleBack = titleBack;
    this.tvBtnRight = tvBtnRight;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root itself, which bind must
    // receive, rather than parent; parent still supplies the layout params, and attaching is done
    // by hand below.
    View root = inflater.inflate(R.layout.activity_calibration, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCalibrationBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
      // Example: if cd_album is found but cd_take_photo is not, id still holds R.id.cd_take_photo
      // at the break, and the message ends in a name of the form package:id/cd_take_photo.
      id = R.id.cd_album;
      CardView cdAlbum = ViewBindings.findChildViewById(rootView, id);
      if (cdAlbum == null) {
        break missingId;
      }

      id = R.id.cd_take_photo;
      CardView cdTakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (cdTakePhoto == null) {
        break missingId;
      }

      id = R.id.cl_title;
      ConstraintLayout clTitle = ViewBindings.findChildViewById(rootView, id);
      if (clTitle == null) {
        break missingId;
      }

      id = R.id.ll_action;
      LinearLayout llAction = ViewBindings.findChildViewById(rootView, id);
      if (llAction == null) {
        break missingId;
      }

      id = R.id.title_back;
      Button titleBack = ViewBindings.findChildViewById(rootView, id);
      if (titleBack == null) {
        break missingId;
      }

      id = R.id.tv_btn_right;
      TextView tvBtnRight = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnRight == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned views; the cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new ActivityCalibrationBinding((ConstraintLayout) rootView, cdAlbum, cdTakePhoto,
          clTitle, llAction, titleBack, tvBtnRight, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
