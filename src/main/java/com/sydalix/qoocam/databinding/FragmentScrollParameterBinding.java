/*
 * Exposes the single StringScrollPicker child of a LinearLayout-rooted layout; it is inflated
 * detached, optionally added to a parent by hand, and resolved in bind, which throws a
 * NullPointerException naming the id if the picker is absent.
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
import com.sydalix.qoocam.ui.view.customview.StringScrollPicker;

public final class FragmentScrollParameterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final StringScrollPicker scrollParameterValue;

  private FragmentScrollParameterBinding(@NonNull LinearLayout rootView,
      @NonNull StringScrollPicker scrollParameterValue) {
    this.rootView = rootView;
    this.scrollParameterValue = scrollParameterValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScrollParameterBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the root's layout_ attributes are not applied until
    // the caller sets LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScrollParameterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by the addView below, never by the inflater, so a true flag requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_scroll_parameter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScrollParameterBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.scroll_parameter_value;
      // Found only among the root's descendants; an id on the LinearLayout itself does not match.
      StringScrollPicker scrollParameterValue = ViewBindings.findChildViewById(rootView, id);
      if (scrollParameterValue == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if bind is given a different root type.
      return new FragmentScrollParameterBinding((LinearLayout) rootView, scrollParameterValue);
    }
    // Only one lookup exists, so the error can only ever name scroll_parameter_value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
