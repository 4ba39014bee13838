/*
 * Gives typed access to a layout with a root LinearLayout, a VerticalImageTextView and an
 * ImageButton. The inflate overloads create the view tree, optionally add it to a parent and pass
 * it to bind. bind finds the two children in order and stores them in final public fields, or
 * throws naming the first child it cannot find, so a returned holder never has a null field.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.VerticalImageTextView;

public final class LayoutSmartTrackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final VerticalImageTextView btnSmartTrack;

  @NonNull
  public final ImageButton btnSmartTrackBack;

  private LayoutSmartTrackBinding(@NonNull LinearLayout rootView,
      @NonNull VerticalImageTextView btnSmartTrack, @NonNull ImageButton btnSmartTrackBack) {
    this.rootView = rootView;
    this.btnSmartTrack = btnSmartTrack;
    this.btnSmartTrackBack = btnSmartTrackBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSmartTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSmartTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is not attached by the inflater; it is added below only when attachToParent is
    // true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_smart_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSmartTrackBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.btn_smart_track;
      // The found view takes the VerticalImageTextView type of the variable, so a different view
      // class under this id throws ClassCastException instead of breaking out.
      VerticalImageTextView btnSmartTrack = ViewBindings.findChildViewById(rootView, id);
      if (btnSmartTrack == null) {
        break missingId;
      }

      id = R.id.btn_smart_track_back;
      ImageButton btnSmartTrackBack = ViewBindings.findChildViewById(rootView, id);
      if (btnSmartTrackBack == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the root must be a LinearLayout or the cast
      // throws ClassCastException.
      return new LayoutSmartTrackBinding((LinearLayout) rootView, btnSmartTrack, btnSmartTrackBack);
    }
    // Resolves the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
