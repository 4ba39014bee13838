/*
 * Binds the live_parameter_setting layout: a back button and title text alongside a ListView of
 * parameters. inflate and bind both end in the private constructor once bind has found all three
 * children by ID. If any child is missing, bind throws a NullPointerException naming the first
 * absent resource instead of returning.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class LiveParameterSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listParams;

  @NonNull
  public final Button setTitleBack;

  @NonNull
  public final TextView setTitleValue;

  private LiveParameterSettingBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listParams, @NonNull Button setTitleBack,
      @NonNull TextView setTitleValue) {
    this.rootView = rootView;
    this.listParams = listParams;
    this.setTitleBack = setTitleBack;
    this.setTitleValue = setTitleValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveParameterSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, leaving the root detached and without parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveParameterSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that it returns the layout root; attachment is done
    // separately and fails if parent is null.
    View root = inflater.inflate(R.layout.live_parameter_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveParameterSettingBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go list_params, set_title_back, set_title_value; a break leaves id on the first of
    // these that was not found.
    missingId: {
      id = R.id.list_params;
      ListView listParams = ViewBindings.findChildViewById(rootView, id);
      if (listParams == null) {
        break missingId;
      }

      id = R.id.set_title_back;
      Button setTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (setTitleBack == null) {
        break missingId;
      }

      id = R.id.set_title_value;
      TextView setTitleValue = ViewBindings.findChildViewById(rootView, id);
      if (setTitleValue == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout, matching the return type of
      // getRoot.
      return new LiveParameterSettingBinding((LinearLayout) rootView, listParams, setTitleBack,
          setTitleValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
