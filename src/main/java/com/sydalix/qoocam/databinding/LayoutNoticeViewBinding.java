/*
 * Wraps layout_notice_view, a RelativeLayout root with one required ListView exposed as
 * lvNoticetion. inflate creates the tree, attaches it to parent only on request, and passes the
 * root to bind. bind returns the binding or throws with the missing id's resource name.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class LayoutNoticeViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView lvNoticetion;

  private LayoutNoticeViewBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView lvNoticetion) {
    this.rootView = rootView;
    this.lvNoticetion = lvNoticetion;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNoticeViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout params are ignored and the view is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNoticeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_notice_view, parent, false);
    if (attachToParent) {
      // parent must not be null on this path.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNoticeViewBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.lv_noticetion;
      ListView lvNoticetion = ViewBindings.findChildViewById(rootView, id);
      if (lvNoticetion == null) {
        break missingId;
      }

      // Reached only when lv_noticetion was found; the root must be a RelativeLayout for this cast
      // to succeed.
      return new LayoutNoticeViewBinding((RelativeLayout) rootView, lvNoticetion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
