/*
 * Binds the activity_connection_guide layout: an ImageButton, a Button, an ImageView and two
 * TextViews are located by id under the root and kept in public final fields. inflate produces the
 * tree and delegates to bind, so both paths apply the same checks. bind builds the object only
 * when all five views exist, and otherwise throws a NullPointerException naming the first absent
 * id.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class ActivityConnectionGuideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnConnectGuide;

  @NonNull
  public final ImageView imgGuide;

  @NonNull
  public final TextView textGuideMessage;

  @NonNull
  public final TextView titleGuide;

  /**
   * Only bind calls this, after every lookup succeeded.
   */
  private ActivityConnectionGuideBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnBack, @NonNull Button btnConnectGuide, @NonNull ImageView imgGuide,
      @NonNull TextView textGuideMessage, @NonNull TextView titleGuide) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnConnectGuide = btnConnectGuide;
    this.imgGuide = imgGuide;
    this.textGuideMessage = textGuideMessage;
    this.titleGuide = titleGuide;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConnectionGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConnectionGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that root is the layout's own root; attaching to parent,
    // when asked, is done next by addView.
    View root = inflater.inflate(R.layout.activity_connection_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConnectionGuideBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
      id = R.id.btn_back;
      // The generic lookup returns whatever view has this id; if it is not an ImageButton, the
      // assignment throws ClassCastException instead of taking the missing-id path.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_connect_guide;
      Button btnConnectGuide = ViewBindings.findChildViewById(rootView, id);
      if (btnConnectGuide == null) {
        break missingId;
      }

      id = R.id.img_guide;
      ImageView imgGuide = ViewBindings.findChildViewById(rootView, id);
      if (imgGuide == null) {
        break missingId;
      }

      id = R.id.text_guide_message;
      TextView textGuideMessage = ViewBindings.findChildViewById(rootView, id);
      if (textGuideMessage == null) {
        break missingId;
      }

      id = R.id.title_guide;
      TextView titleGuide = ViewBindings.findChildViewById(rootView, id);
      if (titleGuide == null) {
        break missingId;
      }

      return new ActivityConnectionGuideBinding((LinearLayout) rootView, btnBack, btnConnectGuide,
          imgGuide, textGuideMessage, titleGuide);
    }
    // getResourceName turns the numeric id back into a readable name, such as
    // package:id/title_guide, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
