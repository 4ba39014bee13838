/*
 * Holds typed references for the parameter menu: two VerticalImageTextView buttons, an ImageButton
 * and a FrameLayout called parameterChildFragment, under a LinearLayout root. The inflate
 * overloads build frament_parameter_menu and delegate to bind. bind checks the four ids in order
 * and throws on the first one absent, so a returned instance never has a null field.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.VerticalImageTextView;

public final class FramentParameterMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final VerticalImageTextView btnAuto;

  @NonNull
  public final VerticalImageTextView btnSport;

  @NonNull
  public final ImageButton btnStabilization;

  @NonNull
  public final FrameLayout parameterChildFragment;

  private FramentParameterMenuBinding(@NonNull LinearLayout rootView,
      @NonNull VerticalImageTextView btnAuto, @NonNull VerticalImageTextView btnSport,
      @NonNull ImageButton btnStabilization, @NonNull FrameLayout parameterChildFragment) {
    this.rootView = rootView;
    this.btnAuto = btnAuto;
    this.btnSport = btnSport;
    this.btnStabilization = btnStabilization;
    this.parameterChildFragment = parameterChildFragment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FramentParameterMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FramentParameterMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; attaching is done by hand below and needs parent
    // to be non-null.
    View root = inflater.inflate(R.layout.frament_parameter_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FramentParameterMenuBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so that the break path reports exactly the view that was
    // not found beneath the root.
    missingId: {
      id = R.id.btn_auto;
      // The custom VerticalImageTextView type is inferred from the variable; a view of another
      // class with this id raises ClassCastException instead of being reported as missing.
      VerticalImageTextView btnAuto = ViewBindings.findChildViewById(rootView, id);
      if (btnAuto == null) {
        break missingId;
      }

      id = R.id.btn_sport;
      VerticalImageTextView btnSport = ViewBindings.findChildViewById(rootView, id);
      if (btnSport == null) {
        break missingId;
      }

      id = R.id.btn_stabilization;
      ImageButton btnStabilization = ViewBindings.findChildViewById(rootView, id);
      if (btnStabilization == null) {
        break missingId;
      }

      id = R.id.parameter_child_fragment;
      FrameLayout parameterChildFragment = ViewBindings.findChildViewById(rootView, id);
      if (parameterChildFragment == null) {
        break missingId;
      }

      // Casting the root to LinearLayout fails with ClassCastException if the layout's top-level
      // view is of another class.
      return new FramentParameterMenuBinding((LinearLayout) rootView, btnAuto, btnSport,
          btnStabilization, parameterChildFragment);
    }
    // For example, if btn_stabilization is absent, btn_auto and btn_sport have passed, and the
    // message names the btn_stabilization entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
