/*
 * Wraps the dialog_list layout, exposing its RelativeLayout root plus a divider image, a ListView
 * and a title TextView as final fields. bind resolves all three children, and the inflate
 * overloads both route through it.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class DialogListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgTittleDivide;

  @NonNull
  public final ListView listConntent;

  @NonNull
  public final TextView textTitle;

  private DialogListBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgTittleDivide,
      @NonNull ListView listConntent, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.imgTittleDivide = imgTittleDivide;
    this.listConntent = listConntent;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attach, leaving the root detached with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here and done manually below, so a true attachToParent needs a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.dialog_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so the error can name the missing one.
    int id;
    // The lookups run as img_tittle_divide, list_conntent, then text_title. The first null result
    // exits the block, and that view's ID is the one reported.
    missingId: {
      id = R.id.img_tittle_divide;
      ImageView imgTittleDivide = ViewBindings.findChildViewById(rootView, id);
      if (imgTittleDivide == null) {
        break missingId;
      }

      id = R.id.list_conntent;
      ListView listConntent = ViewBindings.findChildViewById(rootView, id);
      if (listConntent == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Unlike the LinearLayout-rooted bindings, this one casts the root to RelativeLayout, and
      // any other type throws ClassCastException.
      return new DialogListBinding((RelativeLayout) rootView, imgTittleDivide, listConntent,
          textTitle);
    }
    // Only reachable by a break, so id names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
