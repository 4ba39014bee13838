/*
 * Holds typed references to the vlog settings panel: six image buttons, a LinearLayout named
 * layoutControl and a FrameLayout named submenu, all under a RelativeLayout root. Both inflate
 * overloads build the fragment_vlog_set layout and pass the root to bind. bind looks up all eight
 * views in a fixed order and constructs the binding only when each one is found. Every field is
 * final, so the references stay fixed for the life of the binding.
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

public final class FragmentVlogSetBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns the narrower RelativeLayout type
   * instead of the plain View that ViewBinding declares.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnVlogAntishake;

  @NonNull
  public final LinearLayout layoutControl;

  @NonNull
  public final ImageButton projectionMode;

  @NonNull
  public final ImageButton smartTracking;

  @NonNull
  public final FrameLayout submenu;

  @NonNull
  public final ImageButton temporaryBlank;

  @NonNull
  public final ImageButton vlogMainPerspective;

  @NonNull
  public final ImageButton vlogResolution;

  private FragmentVlogSetBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnVlogAntishake, @NonNull LinearLayout layoutControl,
      @NonNull ImageButton projectionMode, @NonNull ImageButton smartTracking,
      @NonNull FrameLayout submenu, @NonNull ImageButton temporaryBlank,
      @NonNull ImageButton vlogMainPerspective, @NonNull ImageButton vlogResolution) {
    this.rootView = rootView;
    this.btnVlogAntishake = btnVlogAntishake;
    this.layoutControl = layoutControl;
    this.projectionMode = projectionMode;
    this.smartTracking = smartTracking;
    this.submenu = submenu;
    this.temporaryBlank = temporaryBlank;
    this.vlogMainPerspective = vlogMainPerspective;
    this.vlogResolution = vlogResolution;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVlogSetBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflated root gets no layout params from a container, so the view that
    // later receives it decides how it is sized.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVlogSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so the inflater only reads layout params from parent; a requested
    // attach is done by addView below and fails if parent is null.
    View root = inflater.inflate(R.layout.fragment_vlog_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVlogSetBinding bind(@NonNull View rootView) {
    int id;
    // The first absent id in this order ends the search. For example, if both smart_tracking and
    // vlog_resolution were missing, only smart_tracking is reported, because the break happens at
    // the fourth lookup.
    missingId: {
      id = R.id.btn_vlog_antishake;
      ImageButton btnVlogAntishake = ViewBindings.findChildViewById(rootView, id);
      if (btnVlogAntishake == null) {
        break missingId;
      }

      id = R.id.layout_control;
      LinearLayout layoutControl = ViewBindings.findChildViewById(rootView, id);
      if (layoutControl == null) {
        break missingId;
      }

      id = R.id.projection_mode;
      ImageButton projectionMode = ViewBindings.findChildViewById(rootView, id);
      if (projectionMode == null) {
        break missingId;
      }

      id = R.id.smart_tracking;
      ImageButton smartTracking = ViewBindings.findChildViewById(rootView, id);
      if (smartTracking == null) {
        break missingId;
      }

      id = R.id.submenu;
      // The cast to FrameLayout is implied by the variable type; a view with this id of another
      // class would raise ClassCastException rather than be treated as missing.
      FrameLayout submenu = ViewBindings.findChildViewById(rootView, id);
      if (submenu == null) {
        break missingId;
      }

      id = R.id.temporary_blank;
      ImageButton temporaryBlank = ViewBindings.findChildViewById(rootView, id);
      if (temporaryBlank == null) {
        break missingId;
      }

      id = R.id.vlog_main_perspective;
      ImageButton vlogMainPerspective = ViewBindings.findChildViewById(rootView, id);
      if (vlogMainPerspective == null) {
        break missingId;
      }

      id = R.id.vlog_resolution;
      ImageButton vlogResolution = ViewBindings.findChildViewById(rootView, id);
      if (vlogResolution == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout here, after all eight child lookups have succeeded.
      return new FragmentVlogSetBinding((RelativeLayout) rootView, btnVlogAntishake, layoutControl,
          projectionMode, smartTracking, submenu, temporaryBlank, vlogMainPerspective,
          vlogResolution);
    }
    // id still holds the value set just before the failing lookup, so the message names that
    // view's resource entry instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
