/*
 * Gives typed access to the activity_second_setting layout: a ListView of parameters, a back
 * Button and a title TextView. The inflate overloads inflate without attaching, optionally add the
 * root to the parent, then call bind. bind looks up the three children by id in order and returns
 * an immutable holder, or throws naming the first one it cannot find. getRoot returns the
 * LinearLayout root.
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

public final class ActivitySecondSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listSecondSetParams;

  @NonNull
  public final Button secondSetTitleBack;

  @NonNull
  public final TextView secondSetTitleValue;

  private ActivitySecondSettingBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listSecondSetParams, @NonNull Button secondSetTitleBack,
      @NonNull TextView secondSetTitleValue) {
    this.rootView = rootView;
    this.listSecondSetParams = listSecondSetParams;
    this.secondSetTitleBack = secondSetTitleBack;
    this.secondSetTitleValue = secondSetTitleValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySecondSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment: the caller is responsible for placing getRoot into the view
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySecondSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps root as the layout's own view; when attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_second_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySecondSettingBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this labeled block, skipping the return, with id left at
    // the id of the missing view.
    missingId: {
      id = R.id.list_second_set_params;
      ListView listSecondSetParams = ViewBindings.findChildViewById(rootView, id);
      if (listSecondSetParams == null) {
        break missingId;
      }

      id = R.id.second_set_title_back;
      Button secondSetTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (secondSetTitleBack == null) {
        break missingId;
      }

      id = R.id.second_set_title_value;
      TextView secondSetTitleValue = ViewBindings.findChildViewById(rootView, id);
      if (secondSetTitleValue == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout, otherwise ClassCastException.
      return new ActivitySecondSettingBinding((LinearLayout) rootView, listSecondSetParams,
          secondSetTitleBack, secondSetTitleValue);
    }
    // Resolves the numeric id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
