/*
 * Binds the layout_tutorials_item layout, a RelativeLayout root with a single ImageView. The
 * inflate overloads create the view tree and pass its root to bind. bind looks up
 * tutorials_thumbnail and builds the binding only if it is found; otherwise it throws with that
 * id's name.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class LayoutTutorialsItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView tutorialsThumbnail;

  private LayoutTutorialsItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView tutorialsThumbnail) {
    this.rootView = rootView;
    this.tutorialsThumbnail = tutorialsThumbnail;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTutorialsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTutorialsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_tutorials_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTutorialsItemBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    // With only one child, the labelled block has a single break. It keeps the same failure path
    // as bindings with more children, and id is always tutorials_thumbnail when the error is
    // thrown.
    missingId: {
      id = R.id.tutorials_thumbnail;
      ImageView tutorialsThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (tutorialsThumbnail == null) {
        break missingId;
      }

      // The root is cast only after the child is found, so a missing thumbnail is reported before
      // a wrongly typed root would be.
      return new LayoutTutorialsItemBinding((RelativeLayout) rootView, tutorialsThumbnail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
