/*
 * Gives typed access to the four required views of the activity_privacy layout, whose root is a
 * LinearLayout. inflate builds the tree and passes its root to bind. bind looks up each child by
 * ID in a fixed order and stores them through the private constructor. If any child is absent, it
 * throws a NullPointerException naming the first missing ID.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.textview.XRichText;

public final class ActivityPrivacyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A rich-text view type from the app's own custom view package. Like the WebView below, the
   * layout must contain it, or bind fails.
   */
  @NonNull
  public final XRichText privacyContent;

  @NonNull
  public final Button setTitleBack;

  @NonNull
  public final TextView setTitleValue;

  @NonNull
  public final WebView webview;

  private ActivityPrivacyBinding(@NonNull LinearLayout rootView,
      @NonNull XRichText privacyContent, @NonNull Button setTitleBack,
      @NonNull TextView setTitleValue, @NonNull WebView webview) {
    this.rootView = rootView;
    this.privacyContent = privacyContent;
    this.setTitleBack = setTitleBack;
    this.setTitleValue = setTitleValue;
    this.webview = webview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the root is added at most once, by the explicit addView
    // below. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The same break-on-null scheme as in the preview binding: when control reaches the throw, id
    // names the lookup that failed.
    missingId: {
      id = R.id.privacy_content;
      XRichText privacyContent = ViewBindings.findChildViewById(rootView, id);
      if (privacyContent == null) {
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

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout.
      return new ActivityPrivacyBinding((LinearLayout) rootView, privacyContent, setTitleBack,
          setTitleValue, webview);
    }
    // getResourceName turns the failed ID into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
