/*
 * Binds play_control_next, a RelativeLayout root with two ImageButtons, btn_last and btn_next.
 * inflate creates the tree, and bind checks both IDs in that order. It returns a holder only when
 * both exist and otherwise throws with the name of the first one missing.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class PlayControlNextBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnLast;

  @NonNull
  public final ImageButton btnNext;

  private PlayControlNextBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton btnLast,
      @NonNull ImageButton btnNext) {
    this.rootView = rootView;
    this.btnLast = btnLast;
    this.btnNext = btnNext;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayControlNextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayControlNextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only informs the root's layout params here; the view joins parent solely
    // through the addView branch.
    View root = inflater.inflate(R.layout.play_control_next, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayControlNextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_last;
      // btn_last is checked first, so if both buttons are absent the error names btn_last.
      ImageButton btnLast = ViewBindings.findChildViewById(rootView, id);
      if (btnLast == null) {
        break missingId;
      }

      id = R.id.btn_next;
      ImageButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, since the cast fails with ClassCastException for any
      // other type.
      return new PlayControlNextBinding((RelativeLayout) rootView, btnLast, btnNext);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
