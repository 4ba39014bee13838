/*
 * Wraps the root LinearLayout of the acitivity_web layout and exposes its web view, back button
 * and title text as final fields. Callers either inflate the layout, which then delegates to bind,
 * or call bind on an existing root. bind resolves each required child by id and fails on the first
 * one missing.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

/**
 * The binding class for acitivity_web.xml
 */
public final class AcitivityWebBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final WebView viewWebView;

  public final Button webTitleBack;

  public final TextView webTitleValue;

  private AcitivityWebBinding(LinearLayout rootView, WebView viewWebView, Button webTitleBack,
      TextView webTitleValue) {
    this.rootView = rootView;
    this.viewWebView = viewWebView;
    this.webTitleBack = webTitleBack;
    this.webTitleValue = webTitleValue;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static AcitivityWebBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AcitivityWebBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false lets the parent supply layout params without adding the
    // view; it is added afterwards only when asked, and a null parent with attachToParent true
    // fails at addView.
    View root = inflater.inflate(R.layout.acitivity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AcitivityWebBinding bind(View rootView) {
    int id;
    // id always holds the id being looked up, so after a break it names the first missing view: if
    // both title views are absent, the message names web_title_back.
    missingId: {
      id = R.id.view_web_view;
      WebView viewWebView = ViewBindings.findChildViewById(rootView, id);
      if (viewWebView == null) {
        break missingId;
      }

      id = R.id.web_title_back;
      Button webTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (webTitleBack == null) {
        break missingId;
      }

      id = R.id.web_title_value;
      TextView webTitleValue = ViewBindings.findChildViewById(rootView, id);
      if (webTitleValue == null) {
        break missingId;
      }

      return new AcitivityWebBinding((LinearLayout) rootView, viewWebView, webTitleBack,
          webTitleValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
