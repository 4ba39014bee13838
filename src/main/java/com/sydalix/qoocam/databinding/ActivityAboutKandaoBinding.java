/*
 * Wraps the root LinearLayout of its layout, exposing a back button and a list view as final
 * fields. inflate builds the view tree and passes it to bind; bind looks up both children in order
 * and returns the binding only when each is present.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

/**
 * The binding class for activity_about_kandao.xml
 */
public final class ActivityAboutKandaoBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final Button aboutKandaoBack;

  public final ListView listLink;

  private ActivityAboutKandaoBinding(LinearLayout rootView, Button aboutKandaoBack,
      ListView listLink) {
    this.rootView = rootView;
    this.aboutKandaoBack = aboutKandaoBack;
    this.listLink = listLink;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityAboutKandaoBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityAboutKandaoBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_about_kandao, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * ViewBindings.findChildViewById searches below rootView but not rootView itself, returning null
   * when a view is absent.
   */
  public static ActivityAboutKandaoBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.about_kandao_back;
      Button aboutKandaoBack = ViewBindings.findChildViewById(rootView, id);
      if (aboutKandaoBack == null) {
        break missingId;
      }

      id = R.id.list_link;
      ListView listLink = ViewBindings.findChildViewById(rootView, id);
      if (listLink == null) {
        break missingId;
      }

      return new ActivityAboutKandaoBinding((LinearLayout) rootView, aboutKandaoBack, listLink);
    }
    // Reached only via break, with id naming the missing view; a root that is not a LinearLayout
    // fails at the cast above instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
