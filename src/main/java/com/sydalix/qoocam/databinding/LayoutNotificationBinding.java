/*
 * Gives typed access to a notification layout: a root LinearLayout and one NoticeTextView child.
 * Both inflate overloads build the view tree from the layout resource and pass it to bind, while
 * callers that already hold a tree can call bind directly. bind finds the child, or throws with
 * its resource name, and returns a holder whose final fields never change.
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
import com.sydalix.qoocam.ui.view.customview.NoticeTextView;

public final class LayoutNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NoticeTextView layoutNotice;

  private LayoutNotificationBinding(@NonNull LinearLayout rootView,
      @NonNull NoticeTextView layoutNotice) {
    this.rootView = rootView;
    this.layoutNotice = layoutNotice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only to build the root's layout params and never attaches it
    // itself; the add happens below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNotificationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      NoticeTextView layoutNotice = ViewBindings.findChildViewById(rootView, R.id.layout_notice);
      if (layoutNotice == null) {
        // The id is stored only on this failure path, because this is the sole child checked and
        // nothing else reads it.
        id = R.id.layout_notice;
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new LayoutNotificationBinding((LinearLayout) rootView, layoutNotice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
