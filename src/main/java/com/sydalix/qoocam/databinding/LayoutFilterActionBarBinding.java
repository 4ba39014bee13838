/*
 * Gives typed access to the three views of layout_filter_action_bar: an ImageButton, a plain View
 * and a RecyclerView, all under a LinearLayout root. The inflate overloads create the tree and
 * pass its root to bind. bind finds each child by id in order and either returns a binding holding
 * all three or throws naming the first id not found.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class LayoutFilterActionBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnFilterBack;

  /**
   * Typed as View, so whatever widget carries dividing_line in the layout satisfies the lookup and
   * its assignment.
   */
  @NonNull
  public final View dividingLine;

  @NonNull
  public final RecyclerView gvFilterBar;

  private LayoutFilterActionBarBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnFilterBack, @NonNull View dividingLine,
      @NonNull RecyclerView gvFilterBar) {
    this.rootView = rootView;
    this.btnFilterBack = btnFilterBack;
    this.dividingLine = dividingLine;
    this.gvFilterBar = gvFilterBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFilterActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's XML layout params are dropped and the view stays detached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFilterActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_filter_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFilterActionBarBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Example: with btn_filter_back present but dividing_line absent, id holds R.id.dividing_line
    // when the block exits. gv_filter_bar is then never looked up, and the message names
    // dividing_line.
    missingId: {
      id = R.id.btn_filter_back;
      ImageButton btnFilterBack = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterBack == null) {
        break missingId;
      }

      id = R.id.dividing_line;
      View dividingLine = ViewBindings.findChildViewById(rootView, id);
      if (dividingLine == null) {
        break missingId;
      }

      id = R.id.gv_filter_bar;
      RecyclerView gvFilterBar = ViewBindings.findChildViewById(rootView, id);
      if (gvFilterBar == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout; any other root type throws ClassCastException here.
      return new LayoutFilterActionBarBinding((LinearLayout) rootView, btnFilterBack, dividingLine,
          gvFilterBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
