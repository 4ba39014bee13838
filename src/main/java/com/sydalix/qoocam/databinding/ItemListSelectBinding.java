/*
 * Binds the item_list_select layout, whose RelativeLayout root holds one TextView,
 * item_list_value. Both inflate overloads pass through bind, which returns the binding only if
 * that view is found and otherwise throws NullPointerException naming the id.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class ItemListSelectBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView itemListValue;

  private ItemListSelectBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView itemListValue) {
    this.rootView = rootView;
    this.itemListValue = itemListValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root itself rather than the parent, which is
    // what bind needs.
    View root = inflater.inflate(R.layout.item_list_select, parent, false);
    // A true flag with a null parent fails here, so callers that attach must pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListSelectBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.item_list_value;
      TextView itemListValue = ViewBindings.findChildViewById(rootView, id);
      if (itemListValue == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast.
      return new ItemListSelectBinding((RelativeLayout) rootView, itemListValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
