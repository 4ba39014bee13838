/*
 * Binds the activity_test layout to typed fields: a LinearLayout root, two radio buttons and a
 * frame container. Both inflate overloads end in bind, which looks each view up by id and either
 * builds the object through the private constructor or throws naming the first id it could not
 * find.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class ActivityTestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton rb360Live;

  @NonNull
  public final RadioButton rbVlogLive;

  @NonNull
  public final FrameLayout testFragment;

  private ActivityTestBinding(@NonNull LinearLayout rootView, @NonNull RadioButton rb360Live,
      @NonNull RadioButton rbVlogLive, @NonNull FrameLayout testFragment) {
    this.rootView = rootView;
    this.rb360Live = rb360Live;
    this.rbVlogLive = rbVlogLive;
    this.testFragment = testFragment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets it supply layout params without attaching the
    // view; attaching is then done by hand, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTestBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break skips the remaining lookups and leaves id set to the one that failed, e.g. a missing
    // rb_vlog_live leaves id at R.id.rb_vlog_live for the message.
    missingId: {
      id = R.id.rb_360_live;
      RadioButton rb360Live = ViewBindings.findChildViewById(rootView, id);
      if (rb360Live == null) {
        break missingId;
      }

      id = R.id.rb_vlog_live;
      RadioButton rbVlogLive = ViewBindings.findChildViewById(rootView, id);
      if (rbVlogLive == null) {
        break missingId;
      }

      id = R.id.test_fragment;
      FrameLayout testFragment = ViewBindings.findChildViewById(rootView, id);
      if (testFragment == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout, else ClassCastException is thrown.
      return new ActivityTestBinding((LinearLayout) rootView, rb360Live, rbVlogLive, testFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
