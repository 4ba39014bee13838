/*
 * Binds a guide pager page made of a title, body text and a TextureView under a RelativeLayout
 * root. Inflation and direct binding both finish in bind. bind resolves guide_content,
 * guide_textureview and guide_title in that order and throws on the first one absent, so a
 * returned binding has all three views.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class GuidePagerVideoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView guideContent;

  @NonNull
  public final TextureView guideTextureview;

  @NonNull
  public final TextView guideTitle;

  private GuidePagerVideoBinding(@NonNull RelativeLayout rootView, @NonNull TextView guideContent,
      @NonNull TextureView guideTextureview, @NonNull TextView guideTitle) {
    this.rootView = rootView;
    this.guideContent = guideContent;
    this.guideTextureview = guideTextureview;
    this.guideTitle = guideTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuidePagerVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root comes back unattached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuidePagerVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced off and done by addView below only when attachToParent is true, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.guide_pager_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuidePagerVideoBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first so the error path can name the view that was missing.
    missingId: {
      id = R.id.guide_content;
      TextView guideContent = ViewBindings.findChildViewById(rootView, id);
      if (guideContent == null) {
        break missingId;
      }

      id = R.id.guide_textureview;
      // TextureView is a plain platform view here, found by id like the text views around it.
      TextureView guideTextureview = ViewBindings.findChildViewById(rootView, id);
      if (guideTextureview == null) {
        break missingId;
      }

      id = R.id.guide_title;
      TextView guideTitle = ViewBindings.findChildViewById(rootView, id);
      if (guideTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout.
      return new GuidePagerVideoBinding((RelativeLayout) rootView, guideContent, guideTextureview,
          guideTitle);
    }
    // The message uses the resource name, for example ending in "id/guide_title" when only the
    // title is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
