/*
 * Wraps the my_layout_load_more layout in one object with typed, non-null references to its
 * FrameLayout root and three child views. Both inflate overloads build the view tree and pass its
 * root to bind, which does every lookup. A layout missing a required ID therefore fails with an
 * exception instead of leaving a null field.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class MyLayoutLoadMoreBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView loadingEnd;

  @NonNull
  public final TextView loadingErr;

  @NonNull
  public final LinearLayout loadingTv;

  private MyLayoutLoadMoreBinding(@NonNull FrameLayout rootView, @NonNull TextView loadingEnd,
      @NonNull TextView loadingErr, @NonNull LinearLayout loadingTv) {
    this.rootView = rootView;
    this.loadingEnd = loadingEnd;
    this.loadingErr = loadingErr;
    this.loadingTv = loadingTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyLayoutLoadMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyLayoutLoadMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the parent supply layout params, while the actual
    // adding is left to the branch below; attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.my_layout_load_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyLayoutLoadMoreBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the first absent ID. If
    // loading_err is missing, the error names it and loading_tv is never searched.
    missingId: {
      id = R.id.loading_end;
      TextView loadingEnd = ViewBindings.findChildViewById(rootView, id);
      if (loadingEnd == null) {
        break missingId;
      }

      id = R.id.loading_err;
      TextView loadingErr = ViewBindings.findChildViewById(rootView, id);
      if (loadingErr == null) {
        break missingId;
      }

      id = R.id.loading_tv;
      LinearLayout loadingTv = ViewBindings.findChildViewById(rootView, id);
      if (loadingTv == null) {
        break missingId;
      }

      return new MyLayoutLoadMoreBinding((FrameLayout) rootView, loadingEnd, loadingErr, loadingTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
