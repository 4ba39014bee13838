/*
 * Binds the layout_filer_item view tree to typed fields. inflate builds the tree without letting
 * the inflater attach it, optionally adds it to parent, then calls bind. bind looks up filer_name
 * and imge_filer by id and wraps them with the LinearLayout root. A missing child makes bind
 * throw, so a returned binding always has both fields set.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class LayoutFilerItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView filerName;

  @NonNull
  public final ImageView imgeFiler;

  private LayoutFilerItemBinding(@NonNull LinearLayout rootView, @NonNull TextView filerName,
      @NonNull ImageView imgeFiler) {
    this.rootView = rootView;
    this.filerName = filerName;
    this.imgeFiler = imgeFiler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFilerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFilerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's own root for bind; parent only
    // supplies layout params, and attaching happens below.
    View root = inflater.inflate(R.layout.layout_filer_item, parent, false);
    if (attachToParent) {
      // parent must be non-null here when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFilerItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Lookups run filer_name first, then imge_filer; if both are absent, the message names
    // filer_name, because the block exits on the first failure.
    missingId: {
      id = R.id.filer_name;
      TextView filerName = ViewBindings.findChildViewById(rootView, id);
      if (filerName == null) {
        break missingId;
      }

      id = R.id.imge_filer;
      ImageView imgeFiler = ViewBindings.findChildViewById(rootView, id);
      if (imgeFiler == null) {
        break missingId;
      }

      return new LayoutFilerItemBinding((LinearLayout) rootView, filerName, imgeFiler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
