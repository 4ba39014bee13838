/*
 * Binds the activity_new_privacy_agreement layout: a LinearLayoutCompat root holding a back
 * button, a title TextView and a WebView. inflate creates the views and calls bind. bind finds the
 * three children by ID and builds the binding only if all three exist; otherwise it throws a
 * NullPointerException naming the first absent ID.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class ActivityNewPrivacyAgreementBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final Button setTitleBack;

  @NonNull
  public final TextView setTitleValue;

  /**
   * The WebView child; this class only holds the reference and loads no content into it.
   */
  @NonNull
  public final WebView webView;

  private ActivityNewPrivacyAgreementBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull Button setTitleBack, @NonNull TextView setTitleValue, @NonNull WebView webView) {
    this.rootView = rootView;
    this.setTitleBack = setTitleBack;
    this.setTitleValue = setTitleValue;
    this.webView = webView;
  }

  @NonNull
  @Override
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewPrivacyAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewPrivacyAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument returns the layout root instead of the parent; the root is added by hand
    // below, so a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_new_privacy_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewPrivacyAgreementBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order; each failure breaks out of the labelled block with id still set
    // to the ID that failed.
    missingId: {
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

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only after all three lookups succeeded; the cast requires the root to be a
      // LinearLayoutCompat.
      return new ActivityNewPrivacyAgreementBinding((LinearLayoutCompat) rootView, setTitleBack,
          setTitleValue, webView);
    }
    // Converts the failing numeric ID to its resource name so that the exception message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
