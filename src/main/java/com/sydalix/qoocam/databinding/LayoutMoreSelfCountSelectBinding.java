/*
 * Binds layout_more_self_count_select, a LinearLayout root holding one required GridView exposed
 * as gvMoreSelfCount. inflate creates the tree without letting the inflater attach it, adds it to
 * parent when asked, and hands the root to bind. bind throws if gv_more_self_count is absent.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class LayoutMoreSelfCountSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Final and set once by the constructor, so the same GridView instance is returned for the life
   * of this binding.
   */
  @NonNull
  public final GridView gvMoreSelfCount;

  private LayoutMoreSelfCountSelectBinding(@NonNull LinearLayout rootView,
      @NonNull GridView gvMoreSelfCount) {
    this.rootView = rootView;
    this.gvMoreSelfCount = gvMoreSelfCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMoreSelfCountSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMoreSelfCountSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout's own root is returned here because attachToRoot is false; with true, the
    // inflater would return parent instead, and the LinearLayout cast in bind would apply to the
    // wrong view.
    View root = inflater.inflate(R.layout.layout_more_self_count_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMoreSelfCountSelectBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.gv_more_self_count;
      GridView gvMoreSelfCount = ViewBindings.findChildViewById(rootView, id);
      if (gvMoreSelfCount == null) {
        break missingId;
      }

      return new LayoutMoreSelfCountSelectBinding((LinearLayout) rootView, gvMoreSelfCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
