/*
 * Binds the item_link layout, a LinearLayout holding one TextView, item_link_name. inflate builds
 * the view tree and bind resolves the text view, so callers read and set it through the returned
 * object.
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

public final class ItemLinkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemLinkName;

  private ItemLinkBinding(@NonNull LinearLayout rootView, @NonNull TextView itemLinkName) {
    this.rootView = rootView;
    this.itemLinkName = itemLinkName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLinkBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the returned root is detached and the caller adds it where
    // needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLinkBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    missingId: {
      // findChildViewById searches rootView's children and their descendants, not rootView itself.
      id = R.id.item_link_name;
      TextView itemLinkName = ViewBindings.findChildViewById(rootView, id);
      if (itemLinkName == null) {
        break missingId;
      }

      // rootView must be a LinearLayout or this cast fails.
      return new ItemLinkBinding((LinearLayout) rootView, itemLinkName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
