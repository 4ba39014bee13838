/*
 * Holds a LinearLayout-rooted layout's six Button children as final fields, named after their ids
 * btn_2k_100 through btn_8k_30. inflate builds the view tree without attaching, adds it to the
 * parent itself when asked, and then calls bind. bind looks up each button in declaration order
 * and returns the holder only if all six exist. Otherwise it throws a NullPointerException
 * carrying the resource name of the first missing id.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class FragmentResolutionParameterBinding implements ViewBinding {
  /**
   * The exact view passed to bind, exposed through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btn2k100;

  @NonNull
  public final Button btn2k120;

  @NonNull
  public final Button btn4k120;

  @NonNull
  public final Button btn4k30;

  @NonNull
  public final Button btn4k60;

  @NonNull
  public final Button btn8k30;

  private FragmentResolutionParameterBinding(@NonNull LinearLayout rootView,
      @NonNull Button btn2k100, @NonNull Button btn2k120, @NonNull Button btn4k120,
      @NonNull Button btn4k30, @NonNull Button btn4k60, @NonNull Button btn8k30) {
    this.rootView = rootView;
    this.btn2k100 = btn2k100;
    this.btn2k120 = btn2k120;
    this.btn4k120 = btn4k120;
    this.btn4k30 = btn4k30;
    this.btn4k60 = btn4k60;
    this.btn8k30 = btn8k30;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentResolutionParameterBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent, not attached: the root gets no LayoutParams from the XML until the caller
    // supplies some.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentResolutionParameterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the addView below attaches instead; so a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_resolution_parameter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentResolutionParameterBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // Lookups search below the root, not the root itself, and a view with a matching id that is
      // not a Button fails the cast with ClassCastException rather than the missing-view error.
      id = R.id.btn_2k_100;
      Button btn2k100 = ViewBindings.findChildViewById(rootView, id);
      if (btn2k100 == null) {
        break missingId;
      }

      id = R.id.btn_2k_120;
      Button btn2k120 = ViewBindings.findChildViewById(rootView, id);
      if (btn2k120 == null) {
        break missingId;
      }

      id = R.id.btn_4k_120;
      Button btn4k120 = ViewBindings.findChildViewById(rootView, id);
      if (btn4k120 == null) {
        break missingId;
      }

      id = R.id.btn_4k_30;
      Button btn4k30 = ViewBindings.findChildViewById(rootView, id);
      if (btn4k30 == null) {
        break missingId;
      }

      id = R.id.btn_4k_60;
      Button btn4k60 = ViewBindings.findChildViewById(rootView, id);
      if (btn4k60 == null) {
        break missingId;
      }

      id = R.id.btn_8k_30;
      Button btn8k30 = ViewBindings.findChildViewById(rootView, id);
      if (btn8k30 == null) {
        break missingId;
      }

      // Reached only when all six buttons were found; the cast throws if rootView is not a
      // LinearLayout.
      return new FragmentResolutionParameterBinding((LinearLayout) rootView, btn2k100, btn2k120,
          btn4k120, btn4k30, btn4k60, btn8k30);
    }
    // Names only the first failing id. For example, if btn_4k_30 and btn_8k_30 are both missing,
    // the message names btn_4k_30.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
