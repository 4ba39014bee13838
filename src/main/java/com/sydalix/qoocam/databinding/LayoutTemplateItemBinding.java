/*
 * Binds the layout_template_item layout, a LinearLayout root with four children: a Button, two
 * TextViews and a VideoImageView from the app's customview package. The inflate methods build the
 * tree and pass its root to bind. bind finds each child by id in a fixed order and constructs the
 * binding only when all four are present. If one is absent, it throws NullPointerException
 * carrying that id's resource name.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.VideoImageView;

public final class LayoutTemplateItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button imgTakenSame;

  @NonNull
  public final TextView templateTime;

  @NonNull
  public final TextView templateTitle;

  @NonNull
  public final VideoImageView templateVideoView;

  private LayoutTemplateItemBinding(@NonNull LinearLayout rootView,
      @NonNull Button imgTakenSame, @NonNull TextView templateTime,
      @NonNull TextView templateTitle, @NonNull VideoImageView templateVideoView) {
    this.rootView = rootView;
    this.imgTakenSame = imgTakenSame;
    this.templateTime = templateTime;
    this.templateTitle = templateTitle;
    this.templateVideoView = templateVideoView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTemplateItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is detached and the caller decides
    // where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTemplateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_template_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTemplateItemBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    // The labelled block works as a single exit for failure: any break skips the constructor and
    // lands on the error code below, with id naming the view that was not found.
    missingId: {
      id = R.id.img_taken_same;
      Button imgTakenSame = ViewBindings.findChildViewById(rootView, id);
      if (imgTakenSame == null) {
        break missingId;
      }

      id = R.id.template_time;
      TextView templateTime = ViewBindings.findChildViewById(rootView, id);
      if (templateTime == null) {
        break missingId;
      }

      id = R.id.template_title;
      TextView templateTitle = ViewBindings.findChildViewById(rootView, id);
      if (templateTitle == null) {
        break missingId;
      }

      id = R.id.template_video_view;
      // The lookup returns whatever type the assignment asks for, so a view with this id that is
      // not a VideoImageView throws ClassCastException here rather than yielding null.
      VideoImageView templateVideoView = ViewBindings.findChildViewById(rootView, id);
      if (templateVideoView == null) {
        break missingId;
      }

      // The constructor arguments follow the field order, which is alphabetical by field name
      // rather than the order of the lookups' meaning.
      return new LayoutTemplateItemBinding((LinearLayout) rootView, imgTakenSame, templateTime,
          templateTitle, templateVideoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
