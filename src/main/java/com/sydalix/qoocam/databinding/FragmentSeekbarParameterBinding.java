/*
 * Binds a LinearLayout-rooted layout with a reset ImageButton, an ImageView, a SeekBar and a value
 * TextView to final fields. The inflate overloads inflate it detached and attach it by hand when
 * asked, then defer to bind. bind resolves the four children by id in order, returning the holder
 * when all are present. If one is absent, it throws a NullPointerException naming the first
 * missing id.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class FragmentSeekbarParameterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnReset;

  @NonNull
  public final ImageView ivLeft;

  @NonNull
  public final SeekBar seekbarParameter;

  @NonNull
  public final TextView textValue;

  private FragmentSeekbarParameterBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnReset, @NonNull ImageView ivLeft,
      @NonNull SeekBar seekbarParameter, @NonNull TextView textValue) {
    this.rootView = rootView;
    this.btnReset = btnReset;
    this.ivLeft = ivLeft;
    this.seekbarParameter = seekbarParameter;
    this.textValue = textValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSeekbarParameterBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached and without a parent, so the root's layout_ attributes are not applied until the
    // caller provides LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSeekbarParameterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed to the inflater, and attaching happens in the addView below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_seekbar_parameter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSeekbarParameterBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btn_reset;
      // Searches the root's children and their subtrees only; a view with this id of another type
      // fails with ClassCastException instead of the missing-view error.
      ImageButton btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.iv_left;
      ImageView ivLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivLeft == null) {
        break missingId;
      }

      id = R.id.seekbar_parameter;
      SeekBar seekbarParameter = ViewBindings.findChildViewById(rootView, id);
      if (seekbarParameter == null) {
        break missingId;
      }

      id = R.id.text_value;
      TextView textValue = ViewBindings.findChildViewById(rootView, id);
      if (textValue == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; rootView must be a LinearLayout or the cast
      // throws.
      return new FragmentSeekbarParameterBinding((LinearLayout) rootView, btnReset, ivLeft,
          seekbarParameter, textValue);
    }
    // Reports the first failure in lookup order; for example, with iv_left and text_value both
    // absent, iv_left is the id named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
