/*
 * Binds the activity_vrplayer layout, giving typed access to a back image button, a frame
 * container, two linear layouts and a KdVrView under a RelativeLayout root. Both inflate overloads
 * end in bind, which looks up the five ids in order and calls the private constructor only when
 * every one is found. The first missing id stops the search and is reported by resource name in a
 * NullPointerException.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.gvr.KdVrView;

public final class ActivityVrplayerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnVrBack;

  @NonNull
  public final FrameLayout fragmentOperation;

  @NonNull
  public final LinearLayout linConter;

  @NonNull
  public final LinearLayout playControl;

  /**
   * Typed as KdVrView, so the view under vr_view must be that class or a subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final KdVrView vrView;

  private ActivityVrplayerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnVrBack, @NonNull FrameLayout fragmentOperation,
      @NonNull LinearLayout linConter, @NonNull LinearLayout playControl,
      @NonNull KdVrView vrView) {
    this.rootView = rootView;
    this.btnVrBack = btnVrBack;
    this.fragmentOperation = fragmentOperation;
    this.linConter = linConter;
    this.playControl = playControl;
    this.vrView = vrView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVrplayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with a null parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVrplayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attach false keeps the returned view as the layout root, which bind casts to
    // RelativeLayout; attaching happens by hand afterwards.
    View root = inflater.inflate(R.layout.activity_vrplayer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVrplayerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Breaking out skips the later lookups and leaves id set to the one that failed, e.g. a
    // missing play_control is reported even if vr_view is also absent.
    missingId: {
      id = R.id.btn_vr_back;
      ImageButton btnVrBack = ViewBindings.findChildViewById(rootView, id);
      if (btnVrBack == null) {
        break missingId;
      }

      id = R.id.fragment_operation;
      FrameLayout fragmentOperation = ViewBindings.findChildViewById(rootView, id);
      if (fragmentOperation == null) {
        break missingId;
      }

      id = R.id.lin_conter;
      LinearLayout linConter = ViewBindings.findChildViewById(rootView, id);
      if (linConter == null) {
        break missingId;
      }

      id = R.id.play_control;
      LinearLayout playControl = ViewBindings.findChildViewById(rootView, id);
      if (playControl == null) {
        break missingId;
      }

      id = R.id.vr_view;
      KdVrView vrView = ViewBindings.findChildViewById(rootView, id);
      if (vrView == null) {
        break missingId;
      }

      // Reached only with all five views non-null; the cast needs the root to be a RelativeLayout.
      return new ActivityVrplayerBinding((RelativeLayout) rootView, btnVrBack, fragmentOperation,
          linConter, playControl, vrView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
