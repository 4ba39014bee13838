/*
 * Binds the site_selection_item layout, whose LinearLayout root holds the tv_site and
 * tv_vertical_line text views. Both inflate paths end in bind. bind returns a binding only when
 * both views are found and otherwise throws, naming the missing one, with tv_site checked first.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class SiteSelectionItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvSite;

  @NonNull
  public final TextView tvVerticalLine;

  private SiteSelectionItemBinding(@NonNull LinearLayout rootView, @NonNull TextView tvSite,
      @NonNull TextView tvVerticalLine) {
    this.rootView = rootView;
    this.tvSite = tvSite;
    this.tvVerticalLine = tvVerticalLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiteSelectionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiteSelectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so bind receives the item's own root; the parent, if any,
    // is used for layout params, and the view is added to it only when attachToParent asks for it.
    View root = inflater.inflate(R.layout.site_selection_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiteSelectionItemBinding bind(@NonNull View rootView) {
    // When a child view is missing, id holds the id that was not found.
    int id;
    // If tv_site is missing the block exits at once and tv_vertical_line is never looked up, so id
    // still holds tv_site's id when the exception is built.
    missingId: {
      id = R.id.tv_site;
      TextView tvSite = ViewBindings.findChildViewById(rootView, id);
      if (tvSite == null) {
        break missingId;
      }

      id = R.id.tv_vertical_line;
      TextView tvVerticalLine = ViewBindings.findChildViewById(rootView, id);
      if (tvVerticalLine == null) {
        break missingId;
      }

      return new SiteSelectionItemBinding((LinearLayout) rootView, tvSite, tvVerticalLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
