/*
 * Binds the activity_params layout: a LinearLayout root holding a tip container, a ListView, and a
 * title bar with a back button and a TextView. inflate builds the views and hands the root to
 * bind. bind resolves the four children by ID and throws a NullPointerException naming the first
 * one absent.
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

public final class ActivityParamsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutProxyTip;

  @NonNull
  public final ListView listParams;

  @NonNull
  public final Button setTitleBack;

  @NonNull
  public final TextView setTitleValue;

  private ActivityParamsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutProxyTip, @NonNull ListView listParams,
      @NonNull Button setTitleBack, @NonNull TextView setTitleValue) {
    this.rootView = rootView;
    this.layoutProxyTip = layoutProxyTip;
    this.listParams = listParams;
    this.setTitleBack = setTitleBack;
    this.setTitleValue = setTitleValue;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityParamsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityParamsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false the inflater returns the layout root; the root is added to parent separately, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_params, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityParamsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves this labelled block, skipping the constructor, with id holding the
    // ID that was not found.
    missingId: {
      id = R.id.layout_proxy_tip;
      LinearLayout layoutProxyTip = ViewBindings.findChildViewById(rootView, id);
      if (layoutProxyTip == null) {
        break missingId;
      }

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

      // Reached only when all four views exist; the root must be a LinearLayout for the cast to
      // succeed.
      return new ActivityParamsBinding((LinearLayout) rootView, layoutProxyTip, listParams,
          setTitleBack, setTitleValue);
    }
    // getResourceName gives a name of the form package:id/entry; if layout_proxy_tip were missing,
    // for example, the message would end with id/layout_proxy_tip.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
