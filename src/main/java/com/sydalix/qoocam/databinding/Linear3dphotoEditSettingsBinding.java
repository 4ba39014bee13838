/*
 * Binds the linear_3dphoto_edit_settings layout, a LinearLayout holding three
 * VerticalImageTextView buttons: projection, refocus and resolution ratio. Callers get an instance
 * from inflate or from bind. bind resolves the buttons by ID in that order and throws, naming the
 * first one missing. The constructor therefore only ever receives non-null views.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.VerticalImageTextView;

public final class Linear3dphotoEditSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final VerticalImageTextView btnProjection;

  @NonNull
  public final VerticalImageTextView btnRefocus;

  @NonNull
  public final VerticalImageTextView btnResolutionRatio;

  private Linear3dphotoEditSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull VerticalImageTextView btnProjection, @NonNull VerticalImageTextView btnRefocus,
      @NonNull VerticalImageTextView btnResolutionRatio) {
    this.rootView = rootView;
    this.btnProjection = btnProjection;
    this.btnRefocus = btnRefocus;
    this.btnResolutionRatio = btnResolutionRatio;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Linear3dphotoEditSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout params are not built against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Linear3dphotoEditSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the returned view is the layout root; a true attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.linear_3dphoto_edit_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Linear3dphotoEditSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its ID first, so a failure on btn_refocus, for example, leaves id equal
    // to R.id.btn_refocus for the message below.
    missingId: {
      id = R.id.btn_projection;
      VerticalImageTextView btnProjection = ViewBindings.findChildViewById(rootView, id);
      if (btnProjection == null) {
        break missingId;
      }

      id = R.id.btn_refocus;
      VerticalImageTextView btnRefocus = ViewBindings.findChildViewById(rootView, id);
      if (btnRefocus == null) {
        break missingId;
      }

      id = R.id.btn_resolution_ratio;
      VerticalImageTextView btnResolutionRatio = ViewBindings.findChildViewById(rootView, id);
      if (btnResolutionRatio == null) {
        break missingId;
      }

      // Only reached when all three buttons were found; the cast fails if the root is not a
      // LinearLayout.
      return new Linear3dphotoEditSettingsBinding((LinearLayout) rootView, btnProjection,
          btnRefocus, btnResolutionRatio);
    }
    // Converts the failing ID into its resource name and throws instead of returning a partial
    // binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
